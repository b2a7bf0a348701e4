/*
 * Drives AdManager against four settings files in a temporary folder, which it fetches when
 * constructed. It checks the ad rotation, when an ad is due on a game or on back, the global
 * switch, the coin offer for the cross promotion and the two market links. Fresh AdManagers show
 * which of these persist.
 */
package com.zalritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four settings URLs are file: URLs in a temporary folder; a file not written fails to fetch. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * A File's toURI gives a file: URL that names the file even before it is written.
	 */
	private String url(String name) {
		return new File(mFolder.getRoot(), name).toURI().toString();
	}

	private void serve(String name, String text) throws Exception {
		Files.write(new File(mFolder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts an AdManager as a game does and applies what its four fetches bring back. */
	private AdManager startAdManager() throws Exception {
		AdManager manager = new AdManager(RuntimeEnvironment.getApplication(), url("ads.txt"),
				url("cross.txt"), url("redirect.html"), url("rating.html"));
		// The fetches run one after another on the serial executor; this one runs after them.
		CountDownLatch fetched = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		assertTrue(fetched.await(10, TimeUnit.SECONDS));
		// Results handed back to the main thread wait in its looper until it is idled; without
		// this the assertions would run before they are applied.
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	@Test
	public void fetchedAdSettingsSetTheRotationAndAreKept() throws Exception {
		serve("ads.txt", "1;2;1;3;1;1");
		AdManager manager = startAdManager();

		int[] expected = { AdManager.AD_CROSS, AdManager.AD_APP_FLOOD, AdManager.AD_APP_FLOOD,
				AdManager.AD_CHARTBOOST, AdManager.AD_CROSS };
		for (int adType : expected)
			assertEquals(adType, manager.getNextAdType());
		assertTrue(manager.areCrossAdsEnabled());
		assertTrue(manager.shouldDisplayVungle());

		// With ads.txt gone, the second fetch fails, so the same rotation can only come from
		// settings kept by the first manager.
		new File(mFolder.getRoot(), "ads.txt").delete();
		AdManager restarted = startAdManager();
		for (int adType : expected)
			assertEquals(adType, restarted.getNextAdType());
	}

	@Test
	public void withNothingFetchedTheDefaultsRotateAppFloodAndChartboost() throws Exception {
		// Nothing is served, so all four fetches fail and the defaults apply.
		AdManager manager = startAdManager();

		assertEquals(AdManager.AD_APP_FLOOD, manager.getNextAdType());
		assertEquals(AdManager.AD_CHARTBOOST, manager.getNextAdType());
		assertEquals(AdManager.AD_APP_FLOOD, manager.getNextAdType());
		assertFalse(manager.areCrossAdsEnabled());
		assertFalse(manager.shouldDisplayVungle());
	}

	@Test
	public void malformedOrNegativeSettingsLeaveAdsOff() throws Exception {
		// A single negative value is enough to switch the rotation to AD_NONE and stop ads on
		// games.
		serve("ads.txt", "1;-2;1;3;1;1");
		AdManager manager = startAdManager();
		assertEquals(AdManager.AD_NONE, manager.getNextAdType());
		assertFalse(manager.shouldDisplayAdOnGame());

		// parseAdString can be called directly; a non-numeric field and a string of three fields
		// both give AD_NONE as well.
		manager.parseAdString("1;2;x;3;1;1");
		assertEquals(AdManager.AD_NONE, manager.getNextAdType());

		manager.parseAdString("1;2;1");
		assertEquals(AdManager.AD_NONE, manager.getNextAdType());
	}

	@Test
	public void anAdIsDueOnGameAfterTheSetNumberOfLevels() throws Exception {
		serve("ads.txt", "0;1;1;2;1;0");
		AdManager manager = startAdManager();

		// One completed game is not enough with these settings. The second makes an ad due, and
		// asking again right after gives false, so a due ad is reported once.
		manager.addNoAdCompletedGame();
		assertFalse(manager.shouldDisplayAdOnGame());
		manager.addNoAdCompletedGame();
		assertTrue(manager.shouldDisplayAdOnGame());
		assertFalse(manager.shouldDisplayAdOnGame());

		// After two more games an ad is due again, but the skip swallows only the next check; the
		// check after it still reports the ad.
		manager.addNoAdCompletedGame();
		manager.addNoAdCompletedGame();
		manager.setSkipAd(true);
		assertFalse(manager.shouldDisplayAdOnGame());
		assertTrue(manager.shouldDisplayAdOnGame());
	}

	@Test
	public void anAdOnBackNeedsAGameEnteredAndDisplayAtBack() throws Exception {
		AdManager manager = startAdManager();
		assertFalse(manager.shouldDisplayAdOnBack());
		manager.setHasEnteredGame();
		assertTrue(manager.shouldDisplayAdOnBack());

		// These fetched settings turn the back ad off even after a game was entered.
		manager.parseAdString("0;1;1;5;0;0");
		assertFalse(manager.shouldDisplayAdOnBack());
	}

	@Test
	public void adsDisabledGloballyStayDisabled() throws Exception {
		AdManager manager = startAdManager();
		assertTrue(manager.shouldDisplayAdsGlobal());

		manager.disableAdsGlobally();
		// The new manager reads the switch saved by the first, so disabling outlives a restart.
		assertFalse(startAdManager().shouldDisplayAdsGlobal());
	}

	@Test
	public void crossCoinsAreOfferedUntilTheUserTakesPartThenOnlyForANewCounter() throws Exception {
		serve("cross.txt", "3,250");
		AdManager manager = startAdManager();
		// Asking twice gives true both times, so the check itself does not use up the offer.
		assertTrue(manager.bShouldOfferCoinsForCross());
		assertTrue(manager.bShouldOfferCoinsForCross());
		assertEquals(2, manager.getNRevealsForCross());
		assertEquals(2, manager.getNRemovesForCross());

		manager.registerUserParticipatedCross();
		assertFalse(manager.bShouldOfferCoinsForCross());
		// Participation is saved, so a restarted manager does not offer coins either.
		assertFalse(startAdManager().bShouldOfferCoinsForCross());

		// A different first value makes the offer come back on the next start.
		serve("cross.txt", "4,250");
		assertTrue(startAdManager().bShouldOfferCoinsForCross());
	}

	@Test
	public void marketLinksAreCutFromTheFetchedPages() throws Exception {
		serve("redirect.html", "<a href=\"market://details?id=com.example.cross\">Play</a>");
		serve("rating.html", "<a href=\"market://details?id=com.example.game\">Rate</a>");
		AdManager manager = startAdManager();
		assertEquals("market://details?id=com.example.cross", manager.getMarketRedirect());
		assertEquals("market://details?id=com.example.game", manager.getRatingRedirect());

		// A page without a market link, and one whose link has no closing quote, leave both
		// earlier links in place.
		manager.parseCrossRedirectString("<p>no link here</p>");
		manager.parseRatingURLString("<a href=\"market://unterminated");
		assertEquals("market://details?id=com.example.cross", manager.getMarketRedirect());
		assertEquals("market://details?id=com.example.game", manager.getRatingRedirect());
	}

	@Test
	public void failedPageFetchesLeaveTheLinksUnset() throws Exception {
		AdManager manager = startAdManager();

		assertNull(manager.getMarketRedirect());
		assertNull(manager.getRatingRedirect());
	}
}
