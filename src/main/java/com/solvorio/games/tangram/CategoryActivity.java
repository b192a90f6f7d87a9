/*
 * Main menu screen: it shows a full-screen menu, sends all five buttons to one click handler, and
 * picks which of three promoted apps the promotion button advertises. onCreate updates the
 * persisted prompt and rate counters and sets exactly one promotion flag. onResume reapplies theme
 * backgrounds, sets the promotion label and icon from that flag, and may show the rate dialog
 * once. onStart and onStop create the button sound pool and schedule its release; clicks and
 * dialog buttons share that pool.
 */
package com.solvorio.games.tangram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.solvorio.games.tangram.util.PromptAppUtil;
import com.solvorio.games.tangram.util.RateNotifUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.SoundPoolUtil;

public class CategoryActivity extends Activity implements View.OnClickListener {

    /**
     * How long a stopped but not finishing activity keeps its sound pool; onStart cancels the
     * pending release, so coming back within 1000 ms reuses the loaded pool instead of building a
     * new one.
     */
    private static final long RELEASE_SOUND_POOL_DELAY = 1000; // 1 second
    /**
     * Store link to this game itself, used both as the shared text and as the rate dialog's
     * target.
     */
    private static final String MARKET_SEARCH_TANGRAM_APP = "market://details?id=com.solvorio.games.tangram";
    private static final String MARKET_SEARCH_JEWELS_POP_APP = "market://details?id=com.solvorio.games.jewelspop";
    private static final String MARKET_SEARCH_CLEVER_BLOCKS_APP = "market://details?id=com.solvorio.games.cleverblocks";
    private static final String MARKET_SEARCH_CHOCOLATE_VILLAGE_APP = "market://details?id=com.intervalr.game.chocolate";
    // Dialog Ids
    private static final int RATE_MARKET_ID = 1;

    private Button mPlayRegular;
    private Button mPlayExpert;
    private Button mSettings;
    private Button mShare;
    private Button mPromptApp;
    private ImageView mPromptAppIndicator;

    /**
     * Exactly one of these is set in onCreate; onResume and onClick test them in the same order,
     * so the label shown and the listing opened always match.
     */
    private boolean isButtonPromptJewelsPop;
    private boolean isButtonPromptCleverBlocks;
    private boolean isButtonPromptChocolateVillage;

