/*
 * Reads the locale's levels.txt asset on first demand, splitting it into packs at "[pack=N]" lines
 * and into levels at each "level=" marker. It also keeps a pack-by-level completion table and
 * counts of two hint types in the "GlobalPrefs" SharedPreferences. Pack 0 and level 0 start
 * unlocked; any other pack needs at least 80% in the previous pack, and any other level needs the
 * level before it completed. Pack percentages are kept in PackData and recomputed after loading
 * and after each completion, and the bHacked flag overrides locking and completion everywhere.
 */
package com.zalritor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

/*
 * Read level data and track level completion
 */
public class GameManager {

	/**
	 * Fixed capacity: the completion table and the saved strings are always this size, whatever
	 * the asset holds.
	 */
	private static final int MAX_PACKS = 10;
	private static final int MAX_LEVELS_PER_PACK = 150;

	// The array that stores level data for all packs/levels
	private PackData[] mPackData;
	/**
	 * Set to the number in the last pack header read, and 0 until levels are loaded.
	 */
	private int nAvailablePacks;
	private boolean[][] mCompletionTable;
	private boolean mBLoaded;
	private Context mContext;
	private int mNReveals;
	private int mNRemoves;
	/**
	 * When true, every level reports completed and unlocked, and every pack reports unlocked at
	 * 100%.
	 */
	boolean mBHacked;

	private String mStrLevelsPath;

	public GameManager(Context c, boolean bHacked) {
		// levels are parsed lazily, on first request
		mBLoaded = false;
		mPackData = new PackData[MAX_PACKS];
		nAvailablePacks = 0;
		mCompletionTable = new boolean[MAX_PACKS][MAX_LEVELS_PER_PACK];

		for (int i = 0; i < MAX_PACKS; i++)
			for (int j = 0; j < MAX_LEVELS_PER_PACK; j++)
				mCompletionTable[i][j] = false;

		mContext = c;
		mBHacked = bHacked;
	}
	
	/**
	 * Progress is read before hint counts. loadCompletedLevels may first wipe saved progress if
	 * the device language changed.
	 */
	public void loadSaved() {
		loadCompletedLevels();
		loadUserAssets();
	}

	public int getPacksNumber() {
		return nAvailablePacks;
	}


