/*
 * Stores each shape's progress state as an integer under a key built from its id, read back
 * through getShapeState with LOCKED for any shape that has no stored entry. The file also has an
 * initialized flag that other classes read through isInitialized, and clear wipes both the states
 * and that flag.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ProgressUtil {
	/**
	 * The three values getShapeState can return; only these are written by this class.
	 */
	public static final int LOCKED = 1;
	public static final int UNLOCKED_AND_UNSOLVED = 2;
	public static final int SOLVED = 3;
	
	private final static String KEY_INITIALIZED = "game_initialized";
	private final static String SHARED_PREF_NAME = "game_progress_pref";
	private final static String KEY_BASE = "progress_shape_id_";
	
	/**
	 * Opening shape of each of the ten categories (category n's first id is n*1000+1); initialize
	 * writes these as unlocked in one commit.
	 */
	private final static int[] SHAPE_IDS_TO_INIT_FIRST = {1001,2001,3001,4001,5001,6001,7001,8001,9001,10001};
	private static ProgressUtil instance;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private ProgressUtil(Context ctxt) {
		pref = ctxt.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public static ProgressUtil getInstance(Context ctxt){
		if(instance == null){
			instance = new ProgressUtil(ctxt);
		}
		
		return instance;
	}
	
	private void saveShapeState(int shapeId, int state){
		editor.putInt(KEY_BASE+shapeId, state);
		editor.commit();
	}
	
	public int getShapeState(int shapeId){
		return pref.getInt(KEY_BASE+shapeId, LOCKED);
	}
	
	private void setInitialized(){
		editor.putBoolean(KEY_INITIALIZED, true);
		editor.commit();
	}
	
	public boolean isInitialized(){
		return pref.getBoolean(KEY_INITIALIZED, false);
	}
	
	private void initialize(){
		int i;
		for(i=0;i<SHAPE_IDS_TO_INIT_FIRST.length;i++){
			editor.putInt(KEY_BASE+SHAPE_IDS_TO_INIT_FIRST[i], UNLOCKED_AND_UNSOLVED);
		}
		
		editor.commit();
	}
	
	public void clear(){
		editor.clear();
		editor.commit();
	}
	
	
	
	
}
