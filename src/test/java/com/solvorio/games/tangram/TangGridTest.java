/*
 * Opens a category's puzzle grid in TangGridActivity and checks what each item shows. Thumbnails
 * are drawn from saved solutions, and the time appears only for puzzles solved in the grid's own
 * mode while the timer option is on. A click starts GameActivity with the position and category.
 * The static open and item helpers are also used by ProgressTransferTest.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The puzzle grid of a category: a thumbnail per puzzle, solved ones with their time. */
@RunWith(RobolectricTestRunner.class)
public class TangGridTest {

    private TangramApp app;

    @Before
    public void setUp() {
        app = FreshApp.start();
    }

    /**
     * Returns the controller after setup(), so callers call get() for the activity. The title
     * extra is always "Boats", whatever category is passed.
     */
    static ActivityController<TangGridActivity> open(int mode, int categoryResId) {
        return Robolectric.buildActivity(TangGridActivity.class, new Intent()
                .putExtra(TangramApp.KEY_MODE_CHOICE, mode)
                .putExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, categoryResId)
                .putExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL, "Boats")).setup();
    }

    /**
     * Asks the adapter directly with a null convertView, so each call inflates a new item view
     * without the grid having to lay it out.
     */
    static View item(TangGridActivity screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.tangsGrid);
        return grid.getAdapter().getView(position, null, grid);
    }

    static String time(View item) {
        return ((TextView) item.findViewById(R.id.timeTaken)).getText().toString();
    }

    @Test
    public void solvedPuzzlesAreDrawnFromTheirSolutionWithTheirTime() {
        UserSolution solved = new UserSolution();
        // The value 125 is shown as 02:05, that is 2 minutes and 5 seconds.
        solved.setTimeTaken(125);
        UserSolutionUtil.getInstance(app).saveUserRegularSolution(5002, solved);
        // The same solution is saved for 5003 in expert mode only, so the regular grid must not
        // show a time for it.
        UserSolutionUtil.getInstance(app).saveUserExpertSolution(5003, solved);

        TangGridActivity screen = open(TangramApp.MODE_REGULAR, R.xml.regular_data_boats).get();
        assertEquals("Boats",
                ((TextView) screen.findViewById(R.id.category_info)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.tangsGrid);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = (ImageView) item(screen, i).findViewById(R.id.single_shape);
            assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }
        assertEquals("", time(item(screen, 0)));
        assertEquals("02:05", time(item(screen, 1)));
        assertEquals("solved in expert mode only", "", time(item(screen, 2)));

        // Clicking item 1 should start GameActivity with position 1 and this category's resource.
        grid.performItemClick(item(screen, 1), 1, grid.getAdapter().getItemId(1));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra(TangramApp.KEY_SHAPE_POSITION_IN_CATEGORY, -1));
        assertEquals(R.xml.regular_data_boats,
                play.getIntExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, 0));

        // with the timer option off, no time is shown
        SettingsUtil.getInstance(app).persistChallengeOption(false);
        // The grid is rebuilt, because the timer option is read when the screen is built.
        screen = open(TangramApp.MODE_REGULAR, R.xml.regular_data_boats).get();
        assertEquals("", time(item(screen, 1)));
    }

    /**
     * Returns Robolectric's text description of the drawing calls made on the thumbnail's bitmap.
     */
    private static String drawing(View item) {
        ImageView thumbnail = (ImageView) item.findViewById(R.id.single_shape);
        return shadowOf(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()).getDescription();
    }

    @Test
    public void aSolvedPuzzleIsDrawnPieceByPieceInTheExpertGrid() {
        // the game saves the pieces as its solution shows them
        GameActivity game = Player.open(TangramApp.MODE_EXPERT, R.xml.expert_data_boats, 0).get();
        ((TangramView) game.findViewById(R.id.tangram_view)).showSolution();
        // The first shape of the category is passed, together with the pieces as showSolution left
        // them.
        game.onPuzzleSolved(app.getShapesOfCategory(R.xml.expert_data_boats).get(0),
                Player.of(game).pieces());

        TangGridActivity screen = open(TangramApp.MODE_EXPERT, R.xml.expert_data_boats).get();
        // each of the seven pieces is filled and outlined; an unsolved puzzle is its outline
        assertEquals(14, drawing(item(screen, 0)).split("Path \\[").length - 1);
        assertEquals(1, drawing(item(screen, 1)).split("Path \\[").length - 1);
        assertEquals("no time was taken", "", time(item(screen, 0)));
    }
}
