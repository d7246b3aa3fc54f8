package com.quavofen.blackpinklockscreen.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavofen.blackpinklockscreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-node pattern view. Nodes are numbered 1..9 row by row in a centred square. A drag joins
 * each node it enters once, and on release the joined numbers go to the CallBack as a String.
 * No minimum length is enforced here; callers check it.
 */
public class Lock9View extends View {

    /**
     * Receives the joined node numbers in touch order, e.g. "1235". Never called with "".
     */
    public interface CallBack {
        void onFinish(String password);
    }

    /** Image for a node that is not joined. Set by loadNodeImages. */
    protected Drawable nodeNormal;
    /** Image for a joined node. Set by loadNodeImages. */
    protected Drawable nodeHighlight;

    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float nodeRadius;
    /** Indexes 0..8 of the joined nodes, in the order they were touched. */
    private final List<Integer> joined = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dragging;
    private float fingerX, fingerY;
    private CallBack callBack;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lock9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.WHITE);
        // Runs before any subclass field initializer, so an override must use only the prefs.
        loadNodeImages();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Reads the node images from the prefs again and redraws, e.g. after a shape was picked.
     */
    public void refreshPattern() {
        loadNodeImages();
        invalidate();
    }

    /**
     * Sets nodeNormal and nodeHighlight from the "set_shape_ori" and "set_shape_hover" prefs.
     */
    protected void loadNodeImages() {
        nodeNormal = loadDrawable(Utils.getPref(getContext(), "set_shape_ori", R.drawable.shape_pattern_28_ori));
        nodeHighlight = loadDrawable(Utils.getPref(getContext(), "set_shape_hover", R.drawable.shape_pattern_28_hover));
    }

    protected Drawable loadDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Square: the smaller side, or the only one that is bounded.
        int side;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = width;
        } else {
            side = Math.min(width, height);
        }
        setMeasuredDimension(side, side);
    }

    /**
     * Places the node centres in the largest square that fits inside the padding. Returns false
     * while the view has no size.
     */
    private boolean layoutNodes() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        if (side <= 0) {
            return false;
        }
        float left = getPaddingLeft() + (w - side) / 2;
        float top = getPaddingTop() + (h - side) / 2;
        float cell = side / 3;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3 + 0.5f);
            centerY[i] = top + cell * (i / 3 + 0.5f);
        }
        nodeRadius = side / 10;
        return true;
    }

    /** Joins the node whose circle holds (x, y), unless it is already joined. */
    private void joinNodeAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            if (!joined.contains(i) && dx * dx + dy * dy <= nodeRadius * nodeRadius) {
                joined.add(i);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!layoutNodes()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                joined.clear();
                dragging = true;
                followFinger(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A fast swipe can pass a node between two events; the batched points catch it.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    joinNodeAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                followFinger(event);
                return true;
            case MotionEvent.ACTION_UP:
                joinNodeAt(event.getX(), event.getY());
                finishPattern(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishPattern(false);
                return true;
            default:
                return true;
        }
    }

    /** Joins the node under the finger, if any, and moves the trailing line's end there. */
    private void followFinger(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        joinNodeAt(fingerX, fingerY);
        invalidate();
    }

    /** Clears the drawing and, if asked and any node joined, reports the pattern. */
    private void finishPattern(boolean report) {
        StringBuilder password = new StringBuilder();
        for (int index : joined) {
            password.append(index + 1);
        }
        joined.clear();
        dragging = false;
        invalidate();
        if (report && password.length() > 0 && callBack != null) {
            callBack.onFinish(password.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutNodes()) {
            return;
        }
        for (int i = 1; i < joined.size(); i++) {
            int from = joined.get(i - 1);
            int to = joined.get(i);
            canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], linePaint);
        }
        if (dragging && !joined.isEmpty()) {
            int last = joined.get(joined.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], fingerX, fingerY, linePaint);
        }
        int r = Math.round(nodeRadius);
        for (int i = 0; i < 9; i++) {
            Drawable node = joined.contains(i) ? nodeHighlight : nodeNormal;
            if (node != null) {
                int cx = Math.round(centerX[i]);
                int cy = Math.round(centerY[i]);
                node.setBounds(cx - r, cy - r, cx + r, cy + r);
                node.draw(canvas);
            }
        }
    }
}
