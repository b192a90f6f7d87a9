package com.solvorio.games.tangram;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvorio.games.tangram.geometry.ConvexPolygon;
import com.solvorio.games.tangram.geometry.Point;
import com.solvorio.games.tangram.util.ScreenUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Plays a puzzle as a user does: with touches on the TangramView and the flip button. */
public final class Player {

    /** Where one piece must go: its pivot, rotation and flip, as the solution shows them. */
    private static final class Target {
        final ConvexPolygon piece;
        final float pivotX;
        final float pivotY;
        final float degrees;
        final boolean flipped;

        Target(ConvexPolygon piece) {
            this.piece = piece;
            pivotX = piece.getPivotX();
            pivotY = piece.getPivotY();
            degrees = piece.getRotationDegrees();
            flipped = piece.isFlipped();
        }
    }

    private final GameActivity game;
    private final TangramView view;

    private Player(GameActivity game) {
        this.game = game;
        this.view = (TangramView) game.findViewById(R.id.tangram_view);
    }

    public static ActivityController<GameActivity> open(int mode, int categoryResId, int position) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(TangramApp.KEY_MODE_CHOICE, mode)
                .putExtra(TangramApp.KEY_CATEGORY_SHAPES_RES_DATA_ID, categoryResId)
                .putExtra(TangramApp.KEY_SHAPE_POSITION_IN_CATEGORY, position)
                .putExtra(TangramApp.KEY_CATEGORY_TITLE_LABEL, "Test");
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static Player of(GameActivity game) {
        return new Player(game);
    }

    public ArrayList<ConvexPolygon> pieces() {
        return controller().getBoards();
    }

    private BoardsController controller() {
        try {
            Field field = TangramView.class.getDeclaredField("boardsController");
            field.setAccessible(true);
            return (BoardsController) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private float ratio() {
        return ScreenUtil.getInstance().puzzleScaleRation(view.getWidth(), view.getHeight());
    }

    /** @return whether the view took the touch */
    public boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10,
                    fromY + (toY - fromY) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Drags around the ring of the selected piece, clockwise on screen for positive degrees. */
    public void turn(ConvexPolygon piece, float degrees) {
        float radius = 75 * ratio();
        float cx = piece.getPivotX();
        float cy = piece.getPivotY();
        touch(MotionEvent.ACTION_DOWN, cx + radius, cy);
        int steps = Math.max(1, (int) Math.ceil(Math.abs(degrees) / 15));
        for (int i = 1; i <= steps; i++) {
            double a = Math.toRadians(degrees * i / steps);
            touch(MotionEvent.ACTION_MOVE, cx + radius * (float) Math.cos(a),
                    cy + radius * (float) Math.sin(a));
        }
        touch(MotionEvent.ACTION_UP, cx + radius * (float) Math.cos(Math.toRadians(degrees)),
                cy + radius * (float) Math.sin(Math.toRadians(degrees)));
    }

    /** A point that touches this piece first, or null when others cover all of it. */
    private Point grip(ConvexPolygon piece) {
        Point[] v = piece.getVertices();
        float cx = 0;
        float cy = 0;
        for (Point p : v) {
            cx += p.x / v.length;
            cy += p.y / v.length;
        }
        for (float k = 0; k < 0.9f; k += 0.1f) {
            for (Point p : v) {
                float x = cx + (p.x - cx) * k;
                float y = cy + (p.y - cy) * k;
                if (controller().touchInside(x, y) == piece) {
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    /** Touches a free spot, away from every piece and the rotate ring, to drop the selection. */
    private void deselect(ConvexPolygon selected) {
        float ring = 106 * ratio();
        for (float y = view.getHeight() - 2; y > 0; y -= 7) {
            for (float x = 2; x < view.getWidth(); x += 7) {
                float dx = x - selected.getPivotX();
                float dy = y - selected.getPivotY();
                if (dx * dx + dy * dy > ring * ring && controller().touchInside(x, y) == null) {
                    tap(x, y);
                    return;
                }
            }
        }
        throw new AssertionError("no free spot to drop the selection");
    }

    /** The pieces' places in the solution, read from the help the game shows, then dismissed. */
    private List<Target> solutionTargets() {
        view.showSolution();
        List<Target> targets = new ArrayList<Target>();
        for (ConvexPolygon piece : pieces()) {
            targets.add(new Target(piece));
        }
        tap(1, view.getHeight() - 1); // a touch dismisses the help
        return targets;
    }

    /**
     * Moves, turns and flips every piece into its solution place, by touch only. A dropped piece
     * may snap to a piece not yet in place, so, as a player would, later rounds put right what is
     * still off.
     */
    public void solveByTouch() {
        solveByTouch(0, 0);
    }

    /** As solveByTouch, with the whole figure shifted from where the solution shows it. */
    public void solveByTouch(float shiftX, float shiftY) {
        List<Target> targets = solutionTargets();
        ConvexPolygon selected = null;
        for (int round = 0; round < 4; round++) {
            for (Target target : targets) {
                ConvexPolygon piece = target.piece;
                float dx = target.pivotX + shiftX - piece.getPivotX();
                float dy = target.pivotY + shiftY - piece.getPivotY();
                float turn = target.degrees - piece.getRotationDegrees();
                if (Math.abs(dx) < 1 && Math.abs(dy) < 1 && Math.abs(turn) < 1
                        && target.flipped == piece.isFlipped()) {
                    continue;
                }
                if (selected != null) {
                    deselect(selected);
                }
                Point grip = grip(piece);
                assertNotNull("piece covered by others", grip);
                drag(grip.x, grip.y, grip.x + dx, grip.y + dy); // selects it and moves it
                selected = piece;
                if (Math.abs(turn) > 1) {
                    turn(piece, turn);
                }
                if (target.flipped != piece.isFlipped()) {
                    assertTrue(game.findViewById(R.id.flip_btn).isEnabled());
                    game.findViewById(R.id.flip_btn).performClick();
                }
            }
        }
    }

    /** Lets the finish effect's worker end (about 4 s) and runs what it posts back. */
    public void awaitFinishEffects() throws InterruptedException {
        View retry = game.findViewById(R.id.retry_btn);
        for (int i = 0; i < 100 && retry.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
