/*
 * Runs one tangram puzzle screen: it reads the mode, category and position from the launching
 * intent, picks the regular or expert layout, and hands the chosen shape to the TangramView. The
 * view reports back through the listener interfaces implemented here (flippability, solve
 * progress, sound requests, help display and setup), and the activity reacts by enabling buttons,
 * showing or hiding controls, and storing the finished arrangement. When the challenge setting is
 * on, a Handler timer ticks once per second from onPuzzleReadyToPlay until the puzzle is solved or
 * the activity pauses, and its count becomes the saved solution time. The sound pool is built in
 * onResume and released in onPause, and the banner and interstitial ads follow the same lifecycle.
 */
package com.solvorio.games.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.geometry.Parallelogram;
import com.solvorio.games.tangram.geometry.Square;
import com.solvorio.games.tangram.geometry.Triangle;
import com.solvorio.games.tangram.util.FlipUtil;
import com.solvorio.games.tangram.util.HelpPrefUtil;
import com.solvorio.games.tangram.util.RateNotifUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.SoundPoolUtil;
import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import java.util.ArrayList;

public class GameActivity extends Activity implements TangramView.Flippable, TangramView.GameProgress,
		TangramView.SoundEffect, View.OnClickListener, TangramView.PuzzleHelper, TangramView.ViewSetup {

	private static final String TAG = "GameActivity";

	/**
	 * Dialog ids are passed to showDialog and matched in onCreateDialog, so the two must stay
	 * distinct.
	 */
	private static final int CHECK_FULL_SIZE_SHAPE_TIP_DIALOG_ID = 1;

	private static final int SHOW_SOLUTION_TIP_DIALOG_ID = 2;

	/**
	 * Only MODE_REGULAR selects the regular layout and regular solution storage; any other value
	 * takes the expert path.
	 */
	private int mMode;
	private int mCategoryShapesResId;
	private String mTitleLabel;
	/**
	 * Index into mCategoryShapes; the next-level button advances it and wraps back to zero.
	 */
	private int mShapePosition;

	private TangramView tangramView;
	private ImageButton flipBtn;
	private ImageButton nextLevelBtn;
	private ImageButton retryBtn;
	private Animation scaleInfiniteAnim;
	private TextView catLevelInfo;
	private ImageButton checkBtn;
	private ImageButton solutionBtn;
	private TextView solutionTimesLeft;
	private TextView timerView;
	
	/**
	 * True from onPuzzleReadyToPlay until onPuzzleSolved; onResume restarts the timer only while
	 * it is true.
	 */
	private boolean isGamePlaying;

	private TangramApp app;
	private ArrayList<Shape> mCategoryShapes;
	private Shape mShape;

	private SoundPoolUtil soundPoolUtil;

	/**
	 * Seconds counter for the timer runnable, which displays the value before incrementing it, so
	 * it stays one ahead of the time on screen.
	 */
	private int mTimeTaken;

	private Handler timerHandler;
	private Runnable timerRunnable;
	private boolean isChanllengeOptionOn;

	/**
	 * Used only to defer the timer update in onPuzzleSolutionRestored to a later message on the
	 * main thread.
	 */
	private Handler bugWorkaroundHandler;
	
	private AdView mAdView;
	
	private InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The platform requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// retrieve the shapes index from intent's extra
		mMode = getIntent().getIntExtra(TangramApp.KEY_MODE_CHOICE, TangramApp.MODE_REGULAR);
		// A missing extra falls back to 0, the first category resource id value and the first
		// shape.
		mCategoryShapesResId = getIntent().getIntExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, 0);
		mShapePosition = getIntent().getIntExtra(TangramApp.KEY_SHAPE_POSITION_IN_CATEGORY, 0);
		mTitleLabel = getIntent().getStringExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL);

		// set content view
		if (mMode == TangramApp.MODE_REGULAR)
			setContentView(R.layout.game_regular);
		else
			setContentView(R.layout.game_expert);

		app = (TangramApp) getApplication();
		mCategoryShapes = app.getShapesOfCategory(mCategoryShapesResId);
		// The shape must be resolved before initLayoutResources, which passes it to the view and
		// reads its id for the solution counter.
		mShape = mCategoryShapes.get(mShapePosition);

		initLayoutResources();
		
		mAdView = (AdView) findViewById(R.id.adView);
		
		timerHandler = new Handler();
		// Each run shows the count, then increments it: posted at count 0 it shows 00:00 and
		// leaves 1, and a second later shows 00:01 and leaves 2.
		timerRunnable = new Runnable() {

			@Override
			public void run() {
				timerView.setText(formatTime(mTimeTaken));
				mTimeTaken++;
				// Reposts itself every second; only removeCallbacks in onPause or onPuzzleSolved
				// stops the chain.
				timerHandler.postDelayed(this, 1000l);
			}
		};
		
		// set up an option for challenging timer
		isChanllengeOptionOn = SettingsUtil.getInstance(getApplicationContext()).isChallengeOptionOn();
		
		bugWorkaroundHandler = new Handler();
		
		scaleInfiniteAnim = AnimationUtils.loadAnimation(this, R.anim.scale_infinite);
		// With fill-after off, the flip button goes back to its normal scale when the pulsing
		// animation is cleared.
		scaleInfiniteAnim.setFillAfter(false);
		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		mAdView.loadAd(adRequest);
		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    // Loading a new ad as soon as one closes keeps one ready for the next eligible solve.
	    mInterstitialAd.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdClosed() {
	    		requestNewInterstitial();
	    	}
	    });
	    requestNewInterstitial();
	}
	
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
	    		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
	    		.build();
	    mInterstitialAd.loadAd(adRequest);
	}
	
	private void tryShowInterstitialAd() {
		//try showing ads!
		int finishedLevels = RateNotifUtil.getInstance(GameActivity.this).getFinishedLevelCount();
		// The count must exceed 10 and be a multiple of 5, so a show is attempted at 15, 20, 25
		// and so on; if no ad has loaded yet, that chance is skipped.
		if (finishedLevels > 10 && finishedLevels % 5 == 0) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mAdView.resume();
		
		// A solved puzzle is not playing, so returning to the screen does not restart counting;
		// otherwise the immediate post shows the current count and resumes ticking.
		if (isChanllengeOptionOn && isGamePlaying)
			timerHandler.post(timerRunnable);

		// load the sound effects
		initSoundPool();
	}

	@Override
	protected void onPause() {
		mAdView.pause();
		
		if (isChanllengeOptionOn)
			timerHandler.removeCallbacks(timerRunnable);

		// The pool is released and nulled here, so sound requests arriving while paused are
		// dropped by onPlaySoundEffect.
		releaseSoundPool();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		
		// Lets the puzzle view release its own resources before the activity is torn down.
		tangramView.notifiedDestroy();
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs shown through showDialog are built here once per id and reused on later calls.
		switch (id) {
		case CHECK_FULL_SIZE_SHAPE_TIP_DIALOG_ID:
			AlertDialog.Builder checkShapeBuilder = new AlertDialog.Builder(this);
			checkShapeBuilder.setIcon(R.drawable.dialog_icon);
			checkShapeBuilder.setTitle(R.string.check_full_size_shape_title);
			checkShapeBuilder.setMessage(R.string.check_full_size_shape_msg);
			// Not cancelable, so the tip closes only through its button, which always runs the
			// full-size shape check.
			checkShapeBuilder.setCancelable(false);
			checkShapeBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPlaySoundEffect(R.raw.button_function);
					tangramView.checkFullSizeShape();
				}
			});
			return checkShapeBuilder.create();

		case SHOW_SOLUTION_TIP_DIALOG_ID:
			AlertDialog.Builder solutionTipBuilder = new AlertDialog.Builder(this);
			solutionTipBuilder.setIcon(R.drawable.dialog_icon);
			solutionTipBuilder.setTitle(R.string.show_solution_title);
			solutionTipBuilder.setMessage(R.string.show_solution_msg);
			solutionTipBuilder.setCancelable(false);
			solutionTipBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPlaySoundEffect(R.raw.button_function);
					// The stored count is decremented first and the label refreshed, so the
					// solution shown already counts as spent.
					HelpPrefUtil.getInstance(getApplicationContext()).decreaseSolutionTimesLeftExpertMode(
							mShape.getId());
					updateSolutionLeftTimes();
					tangramView.showSolution();
				}
			});
			solutionTipBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling plays the click sound but spends nothing and shows no solution.
					onPlaySoundEffect(R.raw.button_function);
				}
			});
			return solutionTipBuilder.create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Expects mMode and mShape to be set already, since both are pushed into the puzzle view here.
	 */
	private void initLayoutResources() {
		tangramView = (TangramView) findViewById(R.id.tangram_view);
		flipBtn = (ImageButton) findViewById(R.id.flip_btn);
		nextLevelBtn = (ImageButton) findViewById(R.id.next_level_btn);
		retryBtn = (ImageButton) findViewById(R.id.retry_btn);
		checkBtn = (ImageButton) findViewById(R.id.check_btn);
		solutionBtn = (ImageButton) findViewById(R.id.solution_btn);
		solutionTimesLeft = (TextView) findViewById(R.id.solution_times_left);
		catLevelInfo = (TextView) findViewById(R.id.game_level_info);
		timerView = (TextView) findViewById(R.id.timer);

		findViewById(R.id.root).setBackgroundResource(
				SettingsUtil.getInstance(this).getMainBgRes());
		tangramView.setPlayMode(mMode);
		tangramView.setFirstBackgroundShape(mShape);
		tangramView.setOnFlippableListener(this);
		tangramView.setOnGameProgressListener(this);
		tangramView.setOnSoundEffectListener(this);
		tangramView.setOnPuzzleHelperListener(this);
		tangramView.setOnViewSetupListener(this);

		flipBtn.setOnClickListener(this);
		flipBtn.setImageResource(SettingsUtil.getInstance(this).getFlipBtnRes());
		// Starts disabled; onFlippableChange enables it once the view reports a flippable piece.
		flipBtn.setEnabled(false);
		nextLevelBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		// The check button, solution button and counter label may be absent from the inflated
		// layout, so every use of them is null-checked.
		if (checkBtn != null)
			checkBtn.setOnClickListener(this);
		if (solutionBtn != null)
			solutionBtn.setOnClickListener(this);
		if (solutionTimesLeft != null)
			solutionTimesLeft.setTextColor(SettingsUtil.getInstance(this)
					.getTextColorAgainstBg());

		catLevelInfo.setTextColor(SettingsUtil.getInstance(this)
				.getTextColorAgainstBg());
		// Position 0 of a 12-shape category titled Animals reads "Animals: 1/12".
		if (mTitleLabel != null && mCategoryShapes != null) {
			String levelInfo = (mShapePosition + 1) + "/" + mCategoryShapes.size();
			catLevelInfo.setText(mTitleLabel + ": " + levelInfo);
		}
		timerView.setTextColor(SettingsUtil.getInstance(this)
				.getTextColorAgainstBg());

		updateSolutionLeftTimes();
	}

	/**
	 * A fresh pool is built on every resume because onPause releases the previous one.
	 */
	private void initSoundPool() {
		soundPoolUtil = new SoundPoolUtil(this);
		soundPoolUtil.addSound(R.raw.button_function);
		soundPoolUtil.addSound(R.raw.pieces_selected);
		soundPoolUtil.addSound(R.raw.pieces_unselected);
		soundPoolUtil.addSound(R.raw.level_finished);
	}

	private void releaseSoundPool() {
		// The null check lets this run when no pool exists, and nulling the field marks sounds as
		// unavailable.
		if (soundPoolUtil != null) {
			soundPoolUtil.release();
			soundPoolUtil = null;
		}
	}

	/**
	 * 125 seconds gives "02:05"; minutes are not folded into hours, so 3725 seconds gives "62:05".
	 */
	private static String formatTime(int timeInSeconds) {
	      int minutes = timeInSeconds / 60;
	      int seconds = timeInSeconds % 60;
	      return String.format("%02d:%02d", minutes, seconds);
	   }

	/**
	 * Retry and next-level appear only after a solve or a restored solution; onPuzzleReadyToPlay
	 * hides them.
	 */
	private void toggleBottomButtonsVisibility(boolean isVisible) {
		if (isVisible) {
			retryBtn.setVisibility(View.VISIBLE);
			nextLevelBtn.setVisibility(View.VISIBLE);
		} else {
			retryBtn.setVisibility(View.GONE);
			nextLevelBtn.setVisibility(View.GONE);
		}
	}
	
	private void toggleLevelInfoVisibility(boolean isVisible) {
		if (isVisible) 
			catLevelInfo.setVisibility(View.VISIBLE);
		else 
			catLevelInfo.setVisibility(View.GONE);
	}

	/**
	 * Once a shape's solution count reaches 0 or less, the solution button stays disabled even
	 * when enable is true.
	 */
	private void toggleHelpButtons(boolean enable) {
		if (checkBtn != null) {
			checkBtn.setEnabled(enable);
		}
		if (solutionBtn != null) {
			// solution times spent
			if (HelpPrefUtil.getInstance(this).getSolutionTimesLeftExpertMode(
					mShape.getId()) <= 0)
				solutionBtn.setEnabled(false);
			else
				solutionBtn.setEnabled(enable);
		}
	}

	/**
	 * Shows the per-shape count of remaining solution views, which expert-mode solution requests
	 * decrease.
	 */
	private void updateSolutionLeftTimes() {
		if (solutionTimesLeft != null) {
			solutionTimesLeft.setText(String.valueOf(HelpPrefUtil.getInstance(
					this).getSolutionTimesLeftExpertMode(mShape.getId())));
		}
	}
	
	private boolean isRegularMode() {
		return mMode == TangramApp.MODE_REGULAR;
	}

	// To record user's each solution
	private void saveProgress(Shape shape, ArrayList<ConvexPolygon> puzzleBoards) {
		// Nothing is stored when the view reports no shape or no pieces.
		if (shape == null || puzzleBoards == null) {
			return;
		}
		
		UserSolution sln = null;
		
		// Regular and expert solutions are looked up and saved separately by shape id.
		if (isRegularMode())
			sln = UserSolutionUtil.getInstance(getApplicationContext()).getUserRegularSolution(shape.getId());
		else 
			sln = UserSolutionUtil.getInstance(getApplicationContext()).getUserExpertSolution(shape.getId());
		
		// && binds tighter than ||, so the last clause reads (mTimeTaken != 0 && saved >
		// mTimeTaken - 1), the time that is stored. A run with the timer off (count 0) never
		// replaces an existing timed record. With a saved 10 and a current count of 10, the record
		// is replaced and 9 is stored.
		if (sln == null || sln.getTimeTaken() == 0 || mTimeTaken != 0 && sln.getTimeTaken() > mTimeTaken - 1) {
			// only when
			// 1. the shape was never solved before OR
			// 2. the saved solution has no recorded time OR
			// 3. the shape was solved before, but this time the user did a better solution (takes lesser time)
			if (!shape.isScaled()) 
				return;
			
			// get the ration between the pre-scaled size and full size
			float ration = shape.getPuzzleScaleRation();
			
			// Positions are stored in unscaled units by dividing by the shape's ration: a left
			// edge of 100 with a ration of 0.5 is stored as 200. Rotations are stored unchanged.
			UserSolution userSolution = new UserSolution();
			
			int shapeId = shape.getId();
			
			// Each piece fills its own fields; the two big and the two small triangles are told
			// apart by isFirst, and a piece of any other type is ignored.
			for (ConvexPolygon poly : puzzleBoards) {
				if (poly instanceof Triangle) {
					Triangle tri = (Triangle) poly;
					if (tri.isBigType()) {
						if (tri.isFirst()) {
							userSolution.setTriangle_b_1_x(tri.getLeft() / ration);
							userSolution.setTriangle_b_1_y(tri.getTop() / ration);
							userSolution.setTriangle_b_1_degree(tri.getRotationDegrees());
						} else {
							userSolution.setTriangle_b_2_x(tri.getLeft() / ration);
							userSolution.setTriangle_b_2_y(tri.getTop() / ration);
							userSolution.setTriangle_b_2_degree(tri.getRotationDegrees());
						}
					} else if (tri.isMediumType()) {
						userSolution.setTriangle_m_x(tri.getLeft() / ration);
						userSolution.setTriangle_m_y(tri.getTop() / ration);
						userSolution.setTriangle_m_degree(tri.getRotationDegrees());
					} else if (tri.isSmallType()) {
						if (tri.isFirst()) {
							userSolution.setTriangle_s_1_x(tri.getLeft() / ration);
							userSolution.setTriangle_s_1_y(tri.getTop() / ration);
							userSolution.setTriangle_s_1_degree(tri.getRotationDegrees());
						} else {
							userSolution.setTriangle_s_2_x(tri.getLeft() / ration);
							userSolution.setTriangle_s_2_y(tri.getTop() / ration);
							userSolution.setTriangle_s_2_degree(tri.getRotationDegrees());
						}
					}
				} else if (poly instanceof Square) {
					userSolution.setSquare_x(poly.getLeft() / ration);
					userSolution.setSquare_y(poly.getTop() / ration);
					userSolution.setSquare_degree(poly.getRotationDegrees());
				} else if (poly instanceof Parallelogram) {
					userSolution.setPara_x(poly.getLeft() / ration);
					userSolution.setPara_y(poly.getTop() / ration);
					userSolution.setPara_degree(poly.getRotationDegrees());
					// Only the parallelogram records whether it is flipped.
					userSolution.setPara_flipped(poly.isFlipped());
				}
			}
			
			// The count runs one ahead of the display, so a solve shown at 00:05 has a count of 6
			// and stores 5; a count of 0 (timer never ran) is stored as 0.
			int finalTimeTakenInSeconds = (mTimeTaken == 0 ? 0 : mTimeTaken - 1);
			userSolution.setTimeTaken(finalTimeTakenInSeconds);
			
			if (isRegularMode())
				UserSolutionUtil.getInstance(this).saveUserRegularSolution(shapeId, userSolution);
			else 
				UserSolutionUtil.getInstance(this).saveUserExpertSolution(shapeId, userSolution);
		}
	}
	
	// Logs the current placement of the pieces as a hint element
	private void generateHint(Shape shape, ArrayList<ConvexPolygon> puzzleBoards) {
		// Same guards as saveProgress: nothing is logged without a shape, the pieces, or a scaled
		// shape.
		if (shape == null || puzzleBoards == null) {
			return;
		}
		
		if (!shape.isScaled())
			return;
			
		float ration = shape.getPuzzleScaleRation();
			
		StringBuilder sb = new StringBuilder();
		
		// At first, make sure these 7 pieces are sorted as index
		ConvexPolygon[] sortedPuzzleBoards = new ConvexPolygon[7];
			
		// Fixed slot order: big triangles in 0 and 1, medium in 2, small in 3 and 4, square in 5,
		// parallelogram in 6. Every slot is read below, so the list must supply all seven.
		for (ConvexPolygon poly : puzzleBoards) {
			if (poly instanceof Triangle) {
				Triangle tri = (Triangle) poly;
				if (tri.isBigType()) {
					// The first big triangle seen fills slot 0 and the next fills slot 1, so list
					// order decides which one is numbered 1; slots 3 and 4 work the same way.
					if (sortedPuzzleBoards[0] == null)
						sortedPuzzleBoards[0] = poly;
					else 
						sortedPuzzleBoards[1] = poly;
				} else if (tri.isMediumType()) {
					sortedPuzzleBoards[2] = poly;
				} else {
					if (sortedPuzzleBoards[3] == null)
						sortedPuzzleBoards[3] = poly;
					else 
						sortedPuzzleBoards[4] = poly;
				} 
			} else if (poly instanceof Square) {
				sortedPuzzleBoards[5] = poly;
			} else if (poly instanceof Parallelogram) {
				sortedPuzzleBoards[6] = poly;
			}
		}
			
		// Builds a single hint element from each piece's pivot, divided by ration, rather than
		// from the left and top edges that saveProgress stores.
		sb.append("<hint ");
		sb.append("tri_b_1_x=\"").append(sortedPuzzleBoards[0].getPivotX() / ration);
		sb.append("\" tri_b_1_y=\"").append(sortedPuzzleBoards[0].getPivotY() / ration).append("\" ");
		sb.append("tri_b_1_degree=\"").append(sortedPuzzleBoards[0].getRotationDegrees()).append("\" ");
		sb.append("tri_b_2_x=\"").append(sortedPuzzleBoards[1].getPivotX() / ration);
		sb.append("\" tri_b_2_y=\"").append(sortedPuzzleBoards[1].getPivotY() / ration).append("\" ");
		sb.append("tri_b_2_degree=\"").append(sortedPuzzleBoards[1].getRotationDegrees()).append("\" ");
		sb.append("tri_m_x=\"").append(sortedPuzzleBoards[2].getPivotX() / ration);
		sb.append("\" tri_m_y=\"").append(sortedPuzzleBoards[2].getPivotY() / ration).append("\" ");
		sb.append("tri_m_degree=\"").append(sortedPuzzleBoards[2].getRotationDegrees()).append("\" ");
		sb.append("tri_s_1_x=\"").append(sortedPuzzleBoards[3].getPivotX() / ration);
		sb.append("\" tri_s_1_y=\"").append(sortedPuzzleBoards[3].getPivotY() / ration).append("\" ");
		sb.append("tri_s_1_degree=\"").append(sortedPuzzleBoards[3].getRotationDegrees()).append("\" ");
		sb.append("tri_s_2_x=\"").append(sortedPuzzleBoards[4].getPivotX() / ration);
		sb.append("\" tri_s_2_y=\"").append(sortedPuzzleBoards[4].getPivotY() / ration).append("\" ");
		sb.append("tri_s_2_degree=\"").append(sortedPuzzleBoards[4].getRotationDegrees()).append("\" ");
		sb.append("square_x=\"").append(sortedPuzzleBoards[5].getPivotX() / ration);
		sb.append("\" square_y=\"").append(sortedPuzzleBoards[5].getPivotY() / ration).append("\" ");
		sb.append("square_degree=\"").append(sortedPuzzleBoards[5].getRotationDegrees()).append("\" ");
		sb.append("para_x=\"").append(sortedPuzzleBoards[6].getPivotX() / ration);
		sb.append("\" para_y=\"").append(sortedPuzzleBoards[6].getPivotY() / ration).append("\" ");
		sb.append("para_degree=\"").append(sortedPuzzleBoards[6].getRotationDegrees()).append("\" ");
		sb.append("para_flipped=\"").append(sortedPuzzleBoards[6].isFlipped());
		sb.append("\"/>");
			
		// Tagging the log line with the shape id lets each hint be matched to its puzzle.
		Log.e(TAG + " [ " + shape.getId() + " ] ", sb.toString());
	}

	// Implementation for OnClickListener
	@Override
	public void onClick(View v) {
		// The click sound plays for every click, including ids that fall to the default case.
		onPlaySoundEffect(R.raw.button_function);
		switch (v.getId()) {
		case R.id.flip_btn:
			// The first flip click is persisted, which also stops onFlippableChange from starting
			// the pulsing animation again.
			if (!FlipUtil.getInstance(GameActivity.this).isFlipClicked()) {
				FlipUtil.getInstance(GameActivity.this).persistFlipClicked();
				flipBtn.clearAnimation();
			}
			tangramView.flip();
			break;
			
		case R.id.solution_btn:
			// On first use the known flag is set before the tip dialog opens, so even after
			// Cancel, later clicks skip the dialog and spend a solution directly.
			if (HelpPrefUtil.getInstance(getApplicationContext())
					.isSolutionKnown()) {
				HelpPrefUtil.getInstance(this)
						.decreaseSolutionTimesLeftExpertMode(mShape.getId());
				updateSolutionLeftTimes();
				tangramView.showSolution();
			} else {
				HelpPrefUtil.getInstance(getApplicationContext())
						.setSolutionKnown();
				showDialog(SHOW_SOLUTION_TIP_DIALOG_ID);
			}
			break;
			
		case R.id.check_btn:
			// The first check shows the tip dialog, whose OK button runs the check; later clicks
			// run it at once.
			if (HelpPrefUtil.getInstance(getApplicationContext())
					.isCheckFullSizeShapeKnown())
				tangramView.checkFullSizeShape();
			else {
				HelpPrefUtil.getInstance(getApplicationContext())
						.setCheckFullSizeShapeKnown();
				showDialog(CHECK_FULL_SIZE_SHAPE_TIP_DIALOG_ID);
			}
			break;
			
		case R.id.next_level_btn:
			// Positions wrap: in a 12-shape category, position 11 moves to 0, and any other
			// position moves up by one.
			int size = mCategoryShapes.size();
			// shape position in category
			if (mShapePosition == size - 1)
				mShapePosition = 0;
			else
				mShapePosition++;
			
			String levelInfo = (mShapePosition+1) + "/" + mCategoryShapes.size();
			catLevelInfo.setText(mTitleLabel + ": " + levelInfo);
			
			mShape = mCategoryShapes.get(mShapePosition);
			// The view starts the new puzzle and then calls onPuzzleReadyToPlay, which resets the
			// timer and controls.
			tangramView.newPuzzle(mShape);
			break;
			
		case R.id.retry_btn:
			// Replays the current shape; the reset of timer and buttons comes back through the
			// view's callbacks.
			tangramView.replay();
			break;
			
		default:
			break;
		}
	}

	// Implementation for Flippable
	@Override
	public void onFlippableChange(boolean flippable) {
		// Until the first flip click is persisted, the button pulses while flipping is possible
		// and stops when it is not.
		flipBtn.setEnabled(flippable);
		if (!FlipUtil.getInstance(GameActivity.this).isFlipClicked()) {
			if (flippable)
				flipBtn.startAnimation(scaleInfiniteAnim);
			else
				flipBtn.clearAnimation();
		}
	}

	// Implementation for GameProgress
	@Override
	public void onPuzzleSolved(Shape shape, ArrayList<ConvexPolygon> puzzleBoards) {
		// Stopping the timer first freezes mTimeTaken before saveProgress reads it.
		if (isChanllengeOptionOn)
			timerHandler.removeCallbacks(timerRunnable);

		saveProgress(shape, puzzleBoards);
		
		// tryShowInterstitialAd reads this count later, in onPuzzleSolvedEffectsEnd, so the level
		// just solved is included.
		RateNotifUtil.getInstance(this).increaseFinishedLevelCount();
		
		toggleHelpButtons(false);
		
		// Cleared so onResume does not restart the timer on a finished puzzle.
		isGamePlaying = false;
	}

	// Implementation for GameProgress
	@Override
	public void onPuzzleSolvedEffectsEnd() {
		// Runs after the solve effects finish, showing retry and next-level in place of the level
		// label.
		toggleBottomButtonsVisibility(true);
		
		toggleLevelInfoVisibility(false);
		
		tryShowInterstitialAd();
	}

	// Implementation for SoundEffect
	@Override
	public void onPlaySoundEffect(int soundResId) {
		// Plays nothing when the sound setting is off or while the pool is released between
		// onPause and onResume.
		if (SettingsUtil.getInstance(this).isSoundEffectOn()
				&& soundPoolUtil != null) {
			soundPoolUtil.playSound(soundResId);
		}
	}
	
	@Override
	public void onShowFullSizeShapeStart() {
		// Help buttons stay disabled while the full-size shape is displayed and come back when it
		// finishes.
		toggleHelpButtons(false);
	}

	@Override
	public void onShowFullSizeShapeFinish() {
		toggleHelpButtons(true);
	}

	@Override
	public void onShowSolutionStart() {
		toggleHelpButtons(false);
	}

	@Override
	public void onShowSolutionFinish() {
		toggleHelpButtons(true);
	}

	@Override
	public void onPuzzleReadyToPlay() {
		// Resets controls for a fresh puzzle: help on, retry and next hidden, level label visible.
		toggleHelpButtons(true);
		toggleBottomButtonsVisibility(false);
		toggleLevelInfoVisibility(true);
		// Reset per puzzle, so the first timer run shows 00:00.
		mTimeTaken = 0;
		if (isChanllengeOptionOn) {
			timerView.setVisibility(View.VISIBLE);
			// With the challenge option on, the timer shows and ticks right away; otherwise its
			// label is hidden.
			timerHandler.post(timerRunnable);
		} else
			timerView.setVisibility(View.GONE);
		
		isGamePlaying = true;
	}

	@Override
	public void onPuzzleSolutionRestored(final int timeTaken) {
		// A restored solution is treated as finished: help disabled, retry and next-level shown,
		// level label hidden.
		toggleHelpButtons(false);
		toggleBottomButtonsVisibility(true);
		toggleLevelInfoVisibility(false);
		// Shows the saved time when the challenge option is on; a saved 0 leaves the label blank
		// instead of "00:00".
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (isChanllengeOptionOn) {
					timerView.setVisibility(View.VISIBLE);
					timerView.setText(timeTaken == 0 ? "" : formatTime(timeTaken));
				} else
					timerView.setVisibility(View.GONE);
			}
		};
		
		// Posting defers the timer update until the current callback has returned.
		bugWorkaroundHandler.post(r);
	}
}