    /**
     * Null whenever no pool is loaded; playSoundEffect checks for null, so clicks arriving after a
     * release stay silent instead of failing.
     */
    private SoundPoolUtil spUtil;
    /**
     * Created in onCreate, so delayed releases run on the UI thread, the same thread that creates
     * the pool and plays from it.
     */
    private Handler spHandler;
    private Runnable spRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide status bar of the app
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which is why the window setup precedes inflating the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_menu);

        // Initializes AppBrain for Showing Ads
        AppBrain.init(this);

        mPlayRegular = (Button) findViewById(R.id.play_regular);
        mPlayExpert = (Button) findViewById(R.id.play_expert);
        mSettings = (Button) findViewById(R.id.settings);
        mShare = (Button) findViewById(R.id.share);
        mPromptApp = (Button) findViewById(R.id.prompt_app);
        mPromptAppIndicator = (ImageView) findViewById(R.id.prompt_app_indicator);

        mPlayRegular.setOnClickListener(this);
        mPlayExpert.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mPromptApp.setOnClickListener(this);

        // SoundPool Initialization
        spHandler = new Handler();
        // Deferred release posted by releaseSoundPool and removed again by initSoundPool; nulling
        // the field lets the next onStart build a fresh pool.
        spRunnable = new Runnable() {
            @Override
            public void run() {
                if (spUtil != null) {
                    spUtil.release();
                    spUtil = null;
                }
            }
        };

        // Increases Game Play Count for Prompt App
        PromptAppUtil.getInstance(getApplicationContext()).increaseGamePlayCountForPrompt();

        // Button Prompt App
        int gamePlayCountForPrompt = PromptAppUtil.getInstance(this).getGamePlayCountForPrompt();

        // Worked cases: 4 % 3 = 1 picks the first promoted app, 5 % 3 = 2 the second, 6 % 3 = 0
        // falls to the else branch. Any count of 3 or less, including 0, also takes the else
        // branch.
        if (gamePlayCountForPrompt > 3 && gamePlayCountForPrompt % 3 != 0) {
            if (gamePlayCountForPrompt % 3 == 1) {
                // Game Play Count is starting from 4, 7, 10, 13, ...
                isButtonPromptJewelsPop = true;
            } else if (gamePlayCountForPrompt % 3 == 2) {
                // Game Play Count is starting from 5, 8, 11, 14, ...
                isButtonPromptCleverBlocks = true;
            }
        } else {
            // Game Play Count is starting from 1 - 3.
            // Game Play Count is starting from 6, 9, 12, 15, ...
            isButtonPromptChocolateVillage = true;
        }

        // Rate Market Dialog
        if (!RateNotifUtil.getInstance(this).isRateNotified()) {
            // The counter only grows until the dialog is marked as shown, since onResume persists
            // that mark right after showing it.
            RateNotifUtil.getInstance(this).increaseGamePlayCount();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Initializes SoundPool
        initSoundPool();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets Background
        findViewById(R.id.root).setBackgroundResource(SettingsUtil.getInstance(this)
                .getMainBgRes());
        // Backgrounds are reapplied on every resume, not once in onCreate, so a theme changed on
        // the settings screen shows up when the user returns here.
        mPlayRegular.setBackgroundResource(SettingsUtil.getInstance(this).getButtonBackground());
        mPlayExpert.setBackgroundResource(SettingsUtil.getInstance(this).getButtonBackground());
        mSettings.setBackgroundResource(SettingsUtil.getInstance(this).getButtonBackground());
        mShare.setBackgroundResource(SettingsUtil.getInstance(this).getButtonBackground());
        mPromptApp.setBackgroundResource(SettingsUtil.getInstance(this).getButtonBackground());

        // Sets Prompt Button Text and Indicator
        if (isButtonPromptChocolateVillage) {
            mPromptApp.setText(R.string.chocolate_village);
            Drawable dPromptApp = getResources().getDrawable(R.drawable.prompt_chocolate_village);
            mPromptAppIndicator.setImageDrawable(dPromptApp);
        } else if (isButtonPromptJewelsPop) {
            mPromptApp.setText(R.string.jewels_pop_short_name);
            Drawable dPromptApp = getResources().getDrawable(R.drawable.prompt_jewels_pop);
            mPromptAppIndicator.setImageDrawable(dPromptApp);
        } else if (isButtonPromptCleverBlocks) {
            mPromptApp.setText(R.string.clever_blocks);
            Drawable dPromptApp = getResources().getDrawable(R.drawable.prompt_clever_blocks);
            mPromptAppIndicator.setImageDrawable(dPromptApp);
        }

        // Rate Market Dialog
        if (!RateNotifUtil.getInstance(this).isRateNotified()
                && RateNotifUtil.getInstance(this).isShowRateDialog()) {
            // showDialog builds the dialog through onCreateDialog; the mark is saved right away,
            // whichever button the user later presses, so the prompt appears at most once.
            showDialog(RATE_MARKET_ID);
            RateNotifUtil.getInstance(this).persistRateNotified();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Release SP Sound Completely
        releaseSoundPool();
    }

    @Override
    public void onClick(View v) {

        // Plays for every click before dispatch, including ids the switch ignores.
        playSoundEffect();

        switch (v.getId()) {
            case R.id.play_regular:
                Intent regularIntent = new Intent(getApplicationContext(),
                        CategoriesActivity.class);
                // CategoriesActivity reads the mode under KEY_MODE_CHOICE.
                regularIntent.putExtra(TangramApp.KEY_MODE_CHOICE, TangramApp.MODE_REGULAR);
                startActivity(regularIntent);

                break;
            case R.id.play_expert:
                Intent expertIntent = new Intent(getApplicationContext(),
                        CategoriesActivity.class);
                // Same screen as the regular case; only the mode value under KEY_MODE_CHOICE
                // differs.
                expertIntent.putExtra(TangramApp.KEY_MODE_CHOICE, TangramApp.MODE_EXPERT);
                startActivity(expertIntent);

                break;
            case R.id.settings:
                Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settings);

                break;
            case R.id.share:
                final Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Plain-text share of the store link; createChooser makes the system picker appear
                // even if the user has set a default app.
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_extra_subject));
                share.putExtra(Intent.EXTRA_TEXT, MARKET_SEARCH_TANGRAM_APP);
                startActivity(Intent.createChooser(share, getString(R.string.share_apps_chooser_title)));

                break;
            case R.id.prompt_app:
                // startActivity throws if no installed app handles the market: scheme; the catch
                // turns that into a toast instead of a crash. If no flag were set, the button does
                // nothing.
                try {
                    if (isButtonPromptChocolateVillage) {
                        final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                MARKET_SEARCH_CHOCOLATE_VILLAGE_APP));
                        startActivity(market);

                    } else if (isButtonPromptJewelsPop) {
                        final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                MARKET_SEARCH_JEWELS_POP_APP));
                        startActivity(market);

                    } else if (isButtonPromptCleverBlocks) {
                        final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                MARKET_SEARCH_CLEVER_BLOCKS_APP));
                        startActivity(market);

                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.launch_market_fail,
                            Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case RATE_MARKET_ID:
                // Built only when showDialog asks for this id; the activity then keeps the dialog
                // and reuses it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setIcon(R.drawable.dialog_icon);
                alertDialogBuilder.setTitle(R.string.rate_market_title);
                alertDialogBuilder.setMessage(R.string.rate_market_msg);
                // Not cancelable, so Back or an outside tap cannot dismiss it; the user must press
                // one of the two buttons.
                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        playSoundEffect();
                        try {
                            // Same failure handling as the promotion button: no store app means a
                            // toast, not a crash.
                            final Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    MARKET_SEARCH_TANGRAM_APP));
                            startActivity(market);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.launch_market_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the click sound; AlertDialog closes itself after any button press.
                        playSoundEffect();
                        // Closes the Rate Market Dialog
                    }
                });

                dialog = alertDialogBuilder.create();
                break;
            default:
                break;
        }

        // Null for unknown ids.
        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // By default super.onBackPressed finishes the activity, so the ad is tried only when the
        // user is leaving the menu, not on every Back press.
        if (isFinishing()) {
            // Shows Interstitial Ad while transitioning out of the App.
            AppBrain.getAds().maybeShowInterstitial(this);
        }
    }

    private void initSoundPool() {
        // Cancels any pending delayed release first, so a pool kept from a recent stop is reused;
        // removing the callback when none is pending does nothing.
        spHandler.removeCallbacks(spRunnable);
        // Only one pool at a time: a pool that survived the delay is kept as is, and the button
        // sound is not loaded twice.
        if (spUtil == null) {
            spUtil = new SoundPoolUtil(this);
            spUtil.addSound(R.raw.button_common);
        }
    }

    private void releaseSoundPool() {
        // A finishing activity will not reach onStart again to cancel a deferred release, so the
        // pool is freed right away.
        if (isFinishing()) {
            if (spUtil != null) {
                spUtil.release();
                spUtil = null;
            }
        } else {
            // Not finishing, for example another screen of the app on top, so release waits
            // RELEASE_SOUND_POOL_DELAY in case the user returns quickly.
            spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
        }
    }

    private void playSoundEffect() {
        // Both the user's sound setting and a loaded pool are needed; the setting is read on every
        // click, so a change made on the settings screen takes effect at once.
        if (SettingsUtil.getInstance(getApplicationContext()).isSoundEffectOn() && spUtil != null) {
            spUtil.playSound(R.raw.button_common);
        }
    }

}
