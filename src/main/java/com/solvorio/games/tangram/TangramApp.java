package com.solvorio.games.tangram;

import android.app.Application;

import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.data.ShapeDataPullParser;
import com.solvorio.games.tangram.util.FlipUtil;
import com.solvorio.games.tangram.util.GameProgressTransferUtil;
import com.solvorio.games.tangram.util.HelpPrefUtil;
import com.solvorio.games.tangram.util.ProgressUtil;
import com.solvorio.games.tangram.util.RateNotifUtil;
import com.solvorio.games.tangram.util.ScreenUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class extends the class Application for initializing the singleton utilities and
 * providing interfaces for fetching shapes of a certain category as an ArrayList 
 */
public class TangramApp extends Application {
	public static final boolean DEBUG = false;

	/** This constant represents that the user is now using the regular game mode to play */
	public static final int MODE_REGULAR = 1;
	/** This constant represents that the user is now using the expert game mode to play */
	public static final int MODE_EXPERT = 2;
	/** This key is used for getting the value of game mode type */
	public static final String KEY_MODE_CHOICE = "key_mode_to_play";
	
	/** This constant is the Intent key for fetching category text label */
	public static final String KEY_CATEGORY_TITLE_LABEL = "key_category_title_label";
	/** This constant is the Intent key for fetching category shapes data prepared in res/raw file */
	public static final String KEY_CATEGORY_SHAPES_RES_DATA_ID = "key_category_shapes_res_data_id";
	
	/** This constant is the Intent key for getting single shape's ID */
	public static final String KEY_SINGLE_SHAPE_ID = "key_single_shape_id";
	/** This constant is the Intent key for getting single shape's position in its category */
	public static final String KEY_SHAPE_POSITION_IN_CATEGORY = "key_shape_position_in_category";
	
	/** A cache for storing shape data of different category */
	private static final HashMap<Integer, ArrayList<Shape>> shapesCache = 
		new HashMap<Integer, ArrayList<Shape>>();
	
	@Override
    public void onCreate() {
        super.onCreate();
        // init the singleton classes with the application context
        ScreenUtil.getInstance().init(getApplicationContext());
        SettingsUtil.getInstance(getApplicationContext());
        HelpPrefUtil.getInstance(getApplicationContext());
        RateNotifUtil.getInstance(getApplicationContext());
        UserSolutionUtil.getInstance(getApplicationContext());
        FlipUtil.getInstance(getApplicationContext());
        // The instance created here, with the application passed to init(), is the one
        // TangGridActivity later fetches through getInstance().
        GameProgressTransferUtil.getInstance(getApplicationContext())
        	.init(TangramApp.this);
        
        ProgressUtil.getInstance(getApplicationContext());	
    }
	
	/**
	 * This method is for fetching shape list according to its category, if ArrayList exists in this
     * category, then this method will return the shapes from cache
     * 
	 * @param rawCategoryDataId a specific integer for locating the category
	 * @return a list of shapes of a certain category
	 */
	public ArrayList<Shape> getShapesOfCategory(int rawCategoryDataId) {
		// The cache is static, so parsed categories live as long as the process. Every caller gets
		// the same list instance, so a change made by one caller is seen by all.
		ArrayList<Shape> categoryShapes = null;
		// containsKey is used rather than a null check, so whatever the parser returned, null
		// included, is reused without parsing again.
		if (shapesCache.containsKey(rawCategoryDataId)) {
			categoryShapes = shapesCache.get(rawCategoryDataId);
		} else {
			ShapeDataPullParser parser = new ShapeDataPullParser(this, rawCategoryDataId);
			categoryShapes = parser.parseRawShapesData();
			shapesCache.put(rawCategoryDataId, categoryShapes);
		} 
		return categoryShapes;
	}
}
