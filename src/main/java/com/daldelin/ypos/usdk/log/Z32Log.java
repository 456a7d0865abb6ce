/*
 * Wraps android.util.Log with a level filter and optional caller details. The level and the detail
 * flag are read once from PropertyUtil when the class loads. Each logging method checks the level,
 * takes the caller's stack frame, builds the text and picks a tag. Debug, info and verbose calls
 * add thread and source details only when Log_Show_Detail is set, while warn and error calls
 * always add them. When no tag is given or the tag is empty, the caller's source file name is used
 * as the tag.
 */
package com.daldelin.ypos.usdk.log;

import android.text.TextUtils;
import android.util.Log;

import com.daldelin.ypos.usdk.util.PropertyUtil;

public class Z32Log {

    private static final String SEPARATOR = ",";
    /**
     * LogLevel.valueOf throws if the property value does not name a constant, which aborts class
     * initialization. Levels compare by declaration order, so a message passes when the configured
     * level is declared at or before the message's own level.
     */
    private static LogLevel level = LogLevel.valueOf(PropertyUtil.getProperty("Log_Level"));
    private static boolean isShowDetail = PropertyUtil.getPropertyBoolean("Log_Show_Detail");

    public static void d(String msg) {
        if (level.compareTo(LogLevel.DEBUG) <= 0) {
            // Index 3 is taken as the frame of the code that called this method. The index counts
            // a fixed number of frames above it, so the logging call has to come directly from
            // that code and not through another wrapper method.
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogInfo(ste, msg);
            String tag = getDefaultTag(ste);
            Log.d(tag, msg_out);
        }
    }

    public static void d(String tag, String msg) {
        if (level.compareTo(LogLevel.DEBUG) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogInfo(ste, msg);
            tag = TextUtils.isEmpty(tag) ? getDefaultTag(ste) : tag;
            Log.d(tag, msg_out);
        }
    }

    public static void e(String msg) {
        if (level.compareTo(LogLevel.ERROR) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogDetailInfo(ste, msg);
            String tag = getDefaultTag(ste);
            Log.e(tag, msg_out);
        }
    }

    public static void e(String tag, String msg) {
        if (level.compareTo(LogLevel.ERROR) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogDetailInfo(ste, msg);
            tag = TextUtils.isEmpty(tag) ? getDefaultTag(ste) : tag;
            Log.e(tag, msg_out);
        }
    }



    /**
     * Keeps the text before the first dot of the frame's file name, so "MifareActivity.java" gives
     * the tag "MifareActivity".
     */
    public static String getDefaultTag(StackTraceElement ste) {
        String tag = ste.getFileName();
        String[] tmp = tag.split("\\.");
        return tmp[0];
    }

    /**
     * Builds text such as "[threadID = 1,threadName = main,com.a.Foo.bar(Foo.java:42)]:msg" from
     * the current thread and the given frame. A native frame shows "(Native Method)" and an
     * unknown file shows "(Unknown Source)". A negative line number leaves out the ":42" part.
     */
    private static String getLogDetailInfo(StackTraceElement ste, String msg) {
        StringBuilder b = new StringBuilder();

        String threadName = Thread.currentThread().getName();
        long threadID = Thread.currentThread().getId();

        String className = ste.getClassName();
        String methodName = ste.getMethodName();

        b.append('[');
        b.append("threadID = ").append(threadID).append(SEPARATOR);
        b.append("threadName = ").append(threadName).append(SEPARATOR);
        b.append(className).append('.').append(methodName);
        if (ste.isNativeMethod())
            b.append("(Native Method)");
        else {
            String fName = ste.getFileName();
            if (fName == null)
                b.append("(Unknown Source)");
            else {
                int lineNum = ste.getLineNumber();
                b.append('(').append(fName);
                if (lineNum >= 0)
                    b.append(':').append(lineNum);
                b.append(')');
            }
        }
        b.append("]:").append(msg);
        return b.toString();
    }

    public static String getLogInfo(StackTraceElement ste, String msg) {
        // A null frame also falls back to the bare message.
        if (isShowDetail && ste != null) {
            return getLogDetailInfo(ste, msg);
        }
        return msg;
    }


    public static void i(String msg) {
        if (level.compareTo(LogLevel.INFO) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogInfo(ste, msg);
            String tag = getDefaultTag(ste);
            Log.i(tag, msg_out);
        }
    }

    public static void i(String tag, String msg) {
        if (level.compareTo(LogLevel.INFO) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogInfo(ste, msg);
            tag = TextUtils.isEmpty(tag) ? getDefaultTag(ste) : tag;
            Log.i(tag, msg_out);
        }
    }

    /**
     * Callers can test these before building a costly message that the configured level would drop
     * anyway.
     */
    public static boolean isDebug() {
        return level.compareTo(LogLevel.DEBUG) <= 0;
    }

    public static boolean isInfo() {
        return level.compareTo(LogLevel.INFO) <= 0;
    }

    public static void v(String msg) {
        if (level.compareTo(LogLevel.VERBOSE) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogInfo(ste, msg);
            String tag = getDefaultTag(ste);
            Log.v(tag, msg_out);
        }
    }

    public static void v(String tag, String msg) {
        if (level.compareTo(LogLevel.VERBOSE) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogInfo(ste, msg);
            tag = TextUtils.isEmpty(tag) ? getDefaultTag(ste) : tag;
            Log.v(tag, msg_out);
        }
    }

    public static void w(String msg) {
        if (level.compareTo(LogLevel.WARN) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogDetailInfo(ste, msg);
            String tag = getDefaultTag(ste);
            Log.w(tag, msg_out);
        }
    }

    public static void w(String tag, String msg) {
        if (level.compareTo(LogLevel.WARN) <= 0) {
            StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
            String msg_out = getLogDetailInfo(ste, msg);
            tag = TextUtils.isEmpty(tag) ? getDefaultTag(ste) : tag;
            Log.w(tag, msg_out);
        }
    }
}
