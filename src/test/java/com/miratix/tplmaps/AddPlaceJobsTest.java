/*
 * Drives the add-place and edit-place form, FragmentAddEditPOI, the way a user reaches it: each
 * test signs in, may seed categories, starts the main screen through AppTestRule, opens a place
 * sheet with the ContributionSession helpers, and taps through the form. After each tap the test
 * runs idle() so queued UI work finishes before it reads views. Server calls go to TestServer. The
 * test queues an answer with answer() before the request, reads what was sent with last(), and
 * delivers replies with settle(). A request with no queued answer fails, and the edit test relies
 * on that.
 */
package com.miratix.tplmaps;

import static com.miratix.tplmaps.ContributionSession.answerPicker;
import static com.miratix.tplmaps.ContributionSession.awaitProgressEnd;
import static com.miratix.tplmaps.ContributionSession.bottomSheet;
import static com.miratix.tplmaps.ContributionSession.find;
import static com.miratix.tplmaps.ContributionSession.idle;
import static com.miratix.tplmaps.ContributionSession.openPlaceSheet;
import static com.miratix.tplmaps.ContributionSession.pickedImage;
import static com.miratix.tplmaps.ContributionSession.place;
import static com.miratix.tplmaps.ContributionSession.row;
import static com.miratix.tplmaps.ContributionSession.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lordario.structures.app.POICategory;
import lordario.structures.app.POISubcategory;
import lordario.structures.app.Place;

/** Adding and editing a place. */
@RunWith(RobolectricTestRunner.class)
public class AddPlaceJobsTest {
	/**
	 * AppTestRule clears the app's singletons after each test so one test's state does not reach
	 * the next, and TestServer takes the requests the form sends.
	 */
	@Rule public AppTestRule app = new AppTestRule();
	@Rule public TestServer server = new TestServer();
	private final Application context = RuntimeEnvironment.getApplication();

	/** The categories as the app's category sync leaves them in the database. */
	private void syncedCategories() {
		// One subcategory, id 120 in category 12. The edit test gives its place these same ids, so
		// the form can look up "Bakery" by id, and the add test's picker shows it as its only row.
		POISubcategory bakery = new POISubcategory();
		bakery.setSubcatId(120);
		bakery.setSubcatName("Bakery");
		bakery.setCatId(12);
		// Only the first two lists are filled; the other two are empty, so nothing else is seeded.
		MyApplication.getInstance().getDatabaseHandler().syncCategoriesFromServer(
				new ArrayList<>(Arrays.asList(new POICategory().setId(12).setName("Food"))),
				new ArrayList<>(Arrays.asList(bakery)), new ArrayList<>(), new ArrayList<>());
	}

	/**
	 * A plain address rather than a listed place, so its sheet offers "add as place". Y is the
	 * latitude: the duplicate check later sends lat=24.86.
	 */
	private static Place street() {
		Place place = new Place();
		place.setId("700");
		place.setFKey("700");
		place.setType("address");
		place.setName("Shop Street 5");
		place.setX(67.05);
		place.setY(24.86);
		place.setW3w("shop.street.five");
		return place;
	}

	@Test
	public void signedInUserAddsAPlaceChosenOnTheMap() throws Exception {
		signIn(context);
		syncedCategories();
		ActivityMain main = AppTestRule.startMain();
		openPlaceSheet(main, street());
		// The add action opens the form with the sheet's place as its dropped pin, so the pin
		// label holds the place's name.
		main.findViewById(R.id.ll_poi_details_addaspoi).performClick();
		idle();
		Fragment form = ActivityMain.getFragmentForTag(FragmentAddEditPOI.TAG);
		View v = form.getView();
		assertTrue(((TextView) v.findViewById(R.id.tvAddPoiDropPin)).getText().toString().contains("Shop Street 5"));

		// The name, checked for duplicates nearby in ActivityMissingPlaceName.
		v.findViewById(R.id.et_add_poi_name).performClick();
		// Tapping the name field starts ActivityMissingPlaceName for a result. Robolectric only
		// records that start, so the test builds that screen itself from the recorded intent and
		// later hands its result back.
		ShadowActivity.IntentForResult naming = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityMissingPlaceName.class.getName(), naming.intent.getComponent().getClassName());
		ActivityMissingPlaceName nameScreen = Robolectric.buildActivity(ActivityMissingPlaceName.class, naming.intent).setup().get();
		// The empty data list is queued before typing so the duplicate check finds no nearby match
		// and the done button can appear.
		server.answer("request_server_poi_duplication_check", "{\"status\":\"0\",\"data\":[]}");
		((EditText) nameScreen.findViewById(R.id.et_missing_place_name)).setText("Corner Bakery");
		Thread.sleep(5); // the check compares System.currentTimeMillis(), which the looper's clock does not move
		idle();
		String check = server.last("request_server_poi_duplication_check").body;
		// The request carries the typed text, the sheet place's latitude and a 150 radius. The
		// message is the body, so a failure shows what was sent.
		assertTrue(check, check.contains("text=Corner%2BBakery") && check.contains("lat=24.86") && check.contains("radius=150"));
		// Delivers the queued reply; iv_done only becomes visible once the check has answered.
		server.settle();
		assertEquals(View.VISIBLE, nameScreen.findViewById(R.id.iv_done).getVisibility());
		nameScreen.findViewById(R.id.iv_done).performClick();
		// Passes the name screen's result intent to the main screen, which routes it to the form's
		// name field.
		shadowOf(main).receiveResult(naming.intent, Activity.RESULT_OK, shadowOf(nameScreen).getResultIntent());
		idle();
		assertEquals("Corner Bakery", ((EditText) v.findViewById(R.id.et_add_poi_name)).getText().toString());

