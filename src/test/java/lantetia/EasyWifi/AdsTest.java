/*
 * Robolectric tests of the feedback and ad screens. They cover the feedback toast, banner and mail
 * intent; the video ad screen with text and movie ads from a local HTTP server; weighted
 * ad-network draws; the multiple-ad player and its rotation thread; and a popup ad. Server tests
 * bind a fixed port and stop the server in finally, so the next test can bind it again.
 * Asynchronous results are asserted through await, and the paths requested are read back from
 * served.
 */
package lantetia.EasyWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdezo.bt.GaldeZoAdInterface;
import com.galdezo.bt.utility.MultipleAdPlayer;
import com.galdezo.bt.utility.MultipleAdThread;
import com.galdezo.bt.utility.WeightedRandomizer;
import com.galdezo.bt.worker.PopupAd;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import lantetia.feedback.feedbackDisplay;
import lantetia.feedback.lantetiaMethod;
import lantetia.feedback.videoADSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTest {

	@Test
	public void feedbackHintsFirstThenMailsTheTypedText() {
		Activity feedback = Robolectric.buildActivity(feedbackDisplay.class).setup().get();
		// The opening toast shows the app name, and one banner is placed in adsLayout1.
		assertEquals("Easy Wifi", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((LinearLayout) feedback.findViewById(R.id.adsLayout1)).getChildCount());
		View send = feedback.findViewById(R.id.button1);
		// A first tap with no text only shows the hint toast.
		send.performClick();
		assertEquals("Tap again to send us your advice", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.editText2)).setText("More hotspots please");
		// The second tap, now with text, starts an ACTION_SEND mail carrying that text.
		send.performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("More hotspots please", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// Invokes the static fbAction and mailAction listeners directly and checks the page and
		// the address each one opens.
		lantetiaMethod.fbAction.onClick(send);
		assertEquals("http://fans.example/easywifi", shadowOf(app).getNextStartedActivity().getDataString());
		lantetiaMethod.mailAction.onClick(send);
		assertEquals("support@feedback.example",
				shadowOf(app).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/**
	 * The AccessText body is the Base64 of "Fast Wi-Fi" and AccessContent is URL-encoded. Decoded,
	 * they show as "Summer Sale\nFast Wi-Fi".
	 */
	static final String TEXT_AD = "<Type>text</Type><AccessText position=\"bottom\">"
			+ Base64.getEncoder().encodeToString("Fast Wi-Fi".getBytes()) + "</AccessText>"
			+ "<AccessContent>Summer%20Sale</AccessContent>";

	/**
	 * The test checks only that the VideoView receives this path; it is never fetched.
	 */
	static final String MOVIE_AD = "<Type>movie</Type><MovieUrl>http://127.0.0.1:28038/spot.mp4</MovieUrl>"
			+ "<MovieContent>Spot</MovieContent>";

	/**
	 * Builds the server's TvAd reply with one content element and a schedule naming one content
	 * id. Every test passes the same id for both, so the scheduled content exists.
	 */
	static String tvAd(String contentId, String scheduled, String content) {
		return "<TvAd><PollingPeriod>60</PollingPeriod><Contents><RollingInterval>10</RollingInterval>"
				+ "<Content id=\"" + contentId + "\" cid=\"K1\">" + content + "</Content></Contents>"
				+ "<Schedule><Event><ContentIdList><ContentId>" + scheduled + "</ContentId></ContentIdList></Event></Schedule></TvAd>";
	}

	/**
	 * Returns the text of the second child of the ad view's first child inside layout_video, or
	 * null while nothing is shown.
	 */
	private static String shownAd(Activity screen) {
		ViewGroup ad = (ViewGroup) ((FrameLayout) screen.findViewById(R.id.layout_video)).getChildAt(0);
		if (ad == null || ad.getChildCount() == 0)
			return null;
		return ((TextView) ((ViewGroup) ad.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	@Test
	public void theVideoAdScreenShowsTheServersAdThenCloses() throws Exception {
		HttpServer server = serve(28038, "/ad", tvAd("Promo7", "Promo7", TEXT_AD));
		try {
			Activity screen = Robolectric.buildActivity(videoADSActivity.class).setup().get();
			// The screen places two children in its ads layout.
			assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ads)).getChildCount());
			assertTrue(await(() -> "Summer Sale\nFast Wi-Fi".equals(shownAd(screen))));
			// The first request's query carries the app name, form-encoded with + for the space.
			assertTrue(served.get(0), served.get(0).contains("&appname=Easy+Wifi&"));
			// The latest dialog has been dismissed by the time the ad shows, and the screen then
			// finishes by itself.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(await(screen::isFinishing));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aMovieAdPlaysAndItsEndClosesTheScreen() throws Exception {
		HttpServer server = serve(28038, "/ad", tvAd("M1", "M1", MOVIE_AD));
		try {
			Activity screen = Robolectric.buildActivity(videoADSActivity.class).setup().get();
			// Waits until a VideoView sits under the id the screen gives it.
			assertTrue(await(() -> screen.findViewById(10006) instanceof VideoView));
			VideoView movie = (VideoView) screen.findViewById(10006);
			assertEquals("http://127.0.0.1:28038/spot.mp4", shadowOf(movie).getVideoPath());
			assertFalse(screen.isFinishing());
			// Firing the completion listener and running the main looper is enough to finish the
			// screen.
			shadowOf(movie).getOnCompletionListener().onCompletion(null);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anAdScreenLeftWithBackOpensNoNextScreen() throws Exception {
		HttpServer server = serve(28038, "/ad", tvAd("M1", "M1", MOVIE_AD));
		try {
			Intent next = new Intent(app, feedbackDisplay.class);
			Activity screen = Robolectric.buildActivity(videoADSActivity.class,
					new Intent().putExtra("NextIntent", next)).setup().get();
			assertTrue(await(() -> screen.findViewById(10006) instanceof VideoView));
			while (shadowOf(app).getNextStartedActivity() != null);
			screen.onBackPressed();
			// Waits 5.5 seconds of real time and then runs the main looper, so a delayed start of
			// NextIntent, if one was posted, would show up.
			Thread.sleep(5500);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theVideoAdScreenClosesWithNoAd() throws Exception {
		// No server is running, so no ad arrives; the screen finishes and hides layout_video.
		Activity screen = Robolectric.buildActivity(videoADSActivity.class).setup().get();
		assertTrue(await(screen::isFinishing));
		assertEquals(View.GONE, screen.findViewById(R.id.layout_video).getVisibility());
	}

	@Test
	public void weightedDrawsFollowTheWeightsEachRound() {
		Hashtable<String, Integer> weights = new Hashtable<String, Integer>();
		weights.put("google", 3);
		weights.put("galdezo", 1);
		WeightedRandomizer randomizer = new WeightedRandomizer(weights);
		// Each round of four draws with weights 3 and 1 gives exactly three and one, so the
		// weights hold per round and not only on average.
		for (int round = 0; round < 3; round++) {
			List<String> draws = new ArrayList<String>();
			for (int i = 0; i < 4; i++)
				draws.add(randomizer.randomAdNetwork());
			assertEquals(3, Collections.frequency(draws, "google"));
			assertEquals(1, Collections.frequency(draws, "galdezo"));
		}
		// An empty weight table yields the string "NULL".
		assertEquals("NULL", new WeightedRandomizer(new Hashtable<String, Integer>()).randomAdNetwork());
	}

	/**
	 * Counts starts and stops; the fields are volatile because player threads update them while
	 * the test polls.
	 */
	static class CountingAd implements GaldeZoAdInterface {
		final TextView view;
		volatile int started, stopped;

		CountingAd(TextView view) {
			this.view = view;
		}

		public View getAdView() {
			return view;
		}

		public void startAd() {
			started++;
		}

		public void stopAd() {
			stopped++;
		}
	}

	@Test
	public void severalAdsTakeTurnsInThePlayer() throws Exception {
		CountingAd first = new CountingAd(new TextView(app)), second = new CountingAd(new TextView(app));
		Hashtable<GaldeZoAdInterface, Integer> ads = new Hashtable<GaldeZoAdInterface, Integer>();
		ads.put(first, 1);
		// Weight 0, yet the assertion below still expects this ad to be started.
		ads.put(second, 0);
		MultipleAdPlayer player = new MultipleAdPlayer(app, ads, 1);
		assertTrue(await(() -> player.getChildCount() == 1));
		assertTrue(await(() -> first.started > 0 && second.started > 0 && first.stopped + second.stopped > 0));
		View shown = player.getChildAt(0);
		// The shown child is one of the two ad views, or none.
		assertTrue(shown == null || shown == first.view || shown == second.view);

		// The rotation thread runs on its own, and an interrupt after 300 ms must end it within 3
		// seconds.
		Thread rotation = new Thread(new MultipleAdThread(player, ads, 1));
		rotation.setDaemon(true);
		rotation.start();
		Thread.sleep(300);
		rotation.interrupt();
		rotation.join(3000);
		assertFalse(rotation.isAlive());
	}

	@Test
	public void aPopupAdShowsItsServersImagesAndItsButtonsCallAndClose() throws Exception {
		// Serves the same fixed bytes at every path under /.
		HttpServer server = serve(28038, "/", Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			PopupAd popup = new PopupAd(activity, "http://www.adsite.example");
			assertTrue(popup.launchPopupWindow());
			assertTrue(popup.getPopupWindow().isShowing());
			// The popup requests these five paths, in this order.
			assertEquals(Arrays.asList("/a/android/img/32x32/close.png", "/a/android/img/91x52/phone_r.png",
					"/a/android/img/91x52/www_m.png", "/a/android/img/91x52/video_l.png",
					"/a/android/img/225x170/01.png"), served);
			TableLayout table = (TableLayout) popup.getPopupWindow().getContentView();
			((TableRow) table.getChildAt(2)).getChildAt(0).performClick();
			assertEquals("tel:0200000000", shadowOf(activity).getNextStartedActivity().getDataString());
			((TableRow) table.getChildAt(0)).getChildAt(0).performClick();
			assertFalse(popup.getPopupWindow().isShowing());
		} finally {
			server.stop(0);
		}
	}
}
