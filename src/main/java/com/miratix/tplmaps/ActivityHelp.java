/*
 * Builds a help screen of eleven question rows, numbered 2 to 12. Tapping a row opens
 * HelpQuesAndAns with three extras: the matching hard-coded answer string, the question text
 * currently shown in that row's TextView, and a section heading. Each row number links one
 * LinearLayout, one TextView, one answer field and one handler. Back, from the icon or the system
 * button, finishes the screen, shows ActivityMain's bottom bar again and slides out to the right.
 */
package com.miratix.tplmaps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import lordario.dialogs.BottomSheetHelp;

public class ActivityHelp extends AppCompatActivity {

    public BottomSheetHelp bottomSheetHelp;

    // Declare views
    public ImageView iv_back;
    /**
     * Tappable rows. The number in each name matches the tv_question and text field with the same
     * number, and onCreate relies on that pairing.
     */
    public LinearLayout question2, question3, question4, question5, question6,
            question7, question8, question9, question10, question11, question12;
    /**
     * The label of each row. Its text is read when the row is clicked, so the question sent to the
     * answer screen is whatever the layout shows, not a string held in this class.
     */
    public TextView tv_question2, tv_question3, tv_question4, tv_question5, tv_question6,tv_question7,tv_question8,
            tv_question9,tv_question10,tv_question11, tv_question12;

    //Declare Strings

    public String text2 = "Go to Home screen, a list of place categories will appear on the screen. Tap one of the categories (ATMs, gas stations, etc.) to find such places nearby.\n\n";

    /**
     * Answers are Java string literals rather than resources, so the locale applied elsewhere in
     * the app does not change them. Each ends with newlines, which leave blank space below the
     * text in the answer screen.
     */
    public String text3 = "To call an organization you’re looking for, tap Call in the place card.\n\n";

    public String text4 = "To view detailed information about a place, tap on it in the search results list.\n\n";

    public String text5 = "To Share a link to a place, tap Share. The button is located on the place card.\n\n";

    /**
     * Only this answer uses numbered steps. Text9 to text11 use a bullet glyph instead.
     */
    public String text6 = "Find an organization or place.\n\n" +
            "1- Tap the map point.\n" +
            "2- In the place card that appears, tap on Directions.\n" +
            "3- In the directions, tap on Start.\n" +
            "4- The route will start from your current location and end at the selected destination.\n";

    public String text7 = "Tap Cancel or the close icon.\n\n";

    public String text8 = "Offline maps are city maps that are saved in your phone's memory. With offline maps, the app works faster and you consume less data.\n\n";

    public String text9 = "Go to side menu\n\n" +
            "◉ Tap on Add Missing Place\n" +
            "◉ In the form that opens, specify the organization's name, category, working hours and location on the map.\n" +
            "◉ Tap Done.\n\n";

    public String text10 = "Find an organization or place.\n\n" +
            "◉ Tap the map point.\n" +
            "◉ In the place card that appears, Swipe up to open details.\n" +
            "◉ Go to Photos and tap on Add Photo\n\n";

    public String text11 = "Find an organization or place.\n\n" +
            "◉ Tap the map point.\n" +
            "◉ In the place card that appears, Swipe up to open details.\n" +
            "◉ Go to Reviews\n" +
            "◉ Add review\n\n";

    public String text12 = "You might not have enabled geolocation on your device. To turn it on:\n\n" +
            "◉ Android 4.3 and earlier: in the menu Settings → my location turn on Using GPS.\n" +
            "◉ Android 4.4: in the menu Settings → Location → Mode turn on Using all sources or Using GPS.\n\n";

    /**
     * Each handler takes the clicked View only so it fits View.OnClickListener as a method
     * reference. The view is never read.
     */
    private void showCategoriesHelp(View view) {
        // Headings group the rows: 2 to 5 under "Search", 6 and 7 under "Routes", 8 under "Offline
        // Maps", 9 to 11 under "General", and 12 under "Possible problems".
        openAnswerScreen(text2, tv_question2.getText().toString(), "Search");
    }

    private void showCallHelp(View view) {
        openAnswerScreen(text3, tv_question3.getText().toString(), "Search");
    }

    /**
     * The handlers are not declared in row order, but each one still reads the text and label that
     * carry its own number.
     */
    private void showGeolocationHelp(View view) {
        openAnswerScreen(text12, tv_question12.getText().toString(), "Possible problems");
    }

