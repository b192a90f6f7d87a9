/*
 * Tests CategoryActivity, the main menu: the intents and click sound of its buttons, the share
 * chooser, the prompt for another app that changes with the launch count, the rate dialog and the
 * AppBrain interstitial on back. Each launch() builds a new menu, and the tests count launches in
 * the fresh preferences that FreshApp leaves, so every test counts from one. The package-level
 * helpers played and logged are also used by GameRegularTest; played reaches a screen's private
 * sound pool by reflection.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.solvorio.games.tangram.util.SoundPoolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The main menu: its buttons, share, the other-app prompt, the rate dialog and the AppBrain ad. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Application from FreshApp, used to resolve strings and read the activities it started.
     */
    private TangramApp app;

    /**
     * Fresh singletons, so the launch counts behind the prompt and the rate dialog start at zero.
     */
    @Before
    public void setUp() {
        app = FreshApp.start();
    }

    /**
     * Builds a new menu and runs it through setup(). Each call counts as one launch, which the
     * prompt and rate tests rely on.
     */
    private static ActivityController<CategoryActivity> launch() {
        return Robolectric.buildActivity(CategoryActivity.class).setup();
    }

    /**
     * Clicks the button and returns the next activity the app started, or null when none was
     * started.
     */
    private Intent click(Activity menu, int buttonId) {
        menu.findViewById(buttonId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Whether the screen's sound pool (a private field of the screen) played the given sound. */
    static boolean played(Object screen, String poolField, int rawId) throws Exception {
        // Reads the screen's SoundPoolUtil field by its name, then that utility's private
        // soundPool field. It then asks the SoundPool shadow whether the raw resource was played.
        // An unknown field name throws NoSuchFieldException.
        Field utilField = screen.getClass().getDeclaredField(poolField);
        utilField.setAccessible(true);
        Field poolFieldOfUtil = SoundPoolUtil.class.getDeclaredField("soundPool");
        poolFieldOfUtil.setAccessible(true);
        return shadowOf((android.media.SoundPool) poolFieldOfUtil.get(utilField.get(screen)))
                .wasResourcePlayed(rawId);
    }

    /**
     * Scans the log items recorded under the tag for a message that contains the text; returns
     * false when none does.
     */
    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void buttonsOpenTheirScreensWithTheClickSound() throws Exception {
        CategoryActivity menu = launch().get();

        // The regular button starts the categories screen with the regular mode extra.
        Intent regular = click(menu, R.id.play_regular);
        assertEquals(CategoriesActivity.class.getName(), regular.getComponent().getClassName());
        assertEquals(TangramApp.MODE_REGULAR, regular.getIntExtra(TangramApp.KEY_MODE_CHOICE, 0));
        // The menu keeps its sound utility in the spUtil field; the click played the common button
        // sound.
        assertTrue(played(menu, "spUtil", R.raw.button_common));

        Intent expert = click(menu, R.id.play_expert);
        assertEquals(CategoriesActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals(TangramApp.MODE_EXPERT, expert.getIntExtra(TangramApp.KEY_MODE_CHOICE, 0));

        // The settings button starts SettingsActivity.
        assertEquals(SettingsActivity.class.getName(),
                click(menu, R.id.settings).getComponent().getClassName());
    }

    @Test
    public void shareOpensAChooserWithTheSendTextIntent() {
        // The share button starts a chooser titled from resources that wraps a plain-text send
        // intent.
        Intent chooser = click(launch().get(), R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_apps_chooser_title),
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_extra_subject),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text includes the app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.solvorio.games.tangram"));
    }

    @Test
    public void otherAppPromptRotatesWithTheLaunchCount() {
        // launches 1 to 3 and every third one after show one app, 4, 7 ... a second, 5, 8 ... a third
        int[] labels = { R.string.chocolate_village, R.string.chocolate_village,
            R.string.chocolate_village, R.string.jewels_pop_short_name, R.string.clever_blocks,
            R.string.chocolate_village, R.string.jewels_pop_short_name };
        // Indicator images and market package ids, in the same launch order as the labels.
        int[] images = { R.drawable.prompt_chocolate_village, R.drawable.prompt_chocolate_village,
            R.drawable.prompt_chocolate_village, R.drawable.prompt_jewels_pop,
            R.drawable.prompt_clever_blocks, R.drawable.prompt_chocolate_village,
            R.drawable.prompt_jewels_pop };
        String[] markets = { "com.intervalr.game.chocolate", "com.intervalr.game.chocolate",
            "com.intervalr.game.chocolate", "com.solvorio.games.jewelspop",
            "com.solvorio.games.cleverblocks", "com.intervalr.game.chocolate",
            "com.solvorio.games.jewelspop" };
        CategoryActivity menu = null;
        // Each pass launches a new menu, so pass i is launch i plus one.
        for (int i = 0; i < labels.length; i++) {
            menu = launch().get();
            assertEquals(app.getString(labels[i]),
                    ((Button) menu.findViewById(R.id.prompt_app)).getText().toString());
            ImageView indicator = (ImageView) menu.findViewById(R.id.prompt_app_indicator);
            assertEquals(images[i], shadowOf(indicator.getDrawable()).getCreatedFromResId());
            Intent market = click(menu, R.id.prompt_app);
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            // The market link joins the fixed scheme and path with the prompted app's package.
            assertEquals("market://details?id=" + markets[i], market.getDataString());
        }

        // with no app to open the market link, a toast tells so instead of a crash
        shadowOf(app).checkActivities(true);
        // With checkActivities on, the unresolved intent does not start, so click returns null and
        // the failure toast shows.
        assertNull(click(menu, R.id.prompt_app));
        assertEquals(app.getString(R.string.launch_market_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogShowsOnceAtTheTenthLaunchAndOpensTheMarket() {
        // Launches one to nine show no dialog.
        for (int i = 1; i < 10; i++) {
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The tenth launch shows the rate dialog with its title from resources.
        CategoryActivity menu = launch().get();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.rate_market_title), shadowOf(rate).getTitle());

        // The positive button, after the looper runs, opens this app's market page.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.solvorio.games.tangram", market.getDataString());

        // The reset clears the recorded dialog, so the check after the eleventh launch sees only
        // new dialogs; none appears, since the rate dialog shows once.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingTheMenuWithBackShowsTheAppBrainInterstitial() {
        ActivityController<CategoryActivity> menu = launch();
        // A launch alone logs no interstitial.
        assertFalse(logged("AppBrain", "interstitial shown"));
        // Back finishes the menu and logs the AppBrain interstitial.
        menu.get().onBackPressed();
        assertTrue(menu.get().isFinishing());
        assertTrue(logged("AppBrain", "interstitial shown"));
    }
}
