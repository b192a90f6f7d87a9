/*
 * Saves, loads and checks tangram solutions per shape id in two private shared preference files,
 * one for regular mode and one for expert mode. Each solution is kept as the string from
 * UserSolution.flatten under a key made of a mode prefix and the shape id, and is read back
 * through UserSolution.unflatten. One lazily created instance holds both preference objects and a
 * reused editor for each.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSolutionUtil {

    private static final String SHARED_PREF_NAME_REGULAR_SOLUTION = "regular_solution_pref_name";
    private static final String SHARED_PREF_NAME_EXPERT_SOLUTION = "expert_solution_pref_name";

    private static final String KEY_BASE_REGULAR_SOLUTION_SHAPE_ID = "regular_solution_shape_id_";
    private static final String KEY_BASE_EXPERT_SOLUTION_SHAPE_ID= "expert_solution_shape_id_";

    private SharedPreferences mRegularSolutionPref;
    private SharedPreferences.Editor mRegularSolutionEditor;

    private SharedPreferences mExpertSolutionPref;
    private SharedPreferences.Editor mExpertSolutionEditor;


    private static UserSolutionUtil instance;

    /**
     * Each editor is created once and reused by every save; each put is followed by commit, which
     * writes to disk synchronously.
     */
    private UserSolutionUtil(Context context) {
        mRegularSolutionPref = context.getSharedPreferences(SHARED_PREF_NAME_REGULAR_SOLUTION, Context.MODE_PRIVATE);
        mRegularSolutionEditor = mRegularSolutionPref.edit();

        mExpertSolutionPref = context.getSharedPreferences(SHARED_PREF_NAME_EXPERT_SOLUTION, Context.MODE_PRIVATE);
        mExpertSolutionEditor = mExpertSolutionPref.edit();
    }

    /**
     * The first call's Context opens the files; later calls return the same instance and ignore
     * their argument.
     */
    public static UserSolutionUtil getInstance(Context context) {
        if(instance==null) {
            instance = new UserSolutionUtil(context);
        }
        return instance;
    }

    public void saveUserRegularSolution(int shapeId, UserSolution userSolution) {
        if(userSolution!=null) {
            // Shape 7 is stored under regular_solution_shape_id_7, replacing any earlier solution
            // for that shape; a null solution leaves the stored one untouched.
            mRegularSolutionEditor.putString(KEY_BASE_REGULAR_SOLUTION_SHAPE_ID+shapeId, userSolution.flatten());
            mRegularSolutionEditor.commit();
        }

    }

    /**
     * Writes all pairs with a single commit. Pairs are matched by index up to shapeIds.length, so
     * userSolutions must be at least that long and hold no null element, or an exception is thrown
     * before the commit.
     */
    public void saveUserRegularSolutions(int[] shapeIds, UserSolution[] userSolutions) {
        if(shapeIds!=null && userSolutions!=null) {
            int size = shapeIds.length;
            for(int i=0; i<size; i++) {
                mRegularSolutionEditor.putString(KEY_BASE_REGULAR_SOLUTION_SHAPE_ID+shapeIds[i], userSolutions[i].flatten());
            }
            mRegularSolutionEditor.commit();
        }
    }

    /**
     * Returns null when nothing is stored for the shape; a stored string that does not parse makes
     * unflatten throw.
     */
    public UserSolution getUserRegularSolution(int shapeId) {
        UserSolution us = null;

        String flattenedSolutionStr = mRegularSolutionPref.getString(KEY_BASE_REGULAR_SOLUTION_SHAPE_ID+shapeId, null);
        if (flattenedSolutionStr!=null) {
            us = UserSolution.unflatten(flattenedSolutionStr);
        }

        return us;
    }

    /**
     * Counts a shape as solved as soon as any string is stored under its key, without parsing it.
     */
    public boolean isRegularModeSolved(int shapeId) {

        String flattenedSolutionStr = mRegularSolutionPref.getString(KEY_BASE_REGULAR_SOLUTION_SHAPE_ID+shapeId, null);

        return flattenedSolutionStr!=null;
    }

    public void saveUserExpertSolution(int shapeId, UserSolution userSolution) {
        if (userSolution!=null) {
            mExpertSolutionEditor.putString(KEY_BASE_EXPERT_SOLUTION_SHAPE_ID+shapeId, userSolution.flatten());
            mExpertSolutionEditor.commit();
        }
    }

    public UserSolution getUserExpertSolution(int shapeId) {
        UserSolution us = null;

        String flattenedSolutionStr = mExpertSolutionPref.getString(KEY_BASE_EXPERT_SOLUTION_SHAPE_ID+shapeId, null);
        if (flattenedSolutionStr!=null) {
            us = UserSolution.unflatten(flattenedSolutionStr);
        }

        return us;
    }

    public boolean isExpertModeSolved(int shapeId) {

        String flattenedSolutionStr = mExpertSolutionPref.getString(KEY_BASE_EXPERT_SOLUTION_SHAPE_ID+shapeId, null);

        return flattenedSolutionStr!=null;
    }

    /**
     * Removes every entry from both files, regular and expert, committing each separately.
     */
    public void clear() {
        mRegularSolutionEditor.clear();
        mRegularSolutionEditor.commit();
        mExpertSolutionEditor.clear();
        mExpertSolutionEditor.commit();
    }

}
