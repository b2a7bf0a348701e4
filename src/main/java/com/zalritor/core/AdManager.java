/*
 * Decides which ad type to show and when, using settings kept in the "GlobalPrefs" shared
 * preferences and refreshed from four URLs. The constructor first parses the cached ad and cross
 * strings, so the getters work at once. It then starts four AsyncTasks whose onPostExecute
 * callbacks reparse the downloaded text, cache the ad and cross strings, and pull out the rating
 * and redirect links. Callers get a round-robin ad type from getNextAdType, pace in-game ads with
 * shouldDisplayAdOnGame, addNoAdCompletedGame and setSkipAd, and query a cross coin offer whose
 * state lives in the same preferences. The parsed ad and cross settings are static, so every
 * instance shares and overwrites them.
 */
package com.zalritor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class AdManager {
	private Context mContext;
	String mStrAdsSettingsPath;
	String mStrCrossSettingsPath;
	String mStrRatingURLSurce;
	String mStrRedirectPath;
	String mStrMarketRedirect;
	
	/**
	 * Holds the text of the rating response from "market" up to the next double quote. It is null
	 * until a fetch yields a match, and it is never cached.
	 */
	String mRatingURLString;
	
	/**
	 * These codes are stored in mAdArray and returned by getNextAdType; AD_NONE means no rotation
	 * is loaded.
	 */
	public static final int AD_CROSS = 0;
	public static final int AD_APP_FLOOD = 1;
	public static final int AD_CHARTBOOST = 2;
	public static final int AD_NONE = -1;
	
	/**
	 * Static, so all instances share it. Each parseAdString call replaces it, and a malformed
	 * string leaves zero frequencies and nLevelsAfter 9999.
	 */
	private static AdSettings mAdSettings;
	/**
	 * Position of the next entry in mAdArray. It is not reset when a new array is parsed;
	 * getNextAdType wraps it back to 0 once it runs past the end.
	 */
	private int mCurrentAdIndex;
	/**
	 * Rotation of ad type codes built by parseAdString; it is null whenever parsing failed.
	 */
	private int[] mAdArray;
	private boolean mBHasEnteredGame;
	/**
	 * Counts levels completed without an ad. addNoAdCompletedGame raises it, and it goes back to 0
	 * when shouldDisplayAdOnGame returns true.
	 */
	private int mNLevelsPlayedSinceAd;
	private boolean mBShouldDisplayAdsGlobaly;
	/**
	 * One-shot flag: the next shouldDisplayAdOnGame call clears it and returns false, without
	 * checking or resetting the level count.
	 */
	private boolean mBSkipAd;
	
	/**
	 * Static like mAdSettings. Each parseCrossSettingsString call recreates it, which also rereads
	 * the cross state stored on the device.
	 */
	private static CrossSettings mCrossSettings;

	
	/**
	 * The two cached strings are parsed synchronously before the network tasks start, so the
	 * settings have values while the fetches are pending; fetched results replace them later.
	 * mAdSettings is cleared first because it is static and may hold another instance's data.
	 */
	public AdManager(Context context, String strAdsSettingsPath, String strCrossSettingsPath, String strCrossRedirectPath, String strMarketratingPath)
	{
		mContext = context;
		mStrAdsSettingsPath = strAdsSettingsPath;
		mStrCrossSettingsPath = strCrossSettingsPath;
		mStrRedirectPath = strCrossRedirectPath;
		mStrRatingURLSurce = strMarketratingPath;
		mAdSettings = null;
		mCurrentAdIndex = 0;
		mBHasEnteredGame = false;
		mNLevelsPlayedSinceAd = 0;
		mBShouldDisplayAdsGlobaly = true;
		mStrMarketRedirect = null;
		mBSkipAd = false;
		loadPreviousAdSettings();
		loadPreviousCrossSettings();
		loadAdSettings();
		loadDisplayAdsGlobal();
	}
	
	  /**
	   * Takes the substring from the first "market" up to, but not including, the next double
	   * quote. For example, the response href="market-x"> yields market-x. Null input, no "market"
	   * or no closing quote all leave the previous value.
	   */
	  public void parseRatingURLString(String resultString)
	  {
		  if(resultString!=null)
		  {
			  int startIndex = resultString.indexOf("market");
			  if(startIndex!=-1)
			  {
				  int stopIndex = resultString.indexOf("\"", startIndex);
				  if(stopIndex!=-1)
				  {
					  mRatingURLString = resultString.substring(startIndex,stopIndex);
				  }
			  }
		  }
	  }

	  /**
	   * Every call replaces the cross settings, even for null or malformed input; in that case
	   * gCrossServer stays 0. At least two comma-separated fields are required, but only the first
	   * is read as an int, so the default "0,250" gives gCrossServer 0 and the 250 is ignored.
	   */
	  public void parseCrossSettingsString(String resultString)
	  {
		  mCrossSettings = new CrossSettings();
		  if(resultString!=null)
		  {
			  try
			  {
				  System.out.println(resultString);
					String[] field = resultString.split(",");
					
					if(field.length>=2)
					{
						mCrossSettings.gCrossServer = Integer.parseInt(field[0]);
						// The reveal and remove counts are fixed at 2, whatever the string holds.
						mCrossSettings.gRemovesForCross = 2;
						mCrossSettings.gRevealsForCross = 2;
					}
			  }
			  catch(NumberFormatException nfe)
			  {
			  }
		  }
	  }
	 
	
	/**
	 * Expects six ';'-separated integers: the cross, app-flood and Chartboost frequencies, levels
	 * between in-game ads, the on-back flag and the Vungle flag. The settings are reset before
	 * parsing, so malformed input leaves no rotation (AD_NONE) and an in-game ad only after 9999
	 * levels. Extra fields are ignored, and a trailing ';' is harmless because split drops
	 * trailing empty strings.
	 */
	public void parseAdString(String resultString)
	{
		mAdSettings = new AdSettings();
		mAdSettings.crossFrequency = 0;
		mAdSettings.revFrequency = 0;
		mAdSettings.chartBoostFrequency = 0;
		mAdSettings.nLevelsAfter = 9999;
		mAdSettings.displayAtBack = 0;
		mAdSettings.showVungleBut = 0;
		mAdArray = null;
		if(resultString!=null)
		{
			try
			{
				System.out.println(resultString);
				String[] field = resultString.split(";");
				
				if(field.length>=6)
				{
					AdSettings adSettings = new AdSettings();
					adSettings.crossFrequency = Integer.parseInt(field[0]);
					adSettings.revFrequency = Integer.parseInt(field[1]);
					adSettings.chartBoostFrequency = Integer.parseInt(field[2]);
					adSettings.nLevelsAfter = Integer.parseInt(field[3]);
					adSettings.displayAtBack = Integer.parseInt(field[4]);
					adSettings.showVungleBut = Integer.parseInt(field[5]);
					
					// Negative counts, a sum above Integer.MAX_VALUE and an array too large to
					// allocate are all turned into NumberFormatException. The single catch below
					// then keeps the reset defaults.
					if(adSettings.crossFrequency<0 || adSettings.revFrequency<0 || adSettings.chartBoostFrequency<0)
					{
						throw new NumberFormatException(resultString);
					}
					// The sum is taken as a long, so three large counts cannot wrap around to a
					// small or negative int.
					long nTotalFrequency = (long)adSettings.crossFrequency + adSettings.revFrequency + adSettings.chartBoostFrequency;
					if(nTotalFrequency>Integer.MAX_VALUE)
					{
						throw new NumberFormatException(resultString);
					}
					
					// Ad rotation: each type repeated by its frequency, in fixed order
					int[] adArray;
					try
					{
						adArray = new int[(int)nTotalFrequency];
					}
					catch(OutOfMemoryError oome)
					{
						throw new NumberFormatException(resultString);
					}
					// Both fields are assigned only after every check has passed; a rejected
					// string keeps the zero defaults set above.
					mAdSettings = adSettings;
					mAdArray = adArray;
					
					// For the default "0;1;1;5;1;0;" the counts are 0, 1 and 1, so the loops
					// produce [AD_APP_FLOOD, AD_CHARTBOOST].
					for(int i=0; i<mAdSettings.crossFrequency; i++)
					{
						mAdArray[i] = AD_CROSS;
					}
					
					for(int j=mAdSettings.crossFrequency; j<mAdSettings.crossFrequency + mAdSettings.revFrequency; j++)
					{
						mAdArray[j] = AD_APP_FLOOD;
					}
					
					for(int j=mAdSettings.crossFrequency + mAdSettings.revFrequency; j<mAdArray.length; j++)
					{
						mAdArray[j] = AD_CHARTBOOST;
					}
				}
			}
			catch(NumberFormatException nfe)
			{
			}
		}
	}
	
	private void loadPreviousAdSettings()
	{
		 // Falls back to a built-in string when nothing is cached. That string gives one app-flood
		 // and one Chartboost ad in rotation, an in-game ad every 5 levels, and ads on back.
		 SharedPreferences pref = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
	     String strAddSettings =  pref.getString("AddSettings", "0;1;1;5;1;0;");
	     
	     if(strAddSettings!=null && strAddSettings.length()!=0)
	     {
	    	 parseAdString(strAddSettings);
	     }
	}
	
	private void loadPreviousCrossSettings()
	{
		 SharedPreferences pref = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
	     String gCrossSettings =  pref.getString("CrossSettings", "0,250");
	     
	     if(gCrossSettings!=null && gCrossSettings.length()!=0)
	     {
	    	 parseCrossSettingsString(gCrossSettings);
	     }
	}
	
	/**
	 * commit writes synchronously, so the string is stored before the method returns.
	 */
	private void saveAdSettings(String strAdSettings)
	{
		
		SharedPreferences prefs = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
		prefs.edit().putString("AddSettings", strAdSettings).commit();	
	}
	
	private void saveCrossSettings(String gCrossSettings)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
		prefs.edit().putString("CrossSettings", gCrossSettings).commit();	
	}
	
	/**
	 * Starts four independent downloads. Each call creates new tasks, because an AsyncTask
	 * instance can be executed only once.
	 */
	public void loadAdSettings()
	{
		new RetreiveFeedTask().execute(mStrAdsSettingsPath);
		new RetreiveRatingURLTask().execute(mStrRatingURLSurce);
		new RetreiveCrossSettingsTask().execute(mStrCrossSettingsPath);
		new RetreiveCrossRedirectTask().execute(mStrRedirectPath);
	}
	
	
	private class RetreiveFeedTask extends AsyncTask<String, Void, String> {

	    /**
	     * Reads the whole response on the background thread and joins the lines without
	     * separators. Any exception, such as a malformed URL or a failed connection, returns null.
	     */
	    protected String doInBackground(String... urls) {
	        try {
	        	String strResponse = "";
	            URL url = new URL(urls[0]);
	            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(url.openStream()));
	            String strLine;
	            while ((strLine = bufferReader.readLine()) != null) {
	              strResponse += strLine;
	            }
	            bufferReader.close();
	            
	            return strResponse;
	        } catch (Exception e) {
	            return null;
	        }
	    }

	    /**
	     * Runs on the main thread. Null and empty responses are ignored, keeping the current
	     * settings. Any other text is cached even when parseAdString rejects it; the next
	     * construction will then parse it again and get the defaults.
	     */
	    @Override
	    public void onPostExecute(String result) {
	    	if(result!=null && result.length()>0) 
	    	{
	            parseAdString(result);
	            saveAdSettings(result);
	    	}
	    }
	}
	
	private class RetreiveRatingURLTask extends AsyncTask<String, Void, String> {

	    protected String doInBackground(String... urls) {
	        try {
	        	String strResponse = "";
	            URL url = new URL(urls[0]);
	            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(url.openStream()));
	            String strLine;
	            while ((strLine = bufferReader.readLine()) != null) {
	              strResponse += strLine;
	            }
	            bufferReader.close();
	            
	            return strResponse;
	        } catch (Exception e) {
	            return null;
	        }
	    }

	    /**
	     * Passes null through, since parseRatingURLString ignores it. The rating link is not
	     * cached.
	     */
	    @Override
	    public void onPostExecute(String result) {
            parseRatingURLString(result);
	    }
	}
	
	private class RetreiveCrossRedirectTask extends AsyncTask<String, Void, String> {

	    protected String doInBackground(String... urls) {
	        try {
	        	String strResponse = "";
	            URL url = new URL(urls[0]);
	            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(url.openStream()));
	            String strLine;
	            while ((strLine = bufferReader.readLine()) != null) {
	              strResponse += strLine;
	            }
	            bufferReader.close();
	            
	            return strResponse;
	        } catch (Exception e) {
	            return null;
	        }
	    }

	    /**
	     * The redirect link is not cached, so getMarketRedirect returns null after each
	     * construction until this fetch succeeds.
	     */
	    @Override
	    public void onPostExecute(String result) {
	    	if(result!=null)
	    	{
	    		parseCrossRedirectString(result);
	    	}
	    }
	}
	
	private class RetreiveCrossSettingsTask extends AsyncTask<String, Void, String> {

	    protected String doInBackground(String... urls) {
	        try {
	        	String strResponse = "";
	            URL url = new URL(urls[0]);
	            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(url.openStream()));
	            String strLine;
	            while ((strLine = bufferReader.readLine()) != null) {
	              strResponse += strLine;
	            }
	            bufferReader.close();
	            
	            return strResponse;
	        } catch (Exception e) {
	            return null;
	        }
	    }

	    /**
	     * Unlike the ad feed, an empty response is also parsed and cached, and
	     * loadPreviousCrossSettings skips an empty cached string.
	     */
	    @Override
	    public void onPostExecute(String result) {
	    	// A failed fetch keeps the current settings and the cached copy.
	    	if(result!=null)
	    	{
	            parseCrossSettingsString(result);
	            saveCrossSettings(result);
	    	}
	    }
	}
	
	
	/**
	 * Cycles through mAdArray, one entry per call. With [AD_APP_FLOOD, AD_CHARTBOOST], successive
	 * calls return 1, 2, 1, 2. The wrap check comes before the read, so an index left past the end
	 * by a shorter, newly parsed array still works. With no rotation loaded it returns AD_NONE
	 * without advancing.
	 */
	public int getNextAdType()
	{
		int nAdType = AD_NONE;
		
		if(mAdArray!=null && mAdArray.length!=0)
		{
			if(mCurrentAdIndex>=mAdArray.length)
			{
				mCurrentAdIndex = 0;
			}
			nAdType = mAdArray[mCurrentAdIndex];
			mCurrentAdIndex++;
		}
		
		return nAdType;
	}
	
	/**
	 * Stores the off state. Nothing in this class sets the flag back to true, and
	 * loadDisplayAdsGlobal reads true only when no value was stored.
	 */
	public void disableAdsGlobally()
	{
		mBShouldDisplayAdsGlobaly = false;
		saveDisplayAdsGlobal();
	}
	
	public void loadDisplayAdsGlobal()
	{
		 SharedPreferences pref = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
	     mBShouldDisplayAdsGlobaly = pref.getBoolean("AdsEnabledGlobaly", true);
	}
	
	public void saveDisplayAdsGlobal()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("AdsEnabledGlobaly", mBShouldDisplayAdsGlobaly).commit();	
	}
	
	/**
	 * This method and shouldDisplayVungle read the shared settings directly, so parseAdString must
	 * have set them first.
	 */
	public boolean areCrossAdsEnabled()
	{
		return mAdSettings.crossFrequency!=0;
	}

	public boolean shouldDisplayVungle()
	{
		return mAdSettings.showVungleBut==1;
	}
	
	public boolean shouldDisplayAdsGlobal()
	{
		return mBShouldDisplayAdsGlobaly;
	}
	
	
	public void setHasEnteredGame()
	{
		mBHasEnteredGame = true;		
	}
	
	/**
	 * Returns true only after setHasEnteredGame and when displayAtBack is 1. Every other case
	 * returns false and logs the reason.
	 */
	public boolean shouldDisplayAdOnBack()
	{
		boolean bResult  = false;
		if(mBHasEnteredGame==false)
		{
			Log.e("AppController", "mBHasEnteredGame =  false");
		}
		else if(mAdSettings==null)
		{
			Log.e("AppController", "mAdSettings =  false");
		}
		else if(mAdSettings.displayAtBack==1)
		{
			Log.e("AppController", "displayAtBack =  1 =>return true");
			return true;
		}
		return bResult;
	}
	
	/**
	 * With nLevelsAfter 5, the call after the fifth addNoAdCompletedGame returns true and resets
	 * the count, so the next ad needs five more levels. A pending skip is used up instead and
	 * keeps the count, so the following call can still return true. An nLevelsAfter of 0 or less
	 * makes every call without a skip return true.
	 */
	public boolean shouldDisplayAdOnGame()
	{
		boolean bResult = false; 
		if(mAdSettings!=null)
		{
			if(mBSkipAd==true)
			{
				mBSkipAd = false;
			}
			else if(mNLevelsPlayedSinceAd>=mAdSettings.nLevelsAfter)
			{
				mNLevelsPlayedSinceAd = 0;
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	public void addNoAdCompletedGame()
	{
		mNLevelsPlayedSinceAd++;
	}

	  /**
	   * Inner class, so it reaches preferences through the outer mContext. gCrossServer comes from
	   * the server string, while gCrossLocal and gCrossWithCoins are device state reloaded by each
	   * new instance.
	   */
	  private class CrossSettings {
			
			public int  gCrossServer;    
		    public int  gRevealsForCross;     
		    public int  gRemovesForCross;     
		    public int  gCrossLocal;
		    public boolean gCrossWithCoins;
	  
		public CrossSettings()
		{
			gCrossServer = 0;
			gRevealsForCross = 2;
			gRemovesForCross = 2;
		    gCrossLocal = 0;
		    gCrossWithCoins = false;
		    readGCrossLocal();
		    readGCrossWithCoins();
		}
		
		public void readGCrossLocal()
		{
			SharedPreferences pref = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
		    gCrossLocal = pref.getInt("gCrossLocal", 0);
		}
		public void readGCrossWithCoins()
		{
			SharedPreferences pref = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
		    gCrossWithCoins = pref.getBoolean("gCrossWithCoins", false);
		}
		public void saveGCrossLocal()
		{
			SharedPreferences prefs = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
			prefs.edit().putInt("gCrossLocal", gCrossLocal).commit();	
		}
		public void saveGCrossWithCoins()
		{
			SharedPreferences prefs = mContext.getSharedPreferences("GlobalPrefs", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("gCrossWithCoins", gCrossWithCoins).commit();	
		}
		
		/**
		 * When the server value rises above the stored local value, the new value is stored and
		 * the offer is turned back on; otherwise the stored flag decides. For example, server 3
		 * and local 2 store 3, set the flag and return true. Later calls keep returning true until
		 * registerUserParticipated clears the flag.
		 */
		public boolean shouldOfferCoinsForCross()
		{
			boolean bResult = true;
			if(gCrossServer>gCrossLocal) 
			{
				gCrossLocal = gCrossServer;
			saveGCrossLocal();
			gCrossWithCoins = true;
			saveGCrossWithCoins();
			}
			else if(gCrossWithCoins==false)
			{
			return false;
			}
			
			return bResult;
		}
		
		/**
		 * Clears and stores the offer flag, so the offer stays off until gCrossServer rises again.
		 */
		public void registerUserParticipated()
		{
			gCrossWithCoins = false;
			saveGCrossWithCoins();
		}
	  }
	  
	  /**
	   * Returns false while no cross settings have been parsed.
	   */
	  public boolean bShouldOfferCoinsForCross()
	  {
		  if(mCrossSettings==null)
		  {
			  return false;
		  }
		  else
		  {
			  return mCrossSettings.shouldOfferCoinsForCross();
		  }
	  }
	  
	  /**
	   * Every assignment in this class sets the reveal and remove counts to 2. Both getters read
	   * mCrossSettings without a null check, so it must already be parsed.
	   */
	  public int getNRevealsForCross()
	  {
		  return mCrossSettings.gRevealsForCross;
	  }
	  
	  public int getNRemovesForCross()
	  {
		  return mCrossSettings.gRemovesForCross;
	  }
    
	  public void registerUserParticipatedCross()
	  {
		  mCrossSettings.registerUserParticipated();
	  }
	  
	  /**
	   * Uses the same extraction as parseRatingURLString, storing the result in mStrMarketRedirect
	   * and logging it. Input with no match keeps the previous value.
	   */
	  public void parseCrossRedirectString(String resultString)
	  {
		  if(resultString!=null)
		  {
			  Log.e("parseCrossRedirectString este ", resultString);
			  int startIndex = resultString.indexOf("market");
			  if(startIndex!=-1)
			  {
				  int stopIndex = resultString.indexOf("\"", startIndex);
				  if(stopIndex!=-1)
				  {

					  mStrMarketRedirect =  resultString.substring(startIndex, stopIndex);
					  Log.e("parseCrossRedirectString este ", mStrMarketRedirect);
				  }
			  }
		  }
	  }

	  public String getMarketRedirect()
	  {
		  return mStrMarketRedirect;
	  }

	public String getRatingRedirect()
	{
		return mRatingURLString;
	}
	
	public void setSkipAd(boolean bValue)
	{
		mBSkipAd = bValue;
	}

	  /**
	   * Plain holder for the six parsed integers. displayAtBack and showVungleBut count as on only
	   * when equal to 1.
	   */
	  private class AdSettings {
			
			public int crossFrequency;    
		    public int revFrequency;     
		    public int chartBoostFrequency;     
		    public int nLevelsAfter;
		    public int displayAtBack;
		    public int showVungleBut;
	}
	
}
