/*
 * Sets where log4j writes and reinitialises log4j on demand. checkLogPath derives a logPath system
 * property, plus a startupTime property, when no logPath is given, then reloads the default
 * configuration. The reload finds the configuration the way log4j's own default startup does.
 * Before reconfiguring the shared logger repository, it collects the files of the current file
 * appenders and every file in the log directory, and deletes those that are empty or whose name
 * carries a timestamp older than seven days.
 */
package com.norrotia.webstart.tools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Appender;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.Loader;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OptionConverter;

public class RBLog4JUtility {

	public static final String DEFAULT_CONFIGURATION_FILE = "log4j.properties";
	public static final String DEFAULT_XML_CONFIGURATION_FILE = "log4j.xml";
	public static final String DEFAULT_CONFIGURATION_KEY = "log4j.configuration";
	public static final String CONFIGURATOR_CLASS_KEY = "log4j.configuratorClass";
	public static final String DEFAULT_INIT_OVERRIDE_KEY = "log4j.defaultInitOverride";

	/**
	 * Variant for startup code: it always reloads and prints any Throwable instead of propagating
	 * it, so logging trouble never stops the caller.
	 */
	public static void checkLogPath() {
		try {
			checkLogPath(true);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void checkLogPath(boolean reload) {
		// checking if startup property 'logPath' is set and eventually reset reference loggers
		String logPath = System.getProperty("logPath");
		// An explicit logPath property wins and skips all derivation and the startupTime property.
		// Otherwise APPDATA is preferred, the user's home plus AppData and Roaming is the
		// fallback, and the path is empty when neither is set.
		if (logPath == null) {
			String appData = checkEndWithFileSeparator(System.getenv("APPDATA"));
			if (appData == null || appData.trim().length() == 0) {
				appData = checkEndWithFileSeparator(System.getProperty("user.home"));
				if (appData == null || appData.trim().length() == 0) {
					logPath = "";
				} else {
					// E.g. a home of "/home/u" gives "/home/u/AppData/Roaming/" followed by the
					// fixed folder and "logs", joined by the platform separator.
					logPath = appData + "AppData" + File.separator + "Roaming" + File.separator + "RunningBall" + File.separatorChar + "logs";
				}
			} else {
				logPath = appData + "RunningBall" + File.separatorChar + "logs";
			}
			System.setProperty("logPath", logPath);
			System.setProperty("startupTime", String.valueOf(System.currentTimeMillis())); // Set a global timestamp as 'startupTime' for logger configuration initialization
		}

		// logPath is non-null here on every path, so reload alone decides whether log4j is
		// reconfigured.
		if(logPath != null && reload) {
			reloadLog4JDefaultConfig();
		}
	}

	/**
	 * Reset logger initialization with same behavior of `org.apache.log4j.LogManager` but updating also the logger reference loggers
	 * @return boolean flag, true if reconfigured, false/exception otherwise
	 */
	public static boolean reloadLog4JDefaultConfig() {
		boolean result = false;

		String override=OptionConverter.getSystemProperty(DEFAULT_INIT_OVERRIDE_KEY, null);
		// Captured and cleaned before reconfiguring, so the files of the previous appenders are
		// still known and an empty file that the new appenders reopen is created again.
		String[] currentLogFiles = readCurrentLogFiles();
		// As in log4j's own default initialisation, a defaultInitOverride of anything other than
		// "false" skips the reload, and the method returns false without touching any files.
		if(override==null || "false".equalsIgnoreCase(override)) {
			String configurationOptionStr = OptionConverter.getSystemProperty(DEFAULT_CONFIGURATION_KEY, null);
			String configuratorClassName = OptionConverter.getSystemProperty(CONFIGURATOR_CLASS_KEY, null);
			URL url = null;
			// Without log4j.configuration, the classpath is searched for log4j.xml first, then
			// log4j.properties. A value that is not a valid URL is looked up as a classpath
			// resource instead.
			if(configurationOptionStr == null) {
				url = Loader.getResource(DEFAULT_XML_CONFIGURATION_FILE);
				if(url == null) {
					url = Loader.getResource(DEFAULT_CONFIGURATION_FILE);
				}
			} else {
				try {
					url = new URL(configurationOptionStr);
				} catch (MalformedURLException ex) {
					url = Loader.getResource(configurationOptionStr);
				}
			}
			if(url != null) {
				LogLog.debug("Using URL [" + url + "] " + "for automatic log4j configuration.");
				// Clean empty and old log files
				cleanEmptyAndOldLogFiles(currentLogFiles);
				// Uses the configurator class named by log4j.configuratorClass, or log4j's default
				// choice when that property is unset.
				OptionConverter.selectAndConfigure(url, configuratorClassName, LogManager.getLoggerRepository());
				result = true;
			} else {
				// configurationOptionStr is null here when neither default file was found.
				LogLog.debug("Could not find resource: [" + configurationOptionStr + "].");
			}
		}

		return result;
	}

	private static String[] readCurrentLogFiles() {
		// A set, because several loggers can share one appender or file, and the directory scan
		// can list the same files again.
		Set<String> result = new HashSet<String>();

		Enumeration currentLoggers = LogManager.getCurrentLoggers();
		result.addAll(readCurrentLogFiles(LogManager.getRootLogger()));
		while(currentLoggers.hasMoreElements()) {
			result.addAll(readCurrentLogFiles((Logger)currentLoggers.nextElement()));
		}
		// Read also from the log directory
		String path = System.getProperty("logPath", "");
		if(!"".equals(path)) {
			File dir = new File(path);
			// listFiles returns null when the directory is missing or unreadable, which leaves
			// only the appender files.
			File[] fList = dir.listFiles(); 
			if (fList != null) {
				for (File file : fList) {
					if (file.isFile()) {
						// Every regular file in the directory becomes a cleaning candidate, not
						// only the files of current appenders.
						result.add(file.getAbsolutePath());
					}
				}
			}
		}

		return result.toArray(new String[result.size()]);
	}

	private static Collection<String> readCurrentLogFiles(Logger currentLogger) {
		Set<String> result = new HashSet<String>();

		// Only file appenders attached directly, or nested one level inside an async appender, are
		// found. Appenders with no file set are skipped.
		Enumeration allAppenders = currentLogger.getAllAppenders();
		while(allAppenders.hasMoreElements()) {
			Appender appender = (Appender)allAppenders.nextElement();
			if(appender instanceof FileAppender) {
				FileAppender fileAppender = (FileAppender)appender;
				if(fileAppender.getFile() != null) {
					result.add(fileAppender.getFile());
				}
			}
			if(appender instanceof AsyncAppender) {
				Enumeration asyncAppenders = ((AsyncAppender)appender).getAllAppenders();
				while(asyncAppenders.hasMoreElements()) {
					Appender subAppender = (Appender)asyncAppenders.nextElement();
					if(subAppender instanceof FileAppender) {
						FileAppender subFileAppender = (FileAppender)subAppender;
						if(subFileAppender.getFile() != null) {
							result.add(subFileAppender.getFile());
						}
					}
				}
			}
		}

		return result;
	}

	private static void cleanEmptyAndOldLogFiles(String[] logFiles) {
		if(logFiles!=null) {
			for(String logFileStr : logFiles) {
				if(logFileStr!=null) {
					File file = new File(logFileStr);
					try {
						// Empty files are deleted whatever their age.
						if(file.exists() && file.length()==0) {
							file.delete();
						} else {
							String fName = file.getName();
							long fileTime = 0;
							// The timestamp is the second underscore-separated part of the name,
							// up to its first dot. "client_1000.log" yields 1000, far older than
							// seven days (604800000 ms), so that file is deleted. A name without
							// an underscore keeps fileTime 0 and the file is kept. A non-numeric
							// part throws, and the exception is only logged.
							if(fName.split("_").length > 1) {
								String timeStampString = fName.split("_")[1];
								fileTime = Long.parseLong(timeStampString.split("\\.")[0]);
							}
							// The 1000l literal makes the product a long.
							if(fileTime > 0 && fileTime < (System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000l))) {
								file.delete();
							}
						}
					} catch (Exception e) {
						LogLog.debug("Could not clean empty/old log file '" + logFileStr + "'", e);
					}
				}
			}
		}
	}

	private static String checkEndWithFileSeparator(String str) {
		String result = str;
		// Null or blank input is returned unchanged. "/home/u" becomes "/home/u/", while
		// "/home/u/" stays as it is.
		if(str != null && str.trim().length()>0) {
			if(!str.endsWith(File.separator)) {
				result = result + File.separatorChar;
			}
		}
		return result;
	}

}
