package lordario.views.gauge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Half-dial speedometer drawn on the canvas. The scale runs from 0 on the left, over the top, to
 * the maximum speed on the right. Coloured ranges are drawn along the rim and colour the ticks
 * inside them, major ticks carry labels, and a needle points at the current speed.
 */
public class SpeedometerGauge extends View {

    private static final long DEFAULT_ANIMATION_DURATION = 1500;
    private static final int DEFAULT_TICK_COLOR = Color.LTGRAY;
    private static final int NEEDLE_COLOR = Color.rgb(255, 152, 0);

    private double maxSpeed = 100;
    private double speed = 0;
    private double majorTickStep = 20;
    private int minorTicks = 1;
    private LabelConverter labelConverter;
    private final List<ColoredRange> ranges = new ArrayList<>();

    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public SpeedometerGauge(Context context) {
        super(context);
        init();
    }

    public SpeedometerGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedometerGauge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeCap(Paint.Cap.BUTT);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setColor(NEEDLE_COLOR);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Turns tick values into label text. Without one, labels are whole numbers.
     */
    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    /**
     * Upper end of the scale; must be above 0. The current speed is kept within it.
     */
    public void setMaxSpeed(double maxSpeed) {
        if (maxSpeed <= 0) {
            throw new IllegalArgumentException("Max speed must be above 0");
        }
        this.maxSpeed = maxSpeed;
        this.speed = clampSpeed(speed);
        invalidate();
    }