		// The subcategory, from the database's categories.
		v.findViewById(R.id.et_add_poi_subcategory).performClick();
		idle();
		// The subcategory picker lists the database's subcategories in a bottom sheet; row 0 is
		// the one seeded subcategory.
		RecyclerView list = bottomSheet(main).findViewById(R.id.lv_search);
		row(list, 0).performClick();
		idle();
		assertEquals("Bakery", ((EditText) v.findViewById(R.id.et_add_poi_subcategory)).getText().toString());

		// Weekday hours, 10:00 to 22:00.
		v.findViewById(R.id.tv_add_poi_timings_normal).performClick();
		idle();
		// The range picker is a platform DialogFragment, so it is found through
		// getFragmentManager() rather than the support manager. The first pickTime sets the
		// opening time and the second the closing time: 10:00 and 22:00 show as "10:00 am" and
		// "10:00 pm".
		DialogFragment hours = (DialogFragment) main.getFragmentManager().findFragmentByTag("TimePickerDialog");
		pickTime(hours, 10, 0);
		pickTime(hours, 22, 0);
		assertEquals("10:00 am To 10:00 pm", ((TextView) v.findViewById(R.id.tv_add_poi_timings_normal)).getText().toString());

		// A photo through the picker.
		ViewGroup slots = v.findViewById(R.id.ll_add_poi_upload_photos_container);
		slots.getChildAt(0).findViewById(R.id.iv_add_edit_photo).performClick();
		answerPicker(main, pickedImage(context, "front.png"));
		// One empty slot is there before the pick; after the picked image is used the container
		// holds two children.
		assertEquals(2, slots.getChildCount());

