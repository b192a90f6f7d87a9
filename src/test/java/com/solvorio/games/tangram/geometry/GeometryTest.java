/*
 * Unit checks of the geometry helpers in Polygon, ConvexPolygon, Point and the piece classes
 * Square, Triangle and Parallelogram. They use a notched L outline for the point-in-polygon and
 * polygon-in-polygon rules, and small squares for overlap width, rotation direction and snapping.
 * Drawing descriptions confirm that a piece's own bitmap does not depend on where the piece was
 * built. A closed outline with a repeated vertex is used for the nearest-point search.
 */
package com.solvorio.games.tangram.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The geometry rules the finish check and the drag handling rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    /** An L: a 100 x 100 square with its top-right quarter cut away (a notch). */
    private static final Point[] L_SHAPE = {
        new Point(0, 0), new Point(50, 0), new Point(50, 50), new Point(100, 50),
        new Point(100, 100), new Point(0, 100)
    };

    /**
     * Corners are listed clockwise on screen, starting at the top-left. The 4 x 4 base bitmap is
     * enough here, because these checks look only at geometry.
     */
    private static Square square(float left, float top, float side) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return new Square(RuntimeEnvironment.getApplication(), new Point[] {
            new Point(left, top), new Point(left + side, top),
            new Point(left + side, top + side), new Point(left, top + side)
        }, bitmap, 1f);
    }

    @Test
    public void pointInPolygonCountsTheBoundaryAndNotTheNotch() {
        // (25, 75) lies in the filled lower-left part of the L.
        assertTrue(Polygon.containsPoint(L_SHAPE, new Point(25, 75)));
        assertTrue(Polygon.containsPoint(L_SHAPE, new Point(50, 25)));   // on an edge
        assertTrue(Polygon.containsPoint(L_SHAPE, new Point(100, 100))); // a vertex
        assertFalse(Polygon.containsPoint(L_SHAPE, new Point(75, 25)));  // in the notch
        assertFalse(Polygon.containsPoint(L_SHAPE, new Point(-1, 50)));
        // the ray to the left passes through the vertex (50, 50) and along the edge y = 50
        assertTrue(Polygon.containsPoint(L_SHAPE, new Point(75, 50)));
        // (120, 50) lies to the right of the L, on the line of its inner edge.
        assertFalse(Polygon.containsPoint(L_SHAPE, new Point(120, 50)));
    }

    @Test
    public void polygonInPolygonRejectsAPieceAcrossTheNotch() {
        Point[] lowerHalf = { new Point(0, 50), new Point(100, 50), new Point(100, 100),
            new Point(0, 100) };
        Point[] acrossNotch = { new Point(25, 25), new Point(75, 25), new Point(75, 75),
            new Point(25, 75) };
        // both ends of the diagonal lie inside, but it leaves the L between them
        Point[] diagonal = { new Point(50, 0), new Point(100, 50), new Point(50, 50) };
        // The lower half shares three of its edges with the L, so the boundary must count as
        // inside.
        assertTrue(Polygon.containsPolygon(L_SHAPE, lowerHalf));
        assertTrue(Polygon.containsPolygon(L_SHAPE, L_SHAPE));
        // The corner (75, 25) falls in the notch.
        assertFalse(Polygon.containsPolygon(L_SHAPE, acrossNotch));
        assertFalse(Polygon.containsPolygon(L_SHAPE, diagonal));
    }

    @Test
    public void overlapOfTwoPiecesIsTheirSmallestInterceptWidth() {
        Square a = square(0, 0, 57);
        // Both squares span 0 to 57 on their shared side, so touching edges give zero overlap.
        assertEquals(0f, ConvexPolygon.intersect(a, square(57, 0, 57)), 0.01f); // sharing an edge
        // The second square starts at 60, beyond the first square's 57 on both axes, so they are
        // apart.
        assertEquals(0f, ConvexPolygon.intersect(a, square(60, 60, 57)), 0.01f); // apart
        // The x ranges are 0..57 and 50..107, overlapping by 7, and the y ranges 0..57 and 10..67,
        // overlapping by 47; the smaller value, 7, is returned.
        assertEquals(7f, ConvexPolygon.intersect(a, square(50, 10, 57)), 0.01f);
        Square turned = square(60, 0, 57);
        turned.rotate(45); // its left corner now reaches x = 88.5 - 40.3
        // The centre x is 60 + 28.5 = 88.5, and the turned left corner lies 28.5·√2 ≈ 40.3 to its
        // left, at about 48.2, so the expected overlap is 57 − 48.2 ≈ 8.8.
        assertEquals(57 - (88.5f - 28.5f * ConvexPolygon.SQRT_2), ConvexPolygon.intersect(a, turned), 0.05f);
        // A missing second piece gives -1 rather than an overlap.
        assertEquals(-1f, ConvexPolygon.intersect(a, null), 0f);
    }

    @Test
    public void positiveDegreesTurnClockwiseOnScreenAndSnapToMultiplesOf45() {
        Square s = square(0, 0, 20);
        // The rotation is about the centre (10, 10), so the corner at (0, 0) moves to (20, 0).
        s.rotate(90);
        // y grows downward: the top-left corner turns clockwise to the top-right
        assertEquals(20f, s.getVertices()[0].x, 0.01f);
        assertEquals(0f, s.getVertices()[0].y, 0.01f);
        // a drag from right of the pivot to below it is clockwise on screen
        Point pivot = new Point(0, 0);
        // The two arms from the pivot are perpendicular, so their dot product is 0 and only the
        // cross product's sign shows the direction of the turn.
        assertTrue(Point.crossProduct(pivot, new Point(0, 10), new Point(10, 0)) < 0);
        assertEquals(0f, Point.dotProduct(pivot, new Point(0, 10), new Point(10, 0)), 0f);

        s.rotate(-22);
        // 90 − 22 = 68 is 22 away from 90 and 23 away from 45, so it snaps to 90.
        s.snapRotation();
        assertEquals(90f, s.getRotationDegrees(), 0.001f);
        s.rotate(-45);
        s.snapRotation();
        // 90 − 45 = 45 is already a multiple of 45.
        assertEquals(45f, s.getRotationDegrees(), 0.001f);
        s.rotate(-90);
        s.snapRotation();
        // 45 − 90 = −45, so negative angles are kept as they are rather than being wrapped into a
        // positive range.
        assertEquals(-45f, s.getRotationDegrees(), 0.001f);
    }

    /**
     * Robolectric's description lists the drawing calls made on the bitmap, so two equal
     * descriptions mean the same drawing.
     */
    private static String drawing(Bitmap bitmap) {
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void aPieceBuiltAwayFromTheOriginDrawsTheSameBitmap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap base = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The same square built at the origin and at (100, 40) must draw identically, so the
        // piece's own bitmap is drawn relative to the piece and not to where it sits.
        assertEquals(drawing(square(0, 0, 57).selfBitmap), drawing(square(100, 40, 57).selfBitmap));
        Triangle atOrigin = new Triangle(app, new Point[] {
            new Point(0, 0), new Point(80, 80), new Point(0, 80) }, base, 1f, 1, true);
        Triangle away = new Triangle(app, new Point[] {
            new Point(100, 40), new Point(180, 120), new Point(100, 120) }, base, 1f, 1, true);
        assertEquals(drawing(atOrigin.selfBitmap), drawing(away.selfBitmap));
        Parallelogram para = new Parallelogram(app, new Point[] {
            new Point(0, 0), new Point(57, 57), new Point(57, 114), new Point(0, 57) }, base, 1f);
        Parallelogram paraAway = new Parallelogram(app, new Point[] {
            new Point(100, 40), new Point(157, 97), new Point(157, 154), new Point(100, 97) },
            base, 1f);
        assertEquals(drawing(para.selfBitmap), drawing(paraAway.selfBitmap));
        // The mirrored bitmap is private, so it is read through reflection to check that it also
        // does not depend on position.
        Field mirrored = Parallelogram.class.getDeclaredField("flippedSelfBitmap");
        mirrored.setAccessible(true);
        assertEquals(drawing((Bitmap) mirrored.get(para)), drawing((Bitmap) mirrored.get(paraAway)));
    }

    @Test
    public void nearestPointOnAnOutlineSkipsARepeatedVertex() {
        // The first vertex is repeated at the end, which makes the last edge zero-length, and the
        // search must handle that edge.
        Point[] closed = { new Point(0, 0), new Point(100, 0), new Point(100, 100),
            new Point(0, 100), new Point(0, 0) };
        Point nearest = Polygon.findNearearPointOnPolygonToAPoint(closed, new Point(40, -10));
        // The nearest point to (40, −10) is its foot on the top edge, (40, 0).
        assertEquals(40f, nearest.x, 0f);
        assertEquals(0f, nearest.y, 0f);
    }
}
