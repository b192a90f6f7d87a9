/*
 * Draws a rotation icon bitmap centered on a movable point, and tests whether touches fall inside
 * an inner or outer circle around that point. The constructor scales the base radii and the bitmap
 * size by the given ratio, so the icon and its touch areas grow together. The caller positions the
 * icon with resetCenter before drawing or hit testing. The icon is drawn only while focused, and
 * it is drawn mirrored horizontally while flipped. Losing focus clears the flip, so the next focus
 * starts unmirrored.
 */
package com.solvorio.games.tangram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvorio.games.tangram.util.SettingsUtil;

public class RotateDrawable {

    private static final String TAG = "RotateDrawable";
    
    private static final float BASE_OUTER_RADIUS = 105;
    private static final float BASE_INNER_RADIUS = 45;
    private static final int BASE_ROTATE_BITMAP_SIZE = 205;
    
    private final float outerRadius;
    private final float innerRadius;
    private final float bitmapScaleRation;
    
    private Context context;
    private Bitmap rotateBitmap;
    private Paint paint;
    private float centerX;
    private float centerY;
    private boolean isFocused;
    private boolean isFlipped;

    public RotateDrawable(Context context, float scaleRation) {
        this.context = context;
        
        innerRadius = (BASE_INNER_RADIUS * scaleRation);
        outerRadius = (BASE_OUTER_RADIUS * scaleRation);
        rotateBitmap = BitmapFactory.decodeResource(
                context.getResources(), SettingsUtil.getInstance(context).getRotateIconRes());
        
        // Scale factor that makes the drawn bitmap exactly BASE_ROTATE_BITMAP_SIZE * scaleRation
        // wide, whatever the decoded width is; e.g. scaleRation 2 and a decoded width of 410 give
        // 205 * 2 / 410 = 1.0.
        bitmapScaleRation = BASE_ROTATE_BITMAP_SIZE * scaleRation / rotateBitmap.getWidth();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        isFocused = false;
    }

    public void resetCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
        // Dropping focus resets the flip, so a flip never carries over to the next focus.
        if (!isFocused) isFlipped = false;
    }
    
    public boolean isFocused() {
        return isFocused;
    }

    public void flip() {
        // Flipping has no effect while unfocused.
        if (isFocused) isFlipped = !isFlipped;
    }
    
    /**
     * Compares squared distances, so no square root is needed; the boundary counts as inside. For
     * example, with scaleRation 1 the inner radius is 45, and a point offset by (27, 36) gives 729
     * + 1296 = 2025 = 45², so it returns true.
     */
    public boolean touchInnerCircle(float x, float y) {
        return ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)
                <= innerRadius * innerRadius);
    }

    public boolean touchOuterCircle(float x, float y) {
        return ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)
                <= outerRadius * outerRadius);
    }

    public void draw(Canvas canvas) {
        if (isFocused) {
            canvas.save();
            if (isFlipped) {
                // The scale pivots on the center. Drawing the unscaled bitmap with its middle at
                // the center therefore keeps it centered after scaling, and a negative x factor
                // mirrors it about the center. save/restore keeps this transform off later
                // drawing.
                canvas.scale(-bitmapScaleRation, bitmapScaleRation, centerX, centerY);
            } else {
                canvas.scale(bitmapScaleRation, bitmapScaleRation, centerX, centerY);
            }
            canvas.drawBitmap(rotateBitmap, centerX - rotateBitmap.getWidth() / 2.0F,
                    centerY - rotateBitmap.getHeight() / 2.0F, paint);
            canvas.restore();
        }
    }

}
