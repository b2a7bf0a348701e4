/*
 * Holds one level: its pack and level numbers, the solution, the extra letters, a normalized
 * picture name and a category with a display flag. getMangledLetters builds the letter pool shown
 * to the player by joining the solution and the extra letters, padding the pool to 14 with random
 * letters unless Utils.isRussian(), and shuffling it. The setters normalize their input as they
 * store it.
 */
package com.zalritor.core;

import java.util.Random;

//Keeps data for the actual game
public class GameData {
	
	private int 	 	nPack;
	private int 	 	nLevel;
	private String 		strSolution;
	private String 		strPicName;
	private String 		strExtraLetters;
	private String 		strCategory;
	private boolean 	bDisplayFlag;
	
	public int getSolutionLength() { return strSolution.length(); }
	
	public String getSolution() { return strSolution; }
	
	/*
	 * Return a scrambled string with solution + extra letters
	 * 
	 * @param bRemoveSpaces whether space characters should be removed 
	 */
	public String getMangledLetters(boolean bRemoveSpaces) {
		// The solution comes first and the extras follow, so the whole solution is always in the
		// pool before shuffling.
		StringBuilder strLetters = new StringBuilder(strSolution + strExtraLetters);
		int newPos;
		char aux;
		
		Random rn = new Random();
		
		//fill the string with random characters, in case there is not enough
		int nTotalLength = 14;
		// Example: solution "cat" plus extras "dog" is 6 characters, so 8 random letters are
		// added.
		if (strLetters.length() < nTotalLength && !Utils.isRussian()) {
			
			int nRequiredLetters = nTotalLength - strLetters.length();
			
			StringBuilder temp = new StringBuilder();
			for (int i=0; i<nRequiredLetters; i++) {
				// Each pad value is a letter from 'a' to 'y'.
				int letter = Math.abs(rn.nextInt())%25;
				temp.append((char)('a' + letter));
			}

			// The padding is also stored in strExtraLetters, so later calls see a pool of at least
			// 14 and add nothing more.
			strExtraLetters += temp.toString();
			strLetters.append(temp);
		}
		
		// Shuffles the first 14 characters only; anything beyond stays in place. A shorter
		// (Russian) pool is shuffled whole.
		int nShuffleLength = Math.min(nTotalLength, strLetters.length());
		for (int i=0; i<nShuffleLength; i++) {
			// newPos is taken from i up to nShuffleLength-1, so each position swaps with itself or
			// a later one within the shuffled range.
			newPos = i+Math.abs(rn.nextInt())%(nShuffleLength-i);
			
			aux = strLetters.charAt(i);
			strLetters.setCharAt(i, strLetters.charAt(newPos));
			strLetters.setCharAt(newPos, aux);
		}
		
		// Spaces are removed after shuffling, so the result can be shorter than 14. The i--
		// rechecks the character that moved into the deleted slot.
		if (bRemoveSpaces)
			for (int i=0; i<strLetters.length(); i++) 
				if (strLetters.charAt(i) == ' ') {
					strLetters.deleteCharAt(i);
					i--;
				}
		
		return strLetters.toString();
	}
	
	public String getPicName() {
		return strPicName;
	}
	public void setStrSolution(String strSolution) { 
		this.strSolution = strSolution.trim();		
	}
	public void setStrPicName(String strPicName) {
		// Example: " Rock & Roll! " becomes "rockroll" after trim, lower case and removing '&',
		// '!', spaces and '-'.
		this.strPicName = strPicName.trim().toLowerCase().replace("&", "").replace("!", "").replace(" ", "").replace("-", "");
	}
	public void setStrExtraLetters(String strExtraLetters) { this.strExtraLetters = strExtraLetters;}
	public String getExtraLetters() { return strExtraLetters; }
	public int getPackNumber() { return nPack; }
	public void setPackNumber(int nPack) { this.nPack = nPack; }
	public int getLevelNumber() { return nLevel; }
	public void setLevelNumber(int nLevel) { this.nLevel = nLevel; }
	
	public void printString() {
		System.out.println("----Game Data-----");
		System.out.println("----nPack = " + Integer.toString(nPack));
		System.out.println("----nLevel = " + Integer.toString(nLevel));
		System.out.println("----Solution = " + strSolution);
		System.out.println("----picName = " + strPicName);
		System.out.println("----extraletters = " + strExtraLetters);
		
	}
	
	/**
	 * A '*' anywhere in the text turns on the display flag, and every '*' is removed, so "France*"
	 * gives category "France" with the flag on.
	 */
	public void setCategory(String strCategory) {
		if (strCategory.contains("*")) {
			this.strCategory = strCategory.replace("*", "");
			bDisplayFlag = true;
		}
		else {
			this.strCategory = strCategory;
			bDisplayFlag = false;
		}
	}
	
	public String getCategory() {
		return strCategory;
	}
	
	public boolean shouldDisplayFlag() {
		return bDisplayFlag;
	}
}
