/*
 * Counts games played for a prompt in a private preferences file, where each increase reads the
 * stored count, adds one and commits it. The count stays below 100000000: reaching that value
 * resets it to 1000 instead of 0.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PromptAppUtil {
	private final static String SHARED_PREF_NAME = "prompt_other_apps_pref";
	private final static String KEY_PLAY_GAME_COUNT_VERSION_4 = "key_play_game_count_for_prompt_v4";
	
	private static PromptAppUtil sInstance;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private PromptAppUtil(Context ctxt){
		pref = ctxt.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public static PromptAppUtil getInstance(Context ctxt){
		if(sInstance == null){
			sInstance = new PromptAppUtil(ctxt);
		}
		return sInstance;
	}
	
	public void increaseGamePlayCountForPrompt(){
		int count = pref.getInt(KEY_PLAY_GAME_COUNT_VERSION_4, 0);
		count++;
		// When the stored count is 99999999, the increase makes 100000000, which is replaced by
		// 1000.
		if(count>=100000000){
			count = 1000;
		}
		editor.putInt(KEY_PLAY_GAME_COUNT_VERSION_4, count);
		editor.commit();
	}
	
	public int getGamePlayCountForPrompt(){
		return pref.getInt(KEY_PLAY_GAME_COUNT_VERSION_4, 0);
	}
}
