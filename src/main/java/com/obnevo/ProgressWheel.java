package com.obnevo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The results screen's wheel: the same wheel as the file scan's.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
