/*
 * Shows the astrologer list fetched once in onCreate. A billing processor is created first with
 * LICENSE_KEY and a null handler. Then the JSON array from astrologerUrl, fetched through the
 * shared Volley queue, is mapped by Gson into AstrologerModel objects, appended to astrologerList
 * and handed to a new AstrologerAdapter. A failed request only shows a toast and leaves the list
 * empty.
 */
package com.alvotro.liveastrology.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.gson.Gson;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.adapter.AstrologerAdapter;
import com.alvotro.liveastrology.model.AstrologerModel;
import com.alvotro.liveastrology.utils.ApplicationUrl;
import com.alvotro.liveastrology.utils.MySingleton;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Lists the astrologers from the server; each row books a consultation through AstrologerAdapter.
 */
public class TalkToAstrologer extends AppCompatActivity {

    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    /**
     * Created in onCreate before the list request goes out, so it already exists when the adapter
     * is built.
     */
    public BillingProcessor bp;
    public RecyclerView recyclerView;
    public ArrayList<AstrologerModel> astrologerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ragment_main);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("Talk to Astrologer");
        bp = new BillingProcessor(this, LICENSE_KEY, null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, ApplicationUrl.astrologerUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Gson fills the nested charge and overseas_charge objects from the same
                        // JSON, matching keys such as perMin and pack15 to field names.
                        astrologerList.addAll(Arrays.asList(new Gson().fromJson(response.toString(), AstrologerModel[].class)));
                        // The activity is passed in three of the adapter's four arguments.
                        recyclerView.setAdapter(new AstrologerAdapter(TalkToAstrologer.this, TalkToAstrologer.this, astrologerList, TalkToAstrologer.this));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
            }
        });
        MySingleton.getInstance(this).addToRequest(request);
    }
}
