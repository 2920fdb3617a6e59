package com.galvavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water in a vessel: two sine waves, one wave length across the view, at a water level that is a
 * ratio of the height (1 is full), swinging by an amplitude that is a ratio of the height, shifted
 * sideways by a ratio of the width. The water fills the view's rectangle or, as an oval, the
 * largest oval in it, which a border can outline. Nothing is drawn until setShowWave(true)
 * (WaveAnimator.start does that).
 */
public class WaveView extends View {

    public enum ShapeType {
        /** the view's rectangle, the default */
        SQUARE,
        OVAL
    }

    /**
     * Both colours are translucent so the rear wave shows through the front one.
     */
    private static final int FRONT_WAVE_COLOR = 0x401976D2;
    private static final int BEHIND_WAVE_COLOR = 0x281976D2;

    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;
    private float waveShiftRatio = 0f;
    private boolean showWave;
    private ShapeType shapeType = ShapeType.SQUARE;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path shapePath = new Path();
    private final RectF shapeBounds = new RectF();

    public WaveView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    /** A border of the given width (0 for none) and colour around the water's shape. */
    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!showWave || width == 0 || height == 0) {
            return;
        }
        float border = borderPaint.getStrokeWidth();
        // The border is centred on this rectangle, so insetting by half its width keeps the stroke
        // inside the view. A 4 px border on 100x100 spans 2..98.
        shapeBounds.set(border / 2, border / 2, width - border / 2, height - border / 2);
        // The oval clip is undone after the waves so the border drawn after it is not clipped.
        int saved = canvas.save();
        if (shapeType == ShapeType.OVAL) {
            shapePath.reset();
            shapePath.addOval(shapeBounds, Path.Direction.CW);
            canvas.clipPath(shapePath);
        }
        wavePaint.setColor(BEHIND_WAVE_COLOR);
        // The rear wave is a quarter wavelength ahead, and it is drawn first so the front wave
        // covers it.
        drawWave(canvas, width, height, waveShiftRatio + 0.25f);
        wavePaint.setColor(FRONT_WAVE_COLOR);
        drawWave(canvas, width, height, waveShiftRatio);
        canvas.restoreToCount(saved);
        if (border > 0) {
            if (shapeType == ShapeType.OVAL) {
                canvas.drawOval(shapeBounds, borderPaint);
            } else {
                canvas.drawRect(shapeBounds, borderPaint);
            }
        }
    }

    private void drawWave(Canvas canvas, int width, int height, float shift) {
        // A level of 1 puts the surface at the top. With height 200, level 0.5 and amplitude 0.05,
        // the surface swings 10 px about y = 100.
        float waterTop = height * (1 - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        wavePath.reset();
        // Starting at the bottom left and ending at the bottom right means closing the path fills
        // everything under the wave.
        wavePath.moveTo(0, height);
        // Points are sampled every 2 px. Over x/width from 0 to 1 the wave covers exactly one
        // wavelength.
        for (int x = 0; x <= width; x += 2) {
            // A shift of 1 is a whole wavelength, so a shift running from 0 to 1 repeats without a
            // jump.
            double angle = 2 * Math.PI * ((double) x / width + shift);
            wavePath.lineTo(x, (float) (waterTop + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
