/*
 * Keeps the seven tangram pieces in one list whose order is both the drawing order and the
 * stacking order, so the last entry (index 6) is drawn on top and is the piece that rotate, flip,
 * translate and snap act on. Touch handling finds the topmost piece under a point, and bringToTop
 * moves it to the end of the list so it becomes the active piece. Layout, reset, drawing and the
 * pairwise overlap check all walk this same list. Translations are relative, so
 * placeInNicePositions expects the pieces to start at the origin, as reset leaves them.
 */
package com.solvorio.games.tangram;

import android.content.Context;
import android.graphics.Canvas;

import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.geometry.Parallelogram;
import com.solvorio.games.tangram.geometry.Point;
import com.solvorio.games.tangram.geometry.Square;
import com.solvorio.games.tangram.geometry.Triangle;
import com.solvorio.games.tangram.util.SettingsUtil;

import java.util.ArrayList;

public class BoardsController {
  
  /**
   * Number of pieces; several loops and the fixed index 6 rely on the list holding exactly this
   * many entries.
   */
  private static final int SIZE = 7;
  
  /**
   * Index 0 is drawn first (bottom) and index SIZE-1 last (top); bringToTop reorders it.
   */
  private ArrayList<ConvexPolygon> boards;

  private Context context;
  
  private Triangle triangle_big_1;
  private Triangle triangle_big_2;
  private Triangle triangle_med;
  private Triangle triangle_small_1;
  private Triangle triangle_small_2;
  private Parallelogram parallelogram;
  private Square square;
  
  /**
   * Largest overlap between two pieces that still counts as no intersection; it grows with the
   * scale, so a scale of 2 allows 12.
   */
  private float acceptedOverlapped;
  private float puzzleScaleRation;
  
  public BoardsController(Context context, float puzzleScaleRation) {
    this.context = context;
    this.puzzleScaleRation = puzzleScaleRation;
    
    acceptedOverlapped = 6 * puzzleScaleRation;
    init();
  }
  
  private void init() {
    boards = new ArrayList<ConvexPolygon>(SIZE);
    
    SettingsUtil su = SettingsUtil.getInstance(context);
    
    // Piece outlines are given in unscaled units; the scale ratio is passed along with each
    // bitmap.
    square = new Square(context, new Point[] {
        new Point(0, 0),
        new Point(57, 0),
        new Point(57, 57),
        new Point(0, 57)
      }, 
        su.getSquareBaseBitmap(), 
        puzzleScaleRation);

    triangle_big_1 = new Triangle(context, new Point[] { 
        new Point(0, 0), 
        new Point(113, 113), 
        new Point(0, 113) 
      }, 
        su.getTriangelBig1BaseBitmap(),
        puzzleScaleRation,
        Triangle.TYPE_BIG,
        true);

    triangle_big_2 = new Triangle(context, new Point[] { 
        new Point(0, 0), 
        new Point(113, 113), 
        new Point(0, 113)
      }, 
        su.getTriangelBig2BaseBitmap(), 
        puzzleScaleRation, 
        Triangle.TYPE_BIG,
        false);

    triangle_med = new Triangle(context, new Point[] { 
        new Point(0, 0), 
        new Point(80, 80), 
        new Point(0, 80) 
    }, 
      su.getTriangelMediumBaseBitmap(), 
      puzzleScaleRation, 
      Triangle.TYPE_MEDIUM,
      true);
    
    triangle_small_1 = new Triangle(context, new Point[] { 
        new Point(0, 0), 
        new Point(57, 57), 
        new Point(0, 57) 
    }, 
      su.getTriangelSmall1BaseBitmap(), 
      puzzleScaleRation, 
      Triangle.TYPE_SMALL,
      true);
    
    triangle_small_2 = new Triangle(context, new Point[] { 
        new Point(0, 0), 
        new Point(57, 57), 
        new Point(0, 57) 
    }, 
      su.getTriangelSmall2BaseBitmap(), 
      puzzleScaleRation, 
      Triangle.TYPE_SMALL,
      false);
    
    parallelogram = new Parallelogram(context, new Point[] { 
        new Point(0, 0), 
        new Point(57, 57),
        new Point(57, 114),
        new Point(0, 57)
    }, 
      su.getParallelogramBaseBitmap(), 
      puzzleScaleRation);

    // Insertion order sets the first stacking, so the square starts on top and is the active piece
    // until another is brought to top.
    boards.add(triangle_med);
    boards.add(triangle_big_1);
    boards.add(triangle_big_2);
    boards.add(parallelogram);
    boards.add(triangle_small_1);
    boards.add(triangle_small_2);
    boards.add(square);
  }