		v.findViewById(R.id.btn_add_poi_submit).performClick();
		// The empty name after the progress ends shows that the form was cleared after sending.
		awaitProgressEnd();
		assertEquals("", ((EditText) v.findViewById(R.id.et_add_poi_name)).getText().toString());
	}

	@Test
	public void signedInUserEditsAPlaceFromItsSheet() throws Exception {
		signIn(context);
		syncedCategories();
		ActivityMain main = AppTestRule.startMain();
		// place() gives a place named "Test Bakery". Its category 12 and subcategory 120 match the
		// seeded rows, so the form fills the subcategory name from the database.
		Place bakery = place();
		bakery.setCategoryId("12");
		bakery.setSubCategoryId(120);
		bakery.setPhone("021-1111111");
		bakery.setAddress("Main Road 1");
		openPlaceSheet(main, bakery);
		main.findViewById(R.id.ll_poi_details_edit_details).performClick();
		idle();
		View v = ActivityMain.getFragmentForTag(FragmentAddEditPOI.TAG).getView();
		assertEquals("Test Bakery", ((EditText) v.findViewById(R.id.et_add_poi_name)).getText().toString());
		assertEquals("Bakery", ((EditText) v.findViewById(R.id.et_add_poi_subcategory)).getText().toString());

		((EditText) v.findViewById(R.id.et_add_poi_phone)).setText("021-2222222");
		v.findViewById(R.id.btn_add_poi_submit).performClick();
		// No answer is queued for the edit request, so it fails. The assertions check three
		// results: the temporary-outage toast, a cleared form, and no contribution stored by
		// getPOIContributions(null).
		awaitProgressEnd();
		// The service gives no answer: the user is told so.
		assertEquals(context.getString(R.string.str_service_temp_down), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) v.findViewById(R.id.et_add_poi_name)).getText().toString());
		assertTrue(MyApplication.getInstance().getDatabaseHandler().getPOIContributions(null).isEmpty());
	}

	@Test
	public void formChecksItsFieldsAndBusinessHours() throws Exception {
		signIn(context);
		ActivityMain main = AppTestRule.startMain();
		openPlaceSheet(main, street());
		main.findViewById(R.id.ll_poi_details_addaspoi).performClick();
		idle();
		FragmentAddEditPOI form = (FragmentAddEditPOI) ActivityMain.getFragmentForTag(FragmentAddEditPOI.TAG);
		View v = form.getView();

		// Without a category the place is not sent and the form stays filled.
		((EditText) v.findViewById(R.id.et_add_poi_name)).setText("Corner Bakery");
		((EditText) v.findViewById(R.id.et_add_poi_email)).setText("not-an-email");
		// Submitting with no subcategory sends nothing, and the typed name stays in the form.
		v.findViewById(R.id.btn_add_poi_submit).performClick();
		assertEquals("Corner Bakery", ((EditText) v.findViewById(R.id.et_add_poi_name)).getText().toString());

		// The same time for opening and closing means open all day.
		v.findViewById(R.id.tv_add_poi_timings_weekend).performClick();
		idle();
		DialogFragment hours = (DialogFragment) main.getFragmentManager().findFragmentByTag("TimePickerDialog");
		// Picking 08:30 for both opening and closing leaves the weekend label with the picked
		// pair, and the assertions show the normal label set to the all-day range.
		pickTime(hours, 8, 30);
		pickTime(hours, 8, 30);
		assertEquals("12:00 am To 11:59 pm", ((TextView) v.findViewById(R.id.tv_add_poi_timings_normal)).getText().toString());
		assertEquals("08:30 am To 08:30 am", ((TextView) v.findViewById(R.id.tv_add_poi_timings_weekend)).getText().toString());

		// My business: hours per day, Sunday closed.
		((android.widget.CompoundButton) v.findViewById(R.id.switch_mybusiness)).setChecked(true);
		v.findViewById(R.id.et_add_poi_timing).performClick();
		idle();
		View week = form.bottomSheetBusinessTime.getView();
		((android.widget.CheckBox) week.findViewById(R.id.cb_sun)).setChecked(true);
		week.findViewById(R.id.tv_monday_opening).performClick();
		// Each day's opening and closing field opens a platform TimePickerDialog, which
		// setPlatformTime answers.
		setPlatformTime(9, 0);
		week.findViewById(R.id.tv_monday_closing).performClick();
		setPlatformTime(17, 30);
		week.findViewById(R.id.btn_add_poi_submit).performClick();
		idle();
		// Hours and minutes are shown unpadded, so 9:00 reads "9:0". Sunday was ticked in the
		// sheet and reads "Closed".
		assertEquals("9:0 - 17:30", ((TextView) v.findViewById(R.id.tv_monday)).getText().toString());
		assertEquals("Closed", ((TextView) v.findViewById(R.id.tv_sunday)).getText().toString());

		// Always open: every day is open all day, and so are the form's timings.
		v.findViewById(R.id.et_add_poi_timing).performClick();
		idle();
		// The sheet is opened again, so its view is read again instead of reusing the earlier
		// reference.
		week = form.bottomSheetBusinessTime.getView();
		((android.widget.CompoundButton) week.findViewById(R.id.switch_always)).setChecked(true);
		week.findViewById(R.id.btn_add_poi_submit).performClick();
		idle();
		// "Always open" sets each day to 0:0 - 23:59 and also sets the form's weekend label to the
		// all-day range.
		assertEquals("0:0 - 23:59", ((TextView) v.findViewById(R.id.tv_monday)).getText().toString());
		assertEquals("12:00 am To 11:59 pm", ((TextView) v.findViewById(R.id.tv_add_poi_timings_weekend)).getText().toString());
	}

	/**
	 * The first idle lets the click open its dialog before getLatestDialog() reads it, and the
	 * last idle lets the time listener update the day's label.
	 */
	private static void setPlatformTime(int hour, int minute) {
		idle();
		android.app.TimePickerDialog clock = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		clock.updateTime(hour, minute);
		clock.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Sets the range picker's clock (the stand-in's TimePicker) and taps its OK button. */
	private static void pickTime(DialogFragment picker, int hour, int minute) {
		// The first TimePicker in the dialog's view. The OK button is reached by its position in
		// the layout (second child of the second child), so a change to that layout breaks the
		// tap.
		TimePicker clock = find(picker.getView(), TimePicker.class);
		clock.setHour(hour);
		clock.setMinute(minute);
		((ViewGroup) ((ViewGroup) picker.getView()).getChildAt(1)).getChildAt(1).performClick();
		idle();
	}
}
