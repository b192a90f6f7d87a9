/*
 * Shows a grid of thumbnails for one category of tangram shapes and opens the game for the pressed
 * one. onCreate reads the mode, label and category resource id from the Intent, gets the
 * category's shape list from the application's cache and attaches TangGridAdapter to the GridView.
 * For each cell, getView draws either a white silhouette from the shape's component points or, if
 * the shape is solved in the current mode, the saved solution using the BoardsController's pieces,
 * which are reused for every solved cell. A sound pool is built in onStart and released in onStop,
 * either at once when finishing or after a delay that the next onStart cancels.
 */
package com.solvorio.games.tangram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvorio.games.tangram.data.Component;
import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.geometry.Parallelogram;
import com.solvorio.games.tangram.geometry.Point;
import com.solvorio.games.tangram.geometry.Square;
import com.solvorio.games.tangram.geometry.Triangle;
import com.solvorio.games.tangram.util.GameProgressTransferUtil;
import com.solvorio.games.tangram.util.ScreenUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.SoundPoolUtil;
import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import java.util.ArrayList;

/**
 * This class displays a grid of thumbnails of the tangrams of a specific category. Solved
 * tangrams are drawn with the user's solution; pressing a thumbnail starts the game with
 * that tangram.
 */
public class TangGridActivity extends Activity implements OnItemClickListener {

	private static final String TAG = TangGridActivity.class.getSimpleName();
	
	/** This constant defines the delay duration by using postDelayed() to release soundpool */
	private static final long RELEASE_SOUND_POOL_DELAY = 1000;
	
	/** Shortcut reference to the reference of the application object */
	private TangramApp app;
	
	/** This variable defines which mode the user wants to play, by default is MODE_REGULAR */
	private int mMode;
	/** This variable is for saving the category title label from Intent data */
	private String titleLabel;
	/** This variable is for saving the category resource ID from Intent data */
	private int categoryShapesResId;
	
	/** A GridView object for displaying a view of thumbnails */
	private GridView tangGrid;
	/** A TangGridAdapter class object is used as the adapter of the GridView */
	private TangGridAdapter adapter;
	/** A TextView object for displaying current category's description */
	private TextView categoriesInfo;
	/** A shortcut reference to the shapes data of this category */
	private ArrayList<Shape> shapes;
	
	/** This object is for playing button press sound */
	private SoundPoolUtil spUtil;
	/** A Handler for sending a delayed message that will remove soundpool */
	private Handler spHandler;
	/** A Runnable object that will be posted to the message queue for releasing soundpool later */
	private Runnable spRunnable;
	
