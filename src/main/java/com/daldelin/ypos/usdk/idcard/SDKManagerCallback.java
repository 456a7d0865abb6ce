/*
 * Callback interface with a single onFinish method that takes no arguments.
 */
package com.daldelin.ypos.usdk.idcard;

public interface SDKManagerCallback {
    void onFinish();
}
