/*
 * Settings screen with five buttons. Two buttons toggle the sound-effect and timer preferences.
 * The other three open dialogs for choosing a piece set, resetting progress and showing an about
 * message. All preferences are read and written through the SettingsUtil singleton, and the button
 * labels are refreshed from it after each toggle. The dialogs use the activity-managed
 * showDialog/onCreateDialog mechanism, keyed by the three ID constants. The piece-selection view
 * is inflated once in onCreate and handed to its dialog. A sound pool exists only between onResume
 * and onPause, and every click sound goes through playSoundEffect, which checks both the setting
 * and that the pool exists.
 */
package com.solvorio.games.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.solvorio.games.tangram.util.HelpPrefUtil;
import com.solvorio.games.tangram.util.ProgressUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.SoundPoolUtil;
import com.solvorio.games.tangram.util.UserSolutionUtil;

public class SettingsActivity extends Activity implements OnClickListener {

    private static final int PIECES_SELECTION_ID = 2;

    private static final int RESET_GAME_PROGRESS_ID = 3;

    private static final int ABOUT_DIALOG_ID = 4;

    private View piecesSelectionRoot;

    private ImageView piecesIcon1, piecesIcon2, piecesIcon3, piecesIcon4, piecesIcon5;

    private OnClickListener piecesSelectionListener;

    private Button mPiecesSelector;
    private Button mSounds;
    private Button mTimer;
    private Button mReset;
    private Button mAbout;
    
    private SoundPoolUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android refuses the feature
        // request; the fullscreen flag is also set before any content exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings);

        // initViews looks up views with findViewById, so it depends on the layout set just above.
        initViews();

        // Inflated with no parent and kept in a field, because onCreateDialog later passes this
        // same view to the piece-selection dialog; the activity creates that dialog once per id
        // and then reuses it.
        piecesSelectionRoot = LayoutInflater.from(this).inflate(R.layout.pieces_selection, null);
        piecesIcon1 = (ImageView) piecesSelectionRoot.findViewById(R.id.pieces_icon_1);
        piecesIcon2 = (ImageView) piecesSelectionRoot.findViewById(R.id.pieces_icon_2);
        piecesIcon3 = (ImageView) piecesSelectionRoot.findViewById(R.id.pieces_icon_3);
        piecesIcon4 = (ImageView) piecesSelectionRoot.findViewById(R.id.pieces_icon_4);
        piecesIcon5 = (ImageView) piecesSelectionRoot.findViewById(R.id.pieces_icon_5);