    private void showPlaceDetailsHelp(View view) {
        openAnswerScreen(text4, tv_question4.getText().toString(), "Search");
    }

    private void showSharePlaceHelp(View view) {
        openAnswerScreen(text5, tv_question5.getText().toString(), "Search");
    }

    private void showDirectionsHelp(View view) {
        openAnswerScreen(text6, tv_question6.getText().toString(), "Routes");
    }

    private void showCancelRouteHelp(View view) {
        openAnswerScreen(text7, tv_question7.getText().toString(), "Routes");
    }

    private void showOfflineMapsHelp(View view) {
        openAnswerScreen(text8, tv_question8.getText().toString(), "Offline Maps");
    }

    /**
     * Starts the HelpQuesAndAns activity. The answer comes first and the
     * question second. The extra keys "ques", "ans" and "heading" must match what HelpQuesAndAns
     * reads, or it receives null.
     */
    private void openAnswerScreen(String answer, String question,String heading) {
        // An explicit intent, so only HelpQuesAndAns can receive these extras.
        Intent i = new Intent(this, HelpQuesAndAns.class);
        i.putExtra("ques",question);
        i.putExtra("ans",answer);
        i.putExtra("heading",heading);
        startActivity(i);
        // Called straight after startActivity so the forward slide-left animation replaces the
        // default transition. onBackPressed uses the mirror slide-right animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void showAddMissingPlaceHelp(View view) {
        openAnswerScreen(text9, tv_question9.getText().toString(), "General");
    }

    private void showAddPhotoHelp(View view) {
        openAnswerScreen(text10, tv_question10.getText().toString(), "General");
    }

    private void showAddReviewHelp(View view) {
        openAnswerScreen(text11, tv_question11.getText().toString(), "General");
    }

    // On Back Pressed
    @Override
    public void onBackPressed() {
        // The superclass finishes this activity. The static call then restores the bottom bar in
        // ActivityMain, which this flow expects to be hidden while help is open.
        super.onBackPressed();
        ActivityMain.showBottomBar();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below. Without it every lookup returns
        // null.
        setContentView(R.layout.activity_help);

        // Initialize views
        iv_back = findViewById(R.id.iv_back);
        // If the layout lacks one of these ids, findViewById returns null and the matching
        // setOnClickListener below throws a NullPointerException.
        question2 = findViewById(R.id.ques2);
        question3 = findViewById(R.id.ques3);
        question4 = findViewById(R.id.ques4);
        question5 = findViewById(R.id.ques5);
        question6 = findViewById(R.id.ques6);
        question7 = findViewById(R.id.ques7);
        question8 = findViewById(R.id.ques8);
        question9 = findViewById(R.id.ques9);
        question10 = findViewById(R.id.ques10);
        question11 = findViewById(R.id.ques11);
        question12 = findViewById(R.id.ques12);

        tv_question2 = findViewById(R.id.tv_ques2);
        tv_question3 = findViewById(R.id.tv_ques3);
        tv_question4 = findViewById(R.id.tv_ques4);
        tv_question5 = findViewById(R.id.tv_ques5);
        tv_question6 = findViewById(R.id.tv_ques6);
        tv_question7 = findViewById(R.id.tv_ques7);
        tv_question8 = findViewById(R.id.tv_ques8);
        tv_question9 = findViewById(R.id.tv_ques9);
        tv_question10 = findViewById(R.id.tv_ques10);
        tv_question11 = findViewById(R.id.tv_ques11);
        tv_question12 = findViewById(R.id.tv_ques12);


        // Method-call listeners
        question2.setOnClickListener(this::showCategoriesHelp);
        // Each row is bound to its handler by method reference. Row 12 goes to the geolocation
        // answer even though that handler is declared out of order.
        question3.setOnClickListener(this::showCallHelp);
        question4.setOnClickListener(this::showPlaceDetailsHelp);
        question5.setOnClickListener(this::showSharePlaceHelp);
        question6.setOnClickListener(this::showDirectionsHelp);
        question7.setOnClickListener(this::showCancelRouteHelp);
        question8.setOnClickListener(this::showOfflineMapsHelp);
        question9.setOnClickListener(this::showAddMissingPlaceHelp);
        question10.setOnClickListener(this::showAddPhotoHelp);
        question11.setOnClickListener(this::showAddReviewHelp);
        question12.setOnClickListener(this::showGeolocationHelp);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon goes through onBackPressed so it gets the same bottom-bar restore and
                // slide-right animation as the system back button.
                onBackPressed();
            }
        });
    }
}
