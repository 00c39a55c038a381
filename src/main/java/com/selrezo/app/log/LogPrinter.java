/*
 * Wraps android.util.Log at the verbose, debug, info, warning and error levels, and each wrapper
 * writes only while the static LOG flag is true. LOG starts true only when Consts.LOG_LEVEL equals
 * "debug". Building an instance installs it as the process-wide default uncaught exception handler
 * and stores it in the static _instance.
 */
package com.selrezo.app.log;

import android.content.Context;
import android.util.Log;

import com.selrezo.app.Consts;

import java.nio.channels.WritableByteChannel;

/**
 * print log
 *
 */
public class LogPrinter implements Thread.UncaughtExceptionHandler
{
    /**
     * TAG
     */
    public static final String TAG = "LogPrinter";

    private Context context;

    /**
     * Evaluated once, when the class is initialized; being public and non-final, it can be flipped
     * at runtime to turn every wrapper below on or off together.
     */
    public static boolean LOG = Consts.LOG_LEVEL.equals("debug");

    private static LogPrinter    _instance;

    /**
     * Each wrapper checks LOG on every call, so a change to the flag takes effect at the next log
     * line.
     */
    public static final void v(String tag, String msg)
    {
        if (LOG)
        {
            Log.v(tag, msg);
        }
    }

    public static final void v(String tag, String msg, Throwable tr)
    {
        if (LOG)
        {
            Log.v(tag, msg, tr);
        }
    }

    public static final void d(String tag, String msg)
    {
        if (LOG)
        {
            Log.d(tag, msg);
        }
    }
    public static final void d(String tag, String msg, Throwable tr)
    {
        if (LOG)
        {
            Log.d(tag, msg, tr);
        }
    }

    public static final void i(String tag, String msg)
    {
        if (LOG)
        {
            Log.i(tag, msg);
        }
    }

    public static final void i(String tag, String msg, Throwable tr)
    {
        if (LOG)
        {
            Log.i(tag, msg, tr);
        }
    }

    public static final void w(String tag, String msg)
    {
        if (LOG)
        {
            Log.w(tag, msg);
        }
    }

    public static final void w(String tag, Throwable tr)
    {
        if (LOG)
        {
            Log.w(tag, tr);
        }
    }

    public static final void w(String tag, String msg, Throwable tr)
    {
        if (LOG)
        {
            Log.w(tag, msg, tr);
        }
    }
    public static final void e(String tag, String msg)
    {
        if (LOG)
        {
            Log.e(tag, msg);
        }
    }
    public static final void e(String tag, String msg, Throwable tr)
    {
        if (LOG)
        {
            Log.e(tag, msg, tr);
        }
    }


    /**
     * tr must be non-null and have at least one stack frame, because stackTrace[0] is read directly. The
     * method always returns 0.
     */
    public static final int println(String tag, int priority, String msg, Throwable tr)
    {
        StackTraceElement[] stackTrace = tr.getStackTrace();
        int lineNumber = stackTrace[0].getLineNumber();
        return 0;
    }

    ;

    public static final int println(String tag, int priority, String msg, Throwable tr, int lineNumber)
    {
        return 0;
    }

    ;

    public static final void setWriter(WritableByteChannel channel)
    {
    }

    public LogPrinter(Context context)
    {
        // Replaces whatever default handler was installed before; the previous one is not kept, so
        // uncaught exceptions on any thread without its own handler now reach uncaughtException
        // below.
        Thread.setDefaultUncaughtExceptionHandler(this);

        this.context = context;
        // Each construction overwrites _instance, so it always refers to the most recently built
        // LogPrinter.
        _instance = this;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
    }

}
