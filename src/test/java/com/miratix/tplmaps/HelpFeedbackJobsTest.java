/*
 * Tests three user jobs on the app under Robolectric: reading a help answer and reaching the
 * terms, filling in the feedback form, and posting feedback. The first two tests drive the real
 * screens by clicks, and Start.follow turns each click into the screen it started. The third runs
 * FeedbackTask directly against an HttpServer on the loopback address, which records the request's
 * headers and body for the assertions. JobSteps.await pumps the main looper until the asynchronous
 * work shows its result.
 */
package com.miratix.tplmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.esafirm.imagepicker.model.Image;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lordario.asynctasks.FeedbackTask;
import lordario.structures.app.Feedback;

/** Help topics and their answers, the feedback form, and the terms. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackJobsTest {
	/**
	 * JUnit makes a new rule instance for each test method, so each test starts from the rule's
	 * setup.
	 */
	@Rule public AppTestRule app = new AppTestRule();

	@Test
	public void helpTopicShowsItsAnswerAndTermsOpenFromSignIn() {
		ActivityMain main = AppTestRule.startMain();
		Activity helpAndFeedback = openHelpAndFeedback(main);
		helpAndFeedback.findViewById(R.id.ll_help).performClick();
		ActivityHelp help = (ActivityHelp) Start.follow(helpAndFeedback);
		// The answer screen must show ActivityHelp's own text8 in tv_answere, with the
		// help_question_8 string as its question and "Offline Maps" in its header view.
		help.question8.performClick();
		Activity answer = Start.follow(help);
		assertEquals("Offline Maps", text(answer, R.id.tv_signin));
		assertEquals(main.getString(R.string.help_question_8), text(answer, R.id.tv_question));
		assertEquals(help.text8, text(answer, R.id.tv_answere));

		// Terms: a guest's drawer header leads to sign in, whose terms button opens them.
		main.findViewById(R.id.ll_drawer_header_profile).performClick();
		// No login session is saved in this test, so the header click starts sign in rather than a
		// profile.
		Activity signIn = Start.follow(main);
		signIn.findViewById(R.id.btn_terms).performClick();
		AppCompatActivity terms = (AppCompatActivity) Start.follow(signIn);
		assertTrue(terms instanceof ActivityTerms);
		// The terms screen is checked by its type and by its action bar title, which must equal
		// the str_terms string.
		assertEquals(main.getString(R.string.str_terms), terms.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void feedbackFormChecksTheEmailAttachesAScreenshotAndTakesTheErrorPathOfItsHiddenAddress() throws Exception {
		ActivityMain main = AppTestRule.startMain();
		Activity helpAndFeedback = openHelpAndFeedback(main);
		helpAndFeedback.findViewById(R.id.tv_feedback).performClick();
		ActivityFeedback form = (ActivityFeedback) Start.follow(helpAndFeedback);

		EditText email = form.findViewById(R.id.et_feedback_email);
		// leave runs the field's focus listener by hand. An empty field gives the "is field"
		// error, a partial address ending in @ gives the invalid error, and a full address clears
		// the error, which error() reports as null.
		leave(email);
		assertEquals(form.getString(R.string.str_email_is_field), error(form, R.id.til_feedback_email));
		email.setText("asma@");
		leave(email);
		assertEquals(form.getString(R.string.str_email_is_invalid), error(form, R.id.til_feedback_email));
		email.setText("asma@example.com");
		leave(email);
		assertNull(error(form, R.id.til_feedback_email));
		((EditText) form.findViewById(R.id.et_feedback_text)).setText("The bus stop is missing");

		// A screenshot through the platform's picker fills the first slot; a placeholder follows.
		LinearLayout slots = form.findViewById(R.id.ll_feedback_upload_photos_container);
		// The add button of the first slot starts a picker for a result. The test takes that
		// intent and answers RESULT_OK with a file Uri of an 8×8 PNG.
		slots.getChildAt(0).findViewById(R.id.iv_add_edit_photo).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot(form))));
		// With one photo there are two slots: the filled one, tagged "photo_1|delete", and a new
		// add slot, "add_photo_1".
		assertEquals(2, slots.getChildCount());
		assertEquals("photo_1|delete", slots.getChildAt(0).getTag());
		assertEquals("add_photo_1", slots.getChildAt(1).getTag());

		form.findViewById(R.id.btn_feedback_submit).performClick();
		// Submit shows a MaterialDialog for progress. await loops until it is hidden, and the form
		// must still be open afterwards.
		MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
		JobSteps.await(() -> !progress.isShowing());
		assertFalse(form.isFinishing());
	}

	@Test
	public void feedbackIsPostedAsMultipartAndAnAcceptingAnswerClosesTheForm() throws Exception {
		// A concurrent map, because the handler runs on the server's thread while the test thread
		// reads the values.
		Map<String, String> received = new ConcurrentHashMap<>();
		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
		// request URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/feedback", exchange -> {
			received.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
			received.put("lang", exchange.getRequestHeaders().getFirst("X-Lang"));
			received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The reply carries status "1" and an id. The length given to sendResponseHeaders is
			// the byte count of this UTF-8 body.
			byte[] answer = "{\"status\":\"1\",\"id\":\"77\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			// Closing the response body ends the exchange, so the task gets its answer.
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
		try {
			ActivityFeedback form = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
			Feedback feedback = new Feedback(form);
			feedback.setName("Asma");
			feedback.setEmail("asma@example.com");
			feedback.setFeedbacktext("The bus stop is missing");
			feedback.setDeviceDetails("Model: X");
			File shot = screenshot(form);
			HashMap<String, Image> photos = new HashMap<>();
			// The photo map is keyed by the first add-photo slot tag, as the form itself does, and
			// points at the PNG file.
			photos.put(ActivityFeedback.arrAddPhotoParentViewTags[0], new Image(1, shot.getName(), shot.getPath()));

			new FeedbackTask(form, photos, feedback, form.getLayoutInflater())
					.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/feedback");
			// Accepted: the form closes; its screenshot goes on to the photo upload, whose hidden
			// address ends there.
			JobSteps.await(form::isFinishing);

			// The post must be multipart with a boundary, carry the "en" language header, and
			// contain every form part.
			assertTrue(received.get("type").startsWith("multipart/form-data; boundary="));
			assertEquals("en", received.get("lang"));
			String body = received.get("body");
			for (String[] part : new String[][]{{"userid", ""}, {"email", "asma@example.com"}, {"name", "Asma"},
					{"feedback_text", "The bus stop is missing"}, {"device_details", "Model: X"}, {"access_token", ""}}) {
				// Each part must appear as its name, a blank line, its value and CRLF. userid and
				// access_token are expected to be empty. The part name is the failure message, so
				// a failure names the missing part.
				assertTrue(part[0], body.contains("form-data; name=\"" + part[0] + "\"\r\n\r\n" + part[1] + "\r\n"));
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	private static Activity openHelpAndFeedback(ActivityMain main) {
		Activity screen = JobSteps.openFromDrawer(main, R.id.mi_drawer_item_help_feedback);
		assertTrue(screen instanceof ActivityHelpAndFeedback);
		return screen;
	}

	/** The platform's focus loss on a field. */
	private static void leave(EditText field) {
		// getOnFocusChangeListener gives null when the field has none, so this needs a field whose
		// listener is set.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	private static File screenshot(Activity activity) throws Exception {
		// Every call overwrites the same file in the cache directory. PNG is lossless, so the
		// quality value of 100 has no effect.
		File png = new File(activity.getCacheDir(), "screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
		// A TextInputLayout with no error gives null, which assertNull above relies on.
		return error == null ? null : error.toString();
	}
}
