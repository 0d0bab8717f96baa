/*
 * Shows a screen of eight report categories as a grid, with an image banner above it, and opens a
 * ReportInner fragment when a category is tapped. onCreate shows a progress dialog, builds the
 * grid data, checks connectivity, and only then sets up the toolbar and requests the banner list
 * over Volley. The banner callback fills a ViewPager and starts a Timer whose task advances the
 * page on the UI thread, sharing the static currentPage, NUM_PAGES and mPager with the page-change
 * listener. The close icon, the up button and the back key each pop the fragment back stack, start
 * MainActivity and finish this activity.
 */
package com.alvotro.liveastrology.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.adapter.AstrologerAdapter;
import com.alvotro.liveastrology.adapter.ReportGridAdapter;
import com.alvotro.liveastrology.adapter.SlidingImage_Adapter;
import com.alvotro.liveastrology.fragments.ReportInner;
import com.alvotro.liveastrology.model.BannerModel;
import com.alvotro.liveastrology.model.GridViewModel;
import com.alvotro.liveastrology.utils.ApplicationUrl;
import com.alvotro.liveastrology.utils.InternetConnectionCheck;
import com.alvotro.liveastrology.utils.MySingleton;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Report extends AppCompatActivity {

    /**
     * Parallel to categoryImages: index i here names the tile whose drawable is categoryImages[i].
     * The order also fixes the click positions, so position 0 is "Business Forecast" and 7 is
     * "Marrige Report" in the switch in gridView.
     */
    public String[] categoryNames = {"Business Forecast", "Career", "Finance Forecast", "Kundali", "Lal Kitab", "Life Report",
            "Love Forecast", "Marrige Report"};
    /**
     * populateGridList reads this array using categoryNames.length as the bound, so it must have
     * at least as many entries as categoryNames, here eight.
     */
    public int[] categoryImages = {R.drawable.business_forecast, R.drawable.career, R.drawable.finance_forecast, R.drawable.kundali,
            R.drawable.lal_ktab, R.drawable.life_report, R.drawable.love_forecast, R.drawable.marriage_report,};

    public GridView reportGrid;
    public ArrayList<GridViewModel> gridViewList;

    /**
     * Assigned only in the banner success callback. SliderTimer reads it, and its first tick comes
     * 4000 ms after that assignment.
     */
    public static ViewPager mPager;
    /**
     * Written by both SliderTimer and onPageSelected, so a manual swipe moves the auto-advance
     * start to the page the user chose.
     */
    public static int currentPage = 0;
    /**
     * Stays 0 until the banner response arrives; SliderTimer uses it as the wrap point.
     */
    public static int NUM_PAGES = 0;
    public static CardView banner;
    public ArrayList<BannerModel> imageModelArrayList;

    public static Toolbar reportToolbar;
    public static AppBarLayout appBarLayout;
    public ProgressDialog progressDialog;
    /**
     * Advances the banner; cancelled in onDestroy so its thread ends with the screen.
     */
    public Timer bannerTimer;

    public String logTag = "Report";

    /**
     * Runs on the Timer's background thread and only posts work to the UI thread, since the
     * ViewPager may be changed only from the main thread.
     */
    public class SliderTimer extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Advances one page and wraps to 0 after the last one: with NUM_PAGES 3 the
                    // sequence is 0, 1, 2, 0. With NUM_PAGES 0 or 1 the test fails at once, so the
                    // page stays at 0.
                    currentPage = currentPage < NUM_PAGES - 1 ? currentPage + 1 : 0;
                    // Passing true animates the change, so the banner slides to the next image
                    // instead of jumping.
                    mPager.setCurrentItem(currentPage, true);
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);


        // The dialog is shown before any network work and is dismissed by the banner request
        // callbacks, or at once on the no-internet path. The grid itself does not wait for it.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Loading...");

        progressDialog.show();

        banner = (CardView) findViewById(R.id.card_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        imageModelArrayList = new ArrayList<>();

        // Built before the connectivity check because gridView reads gridViewList when it creates
        // the adapter.
        gridViewList = populateGridList();

        boolean haveInternetConnection = InternetConnectionCheck.haveNetworkConnection(this);

        if (haveInternetConnection) {
            gridView();
        } else {
            Toast.makeText(this, "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
            // popBackStackImmediate pops synchronously, so looping count times empties the whole
            // back stack before MainActivity is started.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // Dismissed here because on this path no banner callback will ever run to close the
            // dialog.
            progressDialog.dismiss();
            startActivity(intent);
            finish();
            // Returning stops the toolbar setup and banner request from running on an activity
            // that is already finishing.
            return;
        }

        // Toolbar and banner setup happen only on the connected path, after the grid is in place.
        setupToolbar();
        showBanner();
        //Getting Reference to Application
        MyApplication app = (MyApplication) this.getApplication();
        //Obtaining the Global Tracker
        app.getTracker(MyApplication.TrackerName.APP_TRACKER);
    }

    /**
     * Binds gridViewList to the grid through ReportGridAdapter and installs the click handler that
     * maps a tile position to a report.
     */
    private void gridView() {
        ReportGridAdapter reportGridAdapter = new ReportGridAdapter(Report.this, gridViewList);
        reportGrid = (GridView) findViewById(R.id.grid);
        reportGrid.setAdapter(reportGridAdapter);
        reportGridAdapter.notifyDataSetChanged();

        reportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Read on every tap rather than cached, so each click uses the time zone at that
                // moment.
                boolean istTimeZone = AstrologerAdapter.isISTTimeZone();

                String content;
                String title;
                String internationalPrice;
                String indianPrice;
                // Every case follows the same pattern: check the network again at tap time, load
                // the report text from a string resource, set a title and two price strings, and
                // call fragmentLoad. Without a connection it only shows a toast.
                switch (position) {
                    case 0:
                        // Business Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.business_forecast_report);
                            Log.d("Content Report", "onItemClick: " + content);
                            title = "Business Forecast";
                            internationalPrice = "999";
                            indianPrice = "51";
                            // When isISTTimeZone returns true, the internationalPrice string is
                            // passed with the flag false; otherwise the indianPrice string is
                            // passed with the flag true. For Business Forecast that gives "999"
                            // with false, or "51" with true.
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // Carrer Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.carrer_report);
                            title = "Career";
                            internationalPrice = "2100";
                            indianPrice = "51";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        // Finance Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.finance_forecast);
                            title = "Finance Forecast";
                            internationalPrice = "2999";
                            indianPrice = "50";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        // Kundali Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            // For example, a tap on Kundali (position 3) when isISTTimeZone
                            // returns false opens the fragment with price "45" and the flag true.
                            content = getString(R.string.kundali_report);
                            title = "Kundali";
                            internationalPrice = "5101";
                            indianPrice = "45";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 4:
                        // Lal Kitab Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.lal_kitab_report);
                            title = "Lal Kitab";
                            internationalPrice = "999";
                            indianPrice = "101";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 5:
                        // Life Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.life_report);
                            title = "Life Report";
                            internationalPrice = "3500";
                            indianPrice = "501";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 6:
                        // Love Forecast
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.love_forecast_report);
                            title = "Love Forecast";
                            internationalPrice = "999";
                            indianPrice = "51";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 7:
                        // Marrige Report
                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                            content = getString(R.string.marrige_report);
                            title = "Marrige Report";
                            internationalPrice = "1101";
                            indianPrice = "51";
                            if (istTimeZone) {
                                fragmentLoad(content, title, internationalPrice, false);
                            } else {
                                fragmentLoad(content, title, indianPrice, true);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                        }
                        // A position outside 0..7 matches no case, so the tap does nothing.
                        break;
                }
            }
        });
    }

    /**
     * Creates one GridViewModel per category name and pairs it with the drawable at the same
     * index. For example, index 4 gives "Lal Kitab" with R.drawable.lal_ktab.
     */
    private ArrayList<GridViewModel> populateGridList() {

        GridViewModel gridModelObj;

        ArrayList<GridViewModel> gridValues = new ArrayList<GridViewModel>();

        for (int i = 0; i < categoryNames.length; i++) {
            gridModelObj = new GridViewModel();
            gridModelObj.setWeb(categoryNames[i]);
            gridModelObj.setImageID(categoryImages[i]);
            gridValues.add(gridModelObj);
            Log.d("gridViewList", "onCreate: " + gridModelObj.getWeb() +
                    "%%%%%%%" +
                    gridModelObj.getImageID());

        }
        return gridValues;
    }

    /**
     * Installs the toolbar as the action bar and makes its close icon leave the report screen the
     * same way the back key does.
     */
    private void setupToolbar() {
        reportToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before the getSupportActionBar calls below, so that they act on this toolbar's
        // bar.
        setSupportActionBar(reportToolbar);
        getSupportActionBar().setTitle("Report");
        reportToolbar.setNavigationIcon(R.drawable.close);
        reportToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears every fragment entry first, so a report page opened from the grid does
                // not remain on the back stack.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
                Log.d(logTag, "onSupportNavigateUp: activity");
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Requests the banner list as a JSON array. On success it fills the pager, binds the indicator
     * and starts the auto-advance timer. On failure it dismisses the dialog, shows a toast and
     * finishes the activity.
     */
    private void showBanner() {

        String url = ApplicationUrl.bannerUrl;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // Dismissed first so the dialog closes even if the work below throws.
                        progressDialog.dismiss();
                        Log.d(logTag, "onResponse: ****" + jsonArray);

                        // The array is turned back into JSON text so Gson can map each element to
                        // a BannerModel.
                        BannerModel[] bannerModels = new Gson().fromJson(String.valueOf(jsonArray), BannerModel[].class);

                        for (BannerModel model : bannerModels) {
                            // Only the image field of each parsed model is copied into the list
                            // the adapter shows.
                            imageModelArrayList.add(new BannerModel(model.getImage()));
                        }

                        mPager = (ViewPager) findViewById(R.id.pager);

                        // Starts a repeating timer: first run after 4000 ms, then every 6000 ms.
                        bannerTimer = new Timer();
                        // Starting the timer before the adapter and NUM_PAGES are set works
                        // because all of this runs in one main-thread callback, and the first tick
                        // is posted to that same thread 4000 ms later.
                        bannerTimer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

                        SlidingImage_Adapter mAdapter = new SlidingImage_Adapter(Report.this, imageModelArrayList);

                        mPager.setAdapter(mAdapter);

                        //Bind the title indicator to the adapter
                        CirclePageIndicator indicator = (CirclePageIndicator)
                                findViewById(R.id.indicator);
                        indicator.setViewPager(mPager);

                        // Converts dp to pixels: at a density of 2.0 the 5 dp radius becomes 10
                        // px.
                        final float density = getResources().getDisplayMetrics().density;
                        //Set circle indicator radius
                        indicator.setRadius(5 * density);

                        // Set from the filled list, so the timer wraps after the last banner
                        // image.
                        NUM_PAGES = imageModelArrayList.size();

                        // The listener is given to the indicator, which receives the pager's page
                        // events once setViewPager has run, and onPageSelected keeps currentPage
                        // in step with swipes.
                        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int pos) {
                                currentPage = pos;
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is closed before finish so it is not left showing while the activity
                // goes away.
                progressDialog.dismiss();

                Toast.makeText(getApplicationContext(),
                        "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                // Finishes without starting MainActivity, so the user returns to whatever screen
                // opened this one.
                finish();
                // Every branch logs the same message; the type checks only tell the error kinds
                // apart.
                if (volleyError instanceof NetworkError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof ServerError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof AuthFailureError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof ParseError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof NoConnectionError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                } else if (volleyError instanceof TimeoutError) {
                    Log.d("fgh", "userLogin: " + volleyError);
                }
            }
        });

        // Only queues the request; the callbacks above run later, after onCreate has returned.
        MySingleton.getInstance(getApplicationContext()).addToRequest(jsonArrayRequest);

    }

    /**
     * Replaces the main_content container with a new ReportInner that reads "content", "title" and
     * "price" from its arguments and gets the price flag through a method call. The transaction is
     * added to the back stack, so the exit handlers have an entry to pop.
     */
    public void fragmentLoad(String reportContent, String reportTitle, String reportPrice, boolean isInternationalPriceFlag) {

        Bundle b1 = new Bundle();
        b1.putString("content", reportContent);
        b1.putString("title", reportTitle);
        b1.putString("price", reportPrice);

        ReportInner reportInnerFragmentLoad = new ReportInner();
        reportInnerFragmentLoad.isInternationalPriceFlag(isInternationalPriceFlag);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content, reportInnerFragmentLoad, "ReportInner Fragment");
        ft.addToBackStack(null);
        // Arguments are attached before commit, and commit runs the transaction later, so the
        // fragment has them before it is attached.
        reportInnerFragmentLoad.setArguments(b1);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. Whether or not it popped a report page, the rest of the
        // stack is cleared and the activity is replaced by MainActivity, so back never returns to
        // the grid from a report.
        super.onBackPressed();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        Log.d(logTag, "onSupportNavigateUp: activity");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop so that analytics records the time this screen
        // is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only after a banner response arrives, so it is null if the activity
        // ends before that or after a failed request.
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Clears the stack, starts MainActivity and finishes, as onBackPressed does.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
        Log.d(logTag, "onSupportNavigateUp: activity");
        // Returning true tells the framework the up action was handled here.
        return true;
    }
}
