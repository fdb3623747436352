/*
 * Shows a single help question with its answer and a heading, all read from the intent extras
 * "ques", "ans" and "heading". Both the back icon and the system back action go through
 * onBackPressed, which also shows the main bottom bar again and plays a slide-to-the-right
 * transition.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpQuesAndAns extends AppCompatActivity {

    public TextView tv_signin,ques,ans;
    public String question,answere,heading;
    public ImageView iv_back;
    @Override
    public void onBackPressed() {
        // The transition is set after super.onBackPressed, so it applies to the finish that the
        // call triggers.
        super.onBackPressed();
        ActivityMain.showBottomBar();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_ques_and_ans);

        Intent intent=getIntent();

        question=intent.getStringExtra("ques");
        answere=intent.getStringExtra("ans");
        heading=intent.getStringExtra("heading");

        tv_signin=findViewById(R.id.tv_signin);
        iv_back=findViewById(R.id.iv_back);
        ques=findViewById(R.id.tv_question);
        ans=findViewById(R.id.tv_answere);

        // A missing extra gives null, and setText(null) leaves the view empty.
        tv_signin.setText(heading);
        ques.setText(question);
        ans.setText(answere);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the bottom bar and transition match the system
                // back action.
                onBackPressed();
            }
        });
    }
}
