/*
 * Robolectric tests of the banner bridge against a local ad server that reads a temporary
 * inventory file. Each module is created for a spot, and the resulting HTML is read back from the
 * WebView's last loadDataWithBaseURL call. They cover placement in a full-screen overlay on the
 * content view, failure paths, weighted tag picks, timed rotation with pause and resume,
 * refetching, repositioning, logging, and the link and listener callbacks. Runnable::run makes the
 * fetch run at once, and idling the main looper delivers its result; every test relies on that
 * order.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import adserver.AdServer;

import com.obdanex.cgatead.AdData;
import com.obdanex.cgatead.AdDataList;
import com.obdanex.cgatead.ObdanexAdListener;
import com.obdanex.cgatead.ObdanexAdView;
import com.obdanex.cgatead.ObdanexLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxObdanexAdModuleTest {
	// spot 1: one tag, no rotation; 2: two tags, rotation every second; 3: rates summing to 0
	private static final String INVENTORY = "1.refresh_interval=0\n1.tags=a\n1.a.rate=1\n1.a.html=<p>A</p>\n"
			+ "2.refresh_interval=1\n2.tags=a,b\n2.a.rate=1\n2.a.html=<p>A</p>\n2.b.rate=1\n2.b.html=<p>B</p>\n"
			+ "3.refresh_interval=0\n3.tags=z\n3.z.rate=0\n3.z.html=<p>Z</p>\n";

	private File inventory;
	private AdServer server;
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		inventory = File.createTempFile("inventory", ".properties");
		// The server rereads this file at every request, so rewriting it changes the next fetch.
		Files.writeString(inventory.toPath(), INVENTORY);
		server = AdServer.start(0, inventory);
		// Points the modules' fetches at this server; it is set before any module is created.
		System.setProperty("obdanex.server", server.getAddress());
		// GetAdDataTask's fetch runs as it is called; its result waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Logging starts off in each test, since debugMode is static and an earlier test may have
		// turned it on.
		ObdanexLog.debugMode = false;
		// The bridge finds its activity through Cocos2dxActivity.getContext(), which this build
		// sets.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		inventory.delete();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Cocos2dxObdanexAdModule create(String spotId) {
		Cocos2dxObdanexAdModule module = Cocos2dxObdanexAdModule.createAdView("key", spotId, 0.5f, 0.25f, 320, 50);
		// Idling delivers the fetch result, so the WebView holds the ad on return.
		idle();
		return module;
	}

	private static WebView webView(Cocos2dxObdanexAdModule module) {
		return (WebView) module.mAdView.getChildAt(0);
	}

	private static ShadowWebView.LoadDataWithBaseURL loaded(Cocos2dxObdanexAdModule module) {
		return shadowOf(webView(module)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void createAdViewLoadsSpotAdHiddenAndSetVisibleShowsIt() {
		Cocos2dxObdanexAdModule module = create("1");
		ObdanexAdView adView = module.mAdView;
		ViewGroup content = activity.findViewById(android.R.id.content);
		FrameLayout overlay = (FrameLayout) adView.getParent();
		assertSame(content, overlay.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
		assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
		// Margins place the top-left corner: on a 720x1280 screen, x 0.5 gives a left margin of
		// 360 and y 0.25 a top margin of 1280 - 320 = 960, so y counts up from the bottom.
		assertEquals((int) (metrics.widthPixels * 0.5f), params.leftMargin);
		assertEquals((int) (metrics.heightPixels - metrics.heightPixels * 0.25f), params.topMargin);

		assertEquals(ObdanexAdView.makeHtml("<p>A</p>"), loaded(module).data);
		// A loaded ad stays hidden until setVisible(true).
		assertEquals(View.GONE, adView.getVisibility());
		module.setVisible(true);
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void fetchWithoutNetworkOrAnswerOrStatusLoadsNothing() {
		assertNull(loaded(create("4")));  // the server answers status false

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the fetch must be skipped; the old info is restored afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(loaded(create("1")));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// With the server gone the fetch fails to connect, and nothing is loaded.
		server.stop();
		assertNull(loaded(create("1")));
	}

	@Test
	public void ratesSummingToZeroShowNoTagAndLogRotationError() {
		// setOutputLog comes before the fetch so that the rotation error reaches ShadowLog.
		ObdanexLog.setOutputLog();
		// With all rates 0 no tag is picked, and the frame is made from empty HTML.
		assertEquals(ObdanexAdView.makeHtml(""), loaded(create("3")).data);
		assertTrue(ShadowLog.getLogsForTag("obdanex_SDK").stream()
				.anyMatch(log -> log.msg.endsWith("Rotation Error.")));
	}

	@Test
	public void pickFollowsRates() {
		AdDataList tags = new AdDataList();
		tags.add(new AdData(3, "A", "a"));
		tags.add(new AdData(1, "B", "b"));
		tags.add(new AdData(0, "C", "c"));
		int picksOfA = 0;
		// With weights 3, 1 and 0, A should come about 300 times in 400 and C never; the window of
		// 240 to 360 leaves 60 either way for chance.
		for (int i = 0; i < 400; i++) {
			String tag = tags.retAdTag();
			assertFalse(tag.equals("C"));
			picksOfA += tag.equals("A") ? 1 : 0;
		}
		assertTrue("A picked " + picksOfA + " times of 400", picksOfA > 240 && picksOfA < 360);
	}

	@Test
	public void rotationFollowsRefreshIntervalPauseAndResume() throws Exception {
		Cocos2dxObdanexAdModule rotating = create("2");
		Cocos2dxObdanexAdModule fixed = create("1");
		ShadowWebView.LoadDataWithBaseURL fixedAd = loaded(fixed);
		ShadowWebView.LoadDataWithBaseURL first = loaded(rotating);
		// 1.5 s passes the 1 s interval, so idling runs one rotation; identity is compared because
		// the new pick may be the same tag.
		Thread.sleep(1500);
		idle();
		ShadowWebView.LoadDataWithBaseURL second = loaded(rotating);
		assertNotSame(first, second);
		assertTrue(second.data.contains("<p>A</p>") || second.data.contains("<p>B</p>"));

		// After pause, further sleeps past the interval must load nothing.
		rotating.pause();
		idle();
		ShadowWebView.LoadDataWithBaseURL paused = loaded(rotating);
		Thread.sleep(1500);
		idle();
		assertSame(paused, loaded(rotating));

		// resume restarts the timer, so the next interval loads again.
		rotating.resume();
		Thread.sleep(1500);
		idle();
		assertNotSame(paused, loaded(rotating));
		// a turn that comes while a reload waits for its answer keeps the ad shown
		ShadowWebView.LoadDataWithBaseURL shown = loaded(rotating);
		// load() leaves its answer queued on the looper, so refresh() finds a fetch pending; only
		// the idle then replaces the ad.
		rotating.load();
		rotating.mAdView.refresh();
		assertSame(shown, loaded(rotating));
		idle();
		assertNotSame(shown, loaded(rotating));
		rotating.pause();
		assertSame(fixedAd, loaded(fixed));  // interval 0: never rotates
	}

	@Test
	public void loadFetchesAgain() throws Exception {
		Cocos2dxObdanexAdModule module = create("1");
		// Only the tag's HTML changes, and the server rereads the file, so the reload must show
		// A2.
		Files.writeString(inventory.toPath(), INVENTORY.replace("<p>A</p>", "<p>A2</p>"));
		module.load();
		idle();
		assertEquals(ObdanexAdView.makeHtml("<p>A2</p>"), loaded(module).data);
	}

	@Test
	public void setVisibleFalseHidesAndPositionsMoveToTopOrBottomCentre() {
		Cocos2dxObdanexAdModule module = create("1");
		ObdanexAdView adView = module.mAdView;
		View overlay = (View) adView.getParent();
		module.setVisible(true);
		idle();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
		// Moving to the top clears both margins and centres the banner horizontally.
		module.setPositionTop();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, params.gravity);
		assertEquals(0, params.leftMargin);
		assertEquals(0, params.topMargin);
		idle();  // the laid-out ad moves at once
		assertEquals(0, adView.getTop());
		assertEquals((overlay.getWidth() - adView.getWidth()) / 2, adView.getLeft());
		module.setPositionBottom();
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
		assertEquals(0, params.topMargin);
		idle();
		assertEquals(overlay.getHeight(), adView.getBottom());

		module.setVisible(false);
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void setDebugModeTurnsLoggingOnOnly() {
		Cocos2dxObdanexAdModule module = create("1");
		// With debug mode off, a full load logs nothing under obdanex_SDK.
		module.setDebugMode(false);
		module.load();
		idle();
		assertTrue(ShadowLog.getLogsForTag("obdanex_SDK").isEmpty());

		// Turning it on and then off still leaves logging on, as the load then logs Start load
		// addata.
		module.setDebugMode(true);
		module.setDebugMode(false);
		module.load();
		idle();
		assertTrue(ShadowLog.getLogsForTag("obdanex_SDK").stream()
				.anyMatch(log -> log.msg.endsWith("Start load addata")));
	}

	@Test
	public void adLinkOpensBrowserAndListenerHearsClickAndLoad() {
		Cocos2dxObdanexAdModule module = create("1");
		List<String> heard = new ArrayList<>();
		module.mAdView.setListener(new ObdanexAdListener() {
			public void onFailedToReceiveAd(ObdanexAdView adView) { heard.add("failed"); }
			public void onReceiveAd(ObdanexAdView adView) { heard.add("received"); }
			public void onDismissScreen(ObdanexAdView adView) { heard.add("dismissed"); }
			public void onClick(ObdanexAdView adView) { heard.add("click"); }
		});
		WebView webView = webView(module);
		ShadowWebView shadow = shadowOf(webView);
		// Runs the page-finished callback once, which is heard as received; the reload below adds
		// no event, as the list shows.
		shadow.performSuccessfulPageLoadClientCallbacks();
		module.load();
		idle();
		// Returning true means the WebView does not follow the link itself; an ACTION_VIEW intent
		// opens it instead.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/sale"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://shop.example/sale", browser.getDataString());
		assertEquals(List.of("received", "click"), heard);

		// Without a listener, a link still opens and returns true, but nothing is heard.
		module.mAdView.removeListener();
		module.load();
		idle();
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.example/sale"));
		assertEquals(2, heard.size());
	}
}
