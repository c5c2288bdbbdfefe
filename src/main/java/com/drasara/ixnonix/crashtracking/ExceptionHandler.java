/*
 * Records each uncaught exception before the process dies. uncaughtException builds a text report
 * of the time, the exception and its frames, one level of cause, and device details from
 * getDeviceAndBuildInfo. It appends the report to a file in the app's private storage, then
 * forwards the exception to the handler that was the default when this object was built. That
 * handler is read in a field initializer, so constructing this object before installing it keeps
 * the earlier handler in the chain.
 */
package com.drasara.ixnonix.crashtracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.drasara.ixnonix.util.AppUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions with device info to a crash log file, then
 * passes them on to the previous default handler.
 */
public class ExceptionHandler  implements Thread.UncaughtExceptionHandler {

    /**
     * The file is opened in append mode, so reports from successive crashes accumulate in it.
     */
    public static final String CRASH_LOG_FILE_NAME = "stack.trace";

    /**
     * Locale.US keeps the timestamp digits and format the same whatever the device language.
     */
    private SimpleDateFormat crashDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private Context mContext = null;

    private Thread.UncaughtExceptionHandler mThreadExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    public ExceptionHandler(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public void uncaughtException(Thread t, Throwable thr) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement stackTrace[] = thr.getStackTrace();

        sb.append("\n\nSTACK TRACE:\n");

        sb.append("Date and Time: ").append(crashDateFormat.format(new Date(System.currentTimeMillis()))).append("\n");

        sb.append('\t').append(thr.toString()).append('\n');

        for( int i = 0; i < stackTrace.length; i++ )
            sb.append("\t\t").append(stackTrace[i].toString()).append('\n');

        sb.append("\nCAUSE:\n");
        Throwable cause = thr.getCause();
        // Only the direct cause is written; deeper causes in the chain are not.
        if( cause != null ) {
            sb.append('\t').append(cause.toString()).append('\n');
            stackTrace = cause.getStackTrace();
            for( int i = 0; i < stackTrace.length; i++ )
                sb.append("\t\t").append(stackTrace[i].toString()).append('\n');
        }

        sb.append(getDeviceAndBuildInfo(mContext)).append("\n");


        FileOutputStream trace = null;
        try {
            // Failures opening or writing the file are printed and swallowed, so the crash still
            // reaches the previous handler below.
            trace = mContext.openFileOutput(CRASH_LOG_FILE_NAME, Context.MODE_APPEND);

            // getBytes uses the platform default charset.
            trace.write(sb.toString().getBytes());
            trace.flush();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (trace != null){
                try {
                    trace.close();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
        }


        mThreadExceptionHandler.uncaughtException(t, thr);
    }

    /**
     * Returns a block of lines starting with a newline; the version line is left out if the
     * package cannot be looked up.
     */
    public String getDeviceAndBuildInfo(Context context){
        String result = "";
        result += "\n";

        result += "Device Info follows:\n";
        result += "\tDevice ID: "+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +"\n";
        result += "\tDevice Model: "+ Build.MODEL +"\n";
        result += "\tDevice Manufacturer: "+ Build.MANUFACTURER +"\n";
        result += "\tAndroid OS Version: "+ Build.VERSION.SDK_INT +"\n";
        result += "\tAndroid Product: "+ Build.PRODUCT +"\n";
        result += "\tAndroid Brand: "+ Build.BRAND +"\n";
        result += "\tAndroid Device: "+ Build.DEVICE +"\n";

        result += "\tisPhone: "+ AppUtils.getInstance().isPhone(context) +"\n";
        result += "\tis7InchTablet: "+ AppUtils.getInstance().is7InchTablet(context) +"\n";
        result += "\tis10InchTablet: "+ AppUtils.getInstance().is10InchTablet(context) +"\n";

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            result +="\tVersion Number: V"+ packageInfo.versionName +"\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

}
