package com.daldelin.ypos.usdk.aidl;

import android.graphics.Bitmap;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;

interface AidlPrinter {
    void setGray(int grayValue);
    boolean hasPaper();
    void print(String content, in List<Bitmap> bmp, AidlPrinterListener listener);
    void printBottomFeedLine(int nu);
}
