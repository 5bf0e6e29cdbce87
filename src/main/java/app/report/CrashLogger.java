/*
 * Appends one-line records to a text file and runs two config fetches through TaskExecutor. The
 * three static settings start empty and must be assigned before anything is written: until
 * logFileName and logPrefix are non-blank, appendToLogFile drops every record. Both logging
 * methods lock the class, so records from different threads are written one whole record at a
 * time.
 */
package app.report;

import app.crash.report.StringUtils;

import executor.TaskExecutor;
import executor.CachedTaskFactory;
import executor.DataTaskFactory;

import providers.ValueSupplier;

import settings.ConfigManager;

import request.RequestContext;

import android.content.Context;

import com.apm.lite.d_2;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public abstract class CrashLogger {
    public static String logDir = "";
    public static String logFileName = "";
    public static String logPrefix = "";

    public static synchronized void logThrowable(Throwable th) {
        // The trace goes in as a single item, and a null throwable writes an empty item;
        // printStackTrace ends each frame with a line separator, so this record spans several file
        // lines.
        ArrayList arrayList = new ArrayList();
        String stackTrace;
        if (th != null) {
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            stackTrace = stringWriter.toString();
        } else {
            stackTrace = "";
        }
        arrayList.add(stackTrace);
        appendToLogFile(arrayList);
    }

    public static synchronized void appendToLogFile(ArrayList<String> arrayList) {
        if (StringUtils.isBlank(logFileName) || StringUtils.isBlank(logPrefix)) {
            return;
        }

        StringBuffer line = new StringBuffer();
        line.append(logPrefix);
        Iterator<String> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            // Record format: the prefix, then ", " before each item; e.g. prefix "P" with items a
            // and b gives "P, a, b".
            line.append(", " + next);
        }

        line.append("\n");

        // I/O failures, including a directory or file that could not be created, are swallowed and
        // the record is lost.
        try {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File logFile = new File(logDir, logFileName);

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Append while the file stays within 50 KB, otherwise start it over
            FileWriter fileWriter;
            // The check adds the new line's char count to the file's byte length; when the sum
            // passes 51200, the file is truncated and restarted with this line.
            if (line.length() + logFile.length() <= 51200) {
                fileWriter = new FileWriter(logFile, true);
            } else {
                fileWriter = new FileWriter(logFile);
            }

            try {
                fileWriter.write(line.toString());
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
        } catch (Exception unused) {
        }
    }

    public static String fetchCachedConfig(RequestContext reqContext, Context ctx) {

        // A disabled ConfigManager returns an empty string without calling TaskExecutor.
        if (!ConfigManager.getInstance().enabled) {
            return "";
        }

        if (ctx != null) {
            ctx = ctx.getApplicationContext();
        }
        ValueSupplier supplier = new ValueSupplier();
        // Differs from fetchConfig in the supplier and factory and in the arguments passed: 1
        // instead of 3, 200 milliseconds instead of 3 seconds, and true as the last flag. The
        // result is cast to String.
        CachedTaskFactory cachedTaskFactory = new CachedTaskFactory(ctx, 0);

        return (String) TaskExecutor.execute(
                1,
                1L,
                TimeUnit.DAYS,
                supplier,
                cachedTaskFactory,
                true,
                200L,
                TimeUnit.MILLISECONDS,
                reqContext,
                true);
    }

    public static String fetchConfig(RequestContext reqContext, Context ctx) {
        // A non-null context is replaced by its application context; null is passed on as is.
        if (ctx != null) {
            ctx = ctx.getApplicationContext();
        }
        d_2 supplier = new d_2();
        DataTaskFactory dataTaskFactory = new DataTaskFactory(ctx, reqContext, 0);

        return (String) TaskExecutor.execute(
                3,
                1L,
                TimeUnit.DAYS,
                supplier,
                dataTaskFactory,
                true,
                3L,
                TimeUnit.SECONDS,
                reqContext,
                false);
    }

}
