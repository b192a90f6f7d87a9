/*
 * Drives SettingsActivity through real clicks and checks the stored settings held by SettingsUtil,
 * UserSolutionUtil, HelpPrefUtil and ProgressUtil. Dialogs are taken from Robolectric's latest
 * AlertDialog, and their buttons are pressed with the main looper drained afterwards so that
 * posted work has run before the asserts. The tests cover piece style and bitmap recycling, the
 * sound and timer toggles and their labels, resetting progress on OK versus Cancel, and the about
 * dialog.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;

import com.solvorio.games.tangram.util.HelpPrefUtil;
import com.solvorio.games.tangram.util.ProgressUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: piece style, sounds, timer, reset progress and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private TangramApp app;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        app = FreshApp.start();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String label(int id) {
        return ((Button) settings.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view, then returns the most recent AlertDialog that Robolectric recorded, which
     * is the one that click opened.
     */
    private AlertDialog clickForDialog(int id) {
        settings.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper runs any work the click posted, such as dismissal or a handler's
     * reset, before the caller asserts.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pieceStyleIsChosenInItsDialogAndThePiecesAreRedrawn() {
        SettingsUtil su = SettingsUtil.getInstance(app);
        // This reference is kept so the test can later check that changing the style recycled this
        // exact bitmap.
        Bitmap classicSquare = su.getSquareBaseBitmap();
        assertNotSame(classicSquare, su.getParallelogramBaseBitmap());

        AlertDialog styles = clickForDialog(R.id.pieces_selector);
        assertEquals(app.getString(R.string.pieces_selector), shadowOf(styles).getTitle());
        assertTrue(styles.isShowing());
        styles.findViewById(R.id.pieces_icon_3).performClick();

        assertFalse(styles.isShowing());
        // Icon 3 is stored as selection 2, so the selection appears to be counted from zero.
        assertEquals(2, su.getPiecesSelection());
        // the old bitmaps are freed; every piece now wears the one pattern of style 3
        assertTrue(classicSquare.isRecycled());
        // With style 3, the square and the big triangle share one bitmap object.
        assertSame(su.getSquareBaseBitmap(), su.getTriangelBig1BaseBitmap());
        assertFalse(su.getSquareBaseBitmap().isRecycled());

        settings.findViewById(R.id.pieces_selector).performClick();
        // The icon is clicked through the dialog object from the first opening, and the stored
        // selection becomes 1.
        styles.findViewById(R.id.pieces_icon_2).performClick();
        assertEquals(1, su.getPiecesSelection());
        assertNotSame(su.getSquareBaseBitmap(), su.getTriangelBig1BaseBitmap());
    }

    @Test
    public void soundsAndTimerToggleAndTheirLabelsFollow() {
        SettingsUtil su = SettingsUtil.getInstance(app);
        // Both options start on in a fresh app.
        assertEquals(app.getString(R.string.sounds_on), label(R.id.sounds));
        assertEquals(app.getString(R.string.timer_on), label(R.id.timer));

        settings.findViewById(R.id.sounds).performClick();
        assertFalse(su.isSoundEffectOn());
        assertEquals(app.getString(R.string.sounds_off), label(R.id.sounds));
        settings.findViewById(R.id.timer).performClick();
        assertFalse(su.isChallengeOptionOn());
        assertEquals(app.getString(R.string.timer_off), label(R.id.timer));

        settings.findViewById(R.id.sounds).performClick();
        assertTrue(su.isSoundEffectOn());
        assertEquals(app.getString(R.string.sounds_on), label(R.id.sounds));
        // a screen opened later reads the stored choice
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.timer_off), label(R.id.timer));
    }

    @Test
    public void resetProgressClearsOnOkAndKeepsOnCancel() {
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(app);
        HelpPrefUtil help = HelpPrefUtil.getInstance(app);
        solutions.saveUserRegularSolution(3001, new UserSolution());
        solutions.saveUserExpertSolution(3002, new UserSolution());
        // This lowers the hint count for 3002 from 10 to 9, which the Cancel branch checks still
        // holds.
        help.decreaseSolutionTimesLeftExpertMode(3002);
        help.setSolutionKnown();
        // progress stored by the older game
        app.getSharedPreferences("game_progress_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("game_initialized", true).putInt("progress_shape_id_3001", 3).commit();

        AlertDialog reset = clickForDialog(R.id.resetGame);
        assertEquals(app.getString(R.string.reset_progress_warning), shadowOf(reset).getMessage());
        // Cancel must leave the solutions, hint counts and old progress untouched.
        press(reset, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(solutions.isRegularModeSolved(3001));
        assertEquals(9, help.getSolutionTimesLeftExpertMode(3002));
        assertTrue(ProgressUtil.getInstance(app).isInitialized());

        reset = clickForDialog(R.id.resetGame);
        // OK clears the saved solutions of both modes and the hint counts, and resets the old
        // game's progress.
        press(reset, AlertDialog.BUTTON_POSITIVE);
        assertFalse(solutions.isRegularModeSolved(3001));
        assertFalse(solutions.isExpertModeSolved(3002));
        assertEquals(10, help.getSolutionTimesLeftExpertMode(3002));
        // The reset does not undo setSolutionKnown.
        assertTrue("the tip stays known", help.isSolutionKnown());
        assertFalse(ProgressUtil.getInstance(app).isInitialized());
        // Once the old progress is no longer initialized, 3001 reads as LOCKED even though a value
        // was stored for it before the reset.
        assertEquals(ProgressUtil.LOCKED, ProgressUtil.getInstance(app).getShapeState(3001));
    }

    @Test
    public void aboutShowsItsDialog() {
        // The about dialog is checked by its title and message strings, then closed with its
        // positive button.
        AlertDialog about = clickForDialog(R.id.about);
        assertTrue(about.isShowing());
        assertEquals(app.getString(R.string.about_title), shadowOf(about).getTitle());
        assertEquals(app.getString(R.string.about_msg), shadowOf(about).getMessage());
        press(about, AlertDialog.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
    }
}
