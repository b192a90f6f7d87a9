/*
 * Decides when to show a rating dialog from three stored values: a flag that the dialog was
 * already shown, a game-start count and a finished-level count. Each increase reads, adds one and
 * commits; isShowRateDialog combines the counts but always says no once persistRateNotified has
 * stored the flag.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RateNotifUtil {
	private final static String SHARED_PREF_NAME = "rate_market_notify_pref";
	private final static String KEY_ALREADY_NOTIFIED = "key_rate_notified_already";
	private final static String KEY_START_GAME_COUNT = "key_start_game_count";
	private final static String KEY_LEVEL_FINISHED_COUNT = "key_level_finish_count";
	
	private static RateNotifUtil instance;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private RateNotifUtil(Context ctxt) {
		pref = ctxt.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public static RateNotifUtil getInstance(Context context){
		if(instance == null){
			instance = new RateNotifUtil(context);
		}
		
		return instance;
	}
	
	public void persistRateNotified(){
		editor.putBoolean(KEY_ALREADY_NOTIFIED, true);
		editor.commit();
	}
	
	public boolean isRateNotified(){
		return pref.getBoolean(KEY_ALREADY_NOTIFIED, false);
	}
	
	public void increaseGamePlayCount(){
		int count = pref.getInt(KEY_START_GAME_COUNT, 0);
		count++;
		editor.putInt(KEY_START_GAME_COUNT, count);
		editor.commit();
	}
	
	public void increaseFinishedLevelCount(){
		int count = pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
		count++;
		editor.putInt(KEY_LEVEL_FINISHED_COUNT, count);
		editor.commit();
	}
	
	public int getFinishedLevelCount(){
		return pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
		
	}
	
	/**
	 * Shows the dialog once any of these holds: at least 10 starts, at least 60 finished levels,
	 * or at least 5 starts together with at least 30 levels. For example, 6 starts and 35 levels
	 * qualifies, while 4 starts and 59 levels does not.
	 */
	public boolean isShowRateDialog(){
		boolean show = false;
		if(!isRateNotified()){
			int playCount = pref.getInt(KEY_START_GAME_COUNT, 0);
			int levelHistory = pref.getInt(KEY_LEVEL_FINISHED_COUNT, 0);
			if(playCount>=10){
				show = true;
			}
			else if(levelHistory>=60){
				show = true;
			}
			else if(playCount>=5 && levelHistory>=30){
				show = true;
			}
				
			
		}
		
		return show;
		
	}
	
	

}
