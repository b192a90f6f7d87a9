/*
 * Renders an axis-aligned four-vertex puzzle piece that is textured from a shared bitmap, and
 * moves, snaps and scales it for hit tests. The constructor scales the given points and takes the
 * center as pivot and vertex 0 as origin. It then prerenders the textured, black-bordered shape
 * once into its own bitmap. draw only blits that bitmap at left/top, rotated by rotateDegrees
 * about the pivot, so translate must shift pivot and origin along with the vertices. The path
 * insets expect vertex 0 at top-left and the rest clockwise. One Paint serves prerendering,
 * drawing and the alpha setters.
 */
package com.solvorio.games.tangram.geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public class Square extends ConvexPolygon {
	private static final String TAG = "Square";
	
	public Square(Context context, Point[] vertices, Bitmap baseBitmap, float scaleRation) {
		super(vertices, scaleRation);
		
		// Paint preparation
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStrokeWidth(0.0f);
		
		this.baseBitmap = baseBitmap;
		mShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		mPath = new Path();
		
		// Scales the caller's points in place, so the pivot and origin below are in scaled
		// coordinates; a ratio of exactly 1 skips the loop.
		if (scaleRation != 1.0f) {
			for (int i = 0; i < vertices.length; i++) {
				vertices[i].x *= scaleRation;
				vertices[i].y *= scaleRation;
			}
		}
		
		// pivot point: center
		pivotX = (vertices[0].x + vertices[1].x) / 2.0f;
		// With vertices (0,0),(100,0),(100,100),(0,100) the pivot is (50,50): x comes from the top
		// edge, y from the left edge.
		pivotY = (vertices[0].y + vertices[3].y) / 2.0f;
		
		// physical origin
		left = vertices[0].x;
		top = vertices[0].y;
		
		generateBitmap();
	}
	
	protected void generateBitmap() {
		// Runs only while selfBitmap is null, so a later call keeps the first bitmap.
		if (selfBitmap == null && baseBitmap != null) {
			// Size is top-edge width by right-edge height, rounded to nearest; a width of 100.4
			// gives 100 pixels.
			int w = (int) (vertices[1].x - vertices[0].x + 0.5f);
			int h = (int) (vertices[2].y - vertices[1].y + 0.5f);
			selfBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(selfBitmap);
			
			// The path is drawn relative to left/top, which is vertex 0 and the bitmap's corner.
			Path path = new Path();
			// k insets each corner by half the stroke width so the border stays inside the bitmap;
			// a stroke width of 0 (hairline) falls back to half a pixel.
			float k = 0.5f * paint.getStrokeWidth();
			if (k == 0.0f) {
				k = 0.5f;
			}
			path.moveTo(vertices[0].x - left + k, vertices[0].y - top + k);
			path.lineTo(vertices[1].x - left - k, vertices[1].y - top + k);
			path.lineTo(vertices[2].x - left - k, vertices[2].y - top - k);
			path.lineTo(vertices[3].x - left + k, vertices[3].y - top - k);
			path.close();
			
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(mShader);
			c.drawPath(path, paint);
			
			// painting border
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			// After prerendering, the paint keeps stroke style, no shader and black; setColor also
			// resets alpha to 255.
			paint.setColor(Color.BLACK);
			c.drawPath(path, paint);
		}
	}
	
	@Override
	public Line[] getProjectionLines() {
		// Only edges 0-1 and 1-2 get perpendiculars, since the other two edges are parallel to
		// them; any vertex count but four yields null.
		Point[] pts = vertices;
		if (pts == null || pts.length != 4)
			return null;
		Line[] projectLines = new Line[2];
		for (int i = 0; i < 2; i++) {
			projectLines[i] = GeometryUtil.getPerpendicularLine(pts[i], pts[i + 1]);
		}
		return projectLines;
	}
	
	@Override
	public void translate(float dx, float dy) {
		// draw places the bitmap at left/top and rotates about the pivot, so both move with the
		// vertices.
		super.translate(dx, dy);
		this.pivotX += dx;
		this.pivotY += dy;
		this.left += dx;
		this.top += dy;
	}
	
	@Override
	public void snap(Point[] ptsToSnapTo) {
		Point[] checkPts = getSnapPoints();
		
		int ptsLength = checkPts.length;
		int ptsToSnapToLength = ptsToSnapTo.length;
		
		Point snappingPt = null;
		Point choosedPt = null;
		
		// Starts above any real squared distance, so the first pair within SNAP_DISTANCE_SQUARE
		// wins; strict less-than keeps the earliest pair on ties.
		float minDistanceSquare = Integer.MAX_VALUE;
		
		for (int i = 0; i < ptsLength; i++) {
			Point p = checkPts[i];
			for (int j = 0; j < ptsToSnapToLength; j++) {
				float tmpDisSquare = Point.distanceSquare(p, ptsToSnapTo[j]);
				if (tmpDisSquare < SNAP_DISTANCE_SQUARE && tmpDisSquare < minDistanceSquare) {
					snappingPt = p;
					choosedPt = ptsToSnapTo[j];
					minDistanceSquare = tmpDisSquare;
				}
			}
		}
		
		// Shifts the piece so the matched own point lands on the target: own (10,10), target
		// (12,13) gives (2,3). No pair in range means no move.
		if (snappingPt != null) {
			float dx = choosedPt.x - snappingPt.x;
			float dy = choosedPt.y - snappingPt.y;
			translate(dx, dy);
		}
	}
	
	@Override
	public Point[] getTolerancedVertices() {
		int len = vertices.length;
		Point[] pts = new Point[len];
		for (int i = 0; i < len; i++) {
			// Scales about the pivot into new points, leaving vertices unchanged; with pivot
			// (50,50) and factor f, vertex (0,0) maps to (50-50f, 50-50f).
			float x0 = (vertices[i].x - pivotX) * SCALE_TOLERANCE_FACTOR + pivotX;
			float y0 = (vertices[i].y - pivotY) * SCALE_TOLERANCE_FACTOR + pivotY;
			pts[i] = new Point(x0, y0);
		}
		return pts;
	}
	
	@Override
	public void setOpaque() {
		paint.setAlpha(255);
	}
	
	@Override
	public void setSemiTransparent() {
		paint.setAlpha(128);
	}
	
	@Override
	public void flip() {
		
	}
	
	@Override
	public boolean isFlippable() {
		return true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		if (rotateDegrees % 360.0f != 0.0f) {
			canvas.rotate(rotateDegrees, pivotX,  pivotY);
		}
		canvas.drawBitmap(selfBitmap, left, top, paint);
		
		canvas.restore();
	}
	
	@Override
	public void draw(Canvas canvas, float scale) {
		if (scale == 1.0f) {
			draw(canvas);
		} else {
			canvas.save();
			// Scale and rotation share the pivot, so the piece resizes around its center.
			canvas.scale(scale, scale, pivotX, pivotY);
			if (rotateDegrees % 360.0f != 0.0f) {
				canvas.rotate(rotateDegrees, pivotX, pivotY);
			}
			canvas.drawBitmap(selfBitmap, left, top, paint);
			canvas.restore();
		}
	}
	
	@Override
	public void drawAsPath(Canvas canvas) {
		mPath.reset();
		float k = 0.5f * paint.getStrokeWidth();
		if (k == 0.0f) {
			k = 0.5f;
		}
		// Uses the current vertices directly with no canvas rotation, unlike draw, which blits the
		// prerendered bitmap.
		mPath.moveTo(vertices[0].x + k, vertices[0].y + k);
		mPath.lineTo(vertices[1].x - k, vertices[1].y + k);
		mPath.lineTo(vertices[2].x - k, vertices[2].y - k);
		mPath.lineTo(vertices[3].x + k, vertices[3].y - k);
		mPath.close();
		
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(mShader);
		canvas.drawPath(mPath, paint);
		
		// painting border
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		// The black border keeps the current alpha, so a semi-transparent piece gets a
		// semi-transparent outline.
		paint.setARGB(paint.getAlpha(), 0, 0, 0);
		canvas.drawPath(mPath, paint);
	}
	
	private Paint paint;
	private BitmapShader mShader;
	private Path mPath;
}
