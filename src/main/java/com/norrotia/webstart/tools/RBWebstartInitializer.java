/*
 * Launches the application from sjar files. The constructor and setters only hold settings.
 * startup() checks arguments and parameters and logs environment details, then queues the rest on
 * the Swing event thread. That task applies the look and feel, lets
 * RBWebstartUtility.checkWebStart turn the settings into a jar list, wraps the list in a
 * SjarClassLoader, runs checkSports, and instantiates the startup class as the main window. The
 * queued task reads the fields only when it runs, so setters called after startup() can still take
 * effect.
 */
package com.norrotia.webstart.tools;

import com.componio.jarcryp.SjarClassLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class RBWebstartInitializer {
	
	private final static Logger logger = Logger.getLogger(RBWebstartInitializer.class);

	private String[] cmdLineArgs;
	private String sjarPrefix;
	private boolean sjarsWithTimestamp;
	private boolean deleteSjarsOnExit;
	private String startupClassName;
	private boolean forceWebStart;
	private String cryptedJarsPath;
	private String[] cryptedJars;

	public RBWebstartInitializer(String[] cmdLineArgs, String startupClassName,
			String sjarPrefix, boolean sjarsWithTimestamp, boolean deleteSjarsOnExit,
			String cryptedJarsPath, String[] cryptedJars, boolean forceWebStart) {
		super();
		this.cmdLineArgs = cmdLineArgs;
		this.startupClassName = startupClassName;
		this.sjarPrefix = sjarPrefix;
		this.sjarsWithTimestamp = sjarsWithTimestamp;
		this.deleteSjarsOnExit = deleteSjarsOnExit;
		this.cryptedJarsPath = cryptedJarsPath;
		this.cryptedJars = cryptedJars;
		this.forceWebStart = forceWebStart;
	}

	public String[] getCmdLineArgs() {
		return cmdLineArgs;
	}

	public void setCmdLineArgs(String[] cmdLineArgs) {
		this.cmdLineArgs = cmdLineArgs;
	}

	public String getSjarPrefix() {
		return sjarPrefix;
	}

	public void setSjarPrefix(String sjarPrefix) {
		this.sjarPrefix = sjarPrefix;
	}

	public boolean isSjarsWithTimestamp() {
		return sjarsWithTimestamp;
	}

	public void setSjarsWithTimestamp(boolean sjarsWithTimestamp) {
		this.sjarsWithTimestamp = sjarsWithTimestamp;
	}

	public boolean isDeleteSjarsOnExit() {
		return deleteSjarsOnExit;
	}

	public void setDeleteSjarsOnExit(boolean deleteSjarsOnExit) {
		this.deleteSjarsOnExit = deleteSjarsOnExit;
	}

	public String getStartupClassName() {
		return startupClassName;
	}

	public void setStartupClassName(String startupClassName) {
		this.startupClassName = startupClassName;
	}

	public boolean isForceWebStart() {
		return forceWebStart;
	}

	public void setForceWebStart(boolean forceWebStart) {
		this.forceWebStart = forceWebStart;
	}

	public String getCryptedJarsPath() {
		return cryptedJarsPath;
	}

	public void setCryptedJarsPath(String cryptedJarsPath) {
		this.cryptedJarsPath = cryptedJarsPath;
	}

	public String[] getCryptedJars() {
		return cryptedJars;
	}

	public void setCryptedJars(String[] cryptedJars) {
		this.cryptedJars = cryptedJars;
	}

	public void startup() {
		// The argument and parameter checks run on the calling thread, before anything is logged
		// or shown.
		RBWebstartUtility.checkArguments(cmdLineArgs);
		RBWebstartUtility.checkParameters();
		
		logger.error("Startup: " + new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss").format(new Date()));
		logger.error("vm.version: " + System.getProperty("java.vm.version"));
		logger.error("java.home: " + System.getProperty("java.home"));

		// The window work is queued on the event dispatch thread, so startup() returns before the
		// frame exists.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				RBWebstartUtility.checkLnF();
				
				JFrame frame = null;

				try {
					// getClass() here is the anonymous Runnable, and the loader that defined it is
					// passed on along with the settings.
					String[] jars = RBWebstartUtility.checkWebStart(getClass().getClassLoader(),
							sjarPrefix, sjarsWithTimestamp, deleteSjarsOnExit, cryptedJars, cryptedJarsPath, forceWebStart);
					
					SjarClassLoader sjarCL = SjarClassLoader.getInstance(getClass().getClassLoader(), jars);
					RBWebstartUtility.checkSports(sjarCL, jars);
					// startupClassName must name a JFrame subclass with an accessible no-argument
					// constructor. A missing class, an inaccessible constructor or a non-JFrame
					// type ends in the catch below, with frame still null.
					frame = (JFrame) sjarCL.loadClass(startupClassName).newInstance();

					if (logger.isInfoEnabled())
						logger.info("Application loaded through sjar files");

				} catch (Exception e) {
					logger.error("Error while loading sources with sjar ClassLoader", e);
				}

				logger.info("Setting frame visible: " + frame);

				// After any failure above, no window is shown and the fatal log entry is the only
				// sign.
				if (frame != null) {
					frame.setVisible(true);
				} else {
					logger.fatal("Frame not instantiated!");
				}
			}
		});

	}
	
}
