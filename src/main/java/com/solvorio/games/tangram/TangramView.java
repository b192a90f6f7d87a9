/*
 * Hosts an interactive tangram puzzle as an Android View: it draws the target outline and the
 * movable pieces (boards), and turns touches into selecting, dragging and rotating a piece. The
 * mode, the first shape and the listeners are set first; the first non-zero onSizeChanged then
 * builds the size-dependent objects and calls newPuzzle, which either restores a saved solution or
 * lays the pieces out for play. The fields state, touchedCPolygon, lastX and lastY carry one
 * gesture across touch events. Each drop is tested with isPuzzleFinished; a finished puzzle is
 * reported and animated on a background thread that shares scaleFactor and scaleBoardIndex with
 * onDraw. Help comes as a full-size outline or the shape's hint solution, and the next touch
 * dismisses it.
 */
package com.solvorio.games.tangram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvorio.games.tangram.data.Component;
import com.solvorio.games.tangram.data.Shape;
import com.solvorio.games.tangram.data.ShapeHint;
import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.geometry.Parallelogram;
import com.solvorio.games.tangram.geometry.Point;
import com.solvorio.games.tangram.geometry.Polygon;
import com.solvorio.games.tangram.geometry.Square;
import com.solvorio.games.tangram.geometry.Triangle;
import com.solvorio.games.tangram.util.ScreenUtil;
import com.solvorio.games.tangram.util.SettingsUtil;
import com.solvorio.games.tangram.util.UserSolution;
import com.solvorio.games.tangram.util.UserSolutionUtil;

import java.util.ArrayList;

/**
 * setFirstBackgroundShape and setPlayMode must be called before the first non-zero layout, because
 * onSizeChanged passes the stored shape straight to newPuzzle, which dereferences it. soundEffect
 * and gameProgress are called directly, so they must be set before the user plays.
 */
public class TangramView extends View {

	/**
	 * Margin, in unscaled units, by which a dragged piece may pass the view edges in expert mode.
	 * It is multiplied by the puzzle scale ratio, so a ratio of 2 gives 50 px.
	 */
	private static final int BOUND_EXTENDED_BASE = 25;
	
	/**
	 * state of dragging 
	 */
	private static final int STATE_REST = 0;
	/**
	 * A piece is being dragged; ACTION_UP then snaps its position.
	 */
	private static final int STATE_TRANSLATE = 1;
	/**
	 * A piece is being turned around its pivot; ACTION_UP then snaps its rotation.
	 */
	private static final int STATE_ROTATE = 2;
	
	/**
	 * Touch position from the previous DOWN or MOVE, so each MOVE applies only the change since
	 * the last event.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Allowed overshoot past the view bounds while dragging; set in onSizeChanged and 0 outside
	 * expert mode.
	 */
	private float mBoundsExtended;
	private int state;

	/**
	 * Written by notifiedDestroy and read by the animation thread, so it is volatile to make the
	 * loop see the change.
	 */
	private volatile boolean isDestroyed;
	/**
	 * Created in init on the thread that builds the view, and used to post the end-of-effects
	 * callback back to that thread.
	 */
	private Handler handler;
	
	private int mode;
	/**
	 * Height reserved at the top of the view. Pieces cannot be dragged above it (less the margin),
	 * and layouts are centred in the area below it.
	 */
	private final float FLIP_BUTTON_BAR_HEIGHT = getResources().getDimension(R.dimen.top_bar_height);
	
	private Context context;
	
	private Shape shape;
	/**
	 * Once true, every touch action returns false until newPuzzle or replay clears it.
	 */
	private boolean isPuzzleFinished;
	/**
	 * Set by a DOWN while help is showing, so that the following UP or other action ends the help
	 * instead of moving a piece.
	 */
	private boolean isDismissingHelp;
	private boolean isShowingFullSizeShape;
	private boolean isShowingSolution;
	
	private BoardsController boardsController;
	/**
	 * Piece picked by the last DOWN. UP and MOVE use it whenever state is not STATE_REST, and they
	 * rely on it being non-null then.
	 */
	private ConvexPolygon touchedCPolygon;
	
	/**
	 * Rotation handle around the selected piece; its focused flag also marks whether any piece is
	 * selected.
	 */
	private RotateDrawable rotateDrawable;
	private Paint shapePaint;
	/**
	 * Paint for the outline drawn outside regular mode, coloured from the settings for the
	 * cornered style.
	 */
	private Paint corneredShapePaint;
	
	/**
	 * Size factor of the piece being animated after a solve. The animation thread writes it and
	 * onDraw reads it.
	 */
	private volatile float scaleFactor;
	/**
	 * Count of pieces whose solve animation has finished; onDraw passes it to drawBoards with
	 * scaleFactor.
	 */
	private volatile int scaleBoardIndex;
	
	/**
	 * Positions saved by showSolution, so that stopShowingSolution can put the pieces back.
	 */
	private UserSolution userProgress;
	
	private Flippable flippable;
	private GameProgress gameProgress;
	private SoundEffect soundEffect;
	private PuzzleHelper puzzleHelper;
	private ViewSetup viewSetup;
	
