/*
 * Copies a category's solved progress into saved user solutions, with one stored flag per category
 * recording whether that copy has been done. transferProgressData reads shape states from
 * ProgressUtil, takes the category's shape list from the app object set by init, turns each
 * leading solved shape's hint into a UserSolution and hands the batch to UserSolutionUtil. init
 * must run before transferProgressData, because the shape list comes from mApp. Callers check
 * isProgressDataTransferred, run the transfer, then call setProgressDataTransferred themselves,
 * since the transfer does not set the flag.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvorio.games.tangram.TangramApp;
import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.data.ShapeHint;

import java.util.ArrayList;

public class GameProgressTransferUtil {
	private final static String SHARED_PREF_NAME = "game_data_transfer_pref";
	/**
	 * Suffixed with the category id, so category 3 is stored under game_data_transfer_cat_id_3.
	 */
	private final static String KEY_BASE = "game_data_transfer_cat_id_";
    private SharedPreferences pref;
	private SharedPreferences.Editor editor;
    private Context mContext;
	private TangramApp mApp;
	private static GameProgressTransferUtil sInstance;

    private GameProgressTransferUtil(Context ctxt){
    	mContext = ctxt;
    	pref = ctxt.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
    	editor = pref.edit();
    }
    
    public static GameProgressTransferUtil getInstance(Context ctxt){
    	if(sInstance == null){
    		sInstance = new GameProgressTransferUtil(ctxt);
    	}
    	return sInstance;
    }
    
    public void init(TangramApp app){
    	mApp = app;
    }


    /**
     * True once ProgressUtil's initialized flag has been stored, meaning progress data exists in
     * that file.
     */
    public boolean isMomentGamePlayed(){
    	return ProgressUtil.getInstance(mContext).isInitialized();
    }
    
    
    public boolean isProgressDataTransferred(int catId){
    	return pref.getBoolean(KEY_BASE+catId, false);
    }
    
    /**
     * Only the unbroken run of solved shapes at the start of the category list is copied: for
     * states SOLVED, SOLVED, LOCKED, SOLVED the loop stops at index 2, so num is 2 and the fourth
     * shape is skipped.
     */
    public void transferProgressData(int catId){
    	ProgressUtil pu = ProgressUtil.getInstance(mContext);
    	ArrayList<Shape> shapeList = mApp.getShapesOfCategory(catId);
    	int size = shapeList.size();
    	int i;
    	int num = 0;
    	for(i=0;i<size;i++){
    		if(pu.getShapeState(shapeList.get(i).getId())!=ProgressUtil.SOLVED){
    			break;
    		}
    		else{
    			num++;
    		}
    	}
    	
    	// An empty list or an unsolved first shape leaves num at 0, and UserSolutionUtil is not
    	// called at all.
    	if(num!=0){
    		int[] shapeIdList = new int[num];
    		UserSolution[] uslist = new UserSolution[num];
        	
    		for(i=0;i<num;i++){
    			shapeIdList[i] = shapeList.get(i).getId();
    			uslist[i] = generateFakeUserSolution(shapeList.get(i).getHint());
    		}
        	
        	UserSolutionUtil usu = UserSolutionUtil.getInstance(mContext);
        	usu.saveUserRegularSolutions(shapeIdList, uslist);
    	}

    }
    
    public void setProgressDataTransferred(int catId){
    	editor.putBoolean(KEY_BASE+catId, true);
    	editor.commit();
    }
    
    /**
     * Builds a solution from the hint by subtracting a fixed offset from each piece's x and y and
     * copying the angles and the flip state, so a hint with large-triangle x of 100 gives 43.5.
     * The parallelogram's y offset (57) differs from its x offset (28.5), and the time taken is
     * recorded as 0.
     */
    private UserSolution generateFakeUserSolution(ShapeHint hint){
    	UserSolution us = new UserSolution();
    	us.setTriangle_b_1_x(hint.getTriangle_b_1_x()-56.5f);
    	us.setTriangle_b_1_y(hint.getTriangle_b_1_y()-56.5f);
    	us.setTriangle_b_1_degree(hint.getTriangle_b_1_degree());

    	us.setTriangle_b_2_x(hint.getTriangle_b_2_x()-56.5f);
    	us.setTriangle_b_2_y(hint.getTriangle_b_2_y()-56.5f);
    	us.setTriangle_b_2_degree(hint.getTriangle_b_2_degree());

    	us.setTriangle_m_x(hint.getTriangle_m_x()-40f);
    	us.setTriangle_m_y(hint.getTriangle_m_y()-40f);
    	us.setTriangle_m_degree(hint.getTriangle_m_degree());

    	us.setTriangle_s_1_x(hint.getTriangle_s_1_x()-28.5f);
    	us.setTriangle_s_1_y(hint.getTriangle_s_1_y()-28.5f);
    	us.setTriangle_s_1_degree(hint.getTriangle_s_1_degree());

    	us.setTriangle_s_2_x(hint.getTriangle_s_2_x()-28.5f);
    	us.setTriangle_s_2_y(hint.getTriangle_s_2_y()-28.5f);
    	us.setTriangle_s_2_degree(hint.getTriangle_s_2_degree());

    	us.setSquare_x(hint.getSquare_x()-28.5f);
    	us.setSquare_y(hint.getSquare_y()-28.5f);
    	us.setSquare_degree(hint.getSquare_degree());

    	us.setPara_x(hint.getPara_x()-28.5f);
    	us.setPara_y(hint.getPara_y()-57f);
    	us.setPara_degree(hint.getPara_degree());
    	us.setPara_flipped(hint.isPara_flipped());
    	
    	us.setTimeTaken(0);
    	return us;
    }

}
