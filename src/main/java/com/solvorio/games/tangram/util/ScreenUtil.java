/*
 * Gives screen size, density and a puzzle scale factor from the display metrics captured by init.
 * init must run before any other method, since dm and context are null until then.
 * puzzleScaleRation fits a fixed original puzzle area into the game view, shrinks it on large
 * screens and caches the result for later calls.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.solvorio.games.tangram.R;

public class ScreenUtil {
	private static final String TAG = "ScreenUtil";
	
	/**
	 * Size of the original puzzle area, in the units the scale factor converts from.
	 */
	private final static int MAX_ORIGINAL_PUZZLE_WIDTH = 320;
	private final static int MAX_ORIGINAL_PUZZLE_HEIGHT = 394;
	private static final float LARGE_SCREEN_SCALE_FACTOR = 0.85f;
	private static final float XLARGE_SCREEN_SCALE_FACTOR = 0.75f;
	private Context context;
	private DisplayMetrics dm;
	private static ScreenUtil instance;
	/**
	 * -1 means the scale has not been worked out yet; any positive value is the cached result.
	 */
	private float puzzleScaleRation = -1;
	
	private ScreenUtil(){
		
	}
	
	public static ScreenUtil getInstance(){
		if(instance == null){
			instance = new ScreenUtil();
		}
		return instance;
	}
	
	public void init(Context context){
		this.context = context;
		dm = context.getResources().getDisplayMetrics();
	}
	
	public int screenWidth(){
		return dm.widthPixels;
	}
	
	public int screenHeight(){
		return dm.heightPixels;
	}
	
	public float density(){
		return dm.density;
	}
	
	/**
	 * Scale ratio that fits the original puzzle size into the game view; cached after the first calculation.
	 */
	public float puzzleScaleRation(int gameViewWidth, int gameViewHeight){
		// Once cached, later view sizes are ignored, so the first call's dimensions decide the
		// scale for the whole process.
		if(isPuzzleScaleRationCalculated()){
			return puzzleScaleRation;
		}else{
			//Usable space excludes the top bar
			int usableWidth = gameViewWidth;
			// Subtracts the top bar height from the view height and rounds it to the nearest
			// pixel; if nothing is left, the check below throws.
			int usableHeight = (int)(gameViewHeight - context.getResources().getDimension(R.dimen.top_bar_height)+0.5f);
			if(usableWidth<=0 || usableHeight<=0){
				throw new RuntimeException("Error, No available screen space for game view!");
			}
			float scaleW = usableWidth / (float)MAX_ORIGINAL_PUZZLE_WIDTH;
			float scaleH = usableHeight / (float)MAX_ORIGINAL_PUZZLE_HEIGHT;
			
			// For a 720x1200 view with a 100px bar, scaleW is 2.25 and scaleH is 1100/394 ≈ 2.79;
			// the smaller one is used so both sides fit, and on a large screen 2.25 × 0.85 =
			// 1.9125.
			float scale = Math.min(scaleW, scaleH);
			// The xlarge flag is checked first, so a device that sets both flags gets only the
			// 0.75 factor.
			if(context.getResources().getBoolean(R.bool.screen_xlarge)){
				scale = scale * XLARGE_SCREEN_SCALE_FACTOR;
			}
			else if(context.getResources().getBoolean(R.bool.screen_large)){
				scale = scale * LARGE_SCREEN_SCALE_FACTOR;
			}
			
			puzzleScaleRation = scale;
			return puzzleScaleRation;
			
		}
	}
	
	private boolean isPuzzleScaleRationCalculated(){
		return (puzzleScaleRation > 0);
	}
	


}
