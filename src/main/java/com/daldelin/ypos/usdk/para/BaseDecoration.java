package com.daldelin.ypos.usdk.para;

import android.content.Intent;

/**
 * Base of the Output* wrappers: the Intent whose extras they read and write.
 */
public class BaseDecoration {
    public Intent intent;

    public BaseDecoration(Intent intent) {
        this.intent = intent;
    }

    public BaseDecoration() {
        this(new Intent());
    }
}
