/*
 * Declares the drawing geometry a renderer exposes: canvas size and centre, display mode flags,
 * conversion of positions to and from a scale, sizes as a percentage of width or height, source
 * and destination rectangles for bitmaps, and centred bitmap drawing. App keeps one implementation
 * in its static draw field, set through setDraw, so lib code can reach it without passing it
 * around.
 */
package com.lorlavo.w5.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public interface DrawInt {
    int getWidth();
    int getHeight();
    float getCenterX();
    float getCenterY();
    boolean getAod();
    boolean getAodLow();
    boolean getRound();
    boolean getBurnIn();
    float scaledPos(float pos);
    float unScaledPos(float pos);
    int scaledPosInt(float pos);
    int getPercentWidth(float percent);
    int getPercentHeight(float percent);
    Rect getSrcRect(int width, int height, int dir);
    Rect getSrcRect(int width, int height, int dirX, int dirY);
    Rect getDestRect(float imageX, float imageY, int imageSize);
    RectF getDestRectF(float imageX, float imageY, int imageSize);
    RectF getDestRectFicons(float imageX, float imageY, int imageSize);
    RectF getDestRectFiconsXY(float imageX, float imageY, int imageSize);
    RectF getDestRectF(float imageX, float imageY, int imageSizeX, int imageSizeY);
    void centerImage(Bitmap srcBitmap, Canvas canvas, Paint paint);
    void centerImage(Bitmap srcBitmap, Canvas canvas, Paint paint, float adjustX, float adjustY);
}
