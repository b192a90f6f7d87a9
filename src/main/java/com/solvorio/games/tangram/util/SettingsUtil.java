/*
 * Keeps the user's game settings in a private SharedPreferences file and turns the stored
 * background and pieces selections into drawable ids, colors and decoded piece bitmaps. One shared
 * instance is made through getInstance, and its constructor opens the preferences and decodes the
 * seven piece bitmaps for the current pieces selection. The persist methods write through one
 * editor created up front, and a change of pieces selection re-decodes those bitmaps and recycles
 * the old ones. The resource and color getters read the stored selection on every call, so a new
 * background selection shows up at once.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.solvorio.games.tangram.R;

import java.util.HashMap;

/**
 * Utility class that assist the app to decide which set of image resources to use based on the
 * settings that the user selected.
 *
 */
public class SettingsUtil {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static SettingsUtil instance;
	private static final String SHARED_PREF_SETTINGS_NAME = "shared_pref_name_settings";
	private static final String KEY_SOUND_SELECTION = "settings_sound_selection";
	private static final String KEY_CHALLENGE_OPTION_ON = "settings_challenge_option_on";
	private static final String KEY_BG_SELECTION = "settings_background_selection";
	private static final String KEY_PIECES_SELECTION = "settings_pieces_selection";
	
	/**
	 * Semi-transparent white and grey for shapes; alpha 191 is about 75% opaque and 216 about 85%,
	 * so the LIGHTER and DARKER variants are slightly more solid.
	 */
	private static final int COLOR_LIGHT = Color.argb(191, 255, 255, 255);
	private static final int COLOR_DARK = Color.argb(191, 86, 86, 86);
	private static final int COLOR_LIGHTER = Color.argb(216, 255, 255, 255);
	private static final int COLOR_DARKER = Color.argb(216, 86, 86, 86);
	
	private SharedPreferences settingsPref;
	/**
	 * Created once in the constructor and shared by every persist method; each put is followed by
	 * commit, which writes to disk synchronously.
	 */
	private SharedPreferences.Editor settingsEditor;
	
	private Context mContext;
	
	/**
	 * Decoded piece images; pieces whose selection maps to the same drawable point to one shared
	 * Bitmap object.
	 */
	private Bitmap mTriangleBig1BaseBitmap;
	private Bitmap mTriangleBig2BaseBitmap;
	private Bitmap mSquareBaseBitmap;
	private Bitmap mTriangleMediumBaseBitmap;
	private Bitmap mParallelogramBaseBitmap;
	private Bitmap mTriangleSmall1BaseBitmap;
	private Bitmap mTriangleSmall2BaseBitmap;
	
	private SettingsUtil(Context context) {
		this.mContext = context;
		this.settingsPref = context.getSharedPreferences(SHARED_PREF_SETTINGS_NAME, Context.MODE_PRIVATE);
		this.settingsEditor = settingsPref.edit();
		
		// Decoding here means the bitmap getters already return usable bitmaps on the first
		// instance.
		makeBaseBitmapsReady();
	}
	
