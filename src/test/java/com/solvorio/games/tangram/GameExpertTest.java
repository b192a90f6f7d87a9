/*
 * Plays an expert puzzle through GameActivity with the Player helper. It measures the outline
 * paths drawn on a Robolectric canvas, presses the check and solution buttons, answers their tip
 * dialogs, and solves the puzzle by touch. Each help button shows a tip dialog on its first press;
 * once the tip is answered, later presses act at once. Solution uses start at ten and are counted
 * per category. While a help shows, the help buttons are disabled, and a touch on the game view
 * ends the help.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.util.HelpPrefUtil;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.util.List;

/** Expert play: the small outline, the check and solution help with its uses, and the finish. */
@RunWith(RobolectricTestRunner.class)
public class GameExpertTest {

    /**
     * Application from FreshApp, so the help preferences and solution uses start fresh.
     */
    private TangramApp app;
    private GameActivity game;
    private Player player;

    /**
     * Opens position 1 of the expert animals 1 data. The finish test shows that this puzzle saves
     * under id 3002.
     */
    @Before
    public void setUp() {
        app = FreshApp.start();
        game = Player.open(TangramApp.MODE_EXPERT, R.xml.expert_data_animals_1, 1).get();
        player = Player.of(game);
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    private String usesLeft() {
        return ((TextView) view(R.id.solution_times_left)).getText().toString();
    }

    /** The bounds of the index-th path that the game view draws (the outlines come first). */
    private RectF drawnBounds(int index) {
        // Draws the view on a 400 by 500 bitmap. The canvas shadow records each path, so index
        // selects a path by drawing order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        view(R.id.tangram_view).draw(canvas);
        ShadowLegacyPath path = Shadow.extract(shadowOf(canvas).getDrawnPath(index));
        // Starts with an inverted rectangle, so the first union sets it to that point and later
        // unions grow it to cover every recorded point.
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (ShadowPath.Point point : path.getPoints()) {
            bounds.union(point.getX(), point.getY());
        }
        return bounds;
    }

    /**
     * Flattens each piece's pivot into x,y pairs, so positions before and after a help can be
     * compared element by element.
     */
    private float[] pivots() {
        List<ConvexPolygon> pieces = player.pieces();
        float[] pivots = new float[pieces.size() * 2];
        for (int i = 0; i < pieces.size(); i++) {
            pivots[2 * i] = pieces.get(i).getPivotX();
            pivots[2 * i + 1] = pieces.get(i).getPivotY();
        }
        return pivots;
    }

    /**
     * Answers the tip dialog with the given button and runs the main looper's queued work. It then
     * resets the dialog shadow, so a later getLatestAlertDialog returns null unless a new dialog
     * appears.
     */
    private void pressAndConfirm(int buttonId, int which) {
        view(buttonId).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    @Test
    public void theOutlineIsSmallInTheCornerAndTheCheckOverlaysItFullSize() {
        // The first path drawn is the outline: in the top left corner, within 120 px, and wider
        // than 30 px.
        RectF corner = drawnBounds(0);
        assertTrue(corner.right < 120 && corner.bottom < 120);
        assertTrue(corner.width() > 30);

        // Confirming the check tip marks it as known and starts the full-size overlay.
        pressAndConfirm(R.id.check_btn, AlertDialog.BUTTON_POSITIVE);
        assertTrue(HelpPrefUtil.getInstance(app).isCheckFullSizeShapeKnown());
        assertFalse("help buttons wait while the help shows", view(R.id.check_btn).isEnabled());
        RectF full = drawnBounds(1);
        // The overlay is the corner outline scaled by 394/114, within 2 px; for example, a 57 px
        // wide corner outline gives about 197 px.
        assertEquals(corner.width() * 394 / 114, full.width(), 2);

        player.tap(5, 5); // a touch dismisses the help
        assertTrue(view(R.id.check_btn).isEnabled());
        // once the tip is known, the button checks at once
        view(R.id.check_btn).performClick();
        // With the tip known, no dialog appears (the helper reset the old one), and the button is
        // disabled again while the check shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(view(R.id.check_btn).isEnabled());
    }

    @Test
    public void theSolutionShowsUntilATouchAndCountsItsUsesPerCategory() {
        float[] before = pivots();
        // Answering the first tip with the negative button cancels the solution, yet the tip still
        // counts as seen.
        pressAndConfirm(R.id.solution_btn, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("cancel costs nothing", "10", usesLeft());

        view(R.id.solution_btn).performClick(); // the tip is known now: no dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Showing the solution spends one of the ten uses and moves the pieces: the first pivot
        // changes by more than 0.5.
        assertEquals("9", usesLeft());
        assertNotEquals(before[0], pivots()[0], 0.5f);
        // The tap ends the solution help, and every pivot returns to within 0.01 of its earlier
        // value.
        player.tap(5, 5);
        float[] after = pivots();
        for (int i = 0; i < before.length; i++) {
            assertEquals("the pieces go back", before[i], after[i], 0.01f);
        }

        // Nine more show-and-dismiss rounds spend the rest: 10 minus 1 minus 9 leaves 0.
        for (int i = 9; i > 0; i--) {
            view(R.id.solution_btn).performClick();
            player.tap(5, 5);
        }
        assertEquals("0", usesLeft());
        // With no uses left, the solution button is disabled.
        assertFalse(view(R.id.solution_btn).isEnabled());
        // the uses are counted per category
        GameActivity sameCategory = Player.open(TangramApp.MODE_EXPERT,
                R.xml.expert_data_animals_1, 2).get();
        // Another puzzle of the same category opens with the button already disabled, while a
        // puzzle in the boats category starts at 10.
        assertFalse(sameCategory.findViewById(R.id.solution_btn).isEnabled());
        GameActivity other = Player.open(TangramApp.MODE_EXPERT, R.xml.expert_data_boats, 0).get();
        assertEquals("10",
                ((TextView) other.findViewById(R.id.solution_times_left)).getText().toString());
    }

    @Test
    public void piecesAssembledByTouchFinishTheExpertPuzzle() throws Exception {
        // Confirming the tip with the positive button shows the solution and spends a use.
        pressAndConfirm(R.id.solution_btn, AlertDialog.BUTTON_POSITIVE);
        assertEquals("9", usesLeft());
        player.tap(5, 5);
        player.solveByTouch(-15, 20); // anywhere, not only where the solution shows it
        // Waits for the finish effect's worker, which runs off the main thread, before reading the
        // saved state.
        player.awaitFinishEffects();
        // An expert finish marks id 3002 solved in expert mode only.
        assertTrue(UserSolutionUtil.getInstance(app).isExpertModeSolved(3002));
        assertFalse(UserSolutionUtil.getInstance(app).isRegularModeSolved(3002));
        assertEquals(View.VISIBLE, view(R.id.next_level_btn).getVisibility());
        // After the finish, the check button stays disabled and the next button shows.
        assertFalse(view(R.id.check_btn).isEnabled());
    }
}
