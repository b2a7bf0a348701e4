/*
 * Runs GameManager against the app's level assets with the default locale set to US and restored
 * after each test, so a test may switch locales freely. It checks parsing of packs and levels, the
 * fallback to English, saving and restoring progress and hints, the 80 percent rule that opens the
 * next pack, and hint rewards. Each restart is a fresh GameManager over the same saved storage.
 */
package com.zalritor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * This is read when the test instance is built, before setUp changes it, so tearDown can put
	 * back the runner's locale.
	 */
	private final Locale mLocale = Locale.getDefault();
	private Context mContext;

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	/** A game's start: saved progress first, then the levels. */
	private GameManager startGame() throws Exception {
		GameManager manager = new GameManager(mContext, false);
		manager.loadSaved();
		manager.LoadLevels();
		return manager;
	}

	private static String sorted(String s) {
		// Spaces are dropped and characters sorted, so pools compare as multisets of letters
		// whatever their shuffle: "big ben" becomes "bbegin".
		char[] chars = s.replace(" ", "").toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	@Test
	public void levelsAreReadFromTheAssets() {
		// Only the constructor runs here: the levels are readable without loadSaved or LoadLevels.
		GameManager manager = new GameManager(mContext, false);
		GameData bigBen = manager.getGameData(0, 1);

		assertEquals(2, manager.getPacksNumber());
		assertEquals(5, manager.getPackLevelsNumber(0));
		assertEquals(3, manager.getPackLevelsNumber(1));
		assertEquals("big ben", bigBen.getSolution());
		assertEquals("bigben", bigBen.getPicName());
		assertEquals("Landmark", bigBen.getCategory());
		assertFalse(bigBen.shouldDisplayFlag());
		// The pool is exactly the solution's letters plus the other letters, 6 + 9 = 15, with no
		// padding.
		assertEquals(sorted("big ben" + "xyzkjhgfd"), sorted(bigBen.getMangledLetters(true)));

		GameData paris = manager.getGameData(0, 0);
		assertEquals("City", paris.getCategory());
		assertTrue(paris.shouldDisplayFlag());
		// The third level's category reads as an empty string, not null.
		assertEquals("", manager.getGameData(0, 2).getCategory());
		assertEquals("elephant", manager.getGameData(1, 2).getSolution());
		assertNull(manager.getGameData(2, 0));
	}

	@Test
	public void allTenPacksOfAFullLevelsFileAreRead() throws Exception {
		StringBuilder levels = new StringBuilder();
		// Each pack gets one level whose solution names its pack, so level 0 of index 9 must read
		// "pack10".
		for (int pack = 1; pack <= 10; pack++)
			levels.append("[pack=" + pack + "]\nlevel=pack" + pack + "\nother_letters=abcdefghi\npicname=p\n");
		File apk = mFolder.newFile("levels.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/en/levels.txt"));
			zip.write(levels.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Adding the zip's path makes assets/en/levels.txt readable; the wrapper hands this
		// AssetManager to GameManager in place of the app's assets.
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Context context = new ContextWrapper(mContext) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};

		GameManager manager = new GameManager(context, false);
		assertEquals("pack10", manager.getGameData(9, 0).getSolution());
		assertEquals(10, manager.getPacksNumber());
		assertEquals(1, manager.getPackLevelsNumber(9));
	}

	@Test
	public void shortLetterPoolsArePaddedWithLettersUnlessRussian() {
		GameData level = new GameData();
		level.setStrSolution("paris");
		level.setStrExtraLetters("xyz");
		String letters = level.getMangledLetters(false);
		// Five solution letters plus three others give 8, which is padded to 14 with lowercase
		// letters.
		assertEquals(14, letters.length());
		assertTrue(letters, letters.matches("[a-z]+"));
		assertEquals(14, level.getMangledLetters(false).length());

		Locale.setDefault(new Locale("ru", "RU"));
		GameData russian = new GameData();
		russian.setStrSolution("париж");
		russian.setStrExtraLetters("эюя");
		// Under the Russian locale, called with true, the pool is just the solution and the
		// extras, 5 + 3 letters.
		assertEquals(sorted("парижэюя"), sorted(russian.getMangledLetters(true)));
	}

	@Test
	public void aLanguageWithNoLevelsFileReadsEnglish() {
		// No French levels file is among the assets, so the English one is read.
		Locale.setDefault(Locale.FRANCE);
		GameManager manager = new GameManager(mContext, false);

		assertEquals("paris", manager.getGameData(0, 0).getSolution());
		assertEquals(2, manager.getPacksNumber());
	}

	@Test
	public void progressIsSavedAndRestored() throws Exception {
		// Completing a level saves at once; the next start reads it back.
		startGame().setLevelCompleted(0, 0);

		GameManager manager = startGame();
		assertTrue(manager.isLevelCompleted(0, 0));
		assertFalse(manager.isLevelCompleted(0, 1));
		assertFalse(manager.isLevelLocked(0, 0));
		assertFalse(manager.isLevelLocked(0, 1));
		// One completed level opens only the level after it, and 1 of 5 levels is 20 percent.
		assertTrue(manager.isLevelLocked(0, 2));
		assertEquals(20, manager.getCompletionRateForPack(0));
	}

	@Test
	public void aCompletedPackStillOpensTheNextAfterARestart() throws Exception {
		GameManager first = startGame();
		for (int level = 0; level < first.getPackLevelsNumber(0); level++)
			first.setLevelCompleted(0, level);

		GameManager manager = startGame();
		assertEquals(100, manager.getCompletionRateForPack(0));
		// A full pack restored from storage still opens pack 1 without further play.
		assertFalse(manager.isPackLocked(1));
		assertFalse(manager.isLevelLocked(1, 0));
	}

	@Test
	public void aPackOpensWhenThePreviousIsEightyPercentDone() throws Exception {
		GameManager manager = startGame();
		for (int level = 0; level < 3; level++)
			manager.setLevelCompleted(0, level);
		// 3 of 5 is 60, below the 80 needed, so pack 1 and its first level stay locked.
		assertEquals(60, manager.getCompletionRateForPack(0));
		assertTrue(manager.isPackLocked(1));
		assertTrue(manager.isLevelLocked(1, 0));

		manager.setLevelCompleted(0, 3);
		assertEquals(80, manager.getCompletionRateForPack(0));
		// The fourth level makes 4 of 5, which is 80 percent, and pack 1 opens without a restart.
		assertFalse(manager.isPackLocked(1));
		assertFalse(manager.isLevelLocked(1, 0));
	}

	@Test
	public void progressSavedInAnotherLanguageIsDropped() throws Exception {
		startGame().setLevelCompleted(0, 0);

		Locale.setDefault(Locale.FRANCE);
		// Progress saved under the US locale is not read back under France.
		assertFalse(startGame().isLevelCompleted(0, 0));
	}

	@Test
	public void hintsStartAtFourEachAndAreSaved() throws Exception {
		GameManager manager = startGame();
		assertEquals(4, manager.getAvailableReveals());
		assertEquals(4, manager.getAvailableRemoves());

		manager.addReveals(2);
		// 4 + 2 = 6 reveals and 4 - 3 = 1 remove, both kept across the restart.
		assertTrue(manager.substractRemoves(3));

		GameManager restarted = startGame();
		assertEquals(6, restarted.getAvailableReveals());
		assertEquals(1, restarted.getAvailableRemoves());
	}

	@Test
	public void substractRefusesMoreThanThePlayerHas() throws Exception {
		GameManager manager = startGame();

		assertFalse(manager.substractReveals(5));
		assertFalse(manager.substractRemoves(5));
		assertEquals(4, manager.getAvailableReveals());
		assertEquals(4, manager.getAvailableRemoves());
	}

	@Test
	public void everyTenthLevelGivesOneHint() throws Exception {
		GameManager manager = startGame();

		assertFalse(manager.addLevelReward(7));
		// Only the sum is checked, so the test holds whichever count receives the hint.
		assertEquals(8, manager.getAvailableReveals() + manager.getAvailableRemoves());
		assertTrue(manager.addLevelReward(20));
		assertEquals(9, manager.getAvailableReveals() + manager.getAvailableRemoves());
	}

	@Test
	public void inRussianEveryFifteenthLevelGivesOneHint() throws Exception {
		GameManager manager = startGame();
		// The locale changes after loading, so the reward reads it when called: 10 earns nothing
		// here while 15 does.
		Locale.setDefault(new Locale("ru", "RU"));

		assertFalse(manager.addLevelReward(10));
		assertTrue(manager.addLevelReward(15));
		assertEquals(9, manager.getAvailableReveals() + manager.getAvailableRemoves());
	}
}
