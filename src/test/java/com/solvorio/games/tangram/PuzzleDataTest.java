/*
 * Checks every shipped puzzle file in both modes against the game's own finish check. Each file is
 * parsed afresh and opened in a GameActivity, then every shape is loaded into the TangramView, its
 * hint solution is shown and the private isPuzzleFinished is called through reflection. A further
 * test reads the two category lists and checks that their ids follow the same category order as
 * FIRST_IDS.
 */
package com.solvorio.games.tangram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.data.ShapeDataPullParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** Every shipped puzzle is solved by its own hint under the game's own finish rule. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleDataTest {

    /**
     * The order must match FIRST_IDS, because assertSolvedByHints pairs the two arrays by index.
     */
    private static final int[] REGULAR = { R.xml.regular_data_people_1,
        R.xml.regular_data_people_2, R.xml.regular_data_animals_1, R.xml.regular_data_animals_2,
        R.xml.regular_data_animals_3, R.xml.regular_data_boats,
        R.xml.regular_data_stuff_and_buildings, R.xml.regular_data_num_and_alphabet,
        R.xml.regular_data_geometry, R.xml.regular_data_geometry_2 };
    /**
     * Has nine entries, the first nine of REGULAR with no second geometry file, so index f stays
     * within FIRST_IDS and lines up with it.
     */
    private static final int[] EXPERT = { R.xml.expert_data_people_1, R.xml.expert_data_people_2,
        R.xml.expert_data_animals_1, R.xml.expert_data_animals_2, R.xml.expert_data_animals_3,
        R.xml.expert_data_boats, R.xml.expert_data_stuff_and_buildings,
        R.xml.expert_data_num_and_alphabet, R.xml.expert_data_geometry };
    /** The first puzzle id of each category, in the order above. */
    private static final int[] FIRST_IDS = { 1001, 2001, 3001, 4001, 7001, 5001, 9001, 6001, 8001,
        10001 };

    private TangramApp app;

    @Before
    public void setUp() {
        app = FreshApp.start();
    }

    /**
     * For each file, opens the game in the given mode at puzzle 0 and reuses that one view for all
     * three shapes. Each shape is swapped in with newPuzzle, then showSolution places the pieces,
     * and only then can the finish check be asked.
     */
    private void assertSolvedByHints(int mode, int[] files) throws Exception {
        Method finished = TangramView.class.getDeclaredMethod("isPuzzleFinished");
        finished.setAccessible(true);
        for (int f = 0; f < files.length; f++) {
            // a fresh parse, as the view scales and moves the shapes it shows
            ArrayList<Shape> shapes = new ShapeDataPullParser(app, files[f]).parseRawShapesData();
            // Each category file holds exactly three puzzles.
            assertEquals(3, shapes.size());
            TangramView view = (TangramView) Player.open(mode, files[f], 0).get()
                    .findViewById(R.id.tangram_view);
            for (int i = 0; i < shapes.size(); i++) {
                Shape shape = shapes.get(i);
                // Ids run on from the category's first id; for boats, at index 5, they are 5001,
                // 5002 and 5003.
                assertEquals(FIRST_IDS[f] + i, shape.getId());
                // The declared component count must agree with the parsed component list.
                assertEquals(shape.getComponents().size(), shape.getComponentNum());
                view.newPuzzle(shape);
                view.showSolution();
                assertTrue("puzzle " + shape.getId() + " mode " + mode,
                        (Boolean) finished.invoke(view));
            }
        }
    }

    @Test
    public void regularPuzzlesAreSolvedByTheirHints() throws Exception {
        assertSolvedByHints(TangramApp.MODE_REGULAR, REGULAR);
    }

    @Test
    public void expertPuzzlesAreSolvedByTheirHints() throws Exception {
        assertSolvedByHints(TangramApp.MODE_EXPERT, EXPERT);
    }

    @Test
    public void categoryListsNameTheCategoriesInOrder() {
        ArrayList<Shape> regular = app.getShapesOfCategory(R.xml.regular_categories_data);
        ArrayList<Shape> expert = app.getShapesOfCategory(R.xml.expert_categories_data);
        assertEquals(10, regular.size());
        assertEquals(9, expert.size());
        for (int i = 0; i < regular.size(); i++) {
            // A category's id is its first puzzle id with the prefix 999; for example, 3001 gives
            // 9993001.
            assertEquals(Integer.parseInt("999" + FIRST_IDS[i]), regular.get(i).getId());
            assertTrue(regular.get(i).getComponentNum() > 0);
            // The expert list has no tenth category, so only the first nine are compared.
            if (i < 9) {
                assertEquals(regular.get(i).getId(), expert.get(i).getId());
            }
        }
    }
}
