package com.solvorio.games.tangram;

import com.solvorio.games.tangram.util.FlipUtil;
import com.solvorio.games.tangram.util.GameProgressTransferUtil;
import com.solvorio.games.tangram.util.HelpPrefUtil;
import com.solvorio.games.tangram.util.ProgressUtil;
import com.solvorio.games.tangram.util.PromptAppUtil;
import com.solvorio.games.tangram.util.RateNotifUtil;
import com.solvorio.games.tangram.util.ScreenUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps statics from one test to the next, so the utilities' singletons would keep the
 * preferences of an earlier test. This drops them and lets TangramApp build them again, as at a
 * first start, over this test's empty preferences.
 */
public final class FreshApp {

    private static final Class<?>[] SINGLETONS = {
        FlipUtil.class, GameProgressTransferUtil.class, HelpPrefUtil.class, ProgressUtil.class,
        PromptAppUtil.class, RateNotifUtil.class, ScreenUtil.class, SettingsUtil.class,
        UserSolutionUtil.class
    };

    private FreshApp() {
    }

    public static TangramApp start() {
        try {
            for (Class<?> type : SINGLETONS) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        TangramApp app = (TangramApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }
}
