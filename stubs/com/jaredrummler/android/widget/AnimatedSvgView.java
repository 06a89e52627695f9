// Stand-in for AnimatedSvgView, which traces and fills a logo's SVG paths. The logo is missing art: the
// view shows its background and runs the animation's states on time.
package com.jaredrummler.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedSvgView extends View {
    private static final int TRACE_TIME = 2000;
    private static final int FILL_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private b listener;

    public AnimatedSvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the viewport of the logo's paths: there are none here. */
    public void a(float width, float height) {
    }

    /** Rebuilds the glyphs of the logo's paths: there are none here. */
    public void a() {
    }

    public void b() {
        c();
        setState(1);
        // These timers fire even if the view is never drawn, unlike the real view, whose states
        // advance as it draws.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(2);
            }
        }, TRACE_TIME);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(3);
            }
        }, TRACE_TIME + FILL_TIME);
    }

    public void c() {
        handler.removeCallbacksAndMessages(null);
        setState(0);
    }

    public void setOnStateChangeListener(b listener) {
        this.listener = listener;
    }

    private void setState(int state) {
        if (listener != null) {
            listener.a(state);
        }
    }

    public interface b {
        void a(int state);
    }
}
