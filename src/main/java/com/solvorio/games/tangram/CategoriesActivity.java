/*
 * Shows a grid of tangram puzzle categories for the regular or expert mode passed in the launching
 * intent, and opens the chosen category's puzzle list. CategoryAdapter renders each category's
 * preview shape into a fresh bitmap, maps the category's shape id to an XML puzzle-data resource
 * id, and counts solved puzzles to show progress and choose a background. That resource id is the
 * item id that onItemClick forwards, with the label and mode, to TangGridActivity. A single sound
 * pool is created in onStart and released in onStop, with the release delayed so a quick return
 * can reuse it.
 */
package com.solvorio.games.tangram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorio.games.tangram.data.Component;
import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.geometry.Point;
import com.solvorio.games.tangram.util.GameProgressTransferUtil;
import com.solvorio.games.tangram.util.ProgressUtil;
import com.solvorio.games.tangram.util.ScreenUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.SoundPoolUtil;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import java.util.ArrayList;

public class CategoriesActivity extends Activity implements OnItemClickListener
{
	private static final String TAG = "CategoriesActivity";
	
	/**
	 * Milliseconds that onStop waits before releasing the sound pool when the activity is only
	 * stopping rather than finishing.
	 */
	private static final long RELEASE_SOUND_POOL_DELAY = 1000;

	private TangramApp app;
	private GridView categoryGrid;
	private TextView categoriesInfo;
	/**
	 * Each entry is the preview shape of one category, in grid order; its id selects the
	 * puzzle-data resource in getItemId.
	 */
	private ArrayList<Shape> categoryShapes;
	private CategoryAdapter adapter;
	
	private SoundPoolUtil spUtil;
	private Handler spHandler;
	private Runnable spRunnable;
	
