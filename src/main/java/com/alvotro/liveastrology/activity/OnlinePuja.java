/*
 * Fills the puja list from one network call made in onCreate. A JSON array fetched from pujaUrl
 * through the shared Volley queue is mapped by Gson to PujaModel objects, appended to pujaList and
 * handed to a new PujaAdapter. Until that response arrives the recycler view has no adapter and
 * shows no rows.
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
import com.google.gson.Gson;
import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.adapter.PujaAdapter;
import com.alvotro.liveastrology.model.PujaModel;
import com.alvotro.liveastrology.utils.ApplicationUrl;
import com.alvotro.liveastrology.utils.MySingleton;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

/**
 * Lists the pujas from the server; each row is bought through PujaAdapter.
 */
public class OnlinePuja extends AppCompatActivity {

    public RecyclerView recyclerView;
    public ArrayList<PujaModel> pujaList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ragment_main);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle("Online Puja");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The layout manager is set first, because a RecyclerView without one lays out no rows
        // even once the adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, ApplicationUrl.pujaUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Gson matches JSON keys to PujaModel field names, so a key such as
                        // productName must be spelled the same on the server.
                        pujaList.addAll(Arrays.asList(new Gson().fromJson(response.toString(), PujaModel[].class)));
                        recyclerView.setAdapter(new PujaAdapter(OnlinePuja.this, pujaList));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No retry is made; the list stays empty until the screen is opened again.
                Toast.makeText(getApplicationContext(), "Opps! Please Try Again", Toast.LENGTH_LONG).show();
            }
        });
        MySingleton.getInstance(this).addToRequest(request);
    }
}
