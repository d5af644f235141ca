/*
 * Listens on a RecyclerView and feeds every intercepted event to one GestureDetector. Taps are
 * reported straight from onInterceptTouchEvent, when the detector says a single tap has ended;
 * long presses come later from the detector's own callback. That callback gets no RecyclerView, so
 * intercepts store the latest one in a field for it to use.
 */
package com.pelvezo.tv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a RecyclerView's row into ClickListener.onClick, and a long press into
 * onLongClick, with the row and its adapter position. The row is looked up in the RecyclerView
 * that the touch arrives at; the one given to the constructor serves until a touch arrives.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Shared by both paths: its result on each event decides a tap, its callback decides a long
     * press.
     */
    private final GestureDetector gestureDetector;
    private final ClickListener clickListener;
    private RecyclerView recyclerView;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, final ClickListener clickListener) {
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on the up event of
                // a tap, which is the only time onClick fires.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The RecyclerView from the latest intercepted touch, or the constructor's if none
                // has come yet.
                RecyclerView touched = RecyclerTouchListener.this.recyclerView;
                View child = touched.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) for a row that is being
                    // removed or not yet laid out.
                    clickListener.onLongClick(child, touched.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Kept for onLongPress, which receives only the MotionEvent.
        recyclerView = rv;
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Never claims the gesture, so scrolling and the rows' own handling still receive every
        // event, and onTouchEvent below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
