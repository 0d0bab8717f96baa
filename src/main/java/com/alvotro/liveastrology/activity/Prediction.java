/*
 * Shows the twelve zodiac signs in a grid, downloads a JSON array of horoscope texts and opens a
 * detail fragment for the tapped sign. onCreate builds the toolbar, fills the grid from the two
 * parallel sign arrays and, if a network is available, calls response() to queue a GET through the
 * shared request queue. The success callback converts the array with Gson into the horoscopes list
 * and only then attaches the grid's click listener, so taps do nothing until data arrives. A tap
 * reads the list entry at the tapped position and passes it, with a local string resource and a
 * title, to fragmentLoad. Back, Up and the toolbar arrow each clear the fragment back stack, start
 * MainActivity and finish this activity.
 */
package com.alvotro.liveastrology.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.alvotro.liveastrology.adapter.ReportGridAdapter;
import com.alvotro.liveastrology.fragments.PrdictionInner;
import com.alvotro.liveastrology.model.GridViewModel;
import com.alvotro.liveastrology.model.HosroscopeModel;
import com.alvotro.liveastrology.utils.ApplicationUrl;
import com.alvotro.liveastrology.utils.InternetConnectionCheck;
import com.alvotro.liveastrology.utils.MySingleton;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Activity holding the sign grid and the downloaded horoscopes, and hosting the per-sign detail
 * fragment in the main_content container.
 */
public class Prediction extends AppCompatActivity {


    /**
     * Grid labels in display order. The index of each name is also the grid position, the index
     * into signImageIds and the index into horoscopes, so reordering one of these arrays without
     * the others shows mismatched data.
     */
    public String[] signNames = {
            "Aries",
            "Taurus",
            "Gemini",
            "Cancer",
            "Leo",
            "Virgo",
            "Libra",
            "Scorpio",
            "Sagittarius",
            "Capricorn",
            "Aquarius",
            "Pisces"
    };

    /**
     * Icons parallel to signNames. populateGridList indexes this array with signNames' indices, so
     * it needs at least as many entries as signNames or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] signImageIds = {
            R.drawable.aries,
            R.drawable.taurus,
            R.drawable.gemini,
            R.drawable.cancer,
            R.drawable.leo,
            R.drawable.virgo,
            R.drawable.libra,
            R.drawable.scorpio,
            R.drawable.sagittarius,
            R.drawable.capricorn,
            R.drawable.aquarius,
            R.drawable.pisces
    };
    /**
     * Grid position of the last tapped sign, written by every case of the click switch. Being
     * static, it is shared by all instances and can be read through the class.
     */
    public static int postionCpy;
    /**
     * Assigned in gridView() and later read in the success callback to attach the click listener,
     * so gridView() has to run before any response arrives.
     */
    public GridView signGrid;
    /**
     * Created in onCreate before response() is called, because both Volley listeners call
     * dismiss() on it.
     */
    public ProgressDialog progressDialog;
    /**
     * Static, so the toolbar reference is shared by every instance of this activity and can be
     * reached through the class.
     */
    public static Toolbar toolbar;
    /**
     * Static reference to the app bar found in onCreate, reachable through the class like the
     * toolbar.
     */
    public static AppBarLayout appBarLayout;
    /**
     * Horoscope entries in the order the server returned them. The click handler looks them up by
     * grid position, so entry i is shown for sign i and getZodiacId() plays no part in the lookup.
     */
    public ArrayList<HosroscopeModel> horoscopes;
    /**
     * Grid cell models built once by populateGridList and handed to the adapter.
     */
    public ArrayList<GridViewModel> gridViewList;

    /**
     * Creates the horoscopes list up front so the success callback can append to it without a null
     * check.
     */
    public Prediction() {
        horoscopes = new ArrayList<>();
    }

    /**
     * Binds the prepared cell list to the grid view. It needs setContentView to have run and
     * gridViewList to be filled first.
     */
    private void gridView() {
        // The adapter gets a reference to gridViewList, so the cells it shows come from that list.
        BaseAdapter predictionGridAdapter = new ReportGridAdapter(this, gridViewList);
        signGrid = (GridView) findViewById(R.id.grid);
        signGrid.setAdapter(predictionGridAdapter);
        // Asks the grid to redraw from the adapter's current data.
        predictionGridAdapter.notifyDataSetChanged();

    }

    /**
     * Builds one cell model per sign by pairing signNames[i] with signImageIds[i]; for example, i
     * = 2 yields a cell with label Gemini and the gemini drawable. It returns a new list on each
     * call.
     */
    private ArrayList<GridViewModel> populateGridList() {
        ArrayList<GridViewModel> gm = new ArrayList<>();
        // The loop bound comes from signNames alone, which is why the two arrays must stay the
        // same length.
        for (int i = 0; i < signNames.length; i++) {

            GridViewModel gridViewModel = new GridViewModel();
            gridViewModel.setWeb(signNames[i]);
            gridViewModel.setImageID(signImageIds[i]);
            gm.add(gridViewModel);
            // Debug log of each cell's label and image resource id.
            Log.d("gridViewList", "onCreate: " + gridViewModel.getWeb() + "%%%%%%%" + gridViewModel.getImageID());
        }
        return gm;
    }

