/*
 * A GridView subclass that adds nothing but two constructors, each passing its arguments straight
 * to GridView.
 */
package com.belravia.user.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class UnAbleScrollScrollView extends GridView {
    public UnAbleScrollScrollView(Context context) {
        super(context);
    }
    public UnAbleScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
