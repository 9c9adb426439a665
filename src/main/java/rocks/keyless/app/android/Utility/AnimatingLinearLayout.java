package rocks.keyless.app.android.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

/**
 * LinearLayout that unfolds from its top edge when shown and is removed at once when hidden.
 * The visibility changes at once in both directions, so isShown() tells the new state even
 * while the show animation runs.
 */

public class AnimatingLinearLayout extends LinearLayout {

    private static final long DURATION = 300;

    public AnimatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        clearAnimation();
        setVisibility(View.VISIBLE);
        Animation animation = new ScaleAnimation(1f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        startAnimation(animation);
    }

    public void hide() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        clearAnimation();
        setVisibility(View.GONE);
    }
}
