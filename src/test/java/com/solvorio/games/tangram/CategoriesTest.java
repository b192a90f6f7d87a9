/*
 * Checks the category grid that CategoriesActivity shows in each mode, building the screen with
 * Robolectric, inflating its items through the grid adapter and reading the intent that a click
 * starts. Each test begins from FreshApp, so no solutions are saved at the start. Solutions are
 * then saved through UserSolutionUtil and read back by the screen, either after a pause and resume
 * or when it is first created. Progress counts by mode: a solution saved in the other mode leaves
 * a category at 0/3.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The regular and expert category screens: thumbnails, labels, progress, finished look. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /**
     * Labels in grid order. The expert test reuses the first nine, because the expert grid asserts
     * the same labels without the last one.
     */
    private static final int[] REGULAR_LABELS = { R.string.people_1, R.string.people_2,
        R.string.animal_1, R.string.animal_2, R.string.animal_3, R.string.boat,
        R.string.stuff_and_buildings, R.string.number_and_alphabet, R.string.geometry,
        R.string.geometry_2 };

    /**
     * The application from FreshApp.start, used to resolve strings and to read the activities it
     * started.
     */
    private TangramApp app;

    /**
     * Runs before each test, so the utilities' singletons keep no preferences from an earlier
     * test.
     */
    @Before
    public void setUp() {
        app = FreshApp.start();
    }

    /**
     * Builds the categories screen with the mode extra, and setup() takes it through create, start
     * and resume.
     */
    private static ActivityController<CategoriesActivity> open(int mode) {
        return Robolectric.buildActivity(CategoriesActivity.class,
                new Intent().putExtra(TangramApp.KEY_MODE_CHOICE, mode)).setup();
    }

    /**
     * Asks the adapter for a new view with no view to reuse, so each call reflects the adapter's
     * current state, for example after a resume.
     */
    private static View item(CategoriesActivity screen, int position) {
        GridView grid = (GridView) screen.findViewById(R.id.category_grid);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that the shape view's background drawable was created from, read
     * through its shadow, so tests compare drawable resources rather than pixels.
     */
    private static int background(View item) {
        return shadowOf(item.findViewById(R.id.category_shape).getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void regularCategoriesShowThumbnailLabelAndProgress() {
        ActivityController<CategoriesActivity> controller = open(TangramApp.MODE_REGULAR);
        CategoriesActivity screen = controller.get();
        assertEquals(app.getString(R.string.categories_label_regular),
                ((TextView) screen.findViewById(R.id.categories_info)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.category_grid);
        // Before any solution is saved, each of the ten items shows its label, 0/3 and the normal
        // background.
        assertEquals(10, grid.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View item = item(screen, i);
            assertEquals(app.getString(REGULAR_LABELS[i]), text(item, R.id.category_label));
            assertEquals("0/3", text(item, R.id.category_progress));
            assertEquals(R.drawable.category_normal_bg, background(item));
            ImageView thumbnail = (ImageView) item.findViewById(R.id.category_shape);
            // A bitmap width above zero shows that a thumbnail was drawn into the ImageView.
            assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() > 0);
        }

        // animals 1 fully solved, boats in part, in expert mode only for people 1
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(app);
        // Ids 3001 to 3003 are the three puzzles of grid position 2, as the 3/3 asserted on that
        // item shows.
        for (int id = 3001; id <= 3003; id++) {
            solutions.saveUserRegularSolution(id, new UserSolution());
        }
        solutions.saveUserRegularSolution(5002, new UserSolution());
        // The expert solution for id 1001 must leave the regular count of position 0 at 0/3.
        solutions.saveUserExpertSolution(1001, new UserSolution());
        // Pausing and resuming makes the screen reread the saved solutions; item() then inflates
        // fresh views that show the new counts.
        controller.pause().resume();
        assertEquals("3/3", text(item(screen, 2), R.id.category_progress));
        // Full progress switches the background to the finished drawable, while the partial 1/3 on
        // position 5 keeps the normal one.
        assertEquals(R.drawable.category_finished_bg, background(item(screen, 2)));
        assertEquals("1/3", text(item(screen, 5), R.id.category_progress));
        assertEquals(R.drawable.category_normal_bg, background(item(screen, 5)));
        assertEquals("0/3", text(item(screen, 0), R.id.category_progress));

        // The click passes the adapter's item id. The next started activity is the puzzle grid,
        // with the category's data resource, its title and the mode as extras.
        grid.performItemClick(item(screen, 2), 2, grid.getAdapter().getItemId(2));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TangGridActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(R.xml.regular_data_animals_1,
                open.getIntExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, 0));
        assertEquals(app.getString(R.string.animal_1),
                open.getStringExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL));
        assertEquals(TangramApp.MODE_REGULAR, open.getIntExtra(TangramApp.KEY_MODE_CHOICE, 0));
    }

    @Test
    public void expertCategoriesAreTheNineWithoutGeometryTwo() {
        // These solutions are saved before the screen opens, so its first build already counts
        // them.
        UserSolutionUtil solutions = UserSolutionUtil.getInstance(app);
        for (int id = 8001; id <= 8003; id++) {
            solutions.saveUserExpertSolution(id, new UserSolution());
        }
        // A regular solution for id 1001 must not count toward expert people 1, which stays at
        // 0/3.
        solutions.saveUserRegularSolution(1001, new UserSolution());
        CategoriesActivity screen = open(TangramApp.MODE_EXPERT).get();
        assertEquals(app.getString(R.string.categories_label_expert),
                ((TextView) screen.findViewById(R.id.categories_info)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.category_grid);
        // The expert grid has nine items, the regular labels without geometry 2.
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            View item = item(screen, i);
            assertEquals(app.getString(REGULAR_LABELS[i]), text(item, R.id.category_label));
            // Only position 8 is complete, since its three expert puzzles, ids 8001 to 8003, were
            // saved.
            assertEquals(i == 8 ? "3/3" : "0/3", text(item, R.id.category_progress));
            assertEquals(i == 8 ? R.drawable.category_finished_bg : R.drawable.category_normal_bg,
                    background(item));
        }
        grid.performItemClick(item(screen, 8), 8, grid.getAdapter().getItemId(8));
        Intent open = shadowOf(app).getNextStartedActivity();
        // In expert mode the same grid position opens the expert data resource of the category.
        assertEquals(R.xml.expert_data_geometry,
                open.getIntExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, 0));
        assertEquals(TangramApp.MODE_EXPERT, open.getIntExtra(TangramApp.KEY_MODE_CHOICE, 0));
    }
}
