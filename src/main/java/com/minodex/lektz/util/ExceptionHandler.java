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
     * Runs for exceptions no catch block handled on its thread; it prints only the message to
     * standard output.
     */
    public void uncaughtException(Thread thread, Throwable exception) {
        System.out.println("Exception "+ exception.getMessage());
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
    }

}
