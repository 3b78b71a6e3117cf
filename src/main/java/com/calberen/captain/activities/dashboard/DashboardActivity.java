/*
 * Hosts the dashboard pages in a ViewPager with a matching TabLayout. It opens on page 2 when
 * launched with a "type" extra of "edit_shift" and on page 0 otherwise. Tab taps and page swipes
 * are kept in step through two listeners. Results from activities started from here are passed on
 * to every fragment the support fragment manager holds.
 */
package com.calberen.captain.activities.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calberen.captain.R;
import com.calberen.captain.adapters.DashboardViewPagerAdapter;
import com.calberen.captain.utils.Tools;

import java.util.List;

public class DashboardActivity extends AppCompatActivity {

    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so it runs before any view of this screen exists.
        Tools.setDirections(this);


        setContentView(R.layout.activity_dashboard);
        backBtn = (ImageButton) findViewById(R.id.back_btn_dashboard);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout_dashboard);
        tabLayout.setTabIconTint(getResources().getColorStateList(R.color.tab_tint));
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_dashboard);
        DashboardViewPagerAdapter adapter = new DashboardViewPagerAdapter(getSupportFragmentManager());


        // Moves the tab indicator whenever the page changes, by swipe or by setCurrentItem.
        // Registering it before the first setCurrentItem below keeps tab and page in step from the
        // start.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(adapter);
        // The null check keeps a launch without the extra on page 0. The match ignores case, so
        // "EDIT_SHIFT" also opens page 2.
        if (getIntent().getStringExtra("type")!=null&&getIntent().getStringExtra("type").compareToIgnoreCase("edit_shift")==0){
            viewPager.setCurrentItem(2);
        }else {
            viewPager.setCurrentItem(0);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The other direction of the sync: a tapped tab selects the page at the same
                // index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // set viewpager direction
        Tools.setViewPagerDirection(viewPager);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls AppCompatActivity's back handling directly rather than going through this
                // class.
                DashboardActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result, so each fragment has to check requestCode
        // itself to ignore results meant for others.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
