/*
 * Plays regular puzzles through GameActivity, opened by Player. The tests solve by touch, advance
 * the main looper's clock to drive the timer, and read back what UserSolutionUtil, RateNotifUtil
 * and the Robolectric log recorded. Some tests skip touch play and call the activity's finish
 * callbacks directly, in the order the game view would. The retry and next buttons appear only
 * after the finish effects end, so touch-played tests wait with Player.awaitFinishEffects before
 * using them.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.geometry.Parallelogram;
import com.solvorio.games.tangram.util.FlipUtil;
import com.solvorio.games.tangram.util.RateNotifUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Regular play: touch, finish, timer, retry, next, a solved puzzle reopened, and the ads. */
@RunWith(RobolectricTestRunner.class)
public class GameRegularTest {

    /**
     * Application from FreshApp, so the saved solutions, settings and finished-level counts start
     * empty.
     */
    private TangramApp app;

    @Before
    public void setUp() {
        app = FreshApp.start();
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static int visibility(GameActivity game, int id) {
        return game.findViewById(id).getVisibility();
    }

    /** Lays the pieces as the solution shows them and reports the finish as TangramView does. */
    private void finishAsTheViewReportsIt(GameActivity game, int categoryResId, int position) {
        ((TangramView) game.findViewById(R.id.tangram_view)).showSolution();
        // Passes the puzzle at this position in the category's shape list and the current pieces,
        // now in their solution places. It then ends the effects at once, so the finish buttons
        // show without the worker's delay.
        game.onPuzzleSolved(app.getShapesOfCategory(categoryResId).get(position),
                Player.of(game).pieces());
        game.onPuzzleSolvedEffectsEnd();
    }

    @Test
    public void playingByTouchFinishesAndSavesTheSolutionAndTime() throws Exception {
        ActivityController<GameActivity> controller =
                Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_animals_1, 0);
        GameActivity game = controller.get();
        // Opening a game loads the banner, which shows as a message logged under the Ads tag.
        assertTrue(MainMenuTest.logged("Ads", "banner loaded"));
        // The level info joins the title extra with position plus one over the puzzle count:
        // position 0 of three shows 1/3.
        assertEquals("Test: 1/3", text(game, R.id.game_level_info));
        assertEquals(View.GONE, visibility(game, R.id.retry_btn));
        // the timer counts in mm:ss while playing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // 65 seconds of looper time read as 01:05.
        assertEquals("01:05", text(game, R.id.timer));
        // time away from the screen does not count
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // It reads 01:06, not the 01:35 it would read if the 30 paused seconds counted.
        assertEquals("01:06", text(game, R.id.timer));

        Player player = Player.of(game);
        player.solveByTouch();
        // The finish plays the level-finished sound through the screen's soundPoolUtil field.
        assertTrue(MainMenuTest.played(game, "soundPoolUtil", R.raw.level_finished));
        // Three more seconds after the finish leave the timer unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("the timer stops", "01:06", text(game, R.id.timer));
        UserSolution saved = UserSolutionUtil.getInstance(app).getUserRegularSolution(3001);
        assertNotNull(saved);
        // The saved time is in seconds: 01:06 is 66.
        assertEquals(66, saved.getTimeTaken());

        assertEquals("the buttons wait for the effect", View.GONE, visibility(game, R.id.retry_btn));
        player.awaitFinishEffects();
        assertEquals(View.VISIBLE, visibility(game, R.id.retry_btn));
        assertEquals(View.VISIBLE, visibility(game, R.id.next_level_btn));
        // When the finish buttons show, the level info hides.
        assertEquals(View.GONE, visibility(game, R.id.game_level_info));

        // retry starts the same puzzle over
        game.findViewById(R.id.retry_btn).performClick();
        // Runs the work posted by retry, so the reset state can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(game, R.id.retry_btn));
        assertEquals("00:00", text(game, R.id.timer));
        // The replay takes 70 seconds, slower than the saved 66.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        player.solveByTouch();
        player.awaitFinishEffects();
        assertEquals(View.VISIBLE, visibility(game, R.id.retry_btn));
        assertEquals("a slower replay keeps the best time", 66,
                UserSolutionUtil.getInstance(app).getUserRegularSolution(3001).getTimeTaken());
    }

    @Test
    public void nextGoesToTheFollowingPuzzleAndWrapsAround() throws Exception {
        // Opens position 2, the last of the three boats puzzles.
        GameActivity game = Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_boats, 2)
                .get();
        Player player = Player.of(game);
        player.solveByTouch();
        player.awaitFinishEffects();
        // The boats puzzles save under ids 5001 to 5003, and position 2 is 5003.
        assertTrue(UserSolutionUtil.getInstance(app).isRegularModeSolved(5003));

