package com.daldelin.ypos.usdk;

import android.app.Activity;

/**
 * Stands in for the sign-in with the payment host, which is not part of this code: the screen
 * that PBOCAlertDialog's confirm opens.
 */
public class SigninActivity extends Activity {
}