	public TangramView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public TangramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public TangramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Shared by all three constructors. It builds the two fill paints, whose colours come from the
	 * settings for plain and cornered outlines.
	 */
	private void init() {
		handler = new Handler();
		
		state = STATE_REST;
		
		shapePaint = new Paint();
		shapePaint.setStyle(Paint.Style.FILL);
		shapePaint.setColor(SettingsUtil.getInstance(context).getShapeColorAgainstBg(false));
		shapePaint.setAntiAlias(true);
		
		corneredShapePaint = new Paint();
		corneredShapePaint.setStyle(Paint.Style.FILL);
		corneredShapePaint.setColor(SettingsUtil.getInstance(context).getShapeColorAgainstBg(true));
		corneredShapePaint.setAntiAlias(true);
	}
	
	public void setPlayMode(int mode) {
		this.mode = mode;
	}
	
	public void setFirstBackgroundShape(Shape shape) {
		this.shape = shape;
	}
	
	public void setOnFlippableListener(Flippable flippable) {
		this.flippable = flippable;
	}
	
	public void setOnGameProgressListener(GameProgress gameProgress) {
		this.gameProgress = gameProgress;
	}
	
	public void setOnSoundEffectListener(SoundEffect soundEffect) {
		this.soundEffect = soundEffect;
	}
	
	public void setOnPuzzleHelperListener(PuzzleHelper puzzleHelper) {
		this.puzzleHelper = puzzleHelper;
	}
	
	public void setOnViewSetupListener(ViewSetup viewSetup) {
		this.viewSetup = viewSetup;
	}
	
	/**
	 * Zero sizes are skipped, so the puzzle is first loaded once the view has real dimensions.
	 * Every later non-zero change reloads the puzzle through newPuzzle, and the bound margin is
	 * recomputed for the new ratio.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w != 0 && h != 0) {
			float scaleRation = ScreenUtil.getInstance().puzzleScaleRation(w, h);
			initSizeRelatedObjs(scaleRation);
			
			// calculate the view bound
			if(isExpertMode()) {
				mBoundsExtended = BOUND_EXTENDED_BASE * scaleRation;
			} else {
				mBoundsExtended = 0f;
			}
			
			newPuzzle(this.shape);
		}
	}

	/**
	 * The controller and the handle are built only on the first call with that call's ratio; later
	 * size changes keep them.
	 */
	private void initSizeRelatedObjs(float scaleRation) {
		if(boardsController == null) {
			boardsController = new BoardsController(context, scaleRation);
			boardsController.placeInNicePositions(getWidth(), getHeight(), FLIP_BUTTON_BAR_HEIGHT, 0.0f);
		}
		
		if(rotateDrawable == null) {
			rotateDrawable = new RotateDrawable(context, scaleRation);
		}
	}
	
	/**
	 * Flipping the selected piece can complete the outline, so the finish test runs here as well
	 * as after a drop.
	 */
	public void flip() {
		boardsController.flip();
		rotateDrawable.flip();
		invalidate();
		
		if(isPuzzleFinished()) {
			onPuzzleFinished();
		}
	}
	
	/**
	 * The shape is scaled to the current ratio and, in regular mode, centred under the top bar. If
	 * the current mode has a saved solution for this shape id, the pieces are moved to it and the
	 * puzzle is marked finished without the solve animation. Otherwise the pieces are laid out
	 * fresh.
	 */
	public void newPuzzle(Shape shape) {
		this.shape = shape;
		shape.scaleShape(ScreenUtil.getInstance().puzzleScaleRation(getWidth(), getHeight()));
		
		if(isRegularMode()) {
			shape.alignInCenter(getWidth(), getHeight(), FLIP_BUTTON_BAR_HEIGHT, 0.0f);
		}
		
		ArrayList<ConvexPolygon> boards = boardsController.getBoards();
		boardsController.reset();
		
		UserSolutionUtil usUtil = UserSolutionUtil.getInstance(getContext());
		// Only the solution saved for the current mode counts; a solve in the other mode is
		// ignored.
		boolean isSolved = (isRegularMode() && usUtil.isRegularModeSolved(shape.getId())) 
				|| (isExpertMode() && usUtil.isExpertModeSolved(shape.getId()));
		
		if(isSolved) {
			UserSolution us;
			if(isRegularMode()) {
				us = usUtil.getUserRegularSolution(shape.getId());
			} else {
				us = usUtil.getUserExpertSolution(shape.getId());
			}
			
			// Saved coordinates are multiplied by the current ratio. In regular mode the whole set
			// is then recentred, because the outline was centred too.
			transformConvexPolygonsTo(boards, us, ScreenUtil.getInstance().puzzleScaleRation(getWidth(), getHeight()));
			if(isRegularMode()) {
				moveConvexPolygonsToCenter(boards, getWidth(), getHeight(), FLIP_BUTTON_BAR_HEIGHT, 0f);
			}
			isPuzzleFinished = true;
			// Full size with the finished flag set makes onDraw show every piece at normal size.
			scaleFactor = 1.0f;
			state = STATE_REST;
		
			if(viewSetup != null) {
				viewSetup.onPuzzleSolutionRestored(us.getTimeTaken());
			}
			
		} else {
			boardsController.placeInNicePositions(getWidth(), getHeight(), FLIP_BUTTON_BAR_HEIGHT, 0.0f);
			state = STATE_REST;
			isPuzzleFinished = false;
		
			if(viewSetup != null) {
				viewSetup.onPuzzleReadyToPlay();
			}
		}
		
		invalidate();
	}
	
	/**
	 * Puts the pieces back in their starting layout for the same shape. Unlike newPuzzle, it does
	 * not rescale or re-centre the shape.
	 */
	public void replay() {
		boardsController.reset();
		boardsController.placeInNicePositions(getWidth(), getHeight(), FLIP_BUTTON_BAR_HEIGHT, 0.0f);
		state = STATE_REST;
		isPuzzleFinished = false;
		
		if(viewSetup != null) {
			viewSetup.onPuzzleReadyToPlay();
		}
		
		invalidate();
	}
	
