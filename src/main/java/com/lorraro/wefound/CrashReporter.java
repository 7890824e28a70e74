/*
 * Formats uncaught throwables and hand-reported exceptions into a CRLF-separated text report and
 * passes it to FileLogger.logToDefaultFile. The report holds the message, the thread name, every
 * stack frame, the direct cause's toString and that cause's frames. Deeper causes are left out.
 * Neither constructor stores anything.
 */
package com.lorraro.wefound;

import android.content.Context;

import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.log.FileLogger;

/**
 * <p>Reports the crashes in the app. The report with message, stack trace and
 * cause is handed to the file logger.
 */

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    public CrashReporter() {
    }

    public CrashReporter(Context context) {
    }

    /**
     * Reports under the calling thread's name and does not rethrow, so the caller carries on
     * normally.
     */
    public void reportException(Exception ex) {
        uncaughtException(Thread.currentThread(), ex);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A null throwable is ignored.
        if (throwable != null) {
            // The bare message, which may be null, also goes to AppLog.
            AppLog.info(throwable.getMessage());

            StringBuilder builder = new StringBuilder();
            String message = throwable.getMessage();
            if (message != null) {
                builder.append(message);
            }
            // For example, a RuntimeException "boom" on thread "main" with no cause gives "boom",
            // CRLF, "main Trace: ", one line per frame, then "Cause: " and "Cause Stack:" with
            // nothing after them.
            builder.append("\r\n")
                    .append(thread.getName())
                    .append(" Trace: \r\n");

            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                for (StackTraceElement e : stackTraceElements) {
                    String line = e.toString();
                    if (line != null) {
                        builder.append(line);
                    }
                    builder.append("\r\n");
                }
            }
            builder.append("Cause: ");
            // Only the first level of cause is reported.
            Throwable cause = throwable.getCause();
            if (cause != null) {
                String causeMsg = cause.toString();
                if (causeMsg != null) {
                    builder.append(causeMsg);
                }
            }
            builder.append("\r\n")
                    .append("Cause Stack:")
                    .append("\r\n");
            cause = throwable.getCause();
            if (cause != null) {
                stackTraceElements = cause.getStackTrace();
                if (stackTraceElements != null) {
                    for (StackTraceElement e : stackTraceElements) {
                        String line = e.toString();
                        if (line != null) {
                            builder.append(line);
                        }
                        builder.append("\r\n");
                    }
                }
            }

            FileLogger.logToDefaultFile(builder.toString());
        }
    }
}