	/**
	 * An index past the loaded packs triggers a load. If the file cannot be read, the error is
	 * printed and null is returned.
	 */
	public GameData getGameData(int nPackIndex, int nLevelIndex) {
		if (nPackIndex >= nAvailablePacks) {
			try {
				LoadLevels();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (nPackIndex >= nAvailablePacks)
			return null;
		return mPackData[nPackIndex].getGameData(nLevelIndex);
	}

	public boolean isLevelCompleted(int nPackIndex, int nLevelIndex) {
		if (mBHacked)
			return true;
		else
			return mCompletionTable[nPackIndex][nLevelIndex];
	}

	/**
	 * The whole table is saved again on every completion, not only the changed pack.
	 */
	public void setLevelCompleted(int nPackIndex, int nLevelIndex) {
		mCompletionTable[nPackIndex][nLevelIndex] = true;
		updatePackCompletion(nPackIndex);
		saveCompletedLevels();
	}

	private void updatePackCompletion(int nPackIndex) {
		// Guards the division below; packs not yet loaded report 0 levels, so nothing is computed
		// for them.
		if (getPackLevelsNumber(nPackIndex) == 0)
			return;

		int nCompletedLevels = 0;
		for (int i = 0; i < getPackLevelsNumber(nPackIndex); i++)
			if (mCompletionTable[nPackIndex][i])
				nCompletedLevels++;

		// Integer division rounds down: 30 of 40 levels gives 75, which keeps the next pack
		// locked.
		int percent = nCompletedLevels * 100 / getPackLevelsNumber(nPackIndex);
		if (mBHacked)
			percent = 100;

		mPackData[nPackIndex].setCompletionRate(percent);
	}

	public boolean isLevelLocked(int nPackIndex, int nLevelIndex) {
		if (mBHacked)
			return false;
		else {
			boolean bLocked = true;

			// Negative indices and pack indices outside 0..9 count as locked.
			if (nPackIndex < 0 || nPackIndex >= MAX_PACKS || nLevelIndex < 0
					|| nLevelIndex > MAX_LEVELS_PER_PACK) {
				bLocked = true; // error case
			} else if (isPackLocked(nPackIndex))
				bLocked = true;
			else if (nLevelIndex == 0) // first level is always unlocked
				bLocked = false;
			else
				bLocked = !mCompletionTable[nPackIndex][nLevelIndex - 1];

			return bLocked;
		}
	}

	public int getPackLevelsNumber(int nPackIndex) {
		if (nPackIndex >= nAvailablePacks)
			return 0;
		else
			return mPackData[nPackIndex].getNumberOfLevels();
	}

	public int getCompletionRateForPack(int nPackIndex) {
		if (mBHacked)
			return 100;
		else if (nPackIndex >= MAX_PACKS)
			return 0;
		else
			return mPackData[nPackIndex].getCompletionRate();
	}

	public boolean isPackLocked(int nPackIndex) {
		if (mBHacked)
			return false;
		else {
			boolean bLocked = true;

			if (nPackIndex >= MAX_PACKS)
				bLocked = true;
			else if (nPackIndex == 0) // first pack is always unlocked
				bLocked = false;
			else {
				int nPreviousCompletion = getCompletionRateForPack(nPackIndex - 1);
				// Example: 79% in the previous pack keeps this pack locked, and 80% opens it.
				bLocked = nPreviousCompletion < 80;
			}

			return bLocked;
		}
	}

	/*
	 * Parse a subphrase from the .txt file containing a single game settings
	 * 
	 * @strGame : the string containing the game settings
	 * 
	 * Required parameters: level (solution), other_letters, picname;
	 * category is optional
	 */
	private GameData parseGame(String strGame, int nCurrentPack,
			int nCurrentLevel) {
		// Each label is found with indexOf anywhere in the chunk, and its value runs to the next
		// newline. level and other_letters are required, category is optional, and picname may run
		// to the end of the chunk.
		GameData data = new GameData();
		
		data.setPackNumber(nCurrentPack);
		data.setLevelNumber(nCurrentLevel);

		String strLabelLevel = "level=";
		String strLabelLetters = "other_letters=";
		String strLabelPicname = "picname=";
		String strLabelCategory = "category=";

		int nStart, nStop;

		// STEP1: find level (solution) name
		// -----------------------------------
		nStart = strGame.indexOf(strLabelLevel);
		// With nStart at -1 this search starts from 0 and may still find a newline, so nStart is
		// tested separately below.
		nStop = strGame.indexOf("\n", nStart);

		// exit prematurely if there's no data
		if (nStart == -1 || nStop == -1 || nStart >= nStop)
			return null;

		// we need to compute this way to jump over the "level=" string
		data.setStrSolution(strGame.substring(
				nStart + strLabelLevel.length(), nStop).trim());

		// STEP2: find extra letters (other_letters=...)
		// -----------------------------------
		nStart = strGame.indexOf(strLabelLetters);
		nStop = strGame.indexOf("\n", nStart);

		if (nStart == -1 || nStop == -1 || nStart >= nStop)
			return null;

		// jump over the "other_letters=" string
		data.setStrExtraLetters(strGame.substring(nStart
				+ strLabelLetters.length(), nStop));

		// STEP3 : find category
		// -----------------------------------
		nStart = strGame.indexOf(strLabelCategory);
		nStop = strGame.indexOf("\n", nStart);

		if (nStart != -1 && nStop != -1 && nStart < nStop)
			// jump over the "category=" string
			data.setCategory(strGame.substring(nStart
					+ strLabelCategory.length(), nStop));
		else
			data.setCategory("");

		// STEP4 : find picname
		// -----------------------------------
		nStart = strGame.indexOf(strLabelPicname);
		nStop = strGame.indexOf("\n", nStart);
		// picname can sit on the last line of the chunk, which has no trailing newline.
		if (nStop == -1)
			nStop = strGame.length();

		if (nStart == -1 || nStart >= nStop)
			return null;

		// jump over the "picname=" string
		data.setStrPicName(strGame.substring(
				nStart + strLabelPicname.length(), nStop));

		// This call can append random padding to the stored extra letters, so the padding is fixed
		// while levels load. The length check counts letters after spaces are removed.
		if (data.getMangledLetters(true).length() < 14)
			Log.e("aaaaaaaaa", data.getSolution());
			
		return data;
	}

	private void ParsePack(String strPack, int nCurrentPack) {

		// The pack slot is indexed from 0 while header numbers start at 1.
		mPackData[nCurrentPack - 1] = new PackData();

		if (nCurrentPack < 1 || nCurrentPack > MAX_PACKS) {
			return;
		}

		String strLevelStart = "level=";

		int nCurrentLevel = 1;
		int nStartIndex = 0;
		int nStopIndex = 0;

		do {
			// Any text before the first "level=" is ignored.
			nStartIndex = strPack.indexOf(strLevelStart);

			if (nStartIndex < 0)
				break;

			// The search starts just past the current marker, so the chunk ends at the next level
			// or at the end of the pack text.
			nStopIndex = strPack.indexOf(strLevelStart, nStartIndex + 1);

			if (nStopIndex <= 0)
				nStopIndex = strPack.length();

			GameData gameData = parseGame(
					strPack.substring(nStartIndex, nStopIndex), nCurrentPack,
					nCurrentLevel);
			// The parse result is appended even when parseGame returns null, so level numbering
			// still advances for a malformed entry.
			mPackData[nCurrentPack - 1].appendGame(gameData);
			nCurrentLevel++;

			// When the chunk ran to the end, this leaves an empty string and ends the loop.
			strPack = strPack.substring(nStopIndex);

		} while (strPack.length() > 0);
	}

	public void LoadLevels() throws IOException {
		// Only a completed load sets mBLoaded, so a load that fails is tried again on the next
		// request.
		if (mBLoaded)
			return;

		AssetManager am = mContext.getAssets();

		Locale loc = Locale.getDefault();

		InputStream fis = null;
		String code = loc.getLanguage();
		
		//fix for English lang
		if (code.compareToIgnoreCase("en") == 0)
			if (loc.getCountry().compareToIgnoreCase("GB") == 0)
				code = "en-GB";
		
		try {

			// The folder is the language code, with "en-GB" for British English. A missing asset
			// falls back to en/levels.txt.
			fis = am.open(code + "/" + "levels.txt");
		} catch (IOException e) {
			fis = am.open("en/levels.txt");
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String line = reader.readLine();

		int nCurrentPack = 1;
		final String strPackStart = "[pack=";

		StringBuilder strBuilder = new StringBuilder();

		while (line != null) {
			
			
			// The header check ignores case. The pack number is the text between "[pack=" and the
			// last character, so "[pack=3]" yields 3.
			if (line.toLowerCase().startsWith(strPackStart)) {
				// The text gathered so far belongs to the previous header and is parsed before the
				// new number is taken.
				if (strBuilder.length() != 0) {
					ParsePack(strBuilder.toString(), nCurrentPack);
					strBuilder = new StringBuilder();
				}

				nCurrentPack = Integer.parseInt(line.substring(
						strPackStart.length(), line.length() - 1));
			} else {
				// Each line is preceded by a newline, so every value line except the last ends at
				// the next line's newline.
				strBuilder.append("\n");
				strBuilder.append(line);
			}

			line = reader.readLine();
		}

		// make final parsing
		if (strBuilder.length() != 0) {
			ParsePack(strBuilder.toString(), nCurrentPack);
			strBuilder.setLength(0);
		}
		reader.close();

		mBLoaded = true;
		// Example: headers numbered 1 to 5 give 5 available packs.
		nAvailablePacks = nCurrentPack;
		// Percentages read nAvailablePacks, so they are computed once every pack is loaded.
		for (int i = 0; i < nAvailablePacks; i++)
			updatePackCompletion(i);
	}

	public int getAvailableReveals() {
		return mNReveals;
	}

	public int getAvailableRemoves() {
		return mNRemoves;
	}

	/**
	 * Asking for more than is held fails and leaves the count unchanged. A successful subtraction
	 * is saved at once.
	 */
	public boolean substractReveals(int nReveals) {
		if (nReveals > mNReveals)
			return false;

		mNReveals -= nReveals;
		saveUserAssets();

		return true;
	}

	public boolean substractRemoves(int nRemoves) {
		if (nRemoves > mNRemoves)
			return false;

		mNRemoves -= nRemoves;
		saveUserAssets();

		return true;
	}

	/**
	 * Each change to the counts is written to preferences immediately.
	 */
	public void addReveals(int nReveals) {
		mNReveals += nReveals;
		saveUserAssets();
	}

	public void addRemoves(int nRemoves) {
		mNRemoves += nRemoves;
		saveUserAssets();
	}

	public void saveCompletedLevels() {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE);
		// The current language is saved with the progress, so checkSavedLanguage can later detect
		// a change.
		saveLanguage();
		for (int i = 0; i < MAX_PACKS; i++) {
			String strSaveString = "";
			String strKeyString = "savedPack" + Integer.toString(i);

			// Each pack is saved as 150 characters of '0' or '1'. For example, levels 0 and 2
			// completed give "101" followed by zeros.
			for (int j = 0; j < MAX_LEVELS_PER_PACK; j++) {
				char val = '0';
				if (mCompletionTable[i][j] == true)
					val = '1';

				strSaveString += val;
			}
			System.out.println(strKeyString + "   " + strSaveString);
			prefs.edit().putString(strKeyString, strSaveString).commit();

		}
	}

	private void resetSavedInfo() {
		// Used as a default that no stored string matches, so only keys that exist are removed.
		String strDefault = "aaaaaaaa";
		SharedPreferences prefs = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE);

		for (int i = 0; i < MAX_PACKS; i++) {
			String strKeyString = "savedPack" + Integer.toString(i);
			String strLoadedString = prefs.getString(strKeyString,
					strDefault.toString());

			if (strLoadedString.compareTo(strDefault) != 0)
				prefs.edit().remove(strKeyString).commit();

		}
	}

	private void checkSavedLanguage() {
		Locale loc = Locale.getDefault();
		String new_code = loc.getLanguage();

		String oldCode = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE).getString("saved_language_code",
				"aaaaaa");
		// A different language code clears all saved pack progress. Only the language part is
		// compared, so en-GB and en-US share progress.
		if (oldCode.compareTo(new_code) != 0) {
			// remove saved info
			resetSavedInfo();
		}
	}