	/**
	 * Moves the outline so that its top-left point meets the top-left point of the pieces, then
	 * shows it at full size over semi-transparent pieces. The translation stays on the shape after
	 * the help closes. The next touch ends this view through isDismissingHelp and
	 * stopShowingFullSizeShape.
	 */
	public void checkFullSizeShape() {
		ArrayList<ConvexPolygon> boards = boardsController.getBoards();
		
		Point pt1 = findTopLeftPoint(boards);
		Point pt2 = shape.findTopLeftPoint();
		
		float deltaX = pt1.x - pt2.x;
		float deltaY = pt1.y - pt2.y;
		
		shape.translateShape(deltaX, deltaY);
		
		isShowingFullSizeShape = true;
		for(ConvexPolygon cp: boards) {
			cp.setSemiTransparent();
		}
		rotateDrawable.setFocused(false);
		if(flippable != null) {
			flippable.onFlippableChange(false);
		}
		
		if(puzzleHelper != null) {
			puzzleHelper.onShowFullSizeShapeStart();
		}
		invalidate();
	}
	
	/**
	 * Saves the current piece positions first, then moves the pieces to the hint positions, scaled
	 * and centred. With no hint, nothing moves, but userProgress is still replaced.
	 */
	public void showSolution() {
		userProgress = new UserSolution();
		
		ArrayList<ConvexPolygon> boards = boardsController.getBoards();
		saveConvexPolygonsInfoTo(boards, userProgress);
		
		ShapeHint sh = shape.getHint();
		if(sh != null) {
			float scaleRation = ScreenUtil.getInstance().puzzleScaleRation(getWidth(), getHeight());
			
			transformConvexPolygonsTo(boards, sh, scaleRation);
			moveConvexPolygonsToCenter(boards, getWidth(), getHeight(), FLIP_BUTTON_BAR_HEIGHT, 0f);
			
			isShowingSolution = true;
			rotateDrawable.setFocused(false);
			if(flippable != null) {
				flippable.onFlippableChange(false);
			}
			
			if(puzzleHelper != null) {
				puzzleHelper.onShowSolutionStart();
			}
			invalidate();
		}
	}
	