        // Maps the five icons to selection indexes 0 to 4. Tapping the icon that is already
        // selected only closes the dialog; otherwise the new index is stored first and the dialog
        // then closes. For example, tapping pieces_icon_3 while the stored selection is 0 persists
        // 2 and then dismisses. Unknown ids do nothing beyond the sound.
        piecesSelectionListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	playSoundEffect(R.raw.button_function);
                int id = v.getId();
                switch (id) {
                    case R.id.pieces_icon_1:
                        if (SettingsUtil.getInstance(getApplicationContext()).
                                getPiecesSelection() == 0) {
                            dismissDialog(PIECES_SELECTION_ID);
                        } else {
                            SettingsUtil.getInstance(getApplicationContext()).
                                    persistPiecesSelection(0);
                            dismissDialog(PIECES_SELECTION_ID);
                        }
                        break;
                    case R.id.pieces_icon_2:
                        if (SettingsUtil.getInstance(getApplicationContext()).
                                getPiecesSelection() == 1) {
                            dismissDialog(PIECES_SELECTION_ID);
                        } else {
                            SettingsUtil.getInstance(getApplicationContext()).
                                    persistPiecesSelection(1);
                            dismissDialog(PIECES_SELECTION_ID);
                        }
                        break;
                    case R.id.pieces_icon_3:
                        if (SettingsUtil.getInstance(getApplicationContext()).
                                getPiecesSelection() == 2) {
                            dismissDialog(PIECES_SELECTION_ID);
                        } else {
                            SettingsUtil.getInstance(getApplicationContext()).
                                    persistPiecesSelection(2);
                            dismissDialog(PIECES_SELECTION_ID);
                        }
                        break;
                    case R.id.pieces_icon_4:
                        if (SettingsUtil.getInstance(getApplicationContext()).
                                getPiecesSelection() == 3) {
                            dismissDialog(PIECES_SELECTION_ID);
                        } else {
                            SettingsUtil.getInstance(getApplicationContext()).
                                    persistPiecesSelection(3);
                            dismissDialog(PIECES_SELECTION_ID);
                        }
                        break;
                    case R.id.pieces_icon_5:
                        if (SettingsUtil.getInstance(getApplicationContext()).
                                getPiecesSelection() == 4) {
                            dismissDialog(PIECES_SELECTION_ID);
                        } else {
                            SettingsUtil.getInstance(getApplicationContext()).
                                    persistPiecesSelection(4);
                            dismissDialog(PIECES_SELECTION_ID);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        piecesIcon1.setOnClickListener(piecesSelectionListener);
        piecesIcon2.setOnClickListener(piecesSelectionListener);
        piecesIcon3.setOnClickListener(piecesSelectionListener);
        piecesIcon4.setOnClickListener(piecesSelectionListener);
        piecesIcon5.setOnClickListener(piecesSelectionListener);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A new pool is built and both click sounds are loaded on every resume, matching the
    	// release in onPause. Between pause and resume spUtil is null, so playSoundEffect stays
    	// silent.
    	spUtil = new SoundPoolUtil(this);
    	spUtil.addSound(R.raw.button_function);
    	spUtil.addSound(R.raw.button_common);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The null check allows for a pause that comes before any resume has built the pool;
    	// nulling the field afterwards marks the pool as gone for playSoundEffect.
    	if (spUtil != null) {
    		spUtil.release();
    		spUtil = null;
    	}
    }

    /**
     * Wires all five buttons to this activity's onClick and sets their labels from the stored
     * settings. Backgrounds come from resource ids supplied by SettingsUtil, so the screen follows
     * the selected theme.
     */
    private void initViews() {
        mPiecesSelector = (Button) findViewById(R.id.pieces_selector);
        mSounds = (Button) findViewById(R.id.sounds);
        mTimer = (Button) findViewById(R.id.timer);
        mReset = (Button) findViewById(R.id.resetGame);
        mAbout = (Button) findViewById(R.id.about);

        mPiecesSelector.setOnClickListener(this);
        mSounds.setOnClickListener(this);
        mTimer.setOnClickListener(this);
        mReset.setOnClickListener(this);
        mAbout.setOnClickListener(this);

        setSoundsButtonText();
        setTimerButtonText();

        findViewById(R.id.root).setBackgroundResource(
        		SettingsUtil.getInstance(this).getMainBgRes());
        mPiecesSelector.setBackgroundResource(
        		SettingsUtil.getInstance(this).getButtonBackground());
        mSounds.setBackgroundResource(
        		SettingsUtil.getInstance(this).getButtonBackground());
        mTimer.setBackgroundResource(
        		SettingsUtil.getInstance(this).getButtonBackground());
        mReset.setBackgroundResource(
        		SettingsUtil.getInstance(this).getButtonBackground());
        mAbout.setBackgroundResource(
        		SettingsUtil.getInstance(this).getButtonBackground());
    }

    /**
     * Called once at setup and again after every toggle, so the label always matches the stored
     * value.
     */
    private void setSoundsButtonText() {
        if (SettingsUtil.getInstance(getApplicationContext()).isSoundEffectOn()) {
            mSounds.setText(R.string.sounds_on);
        } else {
            mSounds.setText(R.string.sounds_off);
        }
    }

    private void setTimerButtonText() {
        if (SettingsUtil.getInstance(getApplicationContext()).isChallengeOptionOn()) {
            mTimer.setText(R.string.timer_on);
        } else {
            mTimer.setText(R.string.timer_off);
        }
    }

    /**
     * Invoked only the first time a given id is shown; the activity reuses the returned dialog
     * afterwards. An unrecognized id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        AlertDialog dialog = null;
        switch (id) {
            case PIECES_SELECTION_ID:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.dialog_icon);
                builder.setTitle(R.string.pieces_selector);
                builder.setView(piecesSelectionRoot);
                dialog = builder.create();
                break;

            case RESET_GAME_PROGRESS_ID:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.dialog_icon);
                builder.setTitle(R.string.reset_progress);
                builder.setMessage(R.string.reset_progress_warning);
                // Only the OK button erases progress; Cancel and the about OK button just play the
                // click sound.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSoundEffect(R.raw.button_common);
                        resetProgress();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSoundEffect(R.raw.button_common);
                    }
                });
                dialog = builder.create();
                break;

            case ABOUT_DIALOG_ID:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.dialog_icon);
                builder.setTitle(R.string.about_title);
                builder.setMessage(R.string.about_msg);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playSoundEffect(R.raw.button_common);
                    }
                });
                dialog = builder.create();
                break;

            default:
                break;
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The sound plays before the toggle is applied, so it follows the old setting: switching
        // sounds off still clicks, while switching them on is silent.
        playSoundEffect(R.raw.button_common);
        switch (v.getId()) {
            case R.id.pieces_selector:
                showDialog(PIECES_SELECTION_ID);
                break;
            case R.id.sounds:
                // Read-then-invert toggle; the stored value is flipped and the label is then
                // rebuilt from storage, not from the local variable.
                boolean soundsOn = SettingsUtil.getInstance(getApplicationContext()).
                		isSoundEffectOn();
                SettingsUtil.getInstance(getApplicationContext()).
                		persistSoundEffect(!soundsOn);
                setSoundsButtonText();
                break;
            case R.id.timer:
                boolean timerOn = SettingsUtil.getInstance(getApplicationContext()).
                		isChallengeOptionOn();
                SettingsUtil.getInstance(getApplicationContext()).
                		persistChallengeOption(!timerOn);
                setTimerButtonText();
                break;
            case R.id.resetGame:
                showDialog(RESET_GAME_PROGRESS_ID);
                break;
            case R.id.about:
                showDialog(ABOUT_DIALOG_ID);
                break;
            default:
                break;
        }
    }
    
    /**
     * Clears stored user solutions and progress, and restores the expert-mode count of solutions
     * left through HelpPrefUtil; the sound, timer and piece settings are left untouched.
     */
    private void resetProgress() {
    	UserSolutionUtil.getInstance(getApplicationContext()).clear();
    	HelpPrefUtil.getInstance(getApplicationContext()).
    			resetSolutionTimesLeftExpertMode();
    	ProgressUtil.getInstance(getApplicationContext()).
    			clear();
    }
    
    /**
     * Plays only when the sound setting is on and a pool exists, so clicks arriving while paused
     * are skipped instead of using a released pool.
     */
    private void playSoundEffect(int rawId) {
        if (SettingsUtil.getInstance(getApplicationContext()).isSoundEffectOn() &&
        		spUtil != null) {
    		spUtil.playSound(rawId);
        }
    }

}
