package ru.welrarix.fogsofttimemanagement.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view's bottom margin from its current value to the given one, which opens or
 * collapses a form that a negative margin hides.
 */
public class ExpandAnimation extends Animation {
    private final View _view;
    private final ViewGroup.MarginLayoutParams _params;
    private final int _fromMargin;
    private final int _toMargin;

    public ExpandAnimation(View view, int toMargin, int durationMillis) {
        _view = view;
        _params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        _fromMargin = _params.bottomMargin;
        _toMargin = toMargin;
        setDuration(durationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        _params.bottomMargin = _fromMargin + Math.round((_toMargin - _fromMargin) * interpolatedTime);
        _view.requestLayout();
    }
}