	private void saveLanguage() {
		Locale loc = Locale.getDefault();
		String code = loc.getLanguage();

		SharedPreferences prefs = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE);
		prefs.edit().putString("saved_language_code", code).commit();
	}

	public void loadCompletedLevels() {
		
		// Runs first so that progress saved under another language is cleared before it is read.
		checkSavedLanguage();

		// Missing keys read as 150 zeros, meaning nothing completed.
		StringBuffer strDefault = new StringBuffer(MAX_LEVELS_PER_PACK);
		for (int i = 0; i < MAX_LEVELS_PER_PACK; i++)
			strDefault.append('0');

		SharedPreferences prefs = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE);

		for (int i = 0; i < MAX_PACKS; i++) {
			String strKeyString = "savedPack" + Integer.toString(i);
			String strLoadedString = prefs.getString(strKeyString,
					strDefault.toString());

			for (int j = 0; j < strLoadedString.length(); j++)
				mCompletionTable[i][j] = strLoadedString.charAt(j) != '0';

			// Before levels are loaded this does nothing, because pack level counts are 0;
			// LoadLevels recomputes the percentages afterwards.
			updatePackCompletion(i);
		}
	}

	public void saveUserAssets() {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE);
		prefs.edit().putInt("UserReveals", mNReveals).commit();
		prefs.edit().putInt("UserRemoves", mNRemoves).commit();
	}

	public void loadUserAssets() {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"GlobalPrefs", Context.MODE_PRIVATE);
		// On first run both counts start at 4.
		mNReveals = prefs.getInt("UserReveals", 4);
		mNRemoves = prefs.getInt("UserRemoves", 4);
	}

	public boolean addLevelReward(int levelNumber) {
		int nHintsLevel = 10;
		if (Utils.isRussian())
			nHintsLevel += 5;
		
		boolean rewarded = false;
		// Every 10th level number is rewarded, or every 15th in Russian; 0 also passes the test. A
		// roll of 0 out of 3 gives a remove and 1 or 2 gives a reveal, so about a third of rewards
		// are removes.
		if (levelNumber % nHintsLevel == 0) {
			rewarded = true;
			//randomly put one reveal or remove in there
			Random rn = new Random();
			int nextInt = Math.abs(rn.nextInt()) % 3;
			if (nextInt == 0)
				addRemoves(1);
			else
				addReveals(1);
		}
		return rewarded;
	}

}