        // Next after the last puzzle wraps to the first, shown as 1/3. The next button stays
        // hidden until that puzzle is finished.
        game.findViewById(R.id.next_level_btn).performClick();
        assertEquals("Test: 1/3", text(game, R.id.game_level_info));
        assertEquals(View.VISIBLE, visibility(game, R.id.game_level_info));
        assertEquals(View.GONE, visibility(game, R.id.next_level_btn));
        player.solveByTouch();
        player.awaitFinishEffects();
        // The wrapped puzzle saves under 5001, the first id of the category.
        assertTrue(UserSolutionUtil.getInstance(app).isRegularModeSolved(5001));
    }

    @Test
    public void aSolvedPuzzleReopensShowingItsSolutionAndTime() throws Exception {
        // Seven seconds pass before the finish, so the saved time is 7 seconds.
        GameActivity game = Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_geometry, 1)
                .get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        finishAsTheViewReportsIt(game, R.xml.regular_data_geometry, 1);

        GameActivity again = Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_geometry, 1)
                .get();
        // Reopening a solved puzzle shows retry at once, with the saved time 00:07.
        assertEquals(View.VISIBLE, visibility(again, R.id.retry_btn));
        assertEquals("00:07", text(again, R.id.timer));
        assertFalse("a finished puzzle takes no touches",
                Player.of(again).touch(MotionEvent.ACTION_DOWN, 1, 1));
    }

    @Test
    public void flipIsEnabledOnlyForTheParallelogramAndPulsesUntilFirstUsed() throws Exception {
        // Opens the first people 1 puzzle; with nothing selected, the flip button starts disabled.
        GameActivity game = Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_people_1, 0)
                .get();
        Player player = Player.of(game);
        View flip = game.findViewById(R.id.flip_btn);
        assertFalse(flip.isEnabled());

        // Keeps the last Parallelogram found among the pieces; the test needs just that piece.
        ConvexPolygon parallelogram = null;
        for (ConvexPolygon piece : player.pieces()) {
            if (piece instanceof Parallelogram) {
                parallelogram = piece;
            }
        }
        // Tapping its pivot selects it. This enables flip and starts the button's pulse, since the
        // fresh preferences record no flip click yet.
        player.tap(parallelogram.getPivotX(), parallelogram.getPivotY());
        assertTrue(flip.isEnabled());
        assertNotNull("the flip button pulses", flip.getAnimation());
        // The click flips the piece and records the first use, which stops the pulse.
        flip.performClick();
        assertTrue(parallelogram.isFlipped());
        assertTrue(FlipUtil.getInstance(app).isFlipClicked());
        assertNull("no pulse once used", flip.getAnimation());

        player.tap(1, 1); // nothing there: the selection is dropped
        assertFalse(flip.isEnabled());
    }

    @Test
    public void timerOffHidesTheTimeAndTheInterstitialShowsAtEveryFifthLevelPastTen()
            throws Exception {
        // Turning the challenge option off hides the timer.
        SettingsUtil.getInstance(app).persistChallengeOption(false);
        // Nine finishes are counted ahead, so the next finish is the tenth.
        RateNotifUtil levels = RateNotifUtil.getInstance(app);
        for (int i = 0; i < 9; i++) {
            levels.increaseFinishedLevelCount();
        }
        GameActivity game = Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_animals_2, 0)
                .get();
        assertEquals(View.GONE, visibility(game, R.id.timer));
        // The tenth finish logs no interstitial.
        finishAsTheViewReportsIt(game, R.xml.regular_data_animals_2, 0);
        assertEquals(10, levels.getFinishedLevelCount());
        assertFalse("not at the tenth level", MainMenuTest.logged("Ads", "interstitial shown"));
        // With the timer off, the saved time is 0.
        assertEquals(0, UserSolutionUtil.getInstance(app).getUserRegularSolution(4001)
                .getTimeTaken());

        // Four more counts plus the retry's finish make 15, a fifth level past ten, so the
        // interstitial is logged.
        for (int i = 0; i < 4; i++) {
            levels.increaseFinishedLevelCount();
        }
        game.findViewById(R.id.retry_btn).performClick();
        finishAsTheViewReportsIt(game, R.xml.regular_data_animals_2, 0);
        assertEquals(15, levels.getFinishedLevelCount());
        assertTrue(MainMenuTest.logged("Ads", "interstitial shown"));
    }
}
