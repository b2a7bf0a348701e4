package com.zalritor.core;

import java.util.ArrayList;

/**
 * The levels of one pack, in file order, and the pack's completion percent.
 */
public class PackData {

	private ArrayList<GameData> mGames = new ArrayList<GameData>();
	/**
	 * Only stored here; nothing in this class keeps it in step with the levels.
	 */
	private int mCompletionRate;

	public void appendGame(GameData data) {
		mGames.add(data);
	}

	/**
	 * The level index is 0-based.
	 */
	public GameData getGameData(int nLevelIndex) {
		// An index outside 0 to size minus one makes ArrayList throw.
		return mGames.get(nLevelIndex);
	}

	public int getNumberOfLevels() {
		return mGames.size();
	}

	public int getCompletionRate() {
		return mCompletionRate;
	}

	public void setCompletionRate(int nPercent) {
		mCompletionRate = nPercent;
	}
}