	/** A flag represents whether to display time value for challenge mode */
	private boolean isChallengeOptionOn;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tangram_grid);
        app = (TangramApp)getApplication();
        
        mMode = getIntent().getIntExtra(TangramApp.KEY_MODE_CHOICE, 
        		                        TangramApp.MODE_REGULAR);
        titleLabel = getIntent().getStringExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL);
        categoryShapesResId = getIntent().getIntExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID,
        		                                      0);
        // A missing extra yields 0; the return stops onCreate so the shape list is never loaded
        // for an invalid id.
        if (categoryShapesResId == 0) {
        	finish();
        	return;
        }
        
        // The list comes from a static cache in TangramApp, so the adapter and later visits share
        // the same parsed list object.
        shapes = app.getShapesOfCategory(categoryShapesResId);
        
        // transfer the progress data of this category once, if the moment game has been played
        if (mMode == TangramApp.MODE_REGULAR) {
        	// Runs only in regular mode; setting the per-category flag right after the transfer
        	// makes it happen once, so later visits skip it.
        	GameProgressTransferUtil gptUtil = GameProgressTransferUtil.getInstance(this);
        	if (gptUtil.isMomentGamePlayed() && 
        		!gptUtil.isProgressDataTransferred(categoryShapesResId)) {
        		gptUtil.transferProgressData(categoryShapesResId);
        		gptUtil.setProgressDataTransferred(categoryShapesResId);
        	}
        }
        
        categoriesInfo = (TextView)findViewById(R.id.category_info);
        // A missing label is shown as an empty string rather than passing null to the TextView.
        categoriesInfo.setText(titleLabel != null ? titleLabel : "");
        
        tangGrid = (GridView)findViewById(R.id.tangsGrid);
        adapter = new TangGridAdapter();
        tangGrid.setAdapter(adapter);
        tangGrid.setOnItemClickListener(this);
        
        // Read only here, so a change to the challenge setting shows only after this activity is
        // created again.
        isChallengeOptionOn = SettingsUtil.getInstance(this).isChallengeOptionOn();
        findViewById(R.id.root).setBackgroundResource(
        	SettingsUtil.getInstance(this).getMainBgRes());
        
        spHandler = new Handler();
		// Posted by releaseSoundPool and removed by initSoundPool; the null check lets it run
		// harmlessly after the pool was already released.
		spRunnable = new Runnable() {
			@Override
			public void run() {
				if (spUtil != null) {
					spUtil.release();
					spUtil = null;
				}
			}
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initSoundPool();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Makes the GridView call getView again, which rereads the solved state, so a shape solved
		// in the game shows its solution on return.
		adapter.notifyDataSetChanged();	// update every ImageView 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		releaseSoundPool();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		playSoundEffect();
		
		Intent gameIntent = new Intent(getApplicationContext(), GameActivity.class);
		gameIntent.putExtra(TangramApp.KEY_MODE_CHOICE, mMode);
		gameIntent.putExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, categoryShapesResId);
		// The position is the index into shapes, the same list the adapter draws from.
		gameIntent.putExtra(TangramApp.KEY_SHAPE_POSITION_IN_CATEGORY, position);
		gameIntent.putExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL, titleLabel);
		startActivity(gameIntent);
	}
	
	private void initSoundPool() {
		// Cancels a delayed release queued by the last onStop, so a quick stop-start keeps the
		// pool instead of releasing it while it is in use.
		spHandler.removeCallbacks(spRunnable);
		if (spUtil == null) {
			spUtil = new SoundPoolUtil(this);
			spUtil.addSound(R.raw.button_common);
		}
	}
	
	private void releaseSoundPool() {
		// When finishing there is no later onStart to reuse the pool, so it is released right
		// away; otherwise release waits RELEASE_SOUND_POOL_DELAY.
		if (isFinishing()) {
			if (spUtil != null) {
				spUtil.release();
				spUtil = null;
			}
		} else {
			spHandler.postDelayed(spRunnable, RELEASE_SOUND_POOL_DELAY);
		}
	}
	
	private void playSoundEffect() {
		// spUtil is null between a release and the next onStart, so the sound is skipped in that
		// window.
		if (SettingsUtil.getInstance(getApplicationContext()).isSoundEffectOn() && spUtil != null) {
			spUtil.playSound(R.raw.button_common);
		}
	}
	
	/**
	 * This inner class holds the sub views of a GridView item:
	 * 1). A tangram shape which is displayed as an image;
	 * 2). A TextView displays the time spent in challenge mode
	 */
	private class ViewWrapper {
		
		/**
		 * The child views are looked up lazily on first use and then kept, so recycled cells skip
		 * findViewById.
		 */
		View root;
		ImageView imgShape;
		TextView  txtTimeTaken;
		
		private ViewWrapper(View root) {
			this.root = root;
		}
		
		private ImageView getImgShape() {
			if (imgShape == null) {
				imgShape = (ImageView)root.findViewById(R.id.single_shape);
			}
			return imgShape;
		}
		
		private TextView getTxtTimeTaken() {
			if (txtTimeTaken == null) {
				txtTimeTaken = (TextView)root.findViewById(R.id.timeTaken);
			}
			return txtTimeTaken;
		}
	}
	
	/**
	 * This internal class is an Adapter subclass which is used for adapting the data to 
	 * the views in the GridView 
	 */
	private class TangGridAdapter extends BaseAdapter {
		
		/**
		 * Used to scale shape data to the thumbnail: scaleRation is shapeSize divided by this
		 * height.
		 */
		private static final int BASE_HEIGHT = 394;
		private static final int BASE_WIDTH  = 320;
		
		private int shapeSize;
		/**
		 * 5 dp of padding, converted to pixels with the screen density.
		 */
		private float shapePadding = 5.0f * ScreenUtil.getInstance().density();
		private float scaleRation;
		
		private Drawable miniBg = getResources().getDrawable(R.drawable.mini_bg);
		private Paint paint;
		
		private BoardsController boardsController;
		
		private UserSolutionUtil solutionUtil;
		
		private TangGridAdapter() {
			super();
			final int bgSize = miniBg.getIntrinsicWidth();
			// Drawing area is the background width minus padding on both sides, rounded; e.g.
			// width 100 px at density 2 gives padding 10 and shapeSize (int)(100 - 20 + 0.5) = 80,
			// so scaleRation = 80 / 394 ≈ 0.203.
			shapeSize = (int)(bgSize - 2.0f * shapePadding + 0.5f);
			scaleRation = shapeSize / (float)BASE_HEIGHT;

			// One controller serves every solved cell; drawUserSolution moves its pieces in place
			// for each thumbnail.
			boardsController = new BoardsController(getApplicationContext(), scaleRation);
			
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			
			solutionUtil = UserSolutionUtil.getInstance(getApplicationContext());
		}

		@Override
		public int getCount() {
			return shapes.size();
		}

		@Override
		public Object getItem(int position) {
			return shapes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// return the ID of the shape
			return shapes.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Shape shape = shapes.get(position);
			final int shapeId = shape.getId();
			float shapeDataScaleRation = scaleRation;
			// Scaled shapes store their data at a larger puzzle scale, so the ratio is divided by
			// it; e.g. 0.2 with a puzzle ratio of 2 gives 0.1.
			if (shape.isScaled()) {
				shapeDataScaleRation /= shape.getPuzzleScaleRation();
			}
			
			// A fresh bitmap is made on every call, even when convertView is recycled.
			Bitmap bitmap = Bitmap.createBitmap(shapeSize, shapeSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			int timeTaken = 0;
			
			final Context appContext = getApplicationContext();
			
			final boolean isDrawSolution;
			// Whether a shape counts as solved depends on the mode being played.
			if ( (mMode == TangramApp.MODE_REGULAR 
					&& UserSolutionUtil.getInstance(appContext).isRegularModeSolved(shapeId)) ||
				 (mMode == TangramApp.MODE_EXPERT 
				 	&& UserSolutionUtil.getInstance(appContext).isExpertModeSolved(shapeId)) ) {
				isDrawSolution = true;
			} else {
				isDrawSolution = false;
			}
			
			if (!isDrawSolution) {
				final float left = shape.getLeft();
				final float top = shape.getTop();
				final float right = shape.getRight();
				final float bottom = shape.getBottom();
				final int componentNum = shape.getComponentNum();
				ArrayList<Component> components = shape.getComponents();
				
				Path[] paths = new Path[componentNum];
				// Centre of the shape's bounding box in scaled units; the deltas move it to the
				// bitmap centre. E.g. left 0, right 200, ratio 0.2 gives centre 20, and with
				// shapeSize 80 deltaX = 40 - 20 = 20. shapeSize / 2 is integer division.
				final float pathsCenterX = (right + left) * shapeDataScaleRation / 2.0f;
				final float pathsCenterY = (bottom + top) * shapeDataScaleRation / 2.0f;
				final float deltaX = shapeSize / 2 - pathsCenterX;
				final float deltaY = shapeSize / 2 - pathsCenterY;
				
				// Each component becomes one closed path through its points in order.
				for (int i = 0; i < componentNum; ++i) {
					paths[i] = new Path();
					Path path = paths[i];
					
					Point[] pts = components.get(i).copyPointsAsArray();
					for (int j = 0, length = pts.length; j < length; ++j) {
						float px = pts[j].x * shapeDataScaleRation + deltaX;
						float py = pts[j].y * shapeDataScaleRation + deltaY;
						if (j == 0) {
							path.moveTo(px, py);
						} else if (j < pts.length) {
							path.lineTo(px, py);
						}
					}
					// connect the last to the first point to form a complete shape
					path.close();
				}
				
				// Every path uses the same white paint, so the pieces merge into one silhouette.
				for (int i = 0; i < paths.length; ++i) {
					canvas.drawPath(paths[i], paint);
				}
			} else {
				UserSolution solution;
				// Any mode other than regular reads the expert solution.
				if (mMode == TangramApp.MODE_REGULAR) {
					solution = solutionUtil.getUserRegularSolution(shapeId);
				} else {
					solution = solutionUtil.getUserExpertSolution(shapeId);
				}
				timeTaken = drawUserSolution(canvas, scaleRation, boardsController, solution, 
						                     shapeSize);
				}

			ViewWrapper wrapper;
			// Inflates a cell only when there is nothing to recycle, and keeps its ViewWrapper in
			// the tag for reuse.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(TangGridActivity.this);
				convertView = inflater.inflate(R.layout.tangrams_grid_item, parent, false);
				wrapper = new ViewWrapper(convertView);
				convertView.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper)convertView.getTag();
			}
			
			// display the bitmap of the shape to the ImageView
			wrapper.getImgShape().setImageBitmap(bitmap);
			// set background picture to the space around the shape
			wrapper.getImgShape().setBackgroundDrawable(miniBg);
			
			// The text is cleared in the other case so a recycled cell does not keep a time from
			// another shape.
			if (isChallengeOptionOn && timeTaken != 0) {
				wrapper.getTxtTimeTaken().setText(formatTime(timeTaken));
			} else {
				wrapper.getTxtTimeTaken().setText("");
			}
			
			return convertView;
		}
	}
	
	/**
	 * Places every controller piece at the saved position and rotation, centres the whole figure
	 * in the bitmap, draws it and returns the saved time. Because it moves shared pieces, each
	 * piece is set relative to where it currently is, not to a start state.
	 */
	private int drawUserSolution(Canvas canvas,
			                     float scaleRation,
			                     BoardsController controller,
			                     UserSolution solution,
			                     float shapeSize) {
		ArrayList<ConvexPolygon> boards = controller.getBoards();
		
		for (ConvexPolygon cp : boards) {
			if (cp instanceof Triangle) {
				Triangle tri = (Triangle)cp;
				if (tri.isBigType()) {
					// The two big and the two small triangles are told apart by isFirst, each
					// matched to its own saved fields.
					if (tri.isFirst()) {
						// Saved coordinates are scaled; translating by target minus current
						// left/top makes the result independent of the previous placement. E.g.
						// target 30, current left 50 gives a translation of -20.
						float destX = solution.getTriangle_b_1_x() * scaleRation;
						float destY = solution.getTriangle_b_1_y() * scaleRation;
						float destDegree = solution.getTriangle_b_1_degree();
						
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = solution.getTriangle_b_2_x() * scaleRation;
						float destY = solution.getTriangle_b_2_y() * scaleRation;
						float destDegree = solution.getTriangle_b_2_degree();
						
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				} else if (tri.isMediumType()) {
					float destX = solution.getTriangle_m_x() * scaleRation;
					float destY = solution.getTriangle_m_y() * scaleRation;
					float destDegree = solution.getTriangle_m_degree();
					
					float deltaX = destX - tri.getLeft();
					float deltaY = destY - tri.getTop();
					float deltaDegree = destDegree - tri.getRotationDegrees();
					
					tri.translate(deltaX, deltaY);
					tri.rotate(deltaDegree);
				} else if (tri.isSmallType()) {
					if (tri.isFirst()) {
						float destX = solution.getTriangle_s_1_x() * scaleRation;
						float destY = solution.getTriangle_s_1_y() * scaleRation;
						float destDegree = solution.getTriangle_s_1_degree();
						
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = solution.getTriangle_s_2_x() * scaleRation;
						float destY = solution.getTriangle_s_2_y() * scaleRation;
						float destDegree = solution.getTriangle_s_2_degree();
						
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				}
			} else if (cp instanceof Square) {
				float destX = solution.getSquare_x() * scaleRation;
				float destY = solution.getSquare_y() * scaleRation;
				float destDegree = solution.getSquare_degree();
				
				float deltaX = destX - cp.getLeft();
				float deltaY = destY - cp.getTop();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
			} else if (cp instanceof Parallelogram) {
				float destX = solution.getPara_x() * scaleRation;
				float destY = solution.getPara_y() * scaleRation;
				float destDegree = solution.getPara_degree();
				boolean isDestFlipped = solution.isPara_flipped();

				// The piece is unflipped first so getLeft, getTop and the rotation are measured in
				// the unflipped state before moving it.
				if (cp.isFlipped()) {
					// flip this will affect getleft(), getTop() etc. methods
					cp.flip();	
				}
				
				float deltaX = destX - cp.getLeft();
				float deltaY = destY - cp.getTop();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
				
				// After positioning, the saved flip state is restored.
				if (cp.isFlipped() != isDestFlipped) {
					cp.flip(); // flip to the destination state
				}
			}
		}
		
		float centerX = shapeSize / 2.0f;
		float centerY = shapeSize / 2.0f;
		// Start values ensure the first vertex sets every bound of the box.
		float left = Integer.MAX_VALUE;
		float right = Integer.MIN_VALUE;
		float top = Integer.MAX_VALUE;
		float bottom = Integer.MIN_VALUE;
		
		// Bounding box over all vertices of all pieces after placement.
		for (ConvexPolygon cp : boards) {
			Point[] pts = cp.getVertices();
			for (Point p : pts) {
				if (p.x < left) {
					left = p.x;
				}
				if (p.x > right) {
					right = p.x;
				}
				if (p.y < top) {
					top = p.y;
				}
				if (p.y > bottom) {
					bottom = p.y;
				}
			}
		}
		
		float curCenterX = (left + right) / 2.0f;
		float curCenterY = (top + bottom) / 2.0f;
		// Shift that moves the box centre to the bitmap centre; e.g. box 10 to 50 in an 80 px
		// bitmap gives centre 30, so deltaX = 40 - 30 = 10.
		float deltaX = centerX - curCenterX;
		float deltaY = centerY - curCenterY;
		
		for (ConvexPolygon cp : boards) {
			cp.translate(deltaX, deltaY);
		}
		
		controller.drawBoardsAsPaths(canvas);
		
		// The time is returned for every solved shape; getView shows it only when nonzero and the
		// challenge option is on.
		return solution.getTimeTaken();
	}
	
	/**
	 * Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
	 */
	private static String formatTime(int seconds) {
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return String.format("%02d:%02d", minutes, seconds);
	}
}