	/**
	 * Runs a small state machine. DOWN selects or deselects a piece and picks translate or rotate;
	 * MOVE applies the gesture; UP (or any other action) snaps the piece and ends it. While help
	 * is shown, touches only dismiss the help.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if(isPuzzleFinished) {
				return false;
			}
			// A touch during help only arms the dismissal; the help ends on the release, so that
			// release does not reach a piece.
			if(isShowingHelp()) {
				isDismissingHelp = true;
				
				return true;
			}
			
			float x = event.getX();
			float y = event.getY();
			
			// With no piece selected, only a hit on a piece matters. Otherwise the handle's
			// circles are tested before the pieces, so a touch on the handle over another piece
			// still drives the selected one.
			if(!rotateDrawable.isFocused()) {
				if((touchedCPolygon = boardsController.touchInside(x, y)) != null) {
					soundEffect.onPlaySoundEffect(R.raw.pieces_selected);
					
					// The piece is raised before the handle is moved onto its pivot.
					boardsController.bringToTop(touchedCPolygon);
					rotateDrawable.resetCenter(touchedCPolygon.getPivotX(), touchedCPolygon.getPivotY());
					rotateDrawable.setFocused(true);
					if(flippable != null) {
						flippable.onFlippableChange(boardsController.isFlippable());
					}
					
					touchedCPolygon.setSemiTransparent();
					state = STATE_TRANSLATE;
					invalidate();
				} else {
					state = STATE_REST;
				}
			} else {
				// The inner circle of the handle drags the selected piece, and the outer ring
				// rotates it.
				if(rotateDrawable.touchInnerCircle(x, y)) {
					touchedCPolygon.setSemiTransparent();
					state = STATE_TRANSLATE;
					invalidate();
				} else if(rotateDrawable.touchOuterCircle(x, y)) {
					touchedCPolygon.setSemiTransparent();
					state = STATE_ROTATE;
					invalidate();
				} else if((touchedCPolygon = boardsController.touchInside(x, y)) != null) {
					soundEffect.onPlaySoundEffect(R.raw.pieces_selected);
					
					boardsController.bringToTop(touchedCPolygon);
					rotateDrawable.resetCenter(touchedCPolygon.getPivotX(), touchedCPolygon.getPivotY());
					if(flippable != null) {
						flippable.onFlippableChange(boardsController.isFlippable());
					}
					
					touchedCPolygon.setSemiTransparent();
					state = STATE_TRANSLATE;
					invalidate();
				} else {
					// A touch on empty space clears the selection and hides the handle.
					soundEffect.onPlaySoundEffect(R.raw.pieces_unselected);
					rotateDrawable.setFocused(false);
					if(flippable != null) {
						flippable.onFlippableChange(false);
					}
					state = STATE_REST;
					invalidate();
				}
			}
			
			// Stored for every DOWN, even one that ends in STATE_REST, so the first MOVE has a
			// base.
			lastX = x;
			lastY = y;
		}
		break;
		
		case MotionEvent.ACTION_UP: {
			if(isPuzzleFinished) {
				return false;
			}
			// Ends whichever help is showing; both flags are cleared so the two help modes cannot
			// both stay on.
			if(isDismissingHelp && isShowingFullSizeShape) {
				isDismissingHelp = false;
				isShowingFullSizeShape = false;
				isShowingSolution = false;
				
				stopShowingFullSizeShape();
				
				return true;
			}
			if(isDismissingHelp && isShowingSolution) {
				isDismissingHelp = false;
				isShowingFullSizeShape = false;
				isShowingSolution = false;
				
				stopShowingSolution();
				
				return true;
			}
			
			// A tap that selected nothing has nothing to snap.
			if(state == STATE_REST) {
				return true;
			}
			
			if(state == STATE_TRANSLATE) {
				// Vertex snapping to the outline is used only in regular mode. Other modes pass
				// null.
				boardsController.snap(isRegularMode()?shape.getShapeVertices():null);
				// Snapping can move the piece, so the handle is put back on the new pivot.
				rotateDrawable.resetCenter(touchedCPolygon.getPivotX(), touchedCPolygon.getPivotY());
			} else if(state == STATE_ROTATE) {
				boardsController.snapRotation();
			}
			touchedCPolygon.setOpaque();
			invalidate();
			
			// Completion is checked only once a piece is dropped, not during a drag.
			if(isPuzzleFinished()) {
				onPuzzleFinished();
			}
			state = STATE_REST;
		}
		break;
		
		case MotionEvent.ACTION_MOVE: {
			if(isPuzzleFinished) {
				return false;
			}
			if(isShowingHelp()) {
				return true;
			}
			if(state == STATE_REST) {
				return true;
			}
			
			float x = event.getX();
			float y = event.getY();
			
			// Offsets from the previous event, so each MOVE adds only the change.
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			
			if(state == STATE_TRANSLATE) {
				// keep the board inside the (possibly extended) view bounds
				Point[] pts = touchedCPolygon.getVertices();
				float left = findLeft(pts);
				float top = findTop(pts);
				float right = findRight(pts);
				float bottom = findBottom(pts);
				
				// Clamp example: width 1000, margin 0, piece right edge at 990 and dx 20 gives dx
				// 1000 − 990 = 10, so the piece stops flush with the edge.
				if(left + deltaX < -mBoundsExtended) {
					// left with dx < 0
					deltaX = -mBoundsExtended - left;
				} else if(right + deltaX > getWidth() + mBoundsExtended) {
					// right with dx > 0
					deltaX = getWidth() + mBoundsExtended - right;
				}
				
				if(top + deltaY < FLIP_BUTTON_BAR_HEIGHT - mBoundsExtended) {
					// top of the board with dy < 0
					deltaY = FLIP_BUTTON_BAR_HEIGHT - mBoundsExtended - top;
				} else if(bottom + deltaY > getHeight() + mBoundsExtended) {
					// bottom of the board with dy > 0
					deltaY = getHeight() + mBoundsExtended - bottom;
				}
				
				touchedCPolygon.translate(deltaX, deltaY);
				rotateDrawable.resetCenter(touchedCPolygon.getPivotX(), touchedCPolygon.getPivotY());
			} else if(state == STATE_ROTATE) {
				// Turns by the angle that the finger swept around the piece's pivot between the
				// two events. The pivot does not move, so the handle is not recentred.
				float degrees = calculateRotation(lastX, lastY, x, y, touchedCPolygon.getPivotX(), touchedCPolygon.getPivotY());
				touchedCPolygon.rotate(degrees);
			}	
			
			lastX = x;
			lastY = y;
			invalidate();
		}
		break;
		
		// Other actions, such as a cancel, end the drag like ACTION_UP. Unlike ACTION_UP, this
		// does not check for a finished puzzle.
		default: {
			if(isPuzzleFinished) {
				return false;
			}
			if(isDismissingHelp && isShowingFullSizeShape) {
				isDismissingHelp = false;
				isShowingFullSizeShape = false;
				isShowingSolution = false;
				
				stopShowingFullSizeShape();
				
				return true;
			}
			if(isDismissingHelp && isShowingSolution) {
				isDismissingHelp = false;
				isShowingFullSizeShape = false;
				isShowingSolution = false;
				
				stopShowingSolution();
				
				return true;
			}
			
			if(state == STATE_REST) {
				return true;
			}
			
			if(state == STATE_TRANSLATE) {
				boardsController.snap(isRegularMode()?shape.getShapeVertices():null);
				rotateDrawable.resetCenter(touchedCPolygon.getPivotX(), touchedCPolygon.getPivotY());
			} else if(state == STATE_ROTATE) {
				boardsController.snapRotation();
			}
			touchedCPolygon.setOpaque();
			invalidate();
			
			state = STATE_REST;
		}
		break;
		}
		
		return true;
	}
	
	/**
	 * Marks the puzzle finished, deselects, and reports the solve before the effects start. A
	 * background thread then pulses one piece after another: scaleFactor drops from 1 to 0.7 and
	 * climbs back in steps of 0.01 every 10 ms (about 60 steps, 600 ms per piece). After each
	 * piece, scaleBoardIndex moves on. After the last piece, the end callback is posted through
	 * handler to the view's thread.
	 */
	private void onPuzzleFinished() {
		isPuzzleFinished = true;
		scaleFactor = 1.0f;
		scaleBoardIndex = 0;
		
		soundEffect.onPlaySoundEffect(R.raw.level_finished);
		
		rotateDrawable.setFocused(false);
		if(flippable != null) {
			flippable.onFlippableChange(false);
		}
		
		gameProgress.onPuzzleSolved(shape, boardsController.getBoards());
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if(gameProgress !=  null) {
					gameProgress.onPuzzleSolvedEffectsEnd();
				}
			}
		};
		
		// The piece count is read once on this thread, so the worker does not touch the list.
		final int size = boardsController.getBoards().size();
		new Thread() {
			@Override
			public void run() {
				for(int i=0; i<size; i++) {
					// When isDestroyed is set, both loops are skipped, but the index still
					// advances for each piece and the end callback is still posted.
					while(!isDestroyed && scaleFactor > .7f) {
						scaleFactor -= .01f;
						postInvalidate();
						
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					while(!isDestroyed && scaleFactor < 1.0f) {
						scaleFactor += .01f;
						postInvalidate();
						
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					scaleFactor = 1.0f;
					scaleBoardIndex++;
					postInvalidate();
				}
				
				handler.post(runnable);
			}
		}.start();
	}

	/**
	 * Drawing order is the outline, the full-size outline during help, then the pieces, then the
	 * handle on top. After a solve, drawBoards gets the animation values.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(shape != null) {
			if(isRegularMode()) {
				shape.drawShape(canvas, shapePaint);
			} else {
				shape.drawCorneredShape(canvas, corneredShapePaint);
			}
		}
		
		if(isShowingFullSizeShape) {
			shape.drawShape(canvas, shapePaint);
		}
		
		// After a solve, drawBoards gets scaleFactor and scaleBoardIndex so the current piece is
		// drawn at the animated size.
		if(!isPuzzleFinished) {
			boardsController.drawBoards(canvas);
		} else {
			boardsController.drawBoards(canvas, scaleFactor, scaleBoardIndex);
		}
		
		if(rotateDrawable.isFocused()) {
			rotateDrawable.draw(canvas);
		}
	}
	
	/**
	 * Sets the flag that stops the solve animation's loops.
	 */
	public void notifiedDestroy() {
		isDestroyed = true;
	}
	
	/**
	 * Makes the pieces opaque again. The outline keeps the translation applied by
	 * checkFullSizeShape.
	 */
	private void stopShowingFullSizeShape() {
		isShowingFullSizeShape = false;
		
		ArrayList<ConvexPolygon> boards = boardsController.getBoards();
		for(ConvexPolygon cp: boards) {
			cp.setOpaque();
		}
		
		invalidate();
		
		if(puzzleHelper != null) {
			puzzleHelper.onShowFullSizeShapeFinish();
		}
	}
	
	/**
	 * Puts the pieces back where showSolution found them. The saved values are pixel positions
	 * from this view, so no scaling is applied.
	 */
	private void stopShowingSolution() {
		isShowingSolution = false;
		
		ArrayList<ConvexPolygon> boards = boardsController.getBoards();
		transformConvexPolygonsTo(boards, userProgress);
		
		invalidate();
		
		if(puzzleHelper != null) {
			puzzleHelper.onShowSolutionFinish();
		}
	}

	/**
	 * Records the left, top and rotation of every piece in the matching UserSolution slot. The two
	 * big and the two small triangles are told apart by isFirst, and the parallelogram also
	 * records whether it is flipped.
	 */
	private void saveConvexPolygonsInfoTo(ArrayList<ConvexPolygon> boards, UserSolution us) {
		for(ConvexPolygon cp: boards) {
			if(cp instanceof Triangle) {
				Triangle tri = (Triangle)cp;
				
				if(tri.isBigType()) {
					if(tri.isFirst()) {
						us.setTriangle_b_1_x(tri.getLeft());
						us.setTriangle_b_1_y(tri.getTop());
						us.setTriangle_b_1_degree(tri.getRotationDegrees());
					} else {
						us.setTriangle_b_2_x(tri.getLeft());
						us.setTriangle_b_2_y(tri.getTop());
						us.setTriangle_b_2_degree(tri.getRotationDegrees());
					}
				} else if(tri.isMediumType()) {
					us.setTriangle_m_x(tri.getLeft());
					us.setTriangle_m_y(tri.getTop());
					us.setTriangle_m_degree(tri.getRotationDegrees());
				} else if(tri.isSmallType()) {
					if(tri.isFirst()) {
						us.setTriangle_s_1_x(tri.getLeft());
						us.setTriangle_s_1_y(tri.getTop());
						us.setTriangle_s_1_degree(tri.getRotationDegrees());
					} else {
						us.setTriangle_s_2_x(tri.getLeft());
						us.setTriangle_s_2_y(tri.getTop());
						us.setTriangle_s_2_degree(tri.getRotationDegrees());
					}
				}
			} else if(cp instanceof Square) {
				us.setSquare_x(cp.getLeft());
				us.setSquare_y(cp.getTop());
				us.setSquare_degree(cp.getRotationDegrees());
			} else if(cp instanceof Parallelogram) {
				us.setPara_x(cp.getLeft());
				us.setPara_y(cp.getTop());
				us.setPara_degree(cp.getRotationDegrees());
				us.setPara_flipped(cp.isFlipped());
			}
		}
	}
	
	/**
	 * Moves each piece so that its pivot lands on the hint point times scaleRation, then rotates
	 * it by the difference to the hint angle. Hint angles are not scaled.
	 */
	private void transformConvexPolygonsTo(ArrayList<ConvexPolygon> boards, ShapeHint sh, float scaleRation) {
		for(ConvexPolygon cp: boards) {
			if(cp instanceof Triangle) {
				Triangle tri = (Triangle)cp;
				
				if(tri.isBigType()) {
					if(tri.isFirst()) {
						float destX = sh.getTriangle_b_1_x() * scaleRation;
						float destY = sh.getTriangle_b_1_y() * scaleRation;
						float destDegree = sh.getTriangle_b_1_degree();
							
						float deltaX = destX - tri.getPivotX();
						float deltaY = destY - tri.getPivotY();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = sh.getTriangle_b_2_x() * scaleRation;
						float destY = sh.getTriangle_b_2_y() * scaleRation;
						float destDegree = sh.getTriangle_b_2_degree();
							
						float deltaX = destX - tri.getPivotX();
						float deltaY = destY - tri.getPivotY();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				} else if(tri.isMediumType()) {
					float destX = sh.getTriangle_m_x() * scaleRation;
					float destY = sh.getTriangle_m_y() * scaleRation;
					float destDegree = sh.getTriangle_m_degree();
						
					float deltaX = destX - tri.getPivotX();
					float deltaY = destY - tri.getPivotY();
					float deltaDegree = destDegree - tri.getRotationDegrees();
					
					tri.translate(deltaX, deltaY);
					tri.rotate(deltaDegree);
				} else if(tri.isSmallType()) {
					if(tri.isFirst()) {
						float destX = sh.getTriangle_s_1_x() * scaleRation;
						float destY = sh.getTriangle_s_1_y() * scaleRation;
						float destDegree = sh.getTriangle_s_1_degree();
							
						float deltaX = destX - tri.getPivotX();
						float deltaY = destY - tri.getPivotY();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = sh.getTriangle_s_2_x() * scaleRation;
						float destY = sh.getTriangle_s_2_y() * scaleRation;
						float destDegree = sh.getTriangle_s_2_degree();
							
						float deltaX = destX - tri.getPivotX();
						float deltaY = destY - tri.getPivotY();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				}
			} else if(cp instanceof Square) {
				float destX = sh.getSquare_x() * scaleRation;
				float destY = sh.getSquare_y() * scaleRation;
				float destDegree = sh.getSquare_degree();
					
				float deltaX = destX - cp.getPivotX();
				float deltaY = destY - cp.getPivotY();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
			} else if(cp instanceof Parallelogram) {
				float destX = sh.getPara_x() * scaleRation;
				float destY = sh.getPara_y() * scaleRation;
				float destDegree = sh.getPara_degree();
				boolean isDestFlipped = sh.isPara_flipped();
					
				// The parallelogram is unflipped before it is moved and rotated, and flipped back
				// only if the target is flipped. That way the stored angle is always applied to
				// the unflipped form.
				if(cp.isFlipped()) {
					cp.flip();
				}

				float deltaX = destX - cp.getPivotX();
				float deltaY = destY - cp.getPivotY();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
				
				if(cp.isFlipped() != isDestFlipped) {
					cp.flip();
				}
			}
		}
	}
	
	/**
	 * Finds the bounding box of all vertices of all pieces and shifts every piece by the same
	 * amount, so the box centre meets the centre of the area between the paddings. For example,
	 * height 1000 with a top padding of 100 gives centerY = 900 / 2 + 100 = 550.
	 */
	private void moveConvexPolygonsToCenter(ArrayList<ConvexPolygon> boards, int width, int height, float topPadding, float bottomPadding) {
		float centerX = (float)width / 2;
		float centerY = (height - topPadding - bottomPadding) / 2 + topPadding;
		
		float left = Integer.MAX_VALUE;
		float right = Integer.MIN_VALUE;
		float top = Integer.MAX_VALUE;
		float bottom = Integer.MIN_VALUE;
		
		for(ConvexPolygon cp: boards) {
			Point[] pts = cp.getVertices();
			for(Point p: pts) {
				if(p.x < left) {
					left = p.x;
				}
				if(p.x > right) {
					right = p.x;
				}
				
				if(p.y < top) {
					top = p.y;
				}
				if(p.y > bottom) {
					bottom = p.y;
				}
			}
		}
		
		float deltaX = centerX - (left + right) / 2;
		float deltaY = centerY - (top + bottom) / 2;
		
		for(ConvexPolygon cp: boards) {
			cp.translate(deltaX, deltaY);
		}
	}
	
	/**
	 * Same mapping as the hint version, but it targets each piece's left and top instead of its
	 * pivot, and it does no scaling. A null list or solution leaves the pieces as they are.
	 */
	private void transformConvexPolygonsTo(ArrayList<ConvexPolygon> boards, UserSolution us) {
		if(boards == null || us == null) {
			return;
		}
		
		for(ConvexPolygon cp: boards) {
			if(cp instanceof Triangle) {
				Triangle tri = (Triangle)cp;
				
				if(tri.isBigType()) {
					if(tri.isFirst()) {
						float destX = us.getTriangle_b_1_x();
						float destY = us.getTriangle_b_1_y();
						float destDegree = us.getTriangle_b_1_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = us.getTriangle_b_2_x();
						float destY = us.getTriangle_b_2_y();
						float destDegree = us.getTriangle_b_2_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				} else if(tri.isMediumType()) {
					float destX = us.getTriangle_m_x();
					float destY = us.getTriangle_m_y();
					float destDegree = us.getTriangle_m_degree();
						
					float deltaX = destX - tri.getLeft();
					float deltaY = destY - tri.getTop();
					float deltaDegree = destDegree - tri.getRotationDegrees();
					
					tri.translate(deltaX, deltaY);
					tri.rotate(deltaDegree);
				} else if(tri.isSmallType()) {
					if(tri.isFirst()) {
						float destX = us.getTriangle_s_1_x();
						float destY = us.getTriangle_s_1_y();
						float destDegree = us.getTriangle_s_1_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = us.getTriangle_s_2_x();
						float destY = us.getTriangle_s_2_y();
						float destDegree = us.getTriangle_s_2_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				}
			} else if(cp instanceof Square) {
				float destX = us.getSquare_x();
				float destY = us.getSquare_y();
				float destDegree = us.getSquare_degree();
					
				float deltaX = destX - cp.getLeft();
				float deltaY = destY - cp.getTop();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
			} else if(cp instanceof Parallelogram) {
				float destX = us.getPara_x();
				float destY = us.getPara_y();
				float destDegree = us.getPara_degree();
				boolean isDestFlipped = us.isPara_flipped();
					
				if(cp.isFlipped()) {
					cp.flip();
				}

				float deltaX = destX - cp.getLeft();
				float deltaY = destY - cp.getTop();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
				
				if(cp.isFlipped() != isDestFlipped) {
					cp.flip();
				}
			}
		}
	}
	
	/**
	 * Like the overload above, but the stored coordinates are multiplied by scaleRation first.
	 * newPuzzle uses it to restore a saved solution at the current screen size.
	 */
	private void transformConvexPolygonsTo(ArrayList<ConvexPolygon> boards, UserSolution us, float scaleRation) {
		if(boards == null || us == null) {
			return;
		}
		
		for(ConvexPolygon cp: boards) {
			if(cp instanceof Triangle) {
				Triangle tri = (Triangle)cp;
				
				if(tri.isBigType()) {
					if(tri.isFirst()) {
						float destX = us.getTriangle_b_1_x() * scaleRation;
						float destY = us.getTriangle_b_1_y() * scaleRation;
						float destDegree = us.getTriangle_b_1_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = us.getTriangle_b_2_x() * scaleRation;
						float destY = us.getTriangle_b_2_y() * scaleRation;
						float destDegree = us.getTriangle_b_2_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				} else if(tri.isMediumType()) {
					float destX = us.getTriangle_m_x() * scaleRation;
					float destY = us.getTriangle_m_y() * scaleRation;
					float destDegree = us.getTriangle_m_degree();
						
					float deltaX = destX - tri.getLeft();
					float deltaY = destY - tri.getTop();
					float deltaDegree = destDegree - tri.getRotationDegrees();
					
					tri.translate(deltaX, deltaY);
					tri.rotate(deltaDegree);
				} else if(tri.isSmallType()) {
					if(tri.isFirst()) {
						float destX = us.getTriangle_s_1_x() * scaleRation;
						float destY = us.getTriangle_s_1_y() * scaleRation;
						float destDegree = us.getTriangle_s_1_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					} else {
						float destX = us.getTriangle_s_2_x() * scaleRation;
						float destY = us.getTriangle_s_2_y() * scaleRation;
						float destDegree = us.getTriangle_s_2_degree();
							
						float deltaX = destX - tri.getLeft();
						float deltaY = destY - tri.getTop();
						float deltaDegree = destDegree - tri.getRotationDegrees();
						
						tri.translate(deltaX, deltaY);
						tri.rotate(deltaDegree);
					}
				}
			} else if(cp instanceof Square) {
				float destX = us.getSquare_x() * scaleRation;
				float destY = us.getSquare_y() * scaleRation;
				float destDegree = us.getSquare_degree();
					
				float deltaX = destX - cp.getLeft();
				float deltaY = destY - cp.getTop();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
			} else if(cp instanceof Parallelogram) {
				float destX = us.getPara_x() * scaleRation;
				float destY = us.getPara_y() * scaleRation;
				float destDegree = us.getPara_degree();
				boolean isDestFlipped = us.isPara_flipped();
					
				if(cp.isFlipped()) {
					cp.flip();
				}

				float deltaX = destX - cp.getLeft();
				float deltaY = destY - cp.getTop();
				float deltaDegree = destDegree - cp.getRotationDegrees();
				
				cp.translate(deltaX, deltaY);
				cp.rotate(deltaDegree);
				
				if(cp.isFlipped() != isDestFlipped) {
					cp.flip();
				}
			}
		}
	}
	
	private boolean isShowingHelp() {
		return isShowingFullSizeShape || isShowingSolution;
	}
	
	private boolean isRegularMode() {
		return mode == TangramApp.MODE_REGULAR;
	}
	
	private boolean isExpertMode() {
		return mode == TangramApp.MODE_EXPERT;
	}
	
	/**
	 * Outside regular mode, the outline is first moved onto the pieces' top-left point, because
	 * there the pieces are not snapped to it. Each piece must then lie inside some component of
	 * the shape, by its exact or its toleranced vertices, and finally no two pieces may overlap.
	 * If there are no components, only the overlap test decides.
	 */
	private boolean isPuzzleFinished() {
		ArrayList<ConvexPolygon> boards = boardsController.getBoards();
		
		if(!isRegularMode()) {
			Point pt1 = findTopLeftPoint(boards);
			Point pt2 = shape.findTopLeftPoint();
			
			float deltaX = pt1.x - pt2.x;
			float deltaY = pt1.y - pt2.y;
			
			shape.translateShape(deltaX, deltaY);
		}
		
		ArrayList<Component> components = shape.getComponents();
		
		for(int i=0, size=boards.size(); i<size; i++) {
			ConvexPolygon board = boards.get(i);
			
			for(int j=0, subShapeSize=components.size(); j<subShapeSize; j++) {
				Point[] subShapePts = components.get(j).getPointsAsArray();
				
				if(Polygon.containsPolygon(subShapePts, board.getVertices()) || Polygon.containsPolygon(subShapePts, board.getTolerancedVertices())) {
					break;
				} else {
					// The last component has been tried without a match, so this piece is outside
					// the shape.
					if(j == subShapeSize - 1) {
						return false;
					}
				}
			}
		}
		
		return !boardsController.isBoardsIntersect();
	}
	
	/**
	 * Returns the highest vertex of all pieces. Vertices whose y values differ by less than 2 ×
	 * ratio count as level, and then the one with the smaller x wins. With ratio 1, (50, 10)
	 * followed by (20, 11) picks (20, 11). A null or empty list gives null.
	 */
	private Point findTopLeftPoint(ArrayList<ConvexPolygon> boards) {
		Point p;
		if(boards != null && boards.size() != 0) {
			int size = boards.size();
			p = new Point(Integer.MAX_VALUE/2, Integer.MAX_VALUE/2);
			
			float telorence = 2.0f * ScreenUtil.getInstance().puzzleScaleRation(getWidth(), getHeight());
			
			for(int i=0; i<size; i++) {
				Point[] tmpPts = boards.get(i).getVertices();
				for(int j=0; j<tmpPts.length; j++) {
					if(tmpPts[j].y < p.y - telorence) {
						p = tmpPts[j];
					} else if(tmpPts[j].y < p.y + telorence && tmpPts[j].x < p.x) {
						p = tmpPts[j];
					}
				}
			}
		} else {
			p = null;
		}
		
		return p;
	}
	
	/**
	 * Returns the signed angle, in degrees, between the directions from the centre to the last
	 * point and to the current point.
	 */
	private float calculateRotation(float lastX, float lastY, float currX, float currY, float centerX, float centerY) {
		Point center = new Point(centerX, centerY);
		Point last = new Point(lastX, lastY);
		Point curr = new Point(currX, currY);
		
		float direction = Point.crossProduct(center, curr, last);
		float mod1 = Point.distance(center, last);
		float mod2 = Point.distance(center, curr);
		float cosa = Point.dotProduct(center, last, curr) / (mod1 * mod2);
		// Rounding can push the cosine just past ±1, where acos would give NaN, so it is clamped.
		if(cosa > 1) {
			cosa = 1;
		} else if(cosa < -1) {
			cosa = -1;
		}
		
		// Example: last at 10 px right of the centre and current at 10 px below it gives a cosine
		// of 0 and a magnitude of 90 degrees. The sign is then taken from direction.
		double angle = Math.toDegrees(Math.acos(cosa));
		// A positive cross product turns the angle negative, so the piece follows the direction of
		// the finger.
		if(direction > 0) {
			angle = (-1) * angle;
		}
		
		return (float)angle;
	}
	
	/**
	 * Starts from Integer.MAX_VALUE so that any vertex lowers it; an empty array returns that
	 * starting value.
	 */
	private float findLeft(Point[] points) {
		float left = Integer.MAX_VALUE;
		for(Point pt: points) {
			if(left > pt.x) {
				left = pt.x;
			}
		}
		return left;
	}
	
	private float findTop(Point[] points) {
		float top = Integer.MAX_VALUE;
		for(Point pt: points) {
			if(top > pt.y) {
				top = pt.y;
			}
		}
		return top;
	}
	
	/**
	 * Starts from Integer.MIN_VALUE so that any vertex raises it; an empty array returns that
	 * starting value.
	 */
	private float findRight(Point[] points) {
		float right = Integer.MIN_VALUE;
		for(Point pt: points) {
			if(right < pt.x) {
				right = pt.x;
			}
		}
		return right;
	}

	private float findBottom(Point[] points) {
		float bottom = Integer.MIN_VALUE;
		for(Point pt: points) {
			if(bottom < pt.y) {
				bottom = pt.y;
			}
		}
		return bottom;
	}
	
	/**
	 * Told whether the selected piece can be flipped; it gets false on deselection, when help
	 * opens and when the puzzle is finished.
	 */
	public interface Flippable {
		
		void onFlippableChange(boolean isFlippable);
	}
	
	/**
	 * onPuzzleSolved runs on the view's thread before the animation starts;
	 * onPuzzleSolvedEffectsEnd is posted after the last piece has pulsed.
	 */
	public interface GameProgress {
		
		void onPuzzleSolved(Shape shape, ArrayList<ConvexPolygon> boards);
		
		void onPuzzleSolvedEffectsEnd();
	}
	
	/**
	 * Receives a raw resource id for selection, deselection and finishing.
	 */
	public interface SoundEffect {
		
		void onPlaySoundEffect(int soundResId);		
	}
	
	/**
	 * Start and finish calls come in pairs: a start when help is shown, and the matching finish
	 * when the next touch dismisses it.
	 */
	public interface PuzzleHelper {
		
		void onShowFullSizeShapeStart();
		
		void onShowFullSizeShapeFinish();
		
		void onShowSolutionStart();
		
		void onShowSolutionFinish();
	}
	
	/**
	 * newPuzzle calls exactly one of these for each load, and replay calls onPuzzleReadyToPlay;
	 * the time comes from the restored UserSolution.
	 */
	public interface ViewSetup {
		
		void onPuzzleReadyToPlay();
		
		void onPuzzleSolutionRestored(int timeInSeconds);
	}
	
}