    /**
     * Distance between labelled major ticks, e.g. 20 gives ticks at 0, 20, 40 ...
     */
    public void setMajorTickStep(double majorTickStep) {
        if (majorTickStep <= 0) {
            throw new IllegalArgumentException("Major tick step must be above 0");
        }
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    /**
     * Number of parts each major step is split into by minor ticks; 1 draws no minor ticks. For
     * example, step 20 split in 10 gives a minor tick every 2.
     */
    public void setMinorTicks(int minorTicks) {
        this.minorTicks = Math.max(1, minorTicks);
        invalidate();
    }

    /**
     * Colours the part of the scale from begin to end; later ranges are drawn over earlier ones.
     */
    public void addColoredRange(double begin, double end, int color) {
        if (begin >= end) {
            throw new IllegalArgumentException("Range must begin before it ends");
        }
        ranges.add(new ColoredRange(begin, end, color));
        invalidate();
    }

    /**
     * Moves the needle to progress, kept within 0 and the maximum speed.
     *
     * @param animate true to sweep the needle there over 1.5 seconds
     * @return the running animator, or null when not animated
     */
    public ValueAnimator setSpeed(double progress, boolean animate) {
        if (animate) {
            return setSpeed(progress, DEFAULT_ANIMATION_DURATION, 0);
        }
        speed = clampSpeed(progress);
        invalidate();
        return null;
    }

    /**
     * Sweeps the needle from where it is to progress, kept within 0 and the maximum speed.
     *
     * @param duration   length of the sweep in milliseconds
     * @param startDelay wait before the sweep starts, in milliseconds
     * @return the started animator
     */
    public ValueAnimator setSpeed(double progress, long duration, long startDelay) {
        double target = clampSpeed(progress);
        ValueAnimator animator = ValueAnimator.ofFloat((float) speed, (float) target);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Keeps the dial twice as wide as it is high when the layout leaves the height open.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, height);
            return;
        }
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = heightMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : height * 2;
        }
        int wantedHeight = width / 2 + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.EXACTLY) {
            wantedHeight = height;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            wantedHeight = Math.min(wantedHeight, height);
        }
        setMeasuredDimension(width, wantedHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // The needle hub sits at the bottom middle; the rim fits the width and the height.
        float hubRadius = Math.min(contentWidth / 2f, contentHeight) * 0.06f;
        float radius = Math.min(contentWidth / 2f, contentHeight - hubRadius) * 0.95f;
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight - hubRadius;

        float rimWidth = radius * 0.06f;
        float rimRadius = radius - rimWidth / 2f;
        drawRanges(canvas, centerX, centerY, rimRadius, rimWidth);

        float majorTickLength = radius * 0.14f;
        float minorTickLength = radius * 0.07f;
        float tickOuterRadius = radius - rimWidth;
        labelPaint.setTextSize(radius * 0.11f);
        drawTicks(canvas, centerX, centerY, tickOuterRadius, majorTickLength, minorTickLength, radius);

        drawNeedle(canvas, centerX, centerY, tickOuterRadius - majorTickLength * 0.5f, hubRadius);
    }

    private void drawRanges(Canvas canvas, float centerX, float centerY, float rimRadius, float rimWidth) {
        arcBounds.set(centerX - rimRadius, centerY - rimRadius, centerX + rimRadius, centerY + rimRadius);
        rangePaint.setStrokeWidth(rimWidth);
        for (ColoredRange range : ranges) {
            double begin = clampSpeed(range.begin);
            double end = clampSpeed(range.end);
            if (end <= begin) {
                continue;
            }
            rangePaint.setColor(range.color);
            float startAngle = angleFor(begin);
            float sweepAngle = angleFor(end) - startAngle;
            canvas.drawArc(arcBounds, startAngle, sweepAngle, false, rangePaint);
        }
    }

    private void drawTicks(Canvas canvas, float centerX, float centerY, float outerRadius,
                           float majorLength, float minorLength, float radius) {
        double minorStep = majorTickStep / minorTicks;
        // Counting in whole minor steps avoids the drift of adding fractional steps.
        long count = (long) Math.floor(maxSpeed / minorStep + 1e-9);
        for (long i = 0; i <= count; i++) {
            double value = i * minorStep;
            boolean major = i % minorTicks == 0;
            float length = major ? majorLength : minorLength;
            tickPaint.setStrokeWidth(major ? radius * 0.018f : radius * 0.009f);
            tickPaint.setColor(colorFor(value));

            double angle = Math.toRadians(angleFor(value));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(centerX + outerRadius * cos, centerY + outerRadius * sin,
                    centerX + (outerRadius - length) * cos, centerY + (outerRadius - length) * sin, tickPaint);

            if (major) {
                String label = labelConverter != null
                        ? labelConverter.getLabelFor(value, maxSpeed)
                        : String.valueOf(Math.round(value));
                float labelRadius = outerRadius - majorLength - labelPaint.getTextSize() * 0.9f;
                // Text is drawn from its baseline, so it is moved down half its height to centre it.
                float textOffset = (labelPaint.descent() + labelPaint.ascent()) / 2f;
                canvas.drawText(label, centerX + labelRadius * cos, centerY + labelRadius * sin - textOffset, labelPaint);
            }
        }
    }

    private void drawNeedle(Canvas canvas, float centerX, float centerY, float length, float hubRadius) {
        double angle = Math.toRadians(angleFor(speed));
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeWidth(hubRadius * 0.5f);
        canvas.drawLine(centerX, centerY,
                centerX + length * (float) Math.cos(angle), centerY + length * (float) Math.sin(angle), needlePaint);
        needlePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, hubRadius, needlePaint);
    }

    /**
     * Canvas angle in degrees for a value: 180 (left) for 0, 270 (top) for half the maximum and
     * 360 (right) for the maximum.
     */
    private float angleFor(double value) {
        return (float) (180.0 + 180.0 * value / maxSpeed);
    }

    /**
     * Colour of the last range that holds value, or the default tick colour.
     */
    private int colorFor(double value) {
        int color = DEFAULT_TICK_COLOR;
        for (ColoredRange range : ranges) {
            if (value >= range.begin && value <= range.end) {
                color = range.color;
            }
        }
        return color;
    }

    private double clampSpeed(double value) {
        return Math.max(0, Math.min(maxSpeed, value));
    }

    /**
     * Turns a tick value into the text shown at that tick.
     */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    private static class ColoredRange {
        private final double begin;
        private final double end;
        private final int color;

        private ColoredRange(double begin, double end, int color) {
            this.begin = begin;
            this.end = end;
            this.color = color;
        }
    }
}
