/*
 * A View with no drawing or behaviour of its own; it defines only the two-argument constructor
 * that layout inflation calls.
 */
package com.rallaria.linkbell.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The half-duplex talk button of the call control bar. Its look is the placeholder background
 * that the layout gives it.
 */
public class CircleProgressView extends View {

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
