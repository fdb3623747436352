/*
 * A small menu screen with two entries. The help row opens ActivityHelp and the feedback text
 * opens ActivityFeedback, both sliding in from the left. The back icon and the system back button
 * both finish this screen, show ActivityMain's bottom bar again and slide out to the right.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelpAndFeedback extends AppCompatActivity {

    // Declare Views
    public ImageView iv_back;
    public TextView tv_feedback;
    public LinearLayout ll_help;


    // On Back Pressed
    @Override
    public void onBackPressed() {
        // Finish first, then restore the main bottom bar, then override the exit animation for
        // this finish.
        super.onBackPressed();
        ActivityMain.showBottomBar();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_feedback);

        // Initialize Views
        iv_back = findViewById(R.id.iv_back);
        tv_feedback = findViewById(R.id.tv_feedback);
        ll_help = findViewById(R.id.ll_help);

        // Click listeners: back, open help, open feedback
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the icon through onBackPressed keeps its behaviour the same as the
                // system back button.
                onBackPressed();
            }
        });

        ll_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer-class reference is needed because inside the anonymous listener, this
                // is the listener, not a Context.
                Intent intent = new Intent(ActivityHelpAndFeedback.this, ActivityHelp.class);
                startActivity(intent);
                // The slide-left animation is set right after startActivity so it applies to this
                // forward transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        tv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityHelpAndFeedback.this, ActivityFeedback.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

}
