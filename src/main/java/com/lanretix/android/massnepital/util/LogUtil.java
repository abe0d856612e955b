/*
 * Logging entry points with empty bodies, so calls to them produce no output; getLineNumber reads
 * the line number of one stack frame.
 */
package com.lanretix.android.massnepital.util;

public class LogUtil
{
    public static void d(String tag, String message)
    {
    }

    public static void e(String tag, String message)
    {
    }

    public static void e(String tag, String message, Exception e)
    {
    }

    public static int getLineNumber()
    {
        int line = 0;
        try
        {
            // If the trace has no frame at index 4, the exception is swallowed and 0 is returned.
            line = Thread.currentThread().getStackTrace()[4].getLineNumber();
        }
        catch (Exception e)
        {
        }
        return line;
    }

    public static void i(String tag, String message)
    {
    }

    public static void v(String tag, String message)
    {
    }

    public static void w(String tag, String message)
    {
    }
}
