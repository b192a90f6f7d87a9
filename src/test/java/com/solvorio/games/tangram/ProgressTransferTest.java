/*
 * Checks that progress stored by the older game under "game_progress_pref" is turned into
 * regular-mode saved solutions when a regular category grid opens, and that this happens once per
 * category. setUp writes the old preference values, and progress() reads a category's progress
 * label from a newly built categories screen. The test first reads counts derived from the old
 * values. It then opens the expert and regular grids and checks the solutions and the per-category
 * transfer flag. Finally it reopens a transferred puzzle and confirms a second opening does not
 * restore solutions that were cleared.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvorio.games.tangram.util.GameProgressTransferUtil;
import com.solvorio.games.tangram.util.ProgressUtil;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Progress of the older game becomes saved solutions when a regular category is opened. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTransferTest {

    private TangramApp app;

    @Before
    public void setUp() {
        app = FreshApp.start();
        // what the older game stored: the first two cat puzzles and the third boat solved
        app.getSharedPreferences("game_progress_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("game_initialized", true)
                .putInt("progress_shape_id_3001", ProgressUtil.SOLVED)
                .putInt("progress_shape_id_3002", ProgressUtil.SOLVED)
                .putInt("progress_shape_id_3003", ProgressUtil.UNLOCKED_AND_UNSOLVED)
                .putInt("progress_shape_id_5001", ProgressUtil.LOCKED)
                .putInt("progress_shape_id_5003", ProgressUtil.SOLVED).commit();
    }

    /**
     * Builds a new CategoriesActivity on every call, so the label reflects whatever is stored at
     * that moment rather than a screen built before the transfer. Passing null as convertView to
     * getView makes the adapter inflate a new item for the given position.
     */
    private String progress(int position) {
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent().putExtra(TangramApp.KEY_MODE_CHOICE, TangramApp.MODE_REGULAR))
                .setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.category_grid);
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.category_progress)).getText().toString();
    }

    @Test
    public void openingARegularCategoryTurnsTheOldProgressIntoSolutionsOnce() throws Exception {
        // Position 2 is the category whose puzzles start at 3001, where 3001 and 3002 are solved
        // and 3003 is not, giving 2/3.
        assertEquals("counted from the old progress", "2/3", progress(2));
        // Position 5 is the category starting at 5001; 5001 is locked, so the solved 5003 after it
        // adds nothing and the count is 0/3.
        assertEquals("only the unbroken run from the first puzzle counts", "0/3", progress(5));

        // The expert grid is opened first to show that an expert-mode opening leaves the old
        // progress untransferred.
        TangGridTest.open(TangramApp.MODE_EXPERT, R.xml.expert_data_animals_1);
        assertFalse("expert mode transfers nothing",
                UserSolutionUtil.getInstance(app).isExpertModeSolved(3001));
        TangGridTest.open(TangramApp.MODE_REGULAR, R.xml.regular_data_animals_1);
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(app);
        assertTrue(solutions.isRegularModeSolved(3001));
        assertTrue(solutions.isRegularModeSolved(3002));
        assertFalse(solutions.isRegularModeSolved(3003));
        // The transfer flag is kept per category resource, which is what stops a later opening
        // from transferring again.
        assertTrue(GameProgressTransferUtil.getInstance(app)
                .isProgressDataTransferred(R.xml.regular_data_animals_1));
        // The count is the same as before, but it now comes from the saved solutions rather than
        // the old preferences.
        assertEquals("now counted from the solutions", "2/3", progress(2));

        // the transferred solution fills the outline when the puzzle reopens
        GameActivity game = Player.open(TangramApp.MODE_REGULAR, R.xml.regular_data_animals_1, 1)
                .get();
        // Puzzle position 1 is 3002, one of the transferred solutions.
        assertEquals(View.VISIBLE, game.findViewById(R.id.retry_btn).getVisibility());
        // isPuzzleFinished is private, so it is reached through reflection.
        Method finished = TangramView.class.getDeclaredMethod("isPuzzleFinished");
        finished.setAccessible(true);
        assertTrue((Boolean) finished.invoke(game.findViewById(R.id.tangram_view)));

        // once only: a later opening does not bring back what was reset
        solutions.clear();
        // The transfer flag is still set after clear(), so this opening does not bring 3001 back.
        TangGridTest.open(TangramApp.MODE_REGULAR, R.xml.regular_data_animals_1);
        assertFalse(solutions.isRegularModeSolved(3001));
    }
}