  public void placeInNicePositions(float actualCanvasWidth, 
      float actualCanvasHeight, float invalidateTop, float invalidateBottom) {
    
    // Place board 
    
    float actualHeight = actualCanvasHeight - invalidateTop - invalidateBottom;
    // Left column heights are 80 for the medium triangle plus 113 for each big triangle, scaled.
    float totalHeight = 306 * puzzleScaleRation; // The sum length of 3 boards. big, big, med
    
    if (actualHeight >= totalHeight) {
      // Spare height is split into four equal gaps: above, between the three pieces and below.
      // With scale 1 and 406 free pixels, extra_V is 25, so the pieces sit at top+25, top+130 and
      // top+268, and the last one ends 25 above the bottom.
      float extra_V = (actualHeight - totalHeight) / 4;
      
      triangle_med
          .translate(0, (invalidateTop + extra_V));
      triangle_big_1
          .translate(0, invalidateTop + extra_V + 80 * puzzleScaleRation + extra_V);
      triangle_big_2
          .translate(0, invalidateTop + extra_V + 80 * puzzleScaleRation + extra_V + 113 * puzzleScaleRation + extra_V);
      
    } else {
      // When space is short, each following piece is pulled up by distance so the column fits
      // exactly. With scale 1 and 266 free pixels, distance is 20, so the big triangles sit at
      // top+60 and top+153, and the second ends at top+266.
      float distance = (totalHeight - actualHeight) / 2;
      
      triangle_med
          .translate(0, invalidateTop);
      triangle_big_1
          .translate(0, 80 * puzzleScaleRation + invalidateTop - distance);
      triangle_big_2
          .translate(0, 80 * puzzleScaleRation + invalidateTop - distance + 113 * puzzleScaleRation - distance);
    }
    
    // Right column heights are 114 for the parallelogram and 57 each for the two small triangles
    // and the square.
    totalHeight = 285 * puzzleScaleRation; // The sum length of the rest 4 boards. parallelogram, small, small, square
    
    if (actualHeight >= totalHeight) {
      // Five gaps surround and separate four pieces. The x offset of width minus 57 puts these
      // 57-wide pieces against the right edge.
      float extra_V = (actualHeight - totalHeight) / 5;
  
      parallelogram
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, invalidateTop + extra_V);
      triangle_small_1
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, invalidateTop + extra_V + 114 * puzzleScaleRation + extra_V);
      triangle_small_2
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, invalidateTop + extra_V + 114 * puzzleScaleRation + extra_V + 57 * puzzleScaleRation + extra_V);
      square
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, invalidateTop + extra_V + 114 * puzzleScaleRation + extra_V + 57 * puzzleScaleRation + extra_V + 57 * puzzleScaleRation + extra_V);
      
    } else {
      // Three overlaps share the shortfall, the same way as in the left column.
      float distance = (totalHeight - actualHeight) / 3;
      
      parallelogram
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, invalidateTop);
      triangle_small_1
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, 114 * puzzleScaleRation + invalidateTop - distance);
      triangle_small_2
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, 114 * puzzleScaleRation + invalidateTop - distance + 57 * puzzleScaleRation - distance);
      square
          .translate(actualCanvasWidth - 57 * puzzleScaleRation, 114 * puzzleScaleRation + invalidateTop - distance + 57 * puzzleScaleRation - distance + 57 * puzzleScaleRation - distance);
    }
  }
  
  public void reset() {
    for (ConvexPolygon cp : boards) {
      // Reset basic attributes
      if (cp instanceof Parallelogram && cp.isFlipped()) {
        cp.flip();
      }
      
      // Offsets are read before any change, then applied as negative deltas to bring the piece
      // back to zero rotation and to the origin.
      float deltaDegrees = -cp.getRotationDegrees();
      float deltaX = -cp.getLeft();
      float deltaY = -cp.getTop();
      
      cp.rotate(deltaDegrees);
      cp.translate(deltaX, deltaY);
      
      cp.setOpaque();
    }
  }

  public ArrayList<ConvexPolygon> getBoards() {
    return boards;
  }

  public ConvexPolygon touchInside(float x, float y) {
    ConvexPolygon cp = null;
    // Scans from the top of the stack down, so the topmost piece under the point wins; cp is
    // cleared on each miss so null comes back when no piece contains the point.
    for (int i = 6; i >= 0; i--) {
      cp = boards.get(i);
      if (cp.isInside(x, y)) {
        break;
      } else {
        cp = null;
      }
    }
    
    return cp;
  }

  public void bringToTop(ConvexPolygon board) {
    boards.remove(board);
    // Moving the piece to the end makes it drawn last and turns it into the target of the index-6
    // operations.
    boards.add(board);
  }
  
  public int indexOf(ConvexPolygon board) {
    // A null board gives -1 instead of searching the list.
    return board == null ? -1 : boards.indexOf(board);
  }

  public void drawBoards(Canvas canvas) {
    for (ConvexPolygon cp : boards) {
      cp.draw(canvas);
    }
  }
  
  /**
   * Only the piece at scaleBoardIndex is drawn with the extra scale; an index outside 0..6 draws
   * every piece normally.
   */
  public void drawBoards(Canvas canvas, float scale, int scaleBoardIndex) {
    for (int i = 0; i < SIZE; i++) {
      if (i == scaleBoardIndex) {
        boards.get(i).draw(canvas, scale);
      } else {
        boards.get(i).draw(canvas);
      }
    }
  }
  
  public void drawBoardsAsPaths(Canvas canvas) {
    for (ConvexPolygon cp : boards) {
      cp.drawAsPath(canvas);
    }
  }

  public void rotate(float degrees) {
    boards.get(6).rotate(degrees);
  }

  public void snapRotation() {
    boards.get(6).snapRotation();
  }

  public void flip() {
    boards.get(6).flip();
  }

  public void translate(int deltaX, int deltaY) {
    boards.get(6).translate(deltaX, deltaY);
  }

  /**
   * Gathers the points the active (top) piece may snap to: the given shape vertices first, then
   * the snap points of the six pieces beneath it.
   */
  public void snap(Point[] shapeVertices) { 
    // shapeVertices is the vertices of active shape
    // Need to add board vertices around 
    
    int length = 0;
    if (shapeVertices != null) {
      length = shapeVertices.length;
    }
    
    for (int i = 0; i < SIZE - 1; i++) {
      // The array is sized from twice each lower piece's vertex count, added to the shape vertex
      // count.
      length += boards.get(i).getVertices().length * 2;
    }
    Point[] ptsToSnapTo = new Point[length];
    
    int index = 0;
    if (shapeVertices != null) {
      for (int i = 0, tmpLength = shapeVertices.length; i < tmpLength; i++) {
        ptsToSnapTo[i] = shapeVertices[i];
        index++;
      }
    }
    
    for (int i = 0; i < SIZE - 1; i++) {
      ConvexPolygon board = boards.get(i);
      Point[] snapPtsOfBoard = board.getSnapPoints();
      // j starts at the running index, so each piece's snap points follow the previous ones
      // without gaps.
      for (int j = index, k = 0, tmpLength = index + snapPtsOfBoard.length; j < tmpLength; j++, k++) {
        ptsToSnapTo[j] = snapPtsOfBoard[k];
        index++;
      }
    }
    
    boards.get(6).snap(ptsToSnapTo);
  }
  
  public boolean isFlippable() {
    return boards.get(6).isFlippable();
  }
  
  public boolean isBoardsIntersect() {
    // Checks each of the 21 unordered pairs once; a negative overlap result is treated as an
    // intersection too.
    for (int i = 0; i < SIZE; i++) {
      for (int j = i + 1; j < SIZE; j++) {
        float overlapped = ConvexPolygon.intersect(boards.get(i), boards.get(j));
        if (overlapped > acceptedOverlapped || overlapped < 0) {
          return true;
        }
      }
    }
    
    return false;
  }
}
