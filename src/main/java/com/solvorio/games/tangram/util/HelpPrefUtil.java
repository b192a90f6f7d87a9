/*
 * Stores help state in a private preferences file: two one-time flags that mark help as already
 * seen, plus a per-category counter of solution views left in expert mode. Counters start at 10
 * and fall to 0; resetSolutionTimesLeftExpertMode wipes every counter while keeping both flags.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

public class HelpPrefUtil {
	private final static String SHARED_PREF_NAME = "tangram_x_help_pref";
	private final static String KEY_SOLUTION_KNOWN = "key_solution_known";
	private final static String KEY_CHECK_FULL_SIZE_SHAPE_KNOWN = "key_check_full_size_shape_known";
	private final static String KEY_BASE_EXPERT_MODE = "key_base_expert_category_id_";
	private final static int DEFAULT_SOLUTION_TIMES_EXPERT_MODE = 10;
	
	private static HelpPrefUtil instance;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
	private HelpPrefUtil(Context ctxt){
		pref = ctxt.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
		editor = pref.edit();
	}
	
	public static HelpPrefUtil getInstance(Context ctxt){
		if(instance == null){
			instance = new HelpPrefUtil(ctxt);
		}
		return instance;
	}
	
	public boolean isSolutionKnown(){
		return pref.getBoolean(KEY_SOLUTION_KNOWN, false);
	}
	
	public void setSolutionKnown(){
		editor.putBoolean(KEY_SOLUTION_KNOWN, true);
		editor.commit();
	}
	
	public boolean isCheckFullSizeShapeKnown(){
		return pref.getBoolean(KEY_CHECK_FULL_SIZE_SHAPE_KNOWN, false);
	}
	
	public void setCheckFullSizeShapeKnown(){
		editor.putBoolean(KEY_CHECK_FULL_SIZE_SHAPE_KNOWN, true);
		editor.commit();
	}

	
	/**
	 * Ids from 1000 to 11000 map to category id / 1000, so 3012 reads the key
	 * key_base_expert_category_id_3 and 11000 maps to 11. Ids outside that range, or categories
	 * with nothing stored yet, get the default of 10.
	 */
	public int getSolutionTimesLeftExpertMode(int shapeId){
		int solutionTimes = DEFAULT_SOLUTION_TIMES_EXPERT_MODE;
		if(shapeId<=11000 && shapeId>=1000){
			int baseCatId = shapeId/1000;
			solutionTimes = pref.getInt(KEY_BASE_EXPERT_MODE+baseCatId, DEFAULT_SOLUTION_TIMES_EXPERT_MODE);
		}

		return solutionTimes;
	}
	
	/**
	 * Ids outside the range are ignored, and the count stops at 0: a stored 1 becomes 0, and a
	 * stored 0 is left unwritten.
	 */
	public void decreaseSolutionTimesLeftExpertMode(int shapeId){
		if(shapeId<=11000 && shapeId>=1000){
			int solutionTimes = getSolutionTimesLeftExpertMode(shapeId);
			if(solutionTimes>0){
				solutionTimes--;
				int baseCatId = shapeId/1000;
				editor.putInt(KEY_BASE_EXPERT_MODE+baseCatId, solutionTimes);
				editor.commit();
			}
		}
	}
	
	/**
	 * clear() removes every key in the file, including both help flags, so they are read first and
	 * written back after the commit; only the expert-mode counters end up back at their default.
	 */
	public void resetSolutionTimesLeftExpertMode(){
		boolean isCheckFullSizeKnown = isCheckFullSizeShapeKnown();
		boolean isSolutionKnown = isSolutionKnown();
		editor.clear();
		editor.commit();
		if(isCheckFullSizeKnown){
			setCheckFullSizeShapeKnown();
		}
		
		if(isSolutionKnown){
			setSolutionKnown();
		}
		
	}


}
