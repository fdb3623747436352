/*
 * A bottom sheet that walks through onboarding pages in a ViewPager and advances them
 * automatically. onCreateView inflates the layout, shows the first of three indicators and starts
 * a timer. onActivityCreated then attaches the adapter and a page listener that shows the matching
 * indicator, revealing skip only on page 2. The timer moves one page every 10 seconds and restarts
 * itself until page 2, and onDestroy cancels it. Add opens the vehicle-type sheet and closes this
 * one, and skip only closes it.
 */
package lordario.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miratix.tplmaps.ActivityMain;
import com.miratix.tplmaps.R;

import lordario.adapters.OnBoardingAdapter;
import lordario.callback.OnBoardingCallbacks;

public class VehicleInsightSheetDialog extends BottomSheetDialogFragment implements lordario.callback.OnBoardingCallbacks {

	public Button btn_add, btn_skip;
	public ViewPager viewPager;
	public LinearLayout ll_one, ll_two, ll_three;
	/**
	 * Holds the page the timer last moved to, from 0 to 2. Swiping by hand does not update it.
	 */
	private int currentPage = 0;
	public BottomSheetAddVehicle bottomsheetAddVehicle;
	public CountDownTimer timer;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_vehicle_insight, container, false);
		btn_add = (Button) v.findViewById(R.id.btn_add);
		btn_skip = (Button) v.findViewById(R.id.btn_skip);
		viewPager = (ViewPager) v.findViewById(R.id.viewpager);
		ll_one = v.findViewById(R.id.ll_one);
		ll_two = v.findViewById(R.id.ll_two);
		ll_three = v.findViewById(R.id.ll_three);
		ll_one.setVisibility(View.VISIBLE);
		ll_two.setVisibility(View.GONE);
		ll_three.setVisibility(View.GONE);

		btn_add.setOnClickListener(this::onAddClicked);
		btn_skip.setOnClickListener(this::onSkipClicked);

		viewPager.setCurrentItem(0);
		// The timer starts before onActivityCreated sets the adapter, and its first page change
		// comes 10 seconds later.
		startAutoScroll();
		return v;
	}

	@Override
	public int getTheme() {
		return R.style.NoBackgroundDialogTheme;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This fragment is passed as the adapter's OnBoardingCallbacks, so getStarted from a page
		// lands here.
		OnBoardingAdapter viewPagerAdapter = new OnBoardingAdapter(getChildFragmentManager(), 3, this);
		viewPager.setAdapter(viewPagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				switch (position) {
					case 0:
						ll_one.setVisibility(View.VISIBLE);
						ll_two.setVisibility(View.GONE);
						ll_three.setVisibility(View.GONE);
						btn_skip.setVisibility(View.GONE);
						break;

					case 1:
						ll_one.setVisibility(View.GONE);
						ll_two.setVisibility(View.VISIBLE);
						ll_three.setVisibility(View.GONE);
						btn_skip.setVisibility(View.GONE);
						break;

					case 2:
						ll_one.setVisibility(View.GONE);
						ll_two.setVisibility(View.GONE);
						ll_three.setVisibility(View.VISIBLE);
						btn_skip.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private void onAddClicked(View view) {
		// The new sheet is shown on the activity's fragment manager, so it stays up after this
		// sheet dismisses.
		new BottomSheetAddVehicleType().show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
		dismiss();
	}

	private void onSkipClicked(View view) {
		dismiss();
	}

	@Override
	public void getStarted() {
		// Called back from the adapter's pages, and starts ActivityMain.
		loadMainActivity();

	}

	public void loadMainActivity() {
		Intent intent = new Intent(getActivity(), ActivityMain.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
	}

	private void startAutoScroll() {
		// Counts 10,000 ms in 1,000 ms ticks, and only onFinish acts. For example, starting on
		// page 0, the timer moves to page 1 at 10 s and to page 2 at 20 s. At 30 s it sees page 2
		// and stops without moving.
		timer = new CountDownTimer(10000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if (currentPage == 2) {
					this.cancel();
				} else {
					currentPage++;
					viewPager.setCurrentItem(currentPage, true);
					// Each finish creates a new timer and overwrites the timer field, so onDestroy
					// cancels only the latest one.
					startAutoScroll();
				}
			}
		}.start();
	}
}
