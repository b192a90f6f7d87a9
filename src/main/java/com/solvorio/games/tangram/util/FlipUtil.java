/*
 * Keeps a single persistent yes/no flag in a private preferences file: getInstance builds one
 * shared object whose reader and editor stay bound to the file opened with the first Context
 * passed in, persistFlipClicked writes true and commits at once, and isFlipClicked reads it back
 * with false until then; nothing here sets it back to false.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

public class FlipUtil {
	
	private final static String KEY_FLIP_PERSIST = "key_if_flip_persist";
	
	private final static String SHARED_PREF_FLIP_NAME = "shared_pref_name_flip_persist";
	private SharedPreferences flipPref;
	private SharedPreferences.Editor flipEditor;
	
	private static FlipUtil instance;
	
    private FlipUtil(Context ctxt) {
    	flipPref = ctxt.getSharedPreferences(SHARED_PREF_FLIP_NAME,Context.MODE_PRIVATE);
    	flipEditor = flipPref.edit();
    }
    
    /**
     * Lazily creates the shared object; later calls ignore their Context argument.
     */
    public static FlipUtil getInstance(Context context) {
    	if (instance == null) {
    		instance = new FlipUtil(context);
    	}
    	
    	return instance;
    }	
    
    public void persistFlipClicked(){
    	flipEditor.putBoolean(KEY_FLIP_PERSIST, true);
    	flipEditor.commit();
    }
    
    public boolean isFlipClicked(){
    	return flipPref.getBoolean(KEY_FLIP_PERSIST, false);
    }

}
