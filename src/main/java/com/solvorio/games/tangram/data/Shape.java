/*
 * Holds one tangram outline as polygon components with a bounding box, and turns it into Android
 * paths for drawing at full size and as a small thumbnail near the top-left corner. The vertex
 * cache holds the components' own Point objects, so scaling and translating change the component
 * points in place. Call scaleShape once before translateShape, alignInCenter or any drawing. The
 * full-size paths are built from the current points on the first translation or draw, and after
 * that they are only offset, never rescaled. The thumbnail paths are built from copies of the
 * points on their first draw, so later translations do not move them.
 */
package com.solvorio.games.tangram.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.solvorio.games.tangram.geometry.Point;

import java.util.ArrayList;

/**
 * A tangram shape is consists of a fixed number of components
 * 
 * 
 */
public class Shape {

    private static final float SHAPE_OUTLINE_RANGE = 120f;

    private static final int SHAPES_TOP_LEFT_PADDING = 5;
    private static final int SHAPES_CORNER_PADDING = 3;

    private int id;

    // declared component number
    private int componentNum;

    private ArrayList<Component> components;

    // scale ratio of this shape, value is larger than 0 once shape is scaled
    private float puzzleScaleRation = -1;

    /**
     * Full-size outline with one closed path per component, kept in step with the vertices by
     * translateShape.
     */
    private Path[] paths;
    private Path[] corneredPaths;

    /**
     * Lazily built cache of the components' Point objects themselves, not copies.
     */
    private Point[] allVertices;

    // cached bounding
    private float left;
    private float top;
    private float right;
    private float bottom;

    private ShapeHint hint;

    /**
     * base shape height used to scale the cornered shape
     */
    private static final int BASE_HEIGHT = 394;

    public Shape() {
        components = new ArrayList<Component>();
    }

    public void setComponentNum(int componentNum) {
        this.componentNum = componentNum;
    }