	/**
	 * Only the context passed on the first call is kept; later calls ignore their argument.
	 */
	public static SettingsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsUtil(context);
		}		
		return instance;
	}
	
	public void persistSoundEffect(boolean soundOn) {
		settingsEditor.putBoolean(KEY_SOUND_SELECTION, soundOn);
		settingsEditor.commit();
	}
	
	public boolean isSoundEffectOn() {
		// Sound counts as on until a value has been stored.
		return settingsPref.getBoolean(KEY_SOUND_SELECTION, true);
	}
	
	public void persistChallengeOption(boolean isChallengeOptionOn) {
		settingsEditor.putBoolean(KEY_CHALLENGE_OPTION_ON, isChallengeOptionOn);
		settingsEditor.commit();
	}
	
	public boolean isChallengeOptionOn() {
		// Like sound, this defaults to on when nothing is stored.
		return settingsPref.getBoolean(KEY_CHALLENGE_OPTION_ON, true);
	}
	
	public void persistBgSelection(int preferredBgIndex) {
		// Writes only on a real change; the stored value reads as 0 when absent, so persisting 0
		// on a fresh install writes nothing and still reads back 0.
		if (getBgSelection() != preferredBgIndex) {
			settingsEditor.putInt(KEY_BG_SELECTION, preferredBgIndex);
			settingsEditor.commit();
		}
	}
	
	public int getBgSelection() {
		return settingsPref.getInt(KEY_BG_SELECTION, 0);
	}
	
	public void persistPiecesSelection(int preferredPiecesIndex) {
		// Besides skipping the write, this keeps an unchanged selection from re-decoding all seven
		// bitmaps.
		if (getPiecesSelection() != preferredPiecesIndex) {
			settingsEditor.putInt(KEY_PIECES_SELECTION, preferredPiecesIndex);
			settingsEditor.commit();
			
			// Runs after commit because the resource getters read the new selection from the
			// preferences; bitmaps handed out before this call are recycled, so callers must fetch
			// them again.
			onPiecesChanged();
		}
	}
	
	public int getPiecesSelection() {
		return settingsPref.getInt(KEY_PIECES_SELECTION, 0);
	}
	
	/**
	 * The switch holds only a default branch, so every selection yields main_bg.
	 */
	public int getMainBgRes() {
		int selection = settingsPref.getInt(KEY_BG_SELECTION, 0);
		int mainBgRes = R.drawable.main_bg;
		
		switch (selection) {
		
		default:
			mainBgRes = R.drawable.main_bg;
		}
		
		return mainBgRes;
	}
	
	/**
	 * Selection 3 gives rotate_icon_3 and 4 gives rotate_icon_2; every other value, 0 to 2
	 * included, keeps rotate_icon.
	 */
	public int getRotateIconRes() {
		int selection = settingsPref.getInt(KEY_BG_SELECTION, 0);
		int rotateIconRes = R.drawable.rotate_icon;
		
		switch (selection) {
		case 3:
			rotateIconRes = R.drawable.rotate_icon_3;
			break;
		case 4:
			rotateIconRes = R.drawable.rotate_icon_2;
			break;
		}
		
		return rotateIconRes;
	}
	
	/**
	 * Blue unless the selection is 2 or 4, which give brown, or 3, which gives green.
	 */
	public int getFlipBtnRes() {
		int selection = settingsPref.getInt(KEY_BG_SELECTION, 0);
		int flipBtnRes = R.drawable.flip_btn_blue;
		
		switch (selection) {
		case 2:
			flipBtnRes = R.drawable.flip_btn_brown;
			break;
		case 3:
			flipBtnRes = R.drawable.flip_btn_green;
			break;
		case 4:
			flipBtnRes = R.drawable.flip_btn_brown;
			break;
		}
		
		return flipBtnRes;
	}
	
	/**
	 * Uses the same mapping as getFlipBtnRes, so buttons and the flip button stay in one color:
	 * blue, brown for 2 and 4, green for 3.
	 */
	public int getButtonBackground() {
		int selection = settingsPref.getInt(KEY_BG_SELECTION, 0);
		int btnBgDrawable = R.drawable.button_bg_blue;
		
		switch (selection) {
		case 2:
			btnBgDrawable = R.drawable.button_bg_brown;
			break;
		case 3:
			btnBgDrawable = R.drawable.button_bg_green;
			break;
		case 4:
			btnBgDrawable = R.drawable.button_bg_brown;
			break;
		}
		
		return btnBgDrawable;
	}
	
	/**
	 * Black text on every background except 3, the one whose buttons are green, where white is
	 * used.
	 */
	public int getTextColorAgainstBg() {
		int selection = settingsPref.getInt(KEY_BG_SELECTION, 0);
		int colorAgainstBg = Color.BLACK;
		
		switch (selection) {
		case 3:
			colorAgainstBg = Color.WHITE;
		}
		
		return colorAgainstBg;
	}
	
	/**
	 * Grey on every background except 3, which switches to white; for example a cornered shape on
	 * background 3 gets COLOR_LIGHTER at alpha 216, while a non-cornered one on background 0 gets
	 * COLOR_DARK at alpha 191.
	 */
	public int getShapeColorAgainstBg(boolean isCorneredShape) {
		int selection = settingsPref.getInt(KEY_BG_SELECTION, 0);
		int colorAgainstBg;
		
		if (isCorneredShape) {
			colorAgainstBg = COLOR_DARKER;
		} else {
			colorAgainstBg = COLOR_DARK;
		}
				
		switch (selection) {
		case 3:
			if (isCorneredShape) {
				colorAgainstBg = COLOR_LIGHTER;
			} else {
				colorAgainstBg = COLOR_LIGHT;
			}
			break;
		}
		
		return colorAgainstBg;
	}
	
	
	// Base bitmaps of the pieces, for use in the game view
	
	public Bitmap getTriangelBig1BaseBitmap() {
		// Two or more getters may return the same Bitmap instance when their pieces share a
		// drawable, as with pieces selections 2 to 4.
		return mTriangleBig1BaseBitmap;
	}
	
	public Bitmap getTriangelBig2BaseBitmap() {
		return mTriangleBig2BaseBitmap;
	}
	
	public Bitmap getTriangelMediumBaseBitmap() {
		return mTriangleMediumBaseBitmap;
	}
	
	public Bitmap getTriangelSmall1BaseBitmap() {
		return mTriangleSmall1BaseBitmap;
	}
	
	public Bitmap getTriangelSmall2BaseBitmap() {
		return mTriangleSmall2BaseBitmap;
	}
	
	public Bitmap getSquareBaseBitmap() {
		return mSquareBaseBitmap;
	}
		
	public Bitmap getParallelogramBaseBitmap() {
		return mParallelogramBaseBitmap;
	}
	
	
	/**
	 * Must run after the new selection is committed, since the resource getters read the
	 * preferences.
	 */
	private void onPiecesChanged() {
		
		makeBaseBitmapsReady();
	}
	
	/**
	 * Recycles the current bitmaps, then decodes each piece's drawable once, reusing an already
	 * decoded bitmap when a later piece resolves to the same resource id.
	 */
	private void makeBaseBitmapsReady() {
		Resources res = mContext.getResources();
		
		// The isRecycled checks matter because several fields can hold one Bitmap: with a pattern
		// selection all seven point to the same object, so the first check recycles it and the
		// other six skip it.
		if (mTriangleBig1BaseBitmap != null && !mTriangleBig1BaseBitmap.isRecycled()) {
			mTriangleBig1BaseBitmap.recycle();
		}
		if (mTriangleBig2BaseBitmap != null && !mTriangleBig2BaseBitmap.isRecycled()) {
			mTriangleBig2BaseBitmap.recycle();
		}
		if (mTriangleMediumBaseBitmap != null && !mTriangleMediumBaseBitmap.isRecycled()) {
			mTriangleMediumBaseBitmap.recycle();
		}
		if (mTriangleSmall1BaseBitmap != null && !mTriangleSmall1BaseBitmap.isRecycled()) {
			mTriangleSmall1BaseBitmap.recycle();
		}
		if (mTriangleSmall2BaseBitmap != null && !mTriangleSmall2BaseBitmap.isRecycled()) {
			mTriangleSmall2BaseBitmap.recycle();
		}
		if (mSquareBaseBitmap != null && !mSquareBaseBitmap.isRecycled()) {
			mSquareBaseBitmap.recycle();
		}
		if (mParallelogramBaseBitmap != null && !mParallelogramBaseBitmap.isRecycled()) {
			mParallelogramBaseBitmap.recycle();
		}
		
		
		// Pieces that use the same resource share one decoded bitmap
		HashMap<Integer, Bitmap> baseBitmaps = new HashMap<Integer, Bitmap>(7);
		
		// The first piece is always decoded and seeds the map, which is keyed by drawable id.
		mTriangleBig1BaseBitmap = BitmapFactory.decodeResource(res, getTriangleBig1Res());
		baseBitmaps.put(getTriangleBig1Res(), mTriangleBig1BaseBitmap);
		
		// With pieces selection 2 every getter returns base_bitmap_pattern_butterfly, so this and
		// each later branch hits the map and one decode serves all seven pieces; with selection 0
		// or 1 every id differs and seven decodes happen.
		if (baseBitmaps.containsKey(getTriangleBig2Res())) {
			mTriangleBig2BaseBitmap = baseBitmaps.get(getTriangleBig2Res());
		} else {
			mTriangleBig2BaseBitmap = BitmapFactory.decodeResource(res, getTriangleBig2Res());
			baseBitmaps.put(getTriangleBig2Res(), mTriangleBig2BaseBitmap);
		}
		
		if (baseBitmaps.containsKey(getTriangleMedRes())) {
			mTriangleMediumBaseBitmap = baseBitmaps.get(getTriangleMedRes());
		} else {
			mTriangleMediumBaseBitmap = BitmapFactory.decodeResource(res, getTriangleMedRes());
			baseBitmaps.put(getTriangleMedRes(), mTriangleMediumBaseBitmap);
		}
		
		if (baseBitmaps.containsKey(getTriangleSmall1Res())) {
			mTriangleSmall1BaseBitmap = baseBitmaps.get(getTriangleSmall1Res());
		} else {
			mTriangleSmall1BaseBitmap = BitmapFactory.decodeResource(res, getTriangleSmall1Res());
			baseBitmaps.put(getTriangleSmall1Res(), mTriangleSmall1BaseBitmap);
		}
		
		if (baseBitmaps.containsKey(getTriangleSmall2Res())) {
			mTriangleSmall2BaseBitmap = baseBitmaps.get(getTriangleSmall2Res());
		} else {
			mTriangleSmall2BaseBitmap = BitmapFactory.decodeResource(res, getTriangleSmall2Res());
			baseBitmaps.put(getTriangleSmall2Res(), mTriangleSmall2BaseBitmap);
		}
		
		if (baseBitmaps.containsKey(getSquareRes())) {
			mSquareBaseBitmap = baseBitmaps.get(getSquareRes());
		} else {
			mSquareBaseBitmap = BitmapFactory.decodeResource(res, getSquareRes());
			baseBitmaps.put(getSquareRes(), mSquareBaseBitmap);
		}
		
		if (baseBitmaps.containsKey(getParallelogramRes())) {
			mParallelogramBaseBitmap = baseBitmaps.get(getParallelogramRes());
		} else {
			mParallelogramBaseBitmap = BitmapFactory.decodeResource(res, getParallelogramRes());
			baseBitmaps.put(getParallelogramRes(), mParallelogramBaseBitmap);
		}
	}
	
	/**
	 * Selection 0 gives the plain drawable, 1 its _2 variant, and 2 to 4 one pattern drawable that
	 * all pieces share; any other value falls back to the plain drawable. The square and triangle
	 * getters below follow the same mapping.
	 */
	private int getParallelogramRes() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int parallelogramRes = R.drawable.parallelogram;
		
		switch (selection) {
		case 1:
			parallelogramRes = R.drawable.parallelogram_2;
			break;
		case 2:
			parallelogramRes = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			parallelogramRes = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			parallelogramRes = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return parallelogramRes;
	}
	
	/**
	 * Same selection mapping as getParallelogramRes, with square drawables.
	 */
	private int getSquareRes() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int squareRes = R.drawable.square;
		
		switch (selection) {
		case 1:
			squareRes = R.drawable.square_2;
			break;
		case 2:
			squareRes = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			squareRes = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			squareRes = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return squareRes;
	}
	
	private int getTriangleBig1Res() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int triangleBig1Res = R.drawable.triangle_big_1;
		
		switch (selection) {
		case 1:
			triangleBig1Res = R.drawable.triangle_big_1_2;
			break;
		case 2:
			triangleBig1Res = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			triangleBig1Res = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			triangleBig1Res = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return triangleBig1Res;
	}
	
	private int getTriangleBig2Res() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int triangleBig2Res = R.drawable.triangle_big_2;
		
		switch (selection) {
		case 1:
			triangleBig2Res = R.drawable.triangle_big_2_2;
			break;
		case 2:
			triangleBig2Res = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			triangleBig2Res = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			triangleBig2Res = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return triangleBig2Res;
	}
	
	/**
	 * Same mapping; a pattern selection makes this id equal to the other pieces' ids, which is
	 * what lets makeBaseBitmapsReady share the decode.
	 */
	private int getTriangleMedRes() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int triangleMedRes = R.drawable.triangle_med;
		
		switch (selection) {
		case 1:
			triangleMedRes = R.drawable.triangle_med_2;
			break;
		case 2:
			triangleMedRes = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			triangleMedRes = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			triangleMedRes = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return triangleMedRes;
	}
	
	private int getTriangleSmall1Res() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int triangleSmallRes = R.drawable.triangle_small_1;
		
		switch (selection) {
		case 1:
			triangleSmallRes = R.drawable.triangle_small_1_2;
			break;
		case 2:
			triangleSmallRes = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			triangleSmallRes = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			triangleSmallRes = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return triangleSmallRes;
	}
	
	/**
	 * Last piece checked in makeBaseBitmapsReady's order, after the first small triangle.
	 */
	private int getTriangleSmall2Res() {
		int selection = settingsPref.getInt(KEY_PIECES_SELECTION, 0);
		int triangleSmallRes = R.drawable.triangle_small_2;
		
		switch (selection) {
		case 1:
			triangleSmallRes = R.drawable.triangle_small_2_2;
			break;
		case 2:
			triangleSmallRes = R.drawable.base_bitmap_pattern_butterfly;
			break;
		case 3:
			triangleSmallRes = R.drawable.base_bitmap_pattern_kitty;
			break;
		case 4:
			triangleSmallRes = R.drawable.base_bitmap_pattern_warm;
			break;
		}
		
		return triangleSmallRes;
	}
		
}
