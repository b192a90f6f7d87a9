/*
 * Checks, under Robolectric, the counters behind the rating prompt and the expert-mode solution
 * allowance, and the scale that fits the puzzle to the screen. Before each test, setUp takes a
 * fresh app from FreshApp.start(), and each helper is fetched against it.
 */
package com.solvorio.games.tangram.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvorio.games.tangram.FreshApp;
import com.solvorio.games.tangram.TangramApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The counting rules behind the rate dialog, the solution uses and the puzzle scale. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    private TangramApp app;

    @Before
    public void setUp() {
        app = FreshApp.start();
    }

    /**
     * Runs step n times in a row; with n of zero or less it does nothing.
     */
    private static void times(int n, Runnable step) {
        for (int i = 0; i < n; i++) {
            step.run();
        }
    }

    @Test
    public void rateDialogNeedsSixtyLevelsOrFiveLaunchesAndThirtyLevels() {
        RateNotifUtil rate = RateNotifUtil.getInstance(app);
        // Four launches and 59 levels sit just under both thresholds, so the fifth launch alone
        // turns the dialog on.
        times(4, rate::increaseGamePlayCount);
        times(59, rate::increaseFinishedLevelCount);
        assertFalse(rate.isShowRateDialog());
        rate.increaseGamePlayCount();
        assertTrue("5 launches and 30 levels", rate.isShowRateDialog());
        // Once the notice is recorded, the dialog stays off even though the counts still meet the
        // rule.
        rate.persistRateNotified();
        assertFalse("never again", rate.isShowRateDialog());
    }

    @Test
    public void sixtyLevelsAloneAskForARating() {
        RateNotifUtil rate = RateNotifUtil.getInstance(app);
        times(59, rate::increaseFinishedLevelCount);
        assertFalse(rate.isShowRateDialog());
        rate.increaseFinishedLevelCount();
        assertTrue(rate.isShowRateDialog());
    }

    @Test
    public void solutionUsesAreCountedPerCategoryAndStopAtZero() {
        HelpPrefUtil help = HelpPrefUtil.getInstance(app);
        // Twelve uses drain the category to 0. It reads the same through 3001 and does not go
        // below zero. 4001 and 10003 keep their full 10.
        times(12, () -> help.decreaseSolutionTimesLeftExpertMode(3002));
        assertEquals(0, help.getSolutionTimesLeftExpertMode(3001));
        assertEquals(10, help.getSolutionTimesLeftExpertMode(4001));
        assertEquals(10, help.getSolutionTimesLeftExpertMode(10003));
        help.decreaseSolutionTimesLeftExpertMode(10003);
        // 10001 and 10003 share one count, so the single use at 10003 shows at 10001.
        assertEquals("geometry 2 has its own count", 9, help.getSolutionTimesLeftExpertMode(10001));
        assertEquals(0, help.getSolutionTimesLeftExpertMode(3003));
    }

    @Test
    public void aNormalScreenFitsTheBaseBoxWhole() {
        // 320 x 394 base units below a 48 px top bar
        assertEquals(1.0f, ScreenUtil.getInstance().puzzleScaleRation(320, 442), 0.001f);
        // Doubling both sides still yields 1.0 because the first computed ratio is reused.
        assertEquals("the first result is kept", 1.0f,
                ScreenUtil.getInstance().puzzleScaleRation(640, 884), 0.001f);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aLargeScreenLeavesAMargin() {
        // 750 - 48 = 702, so min(480/320, 702/394) = min(1.5, 1.78) = 1.5, then times 0.85.
        assertEquals(1.5f * 0.85f, ScreenUtil.getInstance().puzzleScaleRation(480, 750), 0.001f);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void anExtraLargeScreenLeavesAWiderMargin() {
        float ratio = ScreenUtil.getInstance().puzzleScaleRation(800, 1230);
        // min(2.5, 1182/394 = 3.0) = 2.5, times 0.75 gives 1.875.
        assertEquals(Math.min(800 / 320f, (1230 - 48) / 394f) * 0.75f, ratio, 0.001f);
    }
}
