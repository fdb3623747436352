/*
 * Onboarding screen for vehicle insight: a three-page ViewPager whose page changes show exactly
 * one of three indicator rows. The add button opens ActivityVehicleInsight with a slide-in from
 * the left, and pages can call getStarted through OnBoardingCallbacks to open ActivityMain.
 * Neither path finishes this screen, so it stays underneath on the back stack.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import lordario.adapters.OnBoardingAdapter;
import lordario.callback.OnBoardingCallbacks;

/**
 * Shows the vehicle insight onboarding pages.
 */
public class ActivityVehicleInsightonBoard extends AppCompatActivity implements OnBoardingCallbacks {

    public Button btn_add;
    public ViewPager viewPager;
    public LinearLayout ll_one, ll_two, ll_three;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_insight);
        btn_add=findViewById(R.id.btn_add);
        viewPager = findViewById(R.id.viewpager);
        ll_one = findViewById(R.id.ll_one);
        ll_two = findViewById(R.id.ll_two);
        ll_three = findViewById(R.id.ll_three);
        // Sets the indicator for page 0 directly, since this listener is only told about later
        // page changes.
        ll_one.setVisibility(View.VISIBLE);
        ll_two.setVisibility(View.GONE);
        ll_three.setVisibility(View.GONE);
        // The adapter is given three pages, matching the three indicator rows, and this activity
        // as its callback target.
        OnBoardingAdapter adapter = new OnBoardingAdapter(getSupportFragmentManager(), 3, this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each case shows one row and hides the other two. Any other index leaves the
                // indicators unchanged.
                switch (i) {
                    case 0:
                        ll_one.setVisibility(View.VISIBLE);
                        ll_two.setVisibility(View.GONE);
                        ll_three.setVisibility(View.GONE);
                        break;
                    case 1:
                        ll_one.setVisibility(View.GONE);
                        ll_two.setVisibility(View.VISIBLE);
                        ll_three.setVisibility(View.GONE);
                        break;
                    case 2:
                        ll_one.setVisibility(View.GONE);
                        ll_two.setVisibility(View.GONE);
                        ll_three.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ActivityVehicleInsightonBoard.this,ActivityVehicleInsight.class);
                startActivity(intent);
                // Slides the next screen in from the left; ActivityVehicleInsight reverses this
                // with a slide to the right when closed.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Called through OnBoardingCallbacks
     */
    @Override
    public void getStarted() {
        loadMainActivity();
    }

    /**
     * Load Main Activity
     */
    public void loadMainActivity() {

        // Uses a plain intent with no flags, so ActivityMain opens on top and this screen is not
        // closed.
        Intent homeIntent = new Intent(this, ActivityMain.class);

        startActivity(homeIntent);
    }
}