    public void addComponents(Component component) {
        components.add(component);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * @param hint
     *            the hint to set
     */
    public void setHint(ShapeHint hint) {
        this.hint = hint;
    }

    /**
     * @return the hint
     */
    public ShapeHint getHint() {
        return hint;
    }

    public int getId() {
        return id;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * Counts the components actually added, which can differ from the declared componentNum that
     * the vertex and path loops iterate over.
     */
    public int getComponentNum() {
        return components.size();
    }

    public ArrayList<Component> getComponents() {
        return components;
    }

    public void scaleShape(float scaleRation) {
        // The ratio doubles as the scaled flag, so once a positive ratio is stored, later calls
        // are ignored. A ratio of zero or below is stored too, but isScaled stays false.
        if (getPuzzleScaleRation() > 0) {
            // already scaled, do nothing
        } else {
            // Multiplying the shared vertices rescales every component's points in place. Existing
            // paths are not rebuilt, so they must not have been created yet.
            Point[] pts = getShapeVertices();
            for (Point pt : pts) {
                pt.x = pt.x * scaleRation;
                pt.y = pt.y * scaleRation;
            }
            // fix the bounds
            left *= scaleRation;
            top *= scaleRation;
            right *= scaleRation;
            bottom *= scaleRation;
            puzzleScaleRation = scaleRation;
        }
    }

    public boolean isScaled() {
        return puzzleScaleRation > 0;
    }

    public float getPuzzleScaleRation() {
        return puzzleScaleRation;
    }

    /**
     * align the shape in center of the game view
     * 
     * @param gameViewWidth
     * @param gameViewHeight
     * @param topPadding
     * @param bottomPadding
     */
    public void alignInCenter(int gameViewWidth, int gameViewHeight, float topPadding,
            float bottomPadding) {
        // align shape in the center of the game view
        float dx = 0;
        float dy = 0;

        // Moves the bounding-box centre to the horizontal centre of the view and the vertical
        // centre of the band between the paddings. Example: a 480 by 800 view with paddings 100
        // and 50 and bounds 0,0,200,300 has its centre (100,150) moved by dx 140 and dy
        // 325+100-150 = 275 to (240,425), which is midway between 100 and 750.
        float curtY = (top + bottom) / 2;
        float curtX = (left + right) / 2;

        float ajustedGameViewHeight = gameViewHeight - topPadding - bottomPadding;
        dx = (gameViewWidth / 2f) - curtX;
        dy = ((ajustedGameViewHeight) / 2f) + topPadding - curtY;

        translateShape(dx, dy);
    }

    public void translateShape(float dx, float dy) {
        // The paths are built from the points before they move, so the offset below brings them to
        // the same place as the vertices.
        if (paths == null) {
            createPaths();
        }
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
        // change the vertex coordinate after translation
        Point[] pts = getShapeVertices();
        for (Point pt : pts) {
            pt.x += dx;
            pt.y += dy;
        }

        for (Path path : paths) {
            // we change the vertex coordinate after translation, so, we should
            // change the path accordingly
            path.offset(dx, dy);
        }
    }

    public void drawShape(Canvas canvas, Paint paint) {
        if (!isScaled()) {
            // need to scale the shape before drawing
            return;
        }
        if (paths == null) {
            createPaths();
        }

        for (Path path : paths) {
            canvas.drawPath(path, paint);
        }
    }

    public void drawCorneredShape(Canvas canvas, Paint paint) {
        if (!isScaled()) {
            // need to scale the shape before drawing
            return;
        }
        if (corneredPaths == null) {
            createCorneredPaths();
        }

        for (Path path : corneredPaths) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * get the shape vertices, the vertices returned is the vertices that was
     * translated with shape
     * 
     * @return
     */
    public Point[] getShapeVertices() {
        // Collects the points of the first componentNum components in order. Components added
        // after the cache is built are not included.
        if (allVertices == null) {
            ArrayList<Point> pts = new ArrayList<Point>();
            for (int i = 0; i < componentNum; i++) {
                pts.addAll(components.get(i).getPoints());
            }
            // convert to array
            allVertices = new Point[pts.size()];
            for (int i = 0, size = allVertices.length; i < size; i++) {
                allVertices[i] = pts.get(i);
            }
            return allVertices;
        }

        return allVertices;
    }

    /**
     * return the most top most left point
     * 
     * @return
     */
    public Point findTopLeftPoint() {
        Point[] allVertices = getShapeVertices();
        // find the top left point
        if (allVertices == null) {
            return null;
        }
        int length = allVertices.length;
        if (length == 1) {
            return allVertices[0];
        }
        // Points whose y values lie within this tolerance count as one row. The tolerance scales
        // with the shape, so 2 becomes 4 at ratio 2.
        float telorence = 2f;
        if (isScaled()) {
            telorence = (getPuzzleScaleRation() * telorence);
        }
        Point mostLeftTopPoint = allVertices[0];
        // A point replaces the candidate if it is higher by more than the tolerance, or level
        // within the tolerance and further left. Example at tolerance 4 with candidate (10,20):
        // (5,23) wins as level and further left, (30,15) wins as higher, and (5,25) does not
        // replace it.
        for (int i = 1; i < length; i++) {
            if (allVertices[i].y < mostLeftTopPoint.y - telorence) {
                mostLeftTopPoint = allVertices[i];
                continue;
            } else if (allVertices[i].y < mostLeftTopPoint.y + telorence
                    && allVertices[i].x < mostLeftTopPoint.x) {
                mostLeftTopPoint = allVertices[i];
                continue;
            }
        }
        return mostLeftTopPoint;
    }

    /**
     * Each component becomes one path: a moveTo to the first point, a lineTo for each remaining
     * point, then a close. A one-point component gets only a moveTo.
     */
    private void createPaths() {
        if (paths == null) {
            paths = new Path[componentNum];
            for (int i = 0; i < componentNum; i++) {
                paths[i] = new Path();
                Path path = paths[i];
                Component comp = components.get(i);
                ArrayList<Point> pts = comp.getPoints();
                int size = pts.size();
                for (int j = 0; j < size; j++) {
                    if (j == 0) {
                        path.moveTo(pts.get(j).x, pts.get(j).y);
                    } else if (j < size - 1) {
                        path.lineTo(pts.get(j).x, pts.get(j).y);
                    } else if (j == size - 1) {
                        path.lineTo(pts.get(j).x, pts.get(j).y);
                        path.close();
                    }
                }
            }
        }
    }

    private void createCorneredPaths() {
        if (corneredPaths == null) {
            // The thumbnail factor reduces to 114/394, about 0.289, whatever the puzzle ratio. At
            // ratio 2 the width is 228 and the factor is 228/788.
            float width = 114f * puzzleScaleRation;
            float scaleRation = width / (BASE_HEIGHT * puzzleScaleRation);
            float curtPathPadLeft = ((right + this.left) * scaleRation) / 2;
            float curtPathPadTop = ((bottom + this.top) * scaleRation) / 2;

            // These pads would centre the shrunk shape in a width-by-width square, but the final
            // offset below repositions all paths by the shape's minimum corner anyway.
            float padLeft = (width) / 2 - curtPathPadLeft;
            float padTop = (width) / 2 - curtPathPadTop;

            corneredPaths = new Path[componentNum];
            // collects all cornered points
            ArrayList<Point> ptsList = new ArrayList<Point>(30);
            for (int i = 0; i < componentNum; i++) {
                corneredPaths[i] = new Path();
                Path path = corneredPaths[i];
                Component component = components.get(i);
                Point[] copy = component.copyPointsAsArray();
                for (int j = 0, length = copy.length; j < length; j++) {
                    float x = copy[j].x * scaleRation + padLeft;
                    float y = copy[j].y * scaleRation + padTop;
                    if (j == 0) {
                        path.moveTo(x, y);
                    } else if (j < copy.length) {
                        path.lineTo(x, y);
                    }
                    // Every transformed point is kept so the thumbnail's leftmost and topmost
                    // extent can be measured once all paths are built.
                    ptsList.add(new Point(x, y));
                }
                path.close();
            }
            // align the cornered shape with parent
            Point[] pts = new Point[ptsList.size()];
            for (int i = 0, size = pts.length; i < size; i++) {
                pts[i] = ptsList.get(i);
            }

            float mostLeft = findMostLeft(pts);
            float mostTop = findMostTop(pts);

            float horizon = SHAPES_TOP_LEFT_PADDING * puzzleScaleRation;

            // Shifts the thumbnail so its leftmost and topmost points sit at 5 times the puzzle
            // ratio, for example at 10 for ratio 2.
            float dx = horizon - mostLeft;
            float dy = horizon - mostTop;
            for (Path path : corneredPaths) {
                path.offset(dx, dy);
            }
        }
    }

    private float findMostLeft(Point[] pts) {
        // Starts from Integer.MAX_VALUE as a float, and an empty array returns that value
        // unchanged.
        float mostLeft = Integer.MAX_VALUE;
        for (Point pt : pts) {
            if (mostLeft > pt.x) {
                mostLeft = pt.x;
            }
        }
        return mostLeft;
    }

    private float findMostTop(Point[] pts) {
        float mostTop = Integer.MAX_VALUE;
        for (Point pt : pts) {
            if (mostTop > pt.y) {
                mostTop = pt.y;
            }
        }
        return mostTop;
    }
}
