/*
 * Vehicle detail screen: swiping the top card left or right switches between a bike card and a car
 * card and fills the matching indicator bar. Swap icons flip the car card between its front and
 * back faces, and edit and tick controls swap a name label for its edit row and back. A delete
 * icon opens a confirmation dialog. Leaving through back or the back arrow asks ActivityMain to
 * show its bottom bar again and slides this screen out to the right.
 */
package com.miratix.tplmaps;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import lordario.dialogs.CarDelete_dialog;
import lordario.helper.OnSwipeTouchListener;

public class ActivityVehicleInsight extends AppCompatActivity {

    public ImageView iv_back;
    public ImageView swapeCardfront, swapeCardback, delete;
    public ImageView tick_label_car, tick_label_bike;
    public ImageView bikefilled, carfilled;
    public CardView topcardbike, topcardcar, topcardcarback;
    public RelativeLayout topcard;
    public TextView tv_editBike, tv_editcar;
    public LinearLayout label_edit_car, label_edit_bike;


    @Override
    public void onBackPressed() {
        // super finishes the activity first, so the bottom bar is shown on the screen underneath
        // and the slide-out animation replaces the default exit.
        super.onBackPressed();
        ActivityMain.showBottomBar();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicleinsight);

        bikefilled = findViewById(R.id.bikefilled);
        carfilled = findViewById(R.id.carfilled);
        topcard = findViewById(R.id.topcard);
        topcardbike = findViewById(R.id.topcardbike);
        topcardcar = findViewById(R.id.topcardcar);
        label_edit_car = findViewById(R.id.label_edit_car);
        tick_label_bike = findViewById(R.id.tick_label_bike);
        tv_editBike = findViewById(R.id.tv_editBike);
        tv_editcar = findViewById(R.id.tv_editcar);
        label_edit_bike = findViewById(R.id.label_edit_bike);
        tick_label_car = findViewById(R.id.tick_label_car);
        iv_back = findViewById(R.id.iv_back);
        swapeCardback = findViewById(R.id.swapeCardback);
        topcardcarback = findViewById(R.id.topcardcarback);
        swapeCardfront = findViewById(R.id.swapeCardfront);
        delete = findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog =new CarDelete_dialog(ActivityVehicleInsight.this);
                // A transparent window background removes the default dialog frame, so only the
                // dialog's own layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
        swapeCardback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one face of the car card is visible at a time: this shows the front and the
                // handler below shows the back.
                topcardcarback.setVisibility(View.GONE);
                topcardcar.setVisibility(View.VISIBLE);
            }
        });
        swapeCardfront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topcardcarback.setVisibility(View.VISIBLE);
                topcardcar.setVisibility(View.GONE);

            }
        });
        tv_editBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the edit text and shows the bike label edit row; the tick handler below
                // reverses this.
                tv_editBike.setVisibility(View.GONE);
                label_edit_bike.setVisibility(View.VISIBLE);
            }
        });
        tick_label_bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_editBike.setVisibility(View.VISIBLE);
                label_edit_bike.setVisibility(View.GONE);
            }
        });
        tv_editcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same way for the car label as the bike handlers above.
                tv_editcar.setVisibility(View.GONE);
                label_edit_car.setVisibility(View.VISIBLE);
            }
        });
        tick_label_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_editcar.setVisibility(View.VISIBLE);
                label_edit_car.setVisibility(View.GONE);
            }
        });
        // Swipes on the whole top card choose the vehicle. Vertical swipes do nothing.
        topcard.setOnTouchListener(new OnSwipeTouchListener(ActivityVehicleInsight.this) {
            public void onSwipeTop() {
            }

            // The back face of the car card is hidden when swiping.
            public void onSwipeRight() {
                topcardbike.setVisibility(View.GONE);
                topcardcarback.setVisibility(View.GONE);
                topcardcar.setVisibility(View.VISIBLE);
                // The filled bar marks which card is on screen: the car here, the bike after a
                // left swipe.
                carfilled.setImageDrawable(getResources().getDrawable(R.drawable.ic_filled_bar));
                bikefilled.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfilled_bar));
            }

            public void onSwipeLeft() {
                topcardbike.setVisibility(View.VISIBLE);
                topcardcarback.setVisibility(View.GONE);
                topcardcar.setVisibility(View.GONE);
                bikefilled.setImageDrawable(getResources().getDrawable(R.drawable.ic_filled_bar));
                carfilled.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfilled_bar));
            }

            public void onSwipeBottom() {
            }

        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through onBackPressed, so it also shows the bottom bar and
                // plays the slide animation.
                onBackPressed();
            }
        });
    }
}