    /**
     * Queues one GET for the horoscope URL. The listeners run later on the main thread: success
     * fills horoscopes and enables taps, and failure shows a toast. Neither path retries.
     */
    private void response() {
        String url = ApplicationUrl.horoscopeUrl;
        // A null request body and Request.Method.GET make this a plain GET whose reply must be a
        // top-level JSON array; any other shape reaches the error listener instead of onResponse.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The progress dialog is dismissed first so it closes before parsing
                        // starts.
                        progressDialog.dismiss();

                        Gson gson = new Gson();
                        // Gson maps each object in the array onto the model by field name, so
                        // fields that don't match are left at their defaults. An empty array gives
                        // a zero-length result and adds nothing.
                        HosroscopeModel[] hosroscopeModel = gson.fromJson(response.toString(), HosroscopeModel[].class);
                        for (int i = 0; i < hosroscopeModel.length; i++) {
                            HosroscopeModel modelClass = hosroscopeModel[i];
                            // Copies only the zodiac id and the daily, weekly and yearly texts
                            // into a fresh model before storing it.
                            HosroscopeModel finalModel = new HosroscopeModel(modelClass.getZodiacId(), modelClass.getDaily(), modelClass.getWeekly(), modelClass.getYearly());

                            // Entries are appended without clearing the list, so a second
                            // successful response would add another twelve after the first;
                            // lookups by position would keep reading the first batch.
                            horoscopes.add(finalModel);


                        }
                        // The listener is attached only here, after parsing succeeds. If the
                        // request fails, the grid stays visible but taps have no effect.
                        signGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                                // Each case from 0 to 11 follows the same steps: record the
                                // position, load that sign's content string resource, read daily,
                                // weekly and yearly from horoscopes at the same index, log them,
                                // and open the detail fragment if the device is online. A position
                                // outside 0–11 falls through with no action because there is no
                                // default.
                                switch (position) {
                                    // Position 0 maps to Aries: aries_content, horoscopes.get(0)
                                    // and the title "Aries".
                                    case 0:
                                        postionCpy = position;
                                        // The long description comes from local string resources,
                                        // not from the server reply, so only the three period
                                        // texts depend on the download.
                                        String aries = getResources().getString(R.string.aries_content);
                                        String daily = horoscopes.get(position).getDaily();
                                        String weekly = horoscopes.get(position).getWeekly();
                                        String yearly = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + aries);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly);
                                        // Connectivity is checked again on each tap even though
                                        // the texts are already in memory, so an offline device
                                        // shows a toast instead of the detail fragment.
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(aries, daily, weekly, yearly, "Aries");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }

                                        break;
                                    // Position 1 maps to Taurus and reads horoscopes.get(1). If
                                    // the server returned fewer than two entries, get throws
                                    // IndexOutOfBoundsException here.
                                    case 1:
                                        postionCpy = position;
                                        String taurus = getResources().getString(R.string.taurus_content);
                                        String daily1 = horoscopes.get(position).getDaily();
                                        String weekly1 = horoscopes.get(position).getWeekly();
                                        String yearly1 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + taurus);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily1);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly1);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly1);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(taurus, daily1, weekly1, yearly1, "Taurus");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // For example, tapping the third tile gives position 2, which
                                    // loads gemini_content, horoscopes.get(2) and the title
                                    // "Gemini".
                                    case 2:
                                        postionCpy = position;
                                        String gemini = getResources().getString(R.string.gemini_content);
                                        String daily2 = horoscopes.get(position).getDaily();
                                        String weekly2 = horoscopes.get(position).getWeekly();
                                        String yearly2 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + gemini);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily2);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly2);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly2);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(gemini, daily2, weekly2, yearly2, "Gemini");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 3 maps to Cancer, matching index 3 in signNames.
                                    case 3:
                                        postionCpy = position;
                                        String cancer = getResources().getString(R.string.cancer_content);
                                        String daily3 = horoscopes.get(position).getDaily();
                                        String weekly3 = horoscopes.get(position).getWeekly();
                                        String yearly3 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + cancer);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily3);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly3);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly3);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(cancer, daily3, weekly3, yearly3, "Cancer");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 4 maps to Leo.
                                    case 4:
                                        postionCpy = position;
                                        String leo = getResources().getString(R.string.leo_content);
                                        String daily4 = horoscopes.get(position).getDaily();
                                        String weekly4 = horoscopes.get(position).getWeekly();
                                        String yearly4 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + leo);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily4);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly4);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly4);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(leo, daily4, weekly4, yearly4, "Leo");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 5 maps to Virgo.
                                    case 5:
                                        postionCpy = position;
                                        String virgo = getResources().getString(R.string.virgo_content);
                                        String daily5 = horoscopes.get(position).getDaily();
                                        String weekly5 = horoscopes.get(position).getWeekly();
                                        String yearly5 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + virgo);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily5);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly5);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly5);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(virgo, daily5, weekly5, yearly5, "Virgo");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 6 maps to Libra.
                                    case 6:
                                        postionCpy = position;
                                        String libra = getResources().getString(R.string.libra_content);
                                        String daily6 = horoscopes.get(position).getDaily();
                                        String weekly6 = horoscopes.get(position).getWeekly();
                                        String yearly6 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + libra);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily6);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly6);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly6);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(libra, daily6, weekly6, yearly6, "Libra");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 7 maps to Scorpio.
                                    case 7:
                                        postionCpy = position;
                                        String scorpio = getResources().getString(R.string.scorpio_content);
                                        String daily7 = horoscopes.get(position).getDaily();
                                        String weekly7 = horoscopes.get(position).getWeekly();
                                        String yearly7 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + scorpio);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily7);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly7);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly7);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(scorpio, daily7, weekly7, yearly7, "Scorpio");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 8 maps to Sagittarius.
                                    case 8:
                                        postionCpy = position;
                                        String sagittarius = getResources().getString(R.string.sagittarius_content);
                                        String daily8 = horoscopes.get(position).getDaily();
                                        String weekly8 = horoscopes.get(position).getWeekly();
                                        String yearly8 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + sagittarius);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily8);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly8);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly8);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(sagittarius, daily8, weekly8, yearly8, "Sagittarius");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 9 maps to Capricorn.
                                    case 9:
                                        postionCpy = position;
                                        String capricorn = getResources().getString(R.string.capricorn_content);
                                        String daily9 = horoscopes.get(position).getDaily();
                                        String weekly9 = horoscopes.get(position).getWeekly();
                                        String yearly9 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + capricorn);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily9);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly9);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly9);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(capricorn, daily9, weekly9, yearly9, "Capricorn");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 10 maps to Aquarius.
                                    case 10:
                                        postionCpy = position;
                                        String aquarius = getResources().getString(R.string.aquarius_content);
                                        String daily10 = horoscopes.get(position).getDaily();
                                        String weekly10 = horoscopes.get(position).getWeekly();
                                        String yearly10 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + aquarius);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily10);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly10);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly10);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(aquarius, daily10, weekly10, yearly10, "Aquarius");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // Position 11 maps to Pisces, the last grid cell; it needs at
                                    // least twelve entries in horoscopes.
                                    case 11:
                                        postionCpy = position;
                                        String pisces = getResources().getString(R.string.pisces_content);
                                        String daily11 = horoscopes.get(position).getDaily();
                                        String weekly11 = horoscopes.get(position).getWeekly();
                                        String yearly11 = horoscopes.get(position).getYearly();
                                        Log.d("Prediction", "onItemClick: " + position + "aries" + pisces);
                                        Log.d("Prediction", "onItemClick: " + position + "daily" + daily11);
                                        Log.d("Prediction", "onItemClick: " + position + "weekly" + weekly11);
                                        Log.d("Prediction", "onItemClick: " + position + "yearly" + yearly11);
                                        if (InternetConnectionCheck.haveNetworkConnection(getApplicationContext())) {
                                            fragmentLoad(pisces, daily11, weekly11, yearly11, "Pisces");
                                        } else {
                                            Toast.makeText(getApplicationContext(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                }
                            }
                        });


                    }
                }, new Response.ErrorListener() {
            // Runs on any Volley failure, such as a timeout, no connection, an HTTP error status
            // or a reply that is not a JSON array, and ends the loading state.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // The user sees the same message whatever the failure type. The type checks below
                // only change which log line is written.
                Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
                // Each branch writes the same message under tag "fgh"; instanceof picks the first
                // matching class in this order.
                if (error instanceof NetworkError) {
                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof ServerError) {
                    Log.d("fgh", "userLogin: " + error);

                } else if (error instanceof AuthFailureError) {

                    Log.d("fgh", "userLogin: " + error);
                } else if (error instanceof ParseError) {
                    Log.d("fgh", "userLogin: " + error);

                } else if (error instanceof NoConnectionError) {
                    Log.d("fgh", "userLogin: " + error);

                } else if (error instanceof TimeoutError) {
                    Log.d("fgh", "userLogin: " + error);

                }
            }
        });

        // Access the RequestQueue through singleton class.
        MySingleton.getInstance(getApplicationContext()).addToRequest(jsonArrayRequest);
    }

    /**
     * Installs the toolbar as the action bar with a back-arrow icon. It must run after
     * setContentView, because it looks the toolbar up by id.
     */
    private void setupToolbar() {
        // The result is stored in the static field, so this assignment replaces the shared toolbar
        // reference.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        // The icon is set after setSupportActionBar. The click listener below handles taps on this
        // icon, so the arrow leads back to MainActivity.
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry count is read once before the loop, so the loop pops exactly that many
                // entries. With an empty stack, count is 0 and nothing is popped.
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    // popBackStackImmediate pops one entry at a time and applies it at once, so
                    // the stack is empty before the activity switch.
                    for (int i = 0; i < count; i++) {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                }
                // Starts MainActivity explicitly and finishes this activity, so leaving this
                // screen always lands on MainActivity instead of relying on the task's earlier
                // screen.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        });
        // Turns on the action bar's Up affordance; presses on it reach onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Opens the detail fragment for one sign with its texts in an arguments bundle. Each call
     * replaces whatever is in main_content and adds a back-stack entry, so repeated taps stack
     * entries.
     */
    public void fragmentLoad(String aries, String daily, String weekly, String yearly, String title) {
        Bundle bundle = new Bundle();
        // The key "aries" carries the content text for every sign, not just Aries, so the fragment
        // has to read that key whatever sign was tapped.
        bundle.putString("aries", aries);
        bundle.putString("daily", daily);
        bundle.putString("weekly", weekly);
        bundle.putString("yearly", yearly);
        bundle.putString("title", title);
        PrdictionInner prdictionInner = new PrdictionInner();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag "ReportInner Fragment" lets the fragment manager find this fragment by tag
        // later.
        fragmentTransaction.replace(R.id.main_content, prdictionInner, "ReportInner Fragment");
        // Recording the transaction lets a back press pop the fragment and show the grid again.
        fragmentTransaction.addToBackStack(null);
        // The arguments are set before commit, and commit only schedules the transaction, so the
        // bundle is in place before the fragment is attached and created.
        prdictionInner.setArguments(bundle);
        fragmentTransaction.commit();
    }

    /**
     * Handles system back by doing the default back handling, emptying the fragment back stack and
     * then moving to MainActivity.
     */
    @Override
    public void onBackPressed() {
        // The default handling runs first; the loop below then pops whatever entries are still
        // counted afterwards.
        super.onBackPressed();
        // The count is taken after super.onBackPressed(), so it reflects any entry that call
        // already popped.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
        // Whatever the stack held, back from this screen ends with MainActivity started and this
        // activity finished.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();

    }

    /**
     * Builds the screen in a fixed order: layout, toolbar, progress dialog, grid data, grid view,
     * then the network request or the offline exit, and finally analytics setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout first; every findViewById call below depends on it.
        setContentView(R.layout.activity_prediction);
        // Sets up the toolbar before any other view lookup.
        setupToolbar();
        // The dialog is created with the activity as its context and before response(), whose
        // listeners dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Cell data has to exist before gridView() builds the adapter from gridViewList.
        gridViewList = populateGridList();
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);


        // gridView() runs before response(), so signGrid is assigned before the success callback
        // attaches a click listener to it.
        gridView();
        // The loading dialog is shown before the network check, so it appears on both paths.
        progressDialog.show();
        // Checks connectivity before queuing the request, using the shared InternetConnectionCheck
        // helper.
        if (InternetConnectionCheck.haveNetworkConnection(this)) {
            // response() only queues the request and returns; its listeners run later, after the
            // dismiss call that follows.
            response();
            progressDialog.dismiss();
        } else {
            // With no network, the user sees a toast, the dialog is dismissed, MainActivity is
            // started and this activity is finished, so the grid is never usable offline.
            Toast.makeText(this, "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            // Same exit path as the back handlers: start MainActivity, then finish.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }

        // The application object is cast to MyApplication, so the app has to be declared with that
        // class or this cast throws ClassCastException.
        MyApplication application = (MyApplication) getApplication();
        application.getTracker(MyApplication.TrackerName.APP_TRACKER);

    }

    /**
     * Reports the activity start to Google Analytics so it can count screen views.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Must be paired with reportActivityStop in onStop so analytics sees start and stop for
        // the same activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Reports the activity stop to Google Analytics, matching the call in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Paired with the start call above.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Handles the action bar's Up press by reusing the back behaviour.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed already empties the back stack, starts MainActivity and finishes; the
        // steps below run afterwards on the same activity.
        onBackPressed();
        // The count is read again after onBackPressed, so any pops done there are not repeated.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();

        // Returning true tells the framework that Up navigation was handled here.
        return true;
    }
}
