/*
 * Holds the drawer's only state, the chosen position, and routes every choice through selectItem:
 * a row click, setUp and the activity calling it directly all take that path. selectItem touches
 * the list, the live list's visibility, the drawer and the activity callback, each only if it
 * exists yet, so it may run before onCreateView or setUp. setUp must run after the view exists,
 * because it looks up the fragment's container in the activity's layout. The close listener then
 * hands the action bar back to MainActivity2.
 */
package com.pelvezo.tv;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer of MainActivity2: it lists the two sections, live channels and the
 * archive. Choosing one marks it, shows the live list for the first or hides it so that the
 * archive pickers beneath show for the second, closes the drawer and calls the activity back.
 * Once the drawer closes, the activity shows the section's title in its action bar.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * The hosting activity must implement this; onAttach casts the activity to it.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Null between onDetach and the next onAttach; selectItem then skips the callback.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Starts at 0, the live section; onCreateView and setUp both re-apply whatever selectItem last
     * stored.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the interface fails here with a ClassCastException.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.backbg));
        // Single choice lets setItemChecked keep exactly one row activated.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                new String[]{getString(R.string.title_section1), getString(R.string.title_section2)}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Re-marks the stored section when the view is rebuilt.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /** Joins the drawer to the activity's DrawerLayout and chooses the current section. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The drawer is opened and closed by this container view, not by the ListView itself.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // After detach getActivity() is null; the cast means this listener works only
                // inside MainActivity2.
                if (getActivity() != null) {
                    ((MainActivity2) getActivity()).restoreActionBar();
                }
            }
        });
        // Runs the full choice at start-up, so the activity is called back with the initial
        // section and the drawer starts closed.
        selectItem(mCurrentSelectedPosition);
    }

    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        // A static field of MainActivity2, null until that activity has built the list.
        if (MainActivity2.recyclerView != null) {
            MainActivity2.recyclerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        // False before setUp has supplied the layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
