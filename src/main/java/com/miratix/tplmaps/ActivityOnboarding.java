/*
 * Welcome screen offering sign in, sign up, or continuing as a guest; each choice starts the next
 * screen and finishes this one. The guest path and the getStarted callback go straight to the main
 * screen after marking intro screens as shown in the app preferences.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lordario.callback.OnBoardingCallbacks;
import lordario.managers.MyActivityManager;
import lordario.preferences.AppPreferences;

public class ActivityOnboarding extends AppCompatActivity implements OnBoardingCallbacks {

   public TextView guest;
    public Button btn_login_new , btn_signup_new ;


    @Override
    public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
         setContentView(R.layout.welcome_layout);
        guest=(TextView) findViewById(R.id.guest);
        btn_login_new = (Button) findViewById(R.id.btn_login_new);
        btn_signup_new = (Button) findViewById(R.id.btn_signup_new);
        // Sign-in and sign-up both receive the extra "onboard" with the same value as its key.
        btn_login_new.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   loadSigninActivity();
               }
           });

           btn_signup_new.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   loadSignupActivity();
               }
           });


           guest.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   loadAsaguestActivity();
               }
           });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, finishAffinity also closes the activities below this
        // one in the same task.
        finishAffinity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground flag, cleared again in onPause.
        AppPreferences.getInstance(this).setIsAppRunning(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPreferences.getInstance(this).setIsAppRunning(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void getStarted() {
        loadMainActivity();

    }

    public void loadSigninActivity() {
        Intent signInActivity = new Intent(this, ActivitySignIn.class);
        signInActivity.putExtra("onboard","onboard");
        startActivity(signInActivity);
        finish();
        // The slide animation is applied after finish, replacing the default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public void loadSignupActivity() {
        Intent signUpActivity = new Intent(this, ActivitySignUp.class);
        signUpActivity.putExtra("onboard","onboard");
        startActivity(signUpActivity);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    public void loadAsaguestActivity() {
        // Marks three intro flags as shown, including the CNG intro, which loadMainActivity leaves
        // untouched.
        AppPreferences.getInstance(this).setAppIntroShown(true);
        AppPreferences.getInstance(this).setNewFeatureAppIntroShown(true);
        AppPreferences.getInstance(this).setCNGPakIntroShown(true);
        Intent mainActivityIntent = new Intent(this, ActivityMain.class);

        startActivity(mainActivityIntent);
        finish();
    }

    public void loadMainActivity() {
        // Here the transition is set before startActivity, unlike the sign-in and sign-up paths.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        AppPreferences.getInstance(this).setAppIntroShown(true);
        AppPreferences.getInstance(this).setNewFeatureAppIntroShown(true);
        Intent mainActivityIntent = new Intent(this, ActivityMain.class);
        startActivity(mainActivityIntent);
        finish();
    }
}