	/**
	 * Either TangramApp.MODE_REGULAR or TangramApp.MODE_EXPERT; it decides which category list,
	 * resource ids, solved store and labels are used.
	 */
	private int mMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// No title and status bar
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				   			 LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.categories_grid);
		
		app = (TangramApp) getApplication();
		// With no mode extra in the intent, the regular mode is assumed.
		mMode = getIntent().getIntExtra(TangramApp.KEY_MODE_CHOICE, TangramApp.MODE_REGULAR);
		categoryGrid = (GridView) findViewById(R.id.category_grid);
		categoriesInfo = (TextView) findViewById(R.id.categories_info);
		
		if (mMode == TangramApp.MODE_REGULAR)
		{
			categoryShapes = app.getShapesOfCategory(R.xml.regular_categories_data);
			categoriesInfo.setText(R.string.categories_label_regular);
		}
		else if (mMode == TangramApp.MODE_EXPERT)
		{
			categoryShapes = app.getShapesOfCategory(R.xml.expert_categories_data);
			categoriesInfo.setText(R.string.categories_label_expert);
		}
		
		adapter = new CategoryAdapter();
		
		categoryGrid.setAdapter(adapter);
		categoryGrid.setOnItemClickListener(this);
		
		// Set background
		findViewById(R.id.root).setBackgroundResource(
				SettingsUtil.getInstance(this).getMainBgRes());
		
		// Initialize SoundPool handler & release sound pool
		spHandler = new Handler();
		// Posted with a delay by releaseSoundPool and cancelled by initSoundPool, so the pool is
		// freed only if the activity is not started again within the delay.
		spRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (spUtil != null)
				{
					spUtil.release();
					spUtil = null;
				}
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		playSoundEffect();
		
		// The grid asks the adapter, so this is the puzzle-data XML resource id from getItemId, or
		// 0 for an unmapped category.
		int dataId = (int) parent.getItemIdAtPosition(position);
		Intent intent = new Intent(getApplicationContext(), TangGridActivity.class);
		intent.putExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL,
				adapter.getCategoryLabel(position));
		intent.putExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, dataId);
		intent.putExtra(TangramApp.KEY_MODE_CHOICE, mMode);
		startActivity(intent);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Runs on every start, so a release still pending from an earlier onStop is cancelled
		// here.
		initSoundPool();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Redraws every item so progress counts reflect puzzles solved while another activity was
		// in front.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		releaseSoundPool();
	}
	
	// Initialize sound pool
	private void initSoundPool()
	{
		// Cancels any pending delayed release first, so the pool kept or created here is not freed
		// a moment later.
		spHandler.removeCallbacks(spRunnable);
		
		// Reuses the existing pool when the delayed release has not yet run.
		if (spUtil == null)
		{
			spUtil = new SoundPoolUtil(this);
			spUtil.addSound(R.raw.button_common);
		}
	}
	
	// Release sound pool
	private void releaseSoundPool()
	{
		// A finishing activity frees the pool at once; otherwise release waits
		// RELEASE_SOUND_POOL_DELAY ms, e.g. while TangGridActivity is in front, and onStart
		// cancels it if the user returns within that second.
		if (isFinishing())
		{
			if (spUtil != null)
			{
				spUtil.release();
				spUtil = null;
			}
		}
		else
		{
			// Delay RELEASE_SOUND_POOL_DELAY ms to release sound pool
			spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
		}
	}
	
	// Play sound effect
	private void playSoundEffect()
	{
		// If sound effect is turned on, play it
		// else do nothing
		if (SettingsUtil.getInstance(getApplicationContext()).isSoundEffectOn())
		{
			// The pool is null after a release, so a click in that state plays nothing instead of
			// failing.
			if (spUtil != null)
			{
				spUtil.playSound(R.raw.button_common);
			}
		}
	}
	
	/**
	 * Builds one grid cell per entry in categoryShapes. getItemId is the single mapping from shape
	 * id to resource id, and getCategoryLabel and getCategoryLevelNum both switch on its result.
	 */
	private class CategoryAdapter extends BaseAdapter
	{
		private static final int BASE_WIDTH = 320;
		/**
		 * Reference height of the shape coordinate space; scaleRation divides the drawable area by
		 * this value, not by BASE_WIDTH, so the taller side fits.
		 */
		private static final int BASE_HEIGHT = BASE_WIDTH + 74;
		
		/**
		 * Number of puzzles in each category; getProgress checks that many consecutive puzzle ids
		 * starting from the category's first puzzle id.
		 */
		private static final int PEOPLE_1_ITEM_NUM = 3;
		private static final int PEOPLE_2_ITEM_NUM = 3;
		private static final int ANIMALS_1_ITEM_NUM = 3;
		private static final int ANIMALS_2_ITEM_NUM = 3;
		private static final int ANIMALS_3_ITEM_NUM = 3;
		private static final int BOATS_ITEM_NUM = 3;
		private static final int STUFF_AND_BUILDING_ITEM_NUM = 3;
		private static final int GEOMETRY_1_ITEM_NUM = 3;
		private static final int GEOMETRY_2_ITEM_NUM = 3;
		private static final int NUMBER_AND_ALPHABET_ITEM_NUM = 3;

		private static final int EXPERT_PEOPLE_1_ITEM_NUM = 3;
		private static final int EXPERT_PEOPLE_2_ITEM_NUM = 3;
		private static final int EXPERT_ANIMALS_1_ITEM_NUM = 3;
		private static final int EXPERT_ANIMALS_2_ITEM_NUM = 3;
		private static final int EXPERT_ANIMALS_3_ITEM_NUM = 3;
		private static final int EXPERT_BOATS_ITEM_NUM = 3;
		private static final int EXPERT_STUFF_AND_BUILDING_ITEM_NUM = 3;
		private static final int EXPERT_GEOMETRY_1_ITEM_NUM = 3;
		private static final int EXPERT_NUMBER_AND_ALPHABET_ITEM_NUM = 3;
		
		/**
		 * Factor from shape coordinates to bitmap pixels, computed once in the constructor.
		 */
		private float scaleRation;
		/**
		 * Ten density-independent pixels, kept clear on each side of the preview inside the
		 * category background.
		 */
		private float shapePadding = 10 * ScreenUtil.getInstance().density();
		private int shapeSize;
		private UserSolutionUtil solutionUtil;
		
		private Drawable catNormalBg, catFinishedBg;
		private Paint paint;
		
		private CategoryAdapter()
		{
			catNormalBg = getResources().getDrawable(R.drawable.category_normal_bg);
			catFinishedBg = getResources().getDrawable(R.drawable.category_finished_bg);
			int bgSize = catNormalBg.getIntrinsicWidth();
			// The preview fills the background's width minus padding on both sides, rounded; e.g.
			// a 200 px background at density 1.5 gives padding 15 and shapeSize 170, so
			// scaleRation is 170 / 394, about 0.431.
			shapeSize = (int) (bgSize - 2 * shapePadding + 0.5f);
			scaleRation = shapeSize / (float) BASE_HEIGHT;
			
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			
			solutionUtil = UserSolutionUtil.getInstance(getApplicationContext());
		}
		
		@Override
		public int getCount()
		{
			return categoryShapes.size();
		}

		@Override
		public Object getItem(int position)
		{
			return categoryShapes.get(position);
		}

		/**
		 * Returns the XML puzzle-data resource id for the category's shape id in the current mode,
		 * or 0 when the id has no case in that mode.
		 */
		@Override
		public long getItemId(int position)
		{
			int resId = 0;
			if (mMode == TangramApp.MODE_REGULAR)
			{
				switch (categoryShapes.get(position).getId())
				{
				case 9991001:
					resId = R.xml.regular_data_people_1;
					break;
				case 9992001:
					resId = R.xml.regular_data_people_2;
					break;
				case 9993001:
					resId = R.xml.regular_data_animals_1;
					break;
				case 9994001:
					resId = R.xml.regular_data_animals_2;
					break;
				case 9997001:
					resId = R.xml.regular_data_animals_3;
					break;
				case 9995001:
					resId = R.xml.regular_data_boats;
					break;
				case 9999001:
					resId = R.xml.regular_data_stuff_and_buildings;
					break;
				case 9996001:
					resId = R.xml.regular_data_num_and_alphabet;
					break;
				case 9998001:
					resId = R.xml.regular_data_geometry;
					break;
				case 99910001:
					resId = R.xml.regular_data_geometry_2;
					break;
				}
			}
			else
			{
				// Get expert category data
				switch (categoryShapes.get(position).getId())
				{
				case 9991001:
					resId = R.xml.expert_data_people_1;
					break;
				case 9992001:
					resId = R.xml.expert_data_people_2;
					break;
				case 9993001:
					resId = R.xml.expert_data_animals_1;
					break;
				case 9994001:
					resId = R.xml.expert_data_animals_2;
					break;
				case 9997001:
					resId = R.xml.expert_data_animals_3;
					break;
				case 9995001:
					resId = R.xml.expert_data_boats;
					break;
				case 9999001:
					resId = R.xml.expert_data_stuff_and_buildings;
					break;
				case 9996001:
					resId = R.xml.expert_data_num_and_alphabet;
					break;
				case 9998001:
					resId = R.xml.expert_data_geometry;
					break;
				}
			}
			
			return resId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Shape categoryShape = categoryShapes.get(position);
			float scale = scaleRation;
			// Shapes flagged as scaled have their puzzle scale divided out, so their previews come
			// out larger or smaller than the base factor alone would give.
			if (categoryShape.isScaled())
			{
				scale /= categoryShape.getPuzzleScaleRation();
			}
			
			// Get a shape bitmap for current category
			Bitmap bitmap = Bitmap.createBitmap(shapeSize, shapeSize, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			float left = categoryShape.getLeft();
			float top = categoryShape.getTop();
			float right = categoryShape.getRight();
			float bottom = categoryShape.getBottom();
			int compNum = categoryShape.getComponentNum();
			ArrayList<Component> components = categoryShape.getComponents();
			Path[] paths = new Path[compNum];
			// The bounding-box centre in scaled units; subtracting it from half the bitmap size
			// centres the shape, e.g. left 0, right 320, scale 0.5 and shapeSize 170 give dX 80
			// and startX 85 - 80 = 5.
			float dX = (right + left) * scale / 2;
			float dY = (bottom + top) * scale / 2;
			float startX = shapeSize / 2 - dX;
			float startY = shapeSize / 2 - dY;
			
			for (int i = 0; i < compNum; i++)
			{
				paths[i] = new Path();
				Path path = paths[i];
				// Each component becomes one closed polygon, starting with moveTo at its first
				// point and joined by lineTo to each later point.
				Point[] compPoints = components.get(i).copyPointsAsArray();
				
				for (int j = 0, len = compPoints.length; j < len; j++)
				{
					float x = compPoints[j].x * scale + startX;
					float y = compPoints[j].y * scale + startY;
					
					if (j == 0)
					{
						path.moveTo(x, y);
					}
					else if (j < compPoints.length)
					{
						path.lineTo(x, y);
					}
				}
				
				// Closing adds the edge from the last point back to the first, so the fill covers
				// the whole piece.
				path.close();
			}
			
			// Draw category shape on canvas
			for (int i = 0; i < paths.length; i++)
			{
				// All pieces are filled with the same anti-aliased white paint, so the preview
				// shows the outline of the whole figure.
				canvas.drawPath(paths[i], paint);
			}
			
			// Only new cells are inflated and given a ViewWrapper tag; recycled cells keep theirs,
			// so every field is set again below.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(CategoriesActivity.this);
				convertView = inflater.inflate(R.layout.categories_grid_item, parent, false);
				ViewWrapper vw = new ViewWrapper(convertView);
				convertView.setTag(vw);
			}
			
			ViewWrapper vw = (ViewWrapper) convertView.getTag();
			vw.getImgShape().setImageBitmap(bitmap);
			int[] progInfo = getProgress(position);
			// Displayed as solved/total, e.g. "2/3"; for a category id not above zero both values
			// stay 0, giving "0/0".
			vw.getTxtProgress().setText(progInfo[0] + "/" + progInfo[1]);
			vw.getTxtLabel().setText(getCategoryLabel(position));
			// Set the same color against current background for category label
			vw.getTxtLabel().setTextColor(SettingsUtil.getInstance(
					getApplicationContext()).getTextColorAgainstBg());
			
			// The finished background needs every puzzle solved and a non-zero total, so a "0/0"
			// category keeps the normal background.
			if (progInfo[0] == progInfo[1] && progInfo[0] != 0)
			{
				vw.getImgShape().setBackgroundDrawable(catFinishedBg);
			}
			else
			{
				vw.getImgShape().setBackgroundDrawable(catNormalBg);
			}
			
			return convertView;
		}
		
        /**
         * Turns the resource id from getItemId into a localized name; regular and expert resources
         * of the same category share one string, and an unmapped id yields an empty label.
         */
        String getCategoryLabel(int position)
        {
        	String label = "";
        	
        	switch ((int) getItemId(position))
        	{
        	// Regular mode
        	case R.xml.regular_data_people_1:
        		label = getString(R.string.people_1);
        		break;
        	case R.xml.regular_data_people_2:
        		label = getString(R.string.people_2);
        		break;
        	case R.xml.regular_data_animals_1:
        		label = getString(R.string.animal_1);
        		break;
        	case R.xml.regular_data_animals_2:
        		label = getString(R.string.animal_2);
        		break;
        	case R.xml.regular_data_animals_3:
        		label = getString(R.string.animal_3);
        		break;
        	case R.xml.regular_data_boats:
        		label = getString(R.string.boat);
        		break;
        	case R.xml.regular_data_stuff_and_buildings:
        		label = getString(R.string.stuff_and_buildings);
        		break;
        	case R.xml.regular_data_geometry:
        		label = getString(R.string.geometry);
        		break;
        	case R.xml.regular_data_num_and_alphabet:
        		label = getString(R.string.number_and_alphabet);
        		break;
        	case R.xml.regular_data_geometry_2:
        		label = getString(R.string.geometry_2);
        		break;
        		
        	// Expert mode
        	case R.xml.expert_data_people_1:
        		label = getString(R.string.people_1);
        		break;
        	case R.xml.expert_data_people_2:
        		label = getString(R.string.people_2);
        		break;
        	case R.xml.expert_data_animals_1:
        		label = getString(R.string.animal_1);
        		break;
        	case R.xml.expert_data_animals_2:
        		label = getString(R.string.animal_2);
        		break;
        	case R.xml.expert_data_animals_3:
        		label = getString(R.string.animal_3);
        		break;
        	case R.xml.expert_data_boats:
        		label = getString(R.string.boat);
        		break;
        	case R.xml.expert_data_stuff_and_buildings:
        		label = getString(R.string.stuff_and_buildings);
        		break;
        	case R.xml.expert_data_geometry:
        		label = getString(R.string.geometry);
        		break;
        	case R.xml.expert_data_num_and_alphabet:
        		label = getString(R.string.number_and_alphabet);
        		break;
        	}
        	
        	return label;
        }
		
		/**
		 * Returns {solved, total} for the category at position; the puzzle ids checked are the
		 * first puzzle id plus 0 through levelNum - 1.
		 */
		private int[] getProgress(int position)
		{
			int[] progress = new int[2];
			int solved = 0;
			
			Shape categoryShape = categoryShapes.get(position);
			int categoryId = categoryShape.getId();

			if (categoryId > 0)
			{
				// Drop the first three digits of the category ID to get the first puzzle ID
				String categoryIdStr = String.valueOf(categoryId);
				// Keeps the digits after the first three as the first puzzle id, e.g. 9991001
				// becomes 1001 and 99910001 becomes 10001.
				int puzzleId = Integer.valueOf(categoryIdStr.substring(3));
				// Get how many levels for current category
				int levelNum = getCategoryLevelNum(position);
				
				if (mMode == TangramApp.MODE_REGULAR)
				{
					GameProgressTransferUtil gptUtil = GameProgressTransferUtil
							.getInstance(getApplicationContext());
					// The ProgressUtil store is read only when the moment game was played and this
					// category's progress has not yet been transferred; otherwise solved flags
					// come from UserSolutionUtil.
					boolean useMoment = gptUtil.isMomentGamePlayed()
							&& !gptUtil.isProgressDataTransferred((int) getItemId(position));
					if (useMoment)
					{
						ProgressUtil progressUtil = ProgressUtil
								.getInstance(getApplicationContext());
						
						// Counts only an unbroken run of solved puzzles from the first, so states
						// SOLVED, other, SOLVED give 1, not 2.
						for (int i = 0; i < levelNum; i++)
						{
							int state = progressUtil.getShapeState(puzzleId + i);
							if (state == ProgressUtil.SOLVED)
							{
								solved++;
							}
							else
							{
								break;
							}
						}
					}
					else
					{
						// Get each puzzle solved status in current category
						for (int i = 0; i < levelNum; i++)
						{
							if (solutionUtil.isRegularModeSolved(puzzleId + i))
							{
								
								solved++;
							}
						}
					}
				}
				else
				{
					// Get each puzzle solved status in current category
					for (int i = 0; i < levelNum; i++)
					{
						if (solutionUtil.isExpertModeSolved(puzzleId + i))
						{
							
							solved++;
						}
					}
				}
				
				progress[0] = solved; // Solved number
				progress[1] = levelNum; // Total number
			}
			
			return progress;
		}

		/**
		 * Maps the category's resource id to its puzzle count; an unmapped id gives 0, which
		 * leaves solved at 0 in getProgress.
		 */
		private int getCategoryLevelNum(int position)
		{
			int levelNum = 0;
			
			switch ((int) getItemId(position))
			{
			// Regular mode
			case R.xml.regular_data_people_1:
				levelNum = PEOPLE_1_ITEM_NUM;
				break;
			case R.xml.regular_data_people_2:
				levelNum = PEOPLE_2_ITEM_NUM;
				break;
			case R.xml.regular_data_animals_1:
				levelNum = ANIMALS_1_ITEM_NUM;
				break;
			case R.xml.regular_data_animals_2:
				levelNum = ANIMALS_2_ITEM_NUM;
				break;
			case R.xml.regular_data_animals_3:
				levelNum = ANIMALS_3_ITEM_NUM;
				break;
			case R.xml.regular_data_boats:
				levelNum = BOATS_ITEM_NUM;
				break;
			case R.xml.regular_data_stuff_and_buildings:
				levelNum = STUFF_AND_BUILDING_ITEM_NUM;
				break;
			case R.xml.regular_data_geometry:
				levelNum = GEOMETRY_1_ITEM_NUM;
				break;
			case R.xml.regular_data_num_and_alphabet:
				levelNum = NUMBER_AND_ALPHABET_ITEM_NUM;
				break;
			case R.xml.regular_data_geometry_2:
				levelNum = GEOMETRY_2_ITEM_NUM;
				break;
				
			// Expert mode
			case R.xml.expert_data_people_1:
				levelNum = EXPERT_PEOPLE_1_ITEM_NUM;
				break;
			case R.xml.expert_data_people_2:
				levelNum = EXPERT_PEOPLE_2_ITEM_NUM;
				break;
			case R.xml.expert_data_animals_1:
				levelNum = EXPERT_ANIMALS_1_ITEM_NUM;
				break;
			case R.xml.expert_data_animals_2:
				levelNum = EXPERT_ANIMALS_2_ITEM_NUM;
				break;
			case R.xml.expert_data_animals_3:
				levelNum = EXPERT_ANIMALS_3_ITEM_NUM;
				break;
			case R.xml.expert_data_boats:
				levelNum = EXPERT_BOATS_ITEM_NUM;
				break;
			case R.xml.expert_data_stuff_and_buildings:
				levelNum = EXPERT_STUFF_AND_BUILDING_ITEM_NUM;
				break;
			case R.xml.expert_data_geometry:
				levelNum = EXPERT_GEOMETRY_1_ITEM_NUM;
				break;
			case R.xml.expert_data_num_and_alphabet:
				levelNum = EXPERT_NUMBER_AND_ALPHABET_ITEM_NUM;
				break;
			}
			
			return levelNum;
		}
	}
	
	/**
	 * Holds one grid cell's child views so each is looked up at most once per cell.
	 */
	private class ViewWrapper
	{
		View root;
		ImageView imgShape;
		TextView txtProgress;
		TextView txtLabel;
		
		private ViewWrapper(View root)
		{
			this.root = root;
		}
		
		/**
		 * Looked up on first use and cached; later calls return the stored view.
		 */
		private ImageView getImgShape()
		{
			if (imgShape == null)
			{
				imgShape = (ImageView) root.findViewById(R.id.category_shape);
			}
			
			return imgShape;
		}
		
		private TextView getTxtProgress()
		{
			if (txtProgress == null)
			{
				txtProgress = (TextView) root.findViewById(R.id.category_progress);
			}
			
			return txtProgress;
		}
		
		private TextView getTxtLabel()
		{
			if (txtLabel == null)
			{
				txtLabel = (TextView) root.findViewById(R.id.category_label);
			}
			
			return txtLabel;
		}
		
	}
}
