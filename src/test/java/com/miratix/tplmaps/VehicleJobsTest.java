package com.miratix.tplmaps;

import static com.miratix.tplmaps.RouteTestSupport.click;
import static com.miratix.tplmaps.RouteTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lordario.dialogs.BottomSheetBikeDrive;
import lordario.dialogs.BottomSheetCarDrive;
import lordario.dialogs.BottomSheetItemsDialog;
import lordario.dialogs.VehicleInsightSheetDialog;

/** Vehicle insight from the drawer: its pages, the add-vehicle sheets, then the car and bike cards. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer net = new TestServer();

	@Test
	public void aBikeIsAddedThroughTheSheetsThenTheCardsAreEditedAndDeleted() {
		ActivityMain main = openFromDrawer();
		VehicleInsightSheetDialog pages = (VehicleInsightSheetDialog) sheet(main);
		// The pages move on by themselves every 10 s; skip shows on the last.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(2, pages.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, pages.ll_three.getVisibility());
		assertEquals(View.VISIBLE, pages.btn_skip.getVisibility());
		click(pages.btn_add);
		click(sheet(main).getView().findViewById(R.id.bike));
		click(sheet(main).getView().findViewById(R.id.standard));
		click(((BottomSheetBikeDrive) sheet(main)).btn_add);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		ActivityVehicleInsight insight = (ActivityVehicleInsight) next(main);

		// A swipe to the left shows the bike, to the right the car.
		RouteTestSupport.touch(insight.topcard, 400, 200, -300, 0);
		assertEquals(View.VISIBLE, insight.topcardbike.getVisibility());
		assertEquals(View.GONE, insight.topcardcar.getVisibility());
		RouteTestSupport.touch(insight.topcard, 100, 200, 300, 0);
		assertEquals(View.VISIBLE, insight.topcardcar.getVisibility());

		// The car's name is edited in place; its card turns to the back and returns.
		click(insight.tv_editcar);
		assertEquals(View.VISIBLE, insight.label_edit_car.getVisibility());
		click(insight.tick_label_car);
		assertEquals(View.VISIBLE, insight.tv_editcar.getVisibility());
		click(insight.swapeCardfront);
		assertEquals(View.VISIBLE, insight.topcardcarback.getVisibility());
		click(insight.swapeCardback);
		assertEquals(View.VISIBLE, insight.topcardcar.getVisibility());

		// Delete confirms, then reopens the cards.
		click(insight.delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
		assertTrue(insight.isFinishing());
		assertEquals(ActivityVehicleInsight.class.getName(), shadowOf(insight).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCarSheetsSendTheCarsTypeMakeAndConsumption() {
		AccountTestSupport.signIn("app", "1");
		ActivityMain main = openFromDrawer();
		click(sheet(main).getView().findViewById(R.id.btn_add));
		click(sheet(main).getView().findViewById(R.id.car));
		click(sheet(main).getView().findViewById(R.id.suv));
		BottomSheetCarDrive carDrive = (BottomSheetCarDrive) sheet(main);

		// "Other" as the make asks for its name; "Yes" to consumption asks for the figure.
		click(carDrive.textViewCarMake);
		pick(carDrive.getChildFragmentManager(), "Other");
		assertEquals("Other", carDrive.textViewCarMake.getText().toString());
		assertEquals(View.VISIBLE, carDrive.editTextVMakeOther.getVisibility());
		assertEquals(View.VISIBLE, carDrive.coordinatorLayoutCarDrive.getVisibility());
		click(carDrive.textViewVehicleConsumption);
		pick(carDrive.getChildFragmentManager(), "Yes");
		assertEquals(View.VISIBLE, carDrive.editTextVConsumption.getVisibility());

		carDrive.editTextVMakeOther.setText("Proton");
		click(carDrive.textViewCarModel);
		pick(carDrive.getChildFragmentManager(), "Civic");
		carDrive.editTextVConsumption.setText("12");

		// The server is sent the car; its acceptance ends on the success dialog, which opens the cards.
		net.answer("vehicles", "{\"status\":\"1\"}");
		click(carDrive.btn_add);
		net.settle();
		Map<String, String> car = net.sent("vehicles").form();
		assertEquals("7", car.get("user_id"));
		assertEquals("car", car.get("category"));
		assertEquals("suv", car.get("type"));
		assertEquals("Proton", car.get("make"));
		assertEquals("Civic", car.get("model"));
		assertEquals("12", car.get("mileage"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		assertEquals(ActivityVehicleInsight.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static ActivityMain openFromDrawer() {
		ActivityMain main = AppTestRule.startMain();
		((NavigationView) main.findViewById(R.id.main_navigation_view)).getMenu().performIdentifierAction(R.id.mi_drawer_item_vehicle_insight, 0);
		return main;
	}

	/** Picks the item in the list sheet that a form field opened. */
	private static void pick(FragmentManager form, String item) {
		BottomSheetItemsDialog items = (BottomSheetItemsDialog) form.findFragmentByTag("BottomSheetFragment");
		click(RouteTestSupport.row(items.getView().findViewById(R.id.rvItemsList), item));
	}

	/** The add-vehicle sheet on screen: each step replaces the one before under one tag. */
	private static DialogFragment sheet(FragmentActivity activity) {
		ShadowLooper.idleMainLooper();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
	}
}
