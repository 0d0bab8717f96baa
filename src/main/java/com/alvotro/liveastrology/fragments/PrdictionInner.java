/*
 * Shows a prediction section as a toolbar over four tabs: About, Daily, Weekly and Yearly. While
 * it is visible, the static app bar in Prediction is hidden, and the back key, the toolbar arrow
 * and onBackPressed each make it visible again. onCreateView reads the four texts from the
 * fragment arguments when a network connection exists, saves them to the "PredictionInner"
 * preferences and hands one shared arguments bundle to every tab through ViewPagerAdapter.
 */
package com.alvotro.liveastrology.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvotro.liveastrology.R;
import com.alvotro.liveastrology.activity.Prediction;
import com.alvotro.liveastrology.utils.InternetConnectionCheck;

import java.util.ArrayList;
import java.util.List;

public class PrdictionInner extends Fragment {


    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Context context;
    public String ariesText;
    public String weeklyText;
    public String dailyText;
    public String yearlyText;
    public Bundle arguments;
    public FragmentActivity hostActivity;


    /**
     * A back key down shows the app bar, removes this fragment and pops the back stack; other keys
     * pass through.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {

                if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
                {

                    Prediction.appBarLayout.setVisibility(View.VISIBLE);
                    getFragmentManager().beginTransaction().remove(PrdictionInner.this).commit();
                    getFragmentManager().popBackStack();
                    Log.d("Constraints", "onSupportNavigateUp: onActivityCreated");
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });
    }

    /**
     * If state is not saved, it first tries popBackStackImmediate on the activity's manager and
     * only when nothing was popped shows the app bar and pops the child stack. With saved state it
     * skips the immediate pop and does the same, but only on API 26 and above; on older APIs it
     * does nothing.
     */
    public void onBackPressed(){
        FragmentManager fm = hostActivity.getSupportFragmentManager();
        boolean stateSaved = fm.isStateSaved();
        if ((!stateSaved || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) && (stateSaved || !fm.popBackStackImmediate())) {
            Prediction.appBarLayout.setVisibility(View.VISIBLE);
            this.getChildFragmentManager().popBackStack();

            Log.d("Constraints", "onSupportNavigateUp: onBackPressed");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_prdiction_inner, container, false);

        // Hidden here; every exit path sets it back to VISIBLE.
        Prediction.appBarLayout.setVisibility(View.GONE);
        // Arguments must be set before this fragment is created, since b is used without a null
        // check; that also keeps arguments non-null for addFrag below.
        Bundle b=getArguments();
        String title = b.getString("title");

        // This toolbar replaces the activity's support action bar while the fragment shows, titled
        // from the arguments.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        // The arrow does the same as the back key in onActivityCreated.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // What to do on back clicked
                    Prediction.appBarLayout.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().remove(PrdictionInner.this).commit();
                getFragmentManager().popBackStack();

            }
        });

        context = getActivity();

        arguments = getArguments();

        // Without a connection the four text fields stay null and a toast is shown, but the tabs
        // are still built.
        if( InternetConnectionCheck.haveNetworkConnection(getActivity())) {
            if (arguments != null) {
                ariesText = arguments.getString("aries","");
                Log.d("PredictionInner","aries:  "+ariesText);
                dailyText = arguments.getString("daily","");
                Log.d("PredictionInner","daily:  "+dailyText);
                weeklyText = arguments.getString("weekly","");
                Log.d("PredictionInner","weekly:   "+weeklyText);
                yearlyText = arguments.getString("yearly","");
                Log.d("PredictionInner","yearly:   "+yearlyText);
            }
        }
        else {
            Toast.makeText(getActivity(), "No Internet.Please try again later!", Toast.LENGTH_SHORT).show();
        }

        //share prefernece
        SharedPreferences.Editor editor = context.getSharedPreferences("PredictionInner",Context.MODE_PRIVATE).edit();
        // Missing keys were read as "", but a null field makes putString act as remove for that
        // key; apply writes in the background.
        editor.putString("aries", ariesText);
        editor.putString("daily", dailyText);
        editor.putString("weekly", weeklyText);
        editor.putString("yearly",yearlyText);
        editor.apply();

        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) v.findViewById(R.id.pager);

        // Add Tabs
        tabLayout.addTab(tabLayout.newTab().setText("About"));
        tabLayout.addTab(tabLayout.newTab().setText("Daily"));
        tabLayout.addTab(tabLayout.newTab().setText("Weekly"));
        tabLayout.addTab(tabLayout.newTab().setText("Yearly"));

        // Once an adapter is set, setupWithViewPager rebuilds the tabs from the adapter's
        // getPageTitle values, so the titles given to addFrag are the ones shown.
        tabLayout.setupWithViewPager(viewPager);

        // The child manager owns the pages because they live inside this fragment's view.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // All four fragments receive the same Bundle instance, so each addFrag overwrites
        // "contentInner" and it ends holding yearlyText for every page.
        adapter.addFrag(new AboutFragment(), "About", arguments, "");
        adapter.addFrag(new DailyFragment(), "Daily", arguments, dailyText);
        adapter.addFrag(new WeeklyFragment(), "Weekly", arguments, weeklyText);
        adapter.addFrag(new YearlyFragment(), "Yearly", arguments, yearlyText);

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {

                Log.d("onPageSelected", "onPageSelected: ))))))))))))))))))))))))))))))))))))))))))))))))))))))" + position);

                // Positions 2 and 3 write their text into the shared arguments bundle under
                // "Weekly" or "Yearly", which the tab fragments also hold; other positions change
                // nothing.
                switch (position) {

                    case 1:

                        break;
                    case 2:

                        WeeklyFragment weeklyFragment = new WeeklyFragment();
                        arguments.putString("Weekly", weeklyText);
                        weeklyFragment.setArguments(arguments);
                        getFragmentManager().beginTransaction().commit();
                        break;
                    case 3:
                        YearlyFragment yearlyFragment = new YearlyFragment();
                        arguments.putString("Yearly", yearlyText);
                        yearlyFragment.setArguments(arguments);
                        getFragmentManager().beginTransaction().commit();
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return v;
    }

    /**
     * Returns its argument unchanged.
     */
    public String sendData(String message) {
        return message;
    }


    /**
     * Keeps prebuilt fragments and their titles in two parallel lists, where index i in each is
     * the same page. FragmentPagerAdapter calls getItem only when the manager holds no fragment
     * for that position.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Arguments are set here, before the pager adds the fragment to the child manager.
         */
        public void addFrag(Fragment fragment, String title, Bundle arguments, String contentInner) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            arguments.putString("contentInner", contentInner);
            fragment.setArguments(arguments);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }




}
