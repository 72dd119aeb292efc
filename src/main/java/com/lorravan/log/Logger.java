/*
 * Formats severity-labelled messages and prints them to standard output through one shared
 * instance. getInstance builds that instance on first use. Each log overload labels the text by
 * severity. The overloads that take a Throwable append its stack trace, captured as a string.
 */
package com.lorravan.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

public class Logger {
	final static public int SEVERITY_INFO = 0;
	final static public int SEVERITY_WARNING = 1;
	final static public int SEVERITY_ERROR = 2;
	final static private String SEVERITY_TEXT_INFO = "INFO";
	final static private String SEVERITY_TEXT_WARNING = "WARNING";
	final static private String SEVERITY_TEXT_ERROR = "ERROR";
	
	private static Logger _instance = null;
	
	private Logger() {
	}

	/**
	 * Checks without locking first, and enters the synchronized createInstance only while no
	 * instance exists; createInstance checks again before constructing.
	 */
	public static Logger getInstance() {
		if (_instance == null) {
			createInstance();
		}

		return _instance;
	}

	private static synchronized void createInstance() {
		if (_instance == null) {
			_instance = new Logger();
		}
	}

	/**
	 * Any value other than 1 or 2, negatives included, is labelled INFO.
	 */
	private String getSeverityText(int severity) {
		switch(severity) {
		case SEVERITY_WARNING:
			return SEVERITY_TEXT_WARNING;
		case SEVERITY_ERROR:
			return SEVERITY_TEXT_ERROR;
		default:
			return SEVERITY_TEXT_INFO;
		}
	}
	
	/**
	 * The writer was built without auto-flush, so the flush is needed before the buffer holds the
	 * trace text.
	 */
	private String getStackTraceText(Throwable thr) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos, false);
		thr.printStackTrace(pw);
		pw.flush();
		return baos.toString();
	}
		
	/**
	 * The message is itself a MessageFormat pattern, so {0} in it takes obj[0], and a single quote
	 * must be doubled to print.
	 */
	public void log(int severity, String message, Object[] obj) {
		System.out.println(MessageFormat.format("{0}: {1}", getSeverityText(severity), MessageFormat.format(message, obj)));
	}

	public void log(int severity, String message, Object[] obj, Throwable thr) {
		System.out.println(MessageFormat.format("{0}: {1}\n{2}", getSeverityText(severity), MessageFormat.format(message, obj), getStackTraceText(thr)));		
	}

	public void log(int severity, Throwable thr) {
		System.out.println(MessageFormat.format("{0}: {1}\n{2}", getSeverityText(severity), thr.getMessage(), getStackTraceText(thr)));
	}
}
