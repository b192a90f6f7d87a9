/*
 * A tangram piece shaped as a parallelogram that keeps two vertex sets, the normal one and a
 * mirrored one, and uses isFlipped to choose which set drives hit testing, snapping, projection
 * lines and drawing. Rotation and translation always update both sets together, so toggling flip
 * switches shapes without recomputing anything. Bitmap drawing uses two textured, black-outlined
 * bitmaps created in the constructor, placed at left/top and rotated about the pivot. drawAsPath
 * instead builds a path from the current vertex coordinates on each call.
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

public class Parallelogram extends ConvexPolygon {
	private final static String TAG = "Parallelogram";
	private boolean isFlipped;
	private Bitmap flippedSelfBitmap;
	private Paint paint;
	private BitmapShader mShader;
	private Point[] flippedVertices;
	private Path mPath, mPath2;

	public Parallelogram(Context context, Point[] vts, Bitmap bitmap,
			float scaleRation) {
		super(vts, scaleRation);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStrokeWidth(0.0f);

		this.baseBitmap = bitmap;
		mShader = new BitmapShader(baseBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);

		mPath = new Path();
		mPath2 = new Path();
		if (scaleRation != 1.0f) {
			for (int i = 0; i < vts.length; i++) {
				vts[i].x = vts[i].x * scaleRation;
				vts[i].y = vts[i].y * scaleRation;
			}
		}
		flippedVertices = new Point[4];
		// Each vertex pair swaps y values, 0 with 1 and 2 with 3; with vertices
		// (0,0),(40,20),(40,60),(0,40) the mirror set is (0,20),(40,0),(40,40),(0,60).
		flippedVertices[0] = new Point(vts[0].x, vts[1].y);
		flippedVertices[1] = new Point(vts[1].x, vts[0].y);
		flippedVertices[2] = new Point(vts[2].x, vts[3].y);
		flippedVertices[3] = new Point(vts[3].x, vts[2].y);
		// The pivot is the centre of the vertex bounding box, for the example above (20,30); it is
		// the centre for both rotation and canvas turns.
		pivotX = (vts[0].x + vts[1].x) / 2f;
		pivotY = (vts[0].y + vts[2].y) / 2f;

		// The first vertex becomes the bitmap origin, so it must be the top-left corner in
		// unrotated coordinates.
		this.left = vts[0].x;
		this.top = vts[0].y;
		generateBitmap();
	}

	/**
	 * Runs only while selfBitmap is null, so it renders once; the size comes from unrotated
	 * vertices, so the example gives two 40x60 bitmaps. It must run before any rotation changes
	 * the vertices.
	 */
	protected void generateBitmap() {
		if (selfBitmap == null && baseBitmap != null) {
			int w = (int) (vertices[1].x - vertices[0].x + 0.5f);
			int h = (int) (vertices[2].y - vertices[0].y + 0.5f);
			selfBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			flippedSelfBitmap = Bitmap
					.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(selfBitmap);
			Path p = new Path();
			// The paths are drawn relative to left/top, the bitmap's corner. Corners are pulled in
			// by half the stroke width, at least 0.5, so the outline stays inside the bitmap. The
			// sign of each offset follows the order top-left, top-right, bottom-right, bottom-left.
			float r = paint.getStrokeWidth() * 0.5f;
			// A zero stroke width draws a hairline, so an inset of 0.5 is still used to keep it
			// inside the bitmap.
			if (r == 0f) {
				r = 0.5f;
			}
			p.moveTo(vertices[0].x - left + r, vertices[0].y - top + r);
			p.lineTo(vertices[1].x - left - r, vertices[1].y - top + r);
			p.lineTo(vertices[2].x - left - r, vertices[2].y - top - r);
			p.lineTo(vertices[3].x - left + r, vertices[3].y - top - r);
			p.close();

			Canvas canvas2 = new Canvas(flippedSelfBitmap);
			Path p2 = new Path();
			p2.moveTo(flippedVertices[0].x - left + r, flippedVertices[0].y - top + r);
			p2.lineTo(flippedVertices[1].x - left - r, flippedVertices[1].y - top + r);
			p2.lineTo(flippedVertices[2].x - left - r, flippedVertices[2].y - top - r);
			p2.lineTo(flippedVertices[3].x - left + r, flippedVertices[3].y - top - r);
			p2.close();

			// The fill is drawn with the texture shader, then the shader is cleared so the outline
			// comes out solid black; the shader stays cleared afterwards.
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(mShader);
			canvas.drawPath(p, paint);
			canvas2.drawPath(p2, paint);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawPath(p, paint);
			canvas2.drawPath(p2, paint);
		}
	}

	/**
	 * A parallelogram has only two edge directions, so perpendiculars to edges 0-1 and 1-2 are the
	 * only axes needed; the set in use follows the flip state.
	 */
	@Override
	public Line[] getProjectionLines() {
		Point[] pts = null;
		if (isFlipped) {
			pts = flippedVertices;
		} else {
			pts = vertices;
		}
		Line[] lines;
		if (pts != null && pts.length == 4) {
			lines = new Line[2];
			for (int i = 0; i < 2; i++) {
				lines[i] = GeometryUtil.getPerpendicularLine(pts[i], pts[i + 1]);
			}
		} else {
			lines = null;
		}
		return lines;
	}

	public Point[] getVertices() {
		if (isFlipped) {
			return flippedVertices;
		} else {
			return vertices;
		}
	}

	/**
	 * The mirror set always turns by the opposite angle to the main set, keeping it a mirror
	 * image. When flipped, the angle and rotateDegrees are negated, so the visible flipped set
	 * turns by +degrees and draw's -rotateDegrees still matches it.
	 */
	public void rotate(float degrees) {
		float x;
		if (isFlipped) {
			rotateDegrees -= degrees;
			degrees = -degrees;
			degrees = (float) Math.toRadians(degrees);
			float cos = (float)Math.cos(degrees);
			float sin = (float)Math.sin(degrees);
			for (int i = 0; i < vertices.length; i++) {
				// The old x is kept because the new y is computed from it after x has been
				// overwritten.
				x = vertices[i].x;
				vertices[i].x = (vertices[i].x - pivotX) * cos
						- (vertices[i].y - pivotY) * sin + pivotX;
				vertices[i].y = (x - pivotX) * sin
						+ (vertices[i].y - pivotY) * cos + pivotY;
			}
			// Negating only sin gives the rotation by the opposite angle, since cos is even.
			sin = -sin;
			for (int i = 0; i < flippedVertices.length; i++) {
				x = flippedVertices[i].x;
				flippedVertices[i].x = (flippedVertices[i].x - pivotX) * cos
						- (flippedVertices[i].y - pivotY) * sin + pivotX;
				flippedVertices[i].y = (x - pivotX) * sin
						+ (flippedVertices[i].y - pivotY) * cos + pivotY;
			}
		} else {

			rotateDegrees += degrees;
			degrees = (float) Math.toRadians(degrees);
			float cos = (float)Math.cos(degrees);
			float sin = (float)Math.sin(degrees);
			for (int i = 0; i < vertices.length; i++) {
				x = vertices[i].x;
				vertices[i].x = (vertices[i].x - pivotX) * cos
						- (vertices[i].y - pivotY) * sin + pivotX;
				vertices[i].y = (x - pivotX) * sin
						+ (vertices[i].y - pivotY) * cos + pivotY;
			}
			sin = -sin;
			for (int i = 0; i < flippedVertices.length; i++) {
				x = flippedVertices[i].x;
				flippedVertices[i].x = (flippedVertices[i].x - pivotX) * cos
						- (flippedVertices[i].y - pivotY) * sin + pivotX;
				flippedVertices[i].y = (x - pivotX) * sin
						+ (flippedVertices[i].y - pivotY) * cos + pivotY;
			}
		}
	}

	/**
	 * Rounds the magnitude to a multiple of 45 using the truncated integer: 67.8 has remainder 22
	 * and goes to 45, 68.2 has remainder 23 and goes to 90, and -100 goes to -90. The flipped
	 * branch reverses the delta because rotate subtracts it there: from -100, rotate(-10) leaves
	 * -90.
	 */
	public void snapRotation() {
		float deg = rotateDegrees;
		if (rotateDegrees < 0) {
			deg = -deg;
		}
		int degrees = (int) deg;
		int times = degrees / 45;
		if (degrees % 45 > 22) {
			deg = (times + 1) * 45;
		} else {
			deg = times * 45;
		}
		if (rotateDegrees < 0) {
			deg = -deg;
		}
		if (!isFlipped) {
			rotate(deg - rotateDegrees);
		} else {
			rotate(rotateDegrees - deg);
		}
	}

	/**
	 * Translate current polygon by deltaX and deltaY.
	 * 
	 * @param deltaX
	 * @param deltaY
	 */
	public void translate(float deltaX, float deltaY) {
		super.translate(deltaX, deltaY);
		// The pivot, the bitmap origin and the mirror set move with the piece, so drawing and
		// later rotations stay aligned with it.
		this.pivotX += deltaX;
		this.pivotY += deltaY;
		this.left += deltaX;
		this.top += deltaY;
		for (int i = 0, len = flippedVertices.length; i < len; i++) {
			flippedVertices[i].x += deltaX;
			flippedVertices[i].y += deltaY;
		}
	}

	public boolean isFlippable() {
		return true;
	}

	public void flip() {
		if (isFlipped) {
			isFlipped = false;
		} else {
			isFlipped = true;
		}
	}

	public boolean isFlipped() {
		return isFlipped;
	}

	/**
	 * Checks every snap point against every target and moves the piece so that the closest pair
	 * within SNAP_DISTANCE_SQUARE coincides. On a tie the first pair found wins, and if no pair is
	 * close enough, or there are no targets, nothing moves.
	 */
	public void snap(Point[] ptsToSnapTo) {
		Point[] usingPt = getSnapPoints();
		int ptLen = usingPt.length;
		int nearPtLen = ptsToSnapTo.length;
		float distanceSquare, tmpDSquare;
		Point snapPt = null;
		Point targetPt = null;
		distanceSquare = Integer.MAX_VALUE;
		for (int i = 0; i < ptLen; i++) {
			Point p = usingPt[i];
			for (int j = 0; j < nearPtLen; j++) {
				tmpDSquare = Point.distanceSquare(p, ptsToSnapTo[j]);
				if (tmpDSquare < SNAP_DISTANCE_SQUARE
						&& tmpDSquare < distanceSquare) {
					snapPt = p;
					targetPt = ptsToSnapTo[j];
					distanceSquare = tmpDSquare;
				}
			}
		}
		if (snapPt != null) {
			float deltaX = targetPt.x - snapPt.x;
			float deltaY = targetPt.y - snapPt.y;
			translate(deltaX, deltaY);
		}
	}

	/**
	 * For four vertices this returns eight points: the live vertex objects themselves, then new
	 * midpoints of edges 0-1, 1-2, 2-3 and, wrapping round, 3-0.
	 */
	public Point[] getSnapPoints() {
		Point[] usingVetices;
		if (isFlipped) {
			usingVetices = flippedVertices;
		} else {
			usingVetices = vertices;
		}
		Point[] usePt = new Point[usingVetices.length * 2];
		int len = usingVetices.length;
		for (int i = 0; i < len; i++) {
			usePt[i] = usingVetices[i];
		}
		for (int i = len, l = usePt.length; i < l; i++) {
			Point p1 = usingVetices[i - len];
			Point p2 = null;
			if (i == l - 1) {
				p2 = usingVetices[0];
			} else {
				p2 = usingVetices[i - len + 1];
			}
			usePt[i] = new Point((p1.x + p2.x) / 2f, (p1.y + p2.y) / 2f);
		}
		return usePt;
	}

	/**
	 * Returns new points scaled about the pivot by SCALE_TOLERANCE_FACTOR, so a vertex at
	 * pivot+(10,0) becomes pivot+(10*factor,0); the stored vertices are unchanged.
	 */
	public Point[] getTolerancedVertices() {
		int len = vertices.length;
		Point[] pts = new Point[len];
		float x, y;
		if (isFlipped) {
			for (int i = 0; i < len; i++) {
				x = (flippedVertices[i].x - pivotX) * SCALE_TOLERANCE_FACTOR + pivotX;
				y = (flippedVertices[i].y - pivotY) * SCALE_TOLERANCE_FACTOR + pivotY;
				pts[i] = new Point(x, y);
			}
			return pts;
		} else {
			for (int i = 0; i < len; i++) {
				x = (vertices[i].x - pivotX) * SCALE_TOLERANCE_FACTOR + pivotX;
				y = (vertices[i].y - pivotY) * SCALE_TOLERANCE_FACTOR + pivotY;
				pts[i] = new Point(x, y);
			}
			return pts;
		}
	}

	@Override
	public boolean isInside(float x, float y) {
		Point[] usingVetices;
		if (isFlipped) {
			usingVetices = flippedVertices;
		} else {
			usingVetices = vertices;
		}
		return Polygon.containsPoint(usingVetices, new Point(x, y));
	}

	/**
	 * The paint's alpha applies to drawBitmap and, through setARGB in drawAsPath, to the outline
	 * as well.
	 */
	public void setOpaque() {
		paint.setAlpha(255);
	}

	public void setSemiTransparent() {
		paint.setAlpha(128);
	}

	/**
	 * The bitmap holds the unrotated shape, so it is drawn at left/top and the canvas is turned
	 * about the pivot; save and restore keep the turn from leaking to later drawing.
	 */
	public void draw(Canvas canvas) {
		canvas.save();
		if (isFlipped) {
			canvas.rotate(-rotateDegrees, pivotX, pivotY);
			canvas.drawBitmap(flippedSelfBitmap, left, top, paint);
		} else {
			canvas.rotate(rotateDegrees, pivotX, pivotY);
			canvas.drawBitmap(selfBitmap, left, top, paint);
		}

		canvas.restore();
	}

	public void draw(Canvas canvas, float scaleRation) {
		if (scaleRation == 1.0f) {
			draw(canvas);
		} else {
			canvas.save();
			if (isFlipped) {
				// The scale and the rotation share the pivot, so the piece grows about its own
				// centre.
				canvas.scale(scaleRation, scaleRation, pivotX, pivotY);
				canvas.rotate(-rotateDegrees, pivotX, pivotY);
				canvas.drawBitmap(flippedSelfBitmap, left, top, paint);
			} else {
				canvas.scale(scaleRation, scaleRation, pivotX, pivotY);
				canvas.rotate(rotateDegrees, pivotX, pivotY);
				canvas.drawBitmap(selfBitmap, left, top, paint);
			}
			canvas.restore();
		}
	}

	/**
	 * Works from the current vertex coordinates without canvas rotation, and reuses the two path
	 * fields instead of allocating new paths on each draw.
	 */
	public void drawAsPath(Canvas canvas) {
		float r = paint.getStrokeWidth() * 0.5f;
		if (r == 0f) {
			r = 0.5f;
		}
		if (isFlipped) {
			mPath2.reset();
			mPath2.moveTo(flippedVertices[0].x + r, flippedVertices[0].y + r);
			mPath2.lineTo(flippedVertices[1].x - r, flippedVertices[1].y + r);
			mPath2.lineTo(flippedVertices[2].x - r, flippedVertices[2].y - r);
			mPath2.lineTo(flippedVertices[3].x + r, flippedVertices[3].y - r);
			mPath2.close();
		} else {
			mPath.reset();
			mPath.moveTo(vertices[0].x + r, vertices[0].y + r);
			mPath.lineTo(vertices[1].x - r, vertices[1].y + r);
			mPath.lineTo(vertices[2].x - r, vertices[2].y - r);
			mPath.lineTo(vertices[3].x + r, vertices[3].y - r);
			mPath.close();
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(mShader);
		if (isFlipped) {
			canvas.drawPath(mPath2, paint);
		} else {
			canvas.drawPath(mPath, paint);
		}

		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		// Setting the colour with the current alpha keeps a semi-transparent setting on the
		// outline.
		paint.setARGB(paint.getAlpha(), 0, 0, 0);
		if (isFlipped) {
			canvas.drawPath(mPath2, paint);
		} else {
			canvas.drawPath(mPath, paint);
		}
	}
}
