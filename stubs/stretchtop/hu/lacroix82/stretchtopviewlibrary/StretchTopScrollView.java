/*
 * Stand-in for StretchTopScrollView of the hu.lacroix82 stretchtopviewlibrary, which is not
 * published on any repository reachable here.
 */
package hu.lacroix82.stretchtopviewlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose top child (the first child of its content) grows while the view, scrolled to
 * the top, is pulled down, and springs back to its height on release.
 */
public class StretchTopScrollView extends ScrollView {
    /** Header growth per pixel pulled. */
    private static final float RESISTANCE = 0.5f;
    private float lastY;
    private boolean stretching;
    private float stretch;
    private int baseHeight;
    private int baseParamHeight;
    private ValueAnimator springBack;

    public StretchTopScrollView(Context context) {
        super(context);
    }

    public StretchTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchTopScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topChild();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (top != null && getScrollY() == 0 && (stretching || dy > 0)) {
                    if (!stretching) {
                        if (springBack != null) {
                            springBack.cancel();
                        }
                        stretching = true;
                        stretch = 0;
                        baseHeight = top.getHeight();
                        baseParamHeight = top.getLayoutParams().height;
                    }
                    stretch = Math.max(0, stretch + dy * RESISTANCE);
                    setHeight(top, baseHeight + Math.round(stretch));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (stretching && top != null) {
                    stretching = false;
                    release(top);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void release(final View top) {
        springBack = ValueAnimator.ofInt(top.getHeight(), baseHeight).setDuration(200);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(top, (Integer) animation.getAnimatedValue());
            }
        });
        springBack.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setHeight(top, baseParamHeight);
            }
        });
        springBack.start();
    }

    private View topChild() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0
                ? ((ViewGroup) content).getChildAt(0) : null;
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
