/*
 * Shows a live TV channel list with each channel's current programme, plus a day-by-day archive of
 * past programmes, and passes the chosen stream address to VideoActivity for playback. On creation
 * the activity sends one guide request per channel. Each reply is parsed into a Channels row and
 * added to the list in the order the replies arrive. Tapping a row, or an archive entry in the
 * nested fragment, first fetches a key reply from the server, builds the stream address from it,
 * and then starts the player, possibly only after an interstitial ad closes. Static fields carry
 * views, retry counters and archive data between the activity and the static PlaceholderFragment,
 * so the activity's onCreate must run before the fragment uses them.
 */
package com.pelvezo.tv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class MainActivity2 extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static final String TAG = "LibVLCAndroidSample/MainActivity2";
    public static String  url;
    public static FrameLayout framelayout;
    TextView timerText;
    TextClock clock;
    /**
     * timezone holds the stored zone code, "00" or "07" to "11". It is read in onCreate and
     * replaced by the timezone dialog. tmz is derived from it again on every guide request.
     */
    String timezone,timename,tmz;
    /**
     * These three lists are filled side by side by getEPGlist (titles, start timestamps,
     * durations) and read by index in popArchivelist, so position i in each belongs to the same
     * programme.
     */
    static ArrayList archiveEPG = new ArrayList<>();
    static ArrayList archiveEPGts = new ArrayList<>();
    static ArrayList archiveDur = new ArrayList<>();
    /**
     * setArchiveACH sets agid and ach from the chosen channel name. agid selects the archive
     * listing in getEPGlist, and ach forms the archive stream path in getUrlArchive.
     */
    static String agid,onlinestatus,ach;
    /**
     * Holds the guide line most recently parsed by any getEPG reply; all channel callbacks write
     * to this one field.
     */
    public static String epgLine;
    /**
     * Set to true just before each start of VideoActivity, both live and archive.
     */
    static boolean mPlayingVideo;
    /**
     * Backing list of aAdapter; popArchivelist clears and refills it from the three parallel
     * archive lists.
     */
    static List<ArchiveEPG> archiveList = new ArrayList<ArchiveEPG>();
    /**
     * Static so the fragment's ad listener can show the loading overlay. loadingbg is also the
     * black overlay that onStop hides again.
     */
    public static RecyclerView loadingbg,recyclerView;
    public static ImageView loadinggif;
    /**
     * One interstitial is shared by live and archive taps. It is reloaded in onCreate, in onResume
     * and on every tap, and its listener is replaced on every tap.
     */
    public static InterstitialAd mInterstitialAd;
    public static Menu mMenu;
    /**
     * Assigned only in the fragment's onCreateView. onBackPressed reads sch and archiveView, so
     * the fragment view must exist before the back key is handled.
     */
    static Spinner sdate,sch;
    static Button goarchive;
    static RecyclerView archiveView;
    static ArchiveAdapter aAdapter;
    public static DrawerLayout drawer_layout;

    /**
     * Retry budgets per flow: a for the archive key, b for the live key, c for the channel guide,
     * d for the archive listing. Each count is reset when its flow starts.
     */
    static int maxtriesa=3,maxtriesb=3,maxtriesc=3,maxtriesd=3;
    static int counta=0,countb=0,countc=0,countd=0;
    /**
     * Generation number for the channel guide. removeAllCh raises it, so replies to requests from
     * an earlier load are dropped in getEPG.
     */
    int guideLoad=0;
    /**
     * Created in onCreate and released in onDestroy. mMediaPlayer is created lazily by
     * playMediaAtPath and then reused.
     */
    LibVLC mLibVLC = null;
    MediaPlayer mMediaPlayer = null;

    private SharedData sharedData = SharedData.getInstance();
    private List<Channels> channelList = new ArrayList<>();
    private ChannelsAdapter cAdapter;

    /**
     * Reuses one player for every path: it only swaps the media and starts playback, so mLibVLC
     * must already be created.
     */
    private void playMediaAtPath(String mediaPath) {
        if(null==mMediaPlayer) {
            mMediaPlayer = new MediaPlayer(mLibVLC);
        }
        Media media = new Media(mLibVLC, mediaPath);
        mMediaPlayer.setMedia(media);
        mMediaPlayer.play();
    }

    /** The TV server's base address: the setting "server" of the default preferences. */
    static String server(Context context) {
        // Every request URL in this class appends a relative path such as "ajax/getKey.php"
        // directly to this value, so the stored setting must end with a slash.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("server", "http://www.imbplus.tv/g2/");
    }

    private NavigationDrawerFragment mNavigationDrawerFragment;

    private CharSequence mTitle;
    /**
     * Shows the interstitial if one has finished loading; otherwise it ends the activity right
     * away.
     */
    private void showAdvertisement(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out one level. From the archive list it reselects drawer item 1, which
        // rebuilds the date and channel pickers. From the channel list or the pickers it first
        // opens the drawer, and only when the drawer is already open does the default handling
        // run.
        if(archiveView.getVisibility()== View.VISIBLE) {
            mNavigationDrawerFragment.selectItem(1);
        }else if(recyclerView.getVisibility()== View.VISIBLE){
            if(mNavigationDrawerFragment.isDrawerOpen()==true){
                super.onBackPressed();
            }else{
                drawer_layout.openDrawer(Gravity.LEFT);
            }
        }else if(sch.getVisibility()==View.VISIBLE){
            if(mNavigationDrawerFragment.isDrawerOpen()==true){
                super.onBackPressed();
            }else{
                drawer_layout.openDrawer(Gravity.LEFT);
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading overlay that onAdClosed shows before starting VideoActivity, so it is
        // gone when the user returns.
        loadingbg.setVisibility(View.INVISIBLE);
        loadinggif.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLibVLC stays null when its constructor threw in onCreate, hence the check.
        if(mLibVLC!=null) mLibVLC.release();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests a new interstitial each time the activity returns to the foreground, so a
        // loaded ad may be ready for the next tap.
        mInterstitialAd.loadAd(adRequest);
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The ads library is initialised before the interstitial is created and its first ad is
        // requested.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        ActionBar actionBar = getActionBar();
        // The title stays hidden until restoreActionBar turns it back on with mTitle.
        actionBar.setDisplayShowTitleEnabled(false);

        try {
            // If LibVLC cannot start, the user gets a toast and the activity is asked to finish.
            mLibVLC = new LibVLC(this);
        } catch (IllegalStateException e) {
            Toast.makeText(this, "Error initializing the libVLC multimedia framework!", Toast.LENGTH_LONG).show();
            finish();
        }
        // Same preferences the timezone dialog writes to
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is stored, these defaults match the timezone dialog's first row, Eastern.
        timezone=preferences.getString("timezone", "07");
        timename=preferences.getString("timename", "Eastern");

        loadingbg = findViewById(R.id.loadingbg);
        loadingbg.setBackgroundColor(Color.BLACK);
        recyclerView = findViewById(R.id.recycler_view);
        loadinggif=findViewById(R.id.loading);

        // The adapter wraps channelList itself, so getEPG and removeAllCh change the list in place
        // and then notify the adapter.
        cAdapter = new ChannelsAdapter(channelList);
        drawer_layout = findViewById(R.id.drawer_layout);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(cAdapter);

        // Starts all guide requests. Rows show up as replies arrive, not in the order of the
        // calls.
        prepareChannelsData();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Final so the ad listener created below can play this same channel once the ad
                // closes.
                final Channels channel = channelList.get(position);
                // Gives this tap a fresh retry budget in getUrl.
                countb=0;
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
                // If an interstitial is ready it is shown, and playback waits for onAdClosed.
                // Otherwise the stream address is requested at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    getUrl(channel.getchid(), channel.getepgtitle());
                }

                // Replacing the listener on each tap means closing the ad plays only the channel
                // tapped last.
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdClosed() {
                        loadingbg.setVisibility(View.VISIBLE);
                        loadinggif.setVisibility(View.VISIBLE);
                        getUrl(channel.getchid(), channel.getepgtitle());
                    }
                    @Override
                    public void onAdOpened() {
                        //No implementation needed
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        Window window = getWindow();

        // Colouring the status bar needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(MainActivity2.this, R.color.backbg));
        }


        // The drawer fragment comes from the layout, and setUp ties it to the drawer_layout view
        // found earlier.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        mTitle = getTitle();

        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Kept static so other code can reach the action-bar menu after it has been inflated.
        mMenu = menu;
        inflater.inflate(R.menu.menubar, menu);

        // The break_timer action view shows the zone name, and the clock action view shows the
        // time in that zone.
        timerText = (TextView) MenuItemCompat.getActionView(menu.findItem(R.id.break_timer));
        timerText.setText(timename);

        clock = (TextClock) MenuItemCompat.getActionView(menu.findItem(R.id.clock));
        clock.setTextSize(35);
        clock.setPadding(0,0,50, 0);
        // The stored zone, as the timezone dialog sets it: "00" is Live, "07" to "11" Eastern to Alaska.
        String[] zoneIds = {"Europe/Kiev", "America/Toronto", "America/Winnipeg", "America/Edmonton", "America/Vancouver", "America/Anchorage"};
        // The index follows the code: "09" gives 9 - 6 = 3, which is America/Edmonton. "00" is
        // sent to index 0 because subtracting 6 would give -6. Any other stored code makes the
        // index fall outside the array or fails to parse.
        clock.setTimeZone(zoneIds[timezone.equals("00") ? 0 : Integer.parseInt(timezone) - 6]);
        return super.onCreateOptionsMenu(menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.refresh:
                // Refresh throws away the current rows and loads the whole guide again.
                removeAllCh();
                return true;
            case R.id.timezone:
                timezone();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Lets the user pick one of the timezones array rows and stores the choice in the same default
     * preferences that onCreate reads.
     */
    private void timezone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle("Select Timezone")
                .setIcon(R.drawable.ic_timezone)
                .setItems(R.array.timezones, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
                        SharedPreferences.Editor editor = sharedPref.edit();

                        // Rows 0 to 4 map to codes "07" to "11", and row 5 maps to "00". Each
                        // branch updates the preference, the field and the clock together so they
                        // stay in step.
                        if(which==0){
                            editor.putString("timezone","07");
                            timezone="07";
                            editor.putString("timename", "Eastern");
                            timename="Eastern";
                            clock.setTimeZone("America/Toronto");
                        }
                        if(which==1){
                            editor.putString("timezone","08");
                            timezone="08";
                            editor.putString("timename", "Central");
                            timename="Central";
                            clock.setTimeZone("America/Winnipeg");
                        }
                        if(which==2){
                            editor.putString("timezone","09");
                            timezone="09";
                            editor.putString("timename", "Mountain");
                            timename="Mountain";
                            clock.setTimeZone("America/Edmonton");
                        }

                        if(which==3){
                            editor.putString("timezone","10");
                            timezone="10";
                            editor.putString("timename", "Pacific");
                            timename="Pacific";
                            clock.setTimeZone("America/Vancouver");
                        }

                        if(which==4) {
                            editor.putString("timezone", "11");
                            timezone = "11";
                            editor.putString("timename", "Alaska");
                            timename = "Alaska";
                            clock.setTimeZone("America/Anchorage");
                        }

                        if(which==5) {
                            editor.putString("timezone", "00");
                            timezone = "00";
                            editor.putString("timename", "Live");
                            timename = "Live";
                            clock.setTimeZone("Europe/Kiev");
                        }
                        // Runs for any row. A row outside 0 to 5 changes nothing but still writes
                        // and reloads.
                        timerText.setText(timename);
                        // commit writes synchronously, so the new zone is stored before the guide
                        // reload starts.
                        editor.commit();
                        // The reload is needed because getEPG derives tmz from timezone, so the
                        // shown programme times change with the zone.
                        removeAllCh();
                    }

                });
        builder.create();
        builder.show();
    }
    /**
     * Sends one guide request per channel id, 35 in all. countc is reset only here, so one load
     * shares a single retry budget across all channels.
     */
    private void prepareChannelsData() {
        countc=0;
        getEPG(107);
        getEPG(121);
        getEPG(995);
        getEPG(31);
        getEPG(2);
        getEPG(0);
        getEPG(40);
        getEPG(5);
        getEPG(24);
        getEPG(30);
        getEPG(222);
        getEPG(4);
        getEPG(23);
        getEPG(168);
        getEPG(100);
        getEPG(993);
        getEPG(59);
        getEPG(14);
        getEPG(86);
        getEPG(84);
        getEPG(25);
        getEPG(52);
        getEPG(1);
        getEPG(18);
        getEPG(10);
        getEPG(521);
        getEPG(522);
        getEPG(523);
        getEPG(524);
        getEPG(525);
        getEPG(53);
        getEPG(256);
        getEPG(257);
        getEPG(258);
        getEPG(259);
    }
    /**
     * Empties the channel list and starts a new guide load under a new generation number.
     */
    private void removeAllCh() {
        int channelCount = cAdapter.getItemCount();
        // Clearing first means replies from the new load are added to an empty list.
        channelList.clear();

        for (int i = 0; i <= channelCount; i++) {
            cAdapter.notifyItemRemoved(i);
        }
        cAdapter.notifyDataSetChanged();
        // Raised before prepareChannelsData so the requests it sends capture the new value, and
        // late replies from the old load fail the check in getEPG.
        guideLoad++;
        prepareChannelsData();
    }

    /**
     * Fetches a key reply and starts VideoActivity with a live stream address for chID, retrying
     * the request when the reply cannot be parsed.
     */
    private void getUrl(final String chID,final String epgTit) {

        final Intent intent = new Intent(MainActivity2.this, VideoActivity.class);
        // The query ends with an empty chid, so every channel sends the same key request.
        Ion.with(getApplicationContext())
                .load(server(MainActivity2.this) + "ajax/getKey.php?bid=1&chid=")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e1, String result) {
                        try {
                            // Splitting on double quotes puts the first quoted text at index 1 and
                            // the fourth at index 7. For example, a reply with quoted items a, b,
                            // c, d yields a as AUTH_KEY and d as SERVER_KEY. A null result or
                            // fewer quotes throws and leads to the retry below.
                            String AUTH_KEY = result.split("\"")[1];
                            String SERVER_KEY = result.split("\"")[7];

                            intent.putExtra(VideoActivity.EPGTITLE, epgTit);
                            // The stored zone code is appended directly to chID. For example, chID
                            // "215" with zone "10" gives the path "/21510/tracks-v1a1/mpeg.ts".
                            intent.putExtra(VideoActivity.LOCATION, "http://" + SERVER_KEY + "/" + chID + timezone + "/tracks-v1a1/mpeg.ts?token=" + AUTH_KEY);
                            intent.putExtra(VideoActivity.DUR, "live");
                            mPlayingVideo=true;
                            startActivity(intent);
                        } catch (Exception e) {
                            // countb starts at 0 from the tap and the test is <=, so up to four
                            // retries follow the first failure before the error toast appears.
                            if(countb<=maxtriesb) {
                                countb++;
                                getUrl(chID,epgTit);
                            }else {
                                Toast.makeText(getApplicationContext(), "Error loading. Try again later.", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });

    }
    /**
     * Requests the current programme for one channel and adds a row for it. Replies that come back
     * after a newer guide load has started are ignored.
     */
    private void getEPG(final int chid){

        // The current Unix time in seconds is sent as r, which gives every request a distinct URL.
        final String ts=Long.toString(System.currentTimeMillis()/1000);
        // Captures the generation number at request time so the callback can tell whether a newer
        // load has begun since.
        final int load=guideLoad;

        if(timezone.equals("00")){
            tmz="00";
        }else{
            // The zone code is lowered by 2 and loses its leading zero: "08" becomes "6". "00" is
            // sent unchanged.
            tmz=Integer.toString(Integer.parseInt(timezone)-2);
        }
        Ion.with(getApplicationContext())
                .load(server(this) + "epg_event.php?ctz=2&tmz="+tmz+"&gid="+chid+"&r="+ts)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Drops replies from an earlier load; otherwise they would add duplicate
                        // rows to the rebuilt list.
                        if(load!=guideLoad) return;

                        try {
                            // Keeps the text between the first "<br/>" and the next "</p>". A
                            // reply without "<br/>" throws and goes to the retry branch.
                            epgLine=result.split("<br/>")[1].split("</p>")[0];
                            String epgnow="";
                            String epgtime="";

                            if(epgLine.equals("Program guide unavailable")){
                                epgnow="Guide unavailable";
                            }else{
                                // The line is expected to start with an 11-character time span, a
                                // separator, then the title. For example, "08:00-09:00 News" gives
                                // time "08:00-09:00" and title "News". Shorter lines throw and are
                                // retried.
                                epgnow= epgLine.substring(12);
                                epgtime=epgLine.substring(0,11);
                            }

                            // Maps the requested guide id to the display name and two id strings
                            // for the row. Guide id 0 is given "6" as its last value. An id not
                            // listed here adds no row but still notifies the adapter.
                            if (chid==107){
                                Channels channels = new Channels(epgnow,epgtime, "QTV", "201","107");
                                channelList.add(channels);
                            }else if (chid==121){
                                Channels channels = new Channels(epgnow,epgtime, "МАЛЯТКО TV", "202","121");
                                channelList.add(channels);
                            }else if (chid==995){
                                Channels channels = new Channels(epgnow,epgtime, "ZIK", "203","995");
                                channelList.add(channels);
                            }else if (chid==31){
                                Channels channels = new Channels(epgnow,epgtime, "КАНАЛ 5", "205","31");
                                channelList.add(channels);
                            }else if (chid==2){
                                Channels channels = new Channels(epgnow,epgtime, "1+1 INTERNATIONAL", "206","2");
                                channelList.add(channels);
                            }else if (chid==0){
                                Channels channels = new Channels(epgnow,epgtime, "ТРК УКРАЇНА", "208","6");
                                channelList.add(channels);
                            }else if (chid==40){
                                Channels channels = new Channels(epgnow,epgtime, "ГЛАС", "209","40");
                                channelList.add(channels);
                            }else if (chid==5){
                                Channels channels = new Channels(epgnow,epgtime, "ІНТЕР", "210","5");
                                channelList.add(channels);
                            }else if (chid==24){
                                Channels channels = new Channels(epgnow,epgtime, "TET", "211","24");
                                channelList.add(channels);
                            }else if (chid==30){
                                Channels channels = new Channels(epgnow,epgtime, "НОВИНИ 24", "212","30");
                                channelList.add(channels);
                            }else if (chid==222){
                                Channels channels = new Channels(epgnow,epgtime, "UNIAN", "213","222");
                                channelList.add(channels);
                            }else if (chid==4){
                                Channels channels = new Channels(epgnow,epgtime, "ICTV", "214","4");
                                channelList.add(channels);
                            }else if (chid==23){
                                Channels channels = new Channels(epgnow,epgtime, "СТБ", "215","23");
                                channelList.add(channels);
                            }else if (chid==168){
                                Channels channels = new Channels(epgnow,epgtime, "MI LADY", "216","168");
                                channelList.add(channels);
                            }else if (chid==100){
                                Channels channels = new Channels(epgnow,epgtime, "M1", "217","100");
                                channelList.add(channels);
                            }else if (chid==993){
                                Channels channels = new Channels(epgnow,epgtime, "ІНТЕР+", "218","993");
                                channelList.add(channels);
                            }else if (chid==59){
                                Channels channels = new Channels(epgnow,epgtime, "МЕГА", "219","59");
                                channelList.add(channels);
                            }else if (chid==14){
                                Channels channels = new Channels(epgnow,epgtime, "NTN", "220","14");
                                channelList.add(channels);
                            }else if (chid==86){
                                Channels channels = new Channels(epgnow,epgtime, "ЕНТЕР ФІЛЬМ", "221","86");
                                channelList.add(channels);
                            }else if (chid==84){
                                Channels channels = new Channels(epgnow,epgtime, "2+2", "222","84");
                                channelList.add(channels);
                            }else if (chid==25){
                                Channels channels = new Channels(epgnow,epgtime, "ПРЯМИЙ КАНАЛ", "223","25");
                                channelList.add(channels);
                            }else if (chid==52){
                                Channels channels = new Channels(epgnow,epgtime, "UA TV", "224","52");
                                channelList.add(channels);
                            }else if (chid==1){
                                Channels channels = new Channels(epgnow,epgtime, "1+1", "225","1");
                                channelList.add(channels);
                            }else if (chid==18){
                                Channels channels = new Channels(epgnow,epgtime, "ПЕРШИЙ НАЦІОНАЛЬНИЙ", "226","18");
                                channelList.add(channels);
                            }else if (chid==10){
                                Channels channels = new Channels(epgnow,epgtime, "НОВИЙ КАНАЛ", "227","10");
                                channelList.add(channels);
                            }else if (chid==521){
                                Channels channels = new Channels(epgnow,epgtime, "ГРОМАДСЬКЕ ТБ", "229","521");
                                channelList.add(channels);
                            }else if (chid==522){
                                Channels channels = new Channels(epgnow,epgtime, "112 Украина", "230","522");
                                channelList.add(channels);
                            }else if (chid==523){
                                Channels channels = new Channels(epgnow,epgtime, "ЕСПРЕСО TV", "231","523");
                                channelList.add(channels);
                            }else if (chid==524){
                                Channels channels = new Channels(epgnow,epgtime, "ПІКСЕЛЬ TV", "232","524");
                                channelList.add(channels);
                            }else if (chid==525){
                                Channels channels = new Channels(epgnow,epgtime, "ПлюсПлюс", "233","525");
                                channelList.add(channels);
                            }else if (chid==53){
                                Channels channels = new Channels(epgnow,epgtime, "ПЕРШИЙ ЗАХІДНИЙ", "234","53");
                                channelList.add(channels);
                            }else if (chid==256){
                                Channels channels = new Channels(epgnow,epgtime, "UKRAINE 1", "256","256");
                                channelList.add(channels);
                            }else if (chid==257){
                                Channels channels = new Channels(epgnow,epgtime, "UKRAINE 2", "257","257");
                                channelList.add(channels);
                            }else if (chid==258){
                                Channels channels = new Channels(epgnow,epgtime, "НЛО TV 1", "258","258");
                                channelList.add(channels);
                            }else if (chid==259){
                                Channels channels = new Channels(epgnow,epgtime, "НЛО TV 2", "259","259");
                                channelList.add(channels);
                            }
                            cAdapter.notifyDataSetChanged();
                        } catch (Exception e1) {

                            // countc is shared by every channel of the current load. After three
                            // failed replies in total, any later failure only shows the toast, and
                            // that channel's row stays missing until a refresh.
                            if(countc<maxtriesc) {
                                countc++;
                                getEPG(chid);
                            }else {
                                Toast.makeText(getApplicationContext(), "Error loading channel list. Try again later by refreshing.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

    }
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(position + 1))
                .commit();
    }

    /**
     * Only sections 1 and 2 set a title; any other number leaves mTitle as it was.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
        }
    }

    /**
     * Turns the action-bar title back on, which onCreate had hidden, and shows the title chosen by
     * onSectionAttached.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Archive screen: a date picker and a channel picker lead to a list of that day's programmes,
     * and picking one plays it from a timeshift stream. It works only through the activity's
     * static fields, since a static nested class holds no reference to the activity.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The section number travels in the arguments bundle so onAttach can read it back.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        /**
         * Loads the archive listing for the channel in agid and the day starting at timestamp, in
         * seconds. It fills the three parallel lists and hands them to popArchivelist. agid must
         * already be set by setArchiveACH.
         */
        public void getEPGlist(final String timestamp){
            // The lists are cleared before the request so a reply never mixes with an earlier
            // day's entries.
            archiveEPGts.clear();
            archiveEPG.clear();
            archiveDur.clear();
            Ion.with(getActivity())
                    .load(server(getActivity()) + "archive_frame.php?chid="+agid+"&mode="+timestamp)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            try {
                                // Each marker is scanned on its own across the whole reply.
                                // Duration, start time and title lists only line up if the reply
                                // lists them in the same programme order.
                                int index2 = result.indexOf("dur\":");
                                int index3 = result.indexOf("ps\":");
                                int index4 = result.indexOf("value=");

                                while (index2 >=0) {

                                    // Skips the five characters of dur": and keeps the text up to
                                    // the next comma as the duration.
                                    String rest=result.substring(index2+5);

                                    archiveDur.add(rest.split(",")[0]);
                                    index2=result.indexOf("dur\":",index2+1 );
                                }

                                while (index3 >=0) {

                                    String rest=result.substring(index3+4);

                                    // Skips the four characters of ps": and keeps the text up to
                                    // the next comma as the start timestamp.
                                    archiveEPGts.add(rest.split(",")[0]);
                                    index3=result.indexOf("ps\":",index3+1 );
                                }

                                while (index4 >=0) {

                                    // Skips value= plus the opening quote, seven characters, and
                                    // takes the text before " align". Dropping the last character
                                    // then removes the closing quote. For example, `"20:00 News"
                                    // align` gives "20:00 News".
                                    String rest=result.substring(index4+7);
                                    String field = rest.split(" align")[0];

                                    String title = field.substring(0, field.length()-1);
                                    // Entries titled ".." are left out, so only programmes enter
                                    // the title list.
                                    if(!title.equals("..")){
                                        archiveEPG.add(title);
                                    }

                                    index4=result.indexOf("value=",index4+1);
                                }
                                // Any exception from popArchivelist also lands in the catch below
                                // and counts as a failed attempt.
                                popArchivelist(timestamp);
                            } catch (Exception e1) {

                                // A retry rebuilds the day start from the selected spinner text
                                // instead of reusing the timestamp from the failed call.
                                if(countd<maxtriesd) {
                                    countd++;
                                    try {
                                        String sdateG = sdate.getSelectedItem().toString();
                                        SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMM. dd, yyyy");
                                        Date date = formatter.parse(sdateG);
                                        Long timestamp = date.getTime();
                                        // Milliseconds become seconds by dropping the last three
                                        // digits. For example, 1500000000000 becomes "1500000000".
                                        String ts = timestamp.toString().substring(0, timestamp.toString().length() - 3);
                                        getEPGlist(ts);
                                    }catch (ParseException e2){

                                    }

                                }else {
                                    Toast.makeText(getActivity(), "Error loading archive. Try again later.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        }
        /**
         * Fetches a key reply and starts VideoActivity on the archive stream for channel ach at
         * start time ts, passing the title and duration. Unparsable replies are retried.
         */
        public void getUrlArchive(final String ts,final String epgTit,final String dur) {

            // Moves the start back by 25200 seconds (seven hours): "1500025200" becomes
            // "1500000000". ts must be plain digits within int range.
            final String tss= Integer.toString(Integer.valueOf(ts) - 25200);

            Ion.with(getActivity())
                    .load(server(getActivity()) + "ajax/getKey.php?bid=1&chid=")
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e1, String result) {
                            try {

                                String AUTH_KEY = result.split("\"")[1];
                                String SERVER_KEY = result.split("\"")[7];
                                final Intent intent = new Intent(getActivity(), VideoActivity.class);
                                // Archive paths always append "00" to ach, whatever zone is
                                // chosen, and name the shifted start time. For example, ach "215"
                                // gives "/21500/timeshift_abs-<tss>.ts".
                                intent.putExtra(VideoActivity.LOCATION, "http://" + SERVER_KEY + "/" + ach + "00/timeshift_abs-"+tss+".ts" +
                                        "?token=" + AUTH_KEY);
                                intent.putExtra(VideoActivity.EPGTITLE, epgTit);
                                intent.putExtra(VideoActivity.DUR, dur);

                        // Same ad handling as a live tap: if an ad is ready, the video starts only
                        // after it closes.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                        if (mInterstitialAd.isLoaded()){
                            mInterstitialAd.show();
                        } else {
                            mPlayingVideo=true;
                            startActivity(intent);
                        }

                        mInterstitialAd.setAdListener(new AdListener() {
                            public void onAdClosed() {
                                loadingbg.setVisibility(View.VISIBLE);
                                loadinggif.setVisibility(View.VISIBLE);
                                mPlayingVideo=true;
                                startActivity(intent);
                            }
                        });

                    } catch (Exception e) {
                                // Here the test is <, so up to three retries follow the first
                                // failure before the toast; counta is reset by each archive tap.
                                if(counta<maxtriesa) {
                                    counta++;
                                    getUrlArchive(ts,epgTit,dur);
                                }else {
                                    Toast.makeText(getActivity(), "Error loading. Try again later.", Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    });

        }
        /**
         * Builds the visible archive list from the parallel lists. If no titles were parsed, it
         * fetches the selected day again within the countd budget.
         */
        public void popArchivelist(String ts){
            // A new adapter is bound to archiveList before the list is refilled.
            // notifyDataSetChanged at the end then shows the new rows.
            aAdapter = new ArchiveAdapter(archiveList);
            RecyclerView.LayoutManager AVLayoutManager = new LinearLayoutManager(getActivity());
            archiveView.setLayoutManager(AVLayoutManager);
            archiveView.setItemAnimator(new DefaultItemAnimator());
            archiveView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            archiveView.setAdapter(aAdapter);
            archiveList.clear();
            // An empty title list counts as a failed load, and the selected day is requested again
            // while countd allows.
            if(archiveEPG.size()==0){
                try {
                    String sdateG = sdate.getSelectedItem().toString();
                    SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMM. dd, yyyy");
                    Date date = formatter.parse(sdateG);
                    Long timestamp = date.getTime();
                    String ts2 = timestamp.toString().substring(0, timestamp.toString().length() - 3);
                    if(countd<maxtriesd) {
                        countd++;
                        getEPGlist(ts2);
                    }else {
                        Toast.makeText(getActivity(), "Error loading archive. Try again later.", Toast.LENGTH_LONG).show();
                    }
                }catch (ParseException e2){

                }

            }else{
                // The loop stops one short of the title count, so the last parsed title never
                // becomes a row. If the timestamp or duration lists are shorter, get throws and
                // getEPGlist's catch retries.
                for(int i=0;i<archiveEPG.size()-1; i++){
                    ArchiveEPG archiveEPGSingle = new ArchiveEPG(archiveEPG.get(i).toString(),archiveEPGts.get(i).toString(),archiveDur.get(i).toString());
                    archiveList.add(archiveEPGSingle);
                }
                // Showing the list hides both pickers and the button; onBackPressed depends on
                // this visibility to decide where back goes.
                archiveView.setVisibility(View.VISIBLE);
                sdate.setVisibility(View.GONE);
                sch.setVisibility(View.GONE);
                goarchive.setVisibility(View.GONE);
                aAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main2, container, false);

            final List<String> mData = new ArrayList();
            // Fourteen date strings, today first and then back 13 days. goarchive and the retry
            // paths parse them back with the same pattern and the same default locale.
            for (int i = 0; i <= 13; i++) {
                Calendar cal = Calendar.getInstance();
                Date today = Calendar.getInstance().getTime();
                cal.setTime(today);
                cal.add(Calendar.DAY_OF_YEAR, -i);
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMM. dd, yyyy");
                mData.add(formatter.format(cal.getTime()));

            }


            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mData);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // These views are stored in the activity's static fields, where onBackPressed and the
            // callbacks read them.
            sdate = rootView.findViewById(R.id.sdate);
            sdate.setAdapter(adapter);

            sch = rootView.findViewById(R.id.sch);
            goarchive = rootView.findViewById(R.id.goarchive);
            archiveView = rootView.findViewById(R.id.archiveviewepg);

            archiveView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    ArchiveEPG programme = archiveList.get(position);
                    if(programme.getTitle().equals("..")){
                        sdate.setVisibility(View.VISIBLE);
                        sch.setVisibility(View.VISIBLE);
                        goarchive.setVisibility(View.VISIBLE);
                        archiveView.setVisibility(View.GONE);
                    }else{
                        counta=0;
                        // substring(6) drops the first six characters of the title, so "20:00
                        // News" becomes "News". Titles shorter than six characters throw here.
                        getUrlArchive(programme.getTS(),programme.getTitle().substring(6),programme.getDur());
                    }

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            goarchive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives this load a fresh retry budget for the archive listing.
                    countd=0;
                    String schG=sch.getSelectedItem().toString();
                    // Must run before getEPGlist, which reads agid to build the listing URL.
                    setArchiveACH(schG);
                    try {
                        String sdateG = sdate.getSelectedItem().toString();
                        SimpleDateFormat format = new SimpleDateFormat("EEEE MMM. dd, yyyy");
                        Date date = format.parse(sdateG);
                        Long timestamp = date.getTime();
                        // The parsed date has no time part, so this is local midnight of the
                        // chosen day, in seconds.
                        String tstmp = timestamp.toString().substring(0, timestamp.toString().length() - 3);
                        getEPGlist(tstmp);
                    }catch (ParseException e2){

                    }

                }
            });

            return rootView;
        }
        /**
         * Sets ach and agid from the exact display name. A name matching no entry leaves the
         * previous values in place, so the last chosen channel's archive is used.
         */
        public void setArchiveACH(String schG){

            if(schG.equals("QTV")){ach="201";agid="96";}
            if(schG.equals("МАЛЯТКО TV")){ach="202";agid="161";}
            if(schG.equals("ZIK")){ach="203";agid="98";}
            if(schG.equals("КАНАЛ 5")){ach="205";agid="100";}
            if(schG.equals("1+1 INTERNATIONAL")){ach="206";agid="163";}
            if(schG.equals("ТРК УКРАЇНА")){ach="208";agid="103";}
            if(schG.equals("ГЛАС")){ach="209";agid="104";}
            if(schG.equals("ІНТЕР")){ach="210";agid="105";}
            if(schG.equals("TET")){ach="211";agid="106";}

            if(schG.equals("НОВИНИ 24")){ach="212";agid="107";}
            if(schG.equals("UNIAN")){ach="213";agid="108";}
            if(schG.equals("ICTV")){ach="214";agid="109";}
            if(schG.equals("СТБ")){ach="215";agid="110";}
            if(schG.equals("MI LADY")){ach="216";agid="111";}
            if(schG.equals("M1")){ach="217";agid="112";}
            if(schG.equals("ІНТЕР+")){ach="218";agid="114";}
            if(schG.equals("МЕГА")){ach="219";agid="115";}
            if(schG.equals("NTN")){ach="220";agid="116";}
            if(schG.equals("ЕНТЕР ФІЛЬМ")){ach="221";agid="117";}
            if(schG.equals("2+2")){ach="222";agid="118";}
            if(schG.equals("ПРЯМИЙ КАНАЛ")){ach="223";agid="119";}
            if(schG.equals("UA TV")){ach="224";agid="120";}
            if(schG.equals("1+1")){ach="225";agid="121";}
            if(schG.equals("ПЕРШИЙ НАЦІОНАЛЬНИЙ")){ach="226";agid="122";}
            if(schG.equals("НОВИЙ КАНАЛ")){ach="227";agid="123";}

            if(schG.equals("ГРОМАДСЬКЕ ТБ")){ach="229";agid="125";}
            if(schG.equals("112 Украина")){ach="230";agid="126";}
            if(schG.equals("ЕСПРЕСО TV")){ach="231";agid="127";}
            if(schG.equals("ПІКСЕЛЬ TV")){ach="232";agid="128";}
            if(schG.equals("ПлюсПлюс")){ach="233";agid="129";}
            if(schG.equals("ПЕРШИЙ ЗАХІДНИЙ")){ach="234";agid="130";}
            if(schG.equals("UKRAINE 1")){ach="256";agid="131";}
            if(schG.equals("UKRAINE 2")){ach="257";agid="132";}
            if(schG.equals("НЛО TV 1")){ach="258";agid="133";}
            if(schG.equals("НЛО TV 2")){ach="259";agid="134";}
        }

        @Override
        public void onAttach(Activity activity) {
            // Reports the section number so the host can set its title; the host must be a
            // MainActivity2, or the cast fails.
            super.onAttach(activity);
            ((MainActivity2) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

}
