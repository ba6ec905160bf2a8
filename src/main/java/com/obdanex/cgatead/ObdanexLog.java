/*
 * Logging front end for the SDK. Every overload, from verbose to error, passes into outputLog,
 * which writes to android.util.Log only after setOutputLog has turned debugMode on. Overloads
 * without a tag use TAG, those with a String TAG use the caller's tag, and those with an
 * ObdanexStatus log its getMsg text. Each returns what Log.println returned, or 0 when logging is
 * off.
 */
package com.obdanex.cgatead;

import android.util.Log;

public class ObdanexLog implements ObdanexConstants {
	static final String TAG = "obdanex_SDK";

	/**
	 * False by default, so every call is silent and returns 0 until setOutputLog runs. Because the
	 * field is public, it can also be set directly.
	 */
	public static boolean debugMode = false;

	static int v(String msg) {
		return outputLog(Log.VERBOSE, TAG, msg, null);
	}
	static int v(String msg, Throwable tr) {
		return outputLog(Log.VERBOSE, TAG, msg, tr);
	}
	/**
	 * The parameter named TAG hides the static field, so the tag passed in is the one used.
	 */
	static int v(String TAG, String msg) {
		return outputLog(Log.VERBOSE, TAG, msg, null);
	}
	static int v(String TAG,String msg, Throwable tr) {
		return outputLog(Log.VERBOSE, TAG, msg, tr);
	}
	static int v(ObdanexStatus status)
	{
		return outputLog(Log.VERBOSE, TAG, status.getMsg(), null);
	}
	static int v(ObdanexStatus status, String message) {
		return outputLog(Log.VERBOSE, TAG, status.getMsg(message), null);
	}
	static int v(ObdanexStatus status, Throwable tr)
	{
		return outputLog(Log.VERBOSE, TAG, status.getMsg(), tr);
	}


	static int d(String msg)
	{
		return outputLog(Log.DEBUG, TAG, msg, null);
	}
	static int d(String msg, Throwable tr)
	{
		return outputLog(Log.DEBUG, TAG, msg, tr);
	}
	static int d(String TAG,String msg)
	{
		return outputLog(Log.DEBUG, TAG, msg, null);
	}
	static int d(String TAG,String msg, Throwable tr)
	{
		return outputLog(Log.DEBUG, TAG, msg, tr);
	}
	static int d(ObdanexStatus status)
	{
		return outputLog(Log.DEBUG, TAG, status.getMsg(), null);
	}
	static int d(ObdanexStatus status, String message)
	{
		return outputLog(Log.DEBUG, TAG, status.getMsg(message), null);
	}
	static int d(ObdanexStatus status, Throwable tr)
	{
		return outputLog(Log.DEBUG, TAG, status.getMsg(), tr);
	}


	static int i(String msg)
	{
		return outputLog(Log.INFO, TAG, msg, null);
	}
	static int i(String msg, Throwable tr)
	{
		return outputLog(Log.INFO, TAG, msg, tr);
	}
	static int i(String TAG,String msg)
	{
		return outputLog(Log.INFO, TAG, msg, null);
	}
	static int i(String TAG,String msg, Throwable tr)
	{
		return outputLog(Log.INFO, TAG, msg, tr);
	}
	static int i(ObdanexStatus status)
	{
		return outputLog(Log.INFO, TAG, status.getMsg(), null);
	}
	static int i(ObdanexStatus status, String message)
	{
		return outputLog(Log.INFO, TAG, status.getMsg(message), null);
	}
	static int i(ObdanexStatus status, Throwable tr)
	{
		return outputLog(Log.INFO, TAG, status.getMsg(), tr);
	}


	static int w(String msg)
	{
		return outputLog(Log.WARN, TAG, msg, null);
	}
	static int w(String msg, Throwable tr)
	{
		return outputLog(Log.WARN, TAG, msg, tr);
	}
	static int w(String TAG,String msg)
	{
		return outputLog(Log.WARN, TAG, msg, null);
	}
	static int w(String TAG,String msg, Throwable tr)
	{
		return outputLog(Log.WARN, TAG, msg, tr);
	}
	static int w(ObdanexStatus status)
	{
		return outputLog(Log.WARN, TAG, status.getMsg(), null);
	}
	static int w(ObdanexStatus status, String message)
	{
		return outputLog(Log.WARN, TAG, status.getMsg(message), null);
	}
	static int w(ObdanexStatus status, Throwable tr)
	{
		return outputLog(Log.WARN, TAG, status.getMsg(), tr);
	}


	static int e(String msg)
	{
		return outputLog(Log.ERROR, TAG, msg, null);
	}
	static int e(String msg, Throwable tr)
	{
		return outputLog(Log.ERROR, TAG, msg, tr);
	}
	static int e(String TAG,String msg)
	{
		return outputLog(Log.ERROR, TAG, msg, null);
	}
	static int e(String TAG,String msg, Throwable tr)
	{
		return outputLog(Log.ERROR, TAG, msg, tr);
	}
	static int e(ObdanexStatus status)
	{
		return outputLog(Log.ERROR, TAG, status.getMsg(), null);
	}
	static int e(ObdanexStatus status, String message)
	{
		return outputLog(Log.ERROR, TAG, status.getMsg(message), null);
	}
	static int e(ObdanexStatus status, Throwable tr)
	{
		return outputLog(Log.ERROR, TAG, status.getMsg(), tr);
	}


	/**
	 * When debugMode is off it returns 0 without walking the stack, so disabled logging costs
	 * little more than the call itself.
	 */
	private static int outputLog(int prio, String tag, String msg, Throwable tr) {
	    int rtn = 0;
	    if(debugMode == true) {
	        // Takes the frame four entries from the top of the current stack. That fixed depth
	        // relies on the call coming through exactly one public wrapper, and the frame's class
	        // and method name head the message.
	        StackTraceElement[] str = Thread.currentThread().getStackTrace();
	        StackTraceElement ste = str[4];

	        String maskedMsg = ste.getClassName() + "." + ste.getMethodName() + ":" + "\n" + msg;
	        if (tr != null) {
	            // If a throwable is given, its full stack trace text follows the message.
	            maskedMsg += '\n' + Log.getStackTraceString(tr);
	        }
	        // Log.println takes the priority as an int, so this one path serves every level.
	        rtn = Log.println(prio, tag, maskedMsg);
	    }
	    return rtn;
	}

	private static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level) && debugMode;
	}

	/**
	 * Turns logging on; no method here turns it off again, although debugMode is public.
	 */
	public static void setOutputLog() {
		debugMode = true;
	}
}
