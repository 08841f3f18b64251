package com.minodex.lektz.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context myContext;

    public ExceptionHandler(Context context) {
        myContext = context;
    }

    /**
     * Runs for exceptions no catch block handled on its thread; it prints the message and stack
     * trace to standard output and then ends the process.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        System.out.println("Exception "+ exception.getMessage());
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        System.out.println(stackTrace.toString());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
