package com.norrotia.webstart.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

public class RBWebstartUtility {
	private static final Logger logger = Logger.getLogger(RBWebstartUtility.class);
	
	/**
	 * Checks the command line arguments and sets them to system properties
	 * 
	 * @param args	List of arguments from the command line
	 */
	public static void checkArguments(String[] args) {
		try {
            for (String arg : args) {
            	// Remove leading minus sign
            	if (arg.startsWith("-")) {
            		arg = arg.substring(1);
            	}
            	
            	if (arg.indexOf('=') != -1) {
            		// Only the text around the first "=" is used; "a=b=c" sets property "a" to
            		// "b", and "a=" throws on the missing value, which the catch below logs and
            		// stops processing the remaining arguments.
            		String[] elems = arg.split("=");
            		System.setProperty(elems[0], elems[1]);
            	}
            	
            	if (logger.isInfoEnabled()) {
            		logger.info("CommandLine >" + arg + "<");
            	}
            }
        }
        catch (Exception e) {
            logger.info("Error parsing command line arguments", e);
        }
	}
	
	
	/**
	 * Checks some application parameters and perform initializations
	 */
	public static void checkParameters() {
		// Switch on EDT debugging?
		if (System.getProperty("debugEDT") != null) {
			logger.info("EDT debugging switched on");
			try {
				// Loaded by reflection so the debugging class is needed on the classpath only when
				// debugEDT is set.
				RepaintManager.setCurrentManager((RepaintManager)Class.forName("org.jdesktop.swinghelper.debug.CheckThreadViolationRepaintManager").newInstance());
			} 
			catch (Exception e) {
				logger.warn("Failed to switch on EDT debugging - check if swinghelper is in your classpath!", e);
			}
		}
		
		// Disable info tooltips
		if ("true".equalsIgnoreCase(System.getProperty("rbDisableTooltips"))) {
			try {
				logger.warn("Failed info tooltips should be disabled");
				// The tooltip manager is switched off on the event dispatch thread and only after
				// this method returns.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						ToolTipManager.sharedInstance().setEnabled(false);						
					}					
				});
			}
			catch (Exception e) {
				logger.warn("Failed to disable tooltips", e);
			}
		}
	}
	
	/**
	 * Checks for the desired look and feel given as a System property
	 */
	public static void checkLnF() {
		// Look and feel changes are done on the event dispatch thread; calls from other threads
		// are queued and return before the change happens.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					checkLnFInternal();
				}
			});
		}
		else {
			checkLnFInternal();
		}
	}

	
	private static void checkLnFInternal() {
		try {
			// The license keys are put into UIManager before any look and feel is set, so a
			// Synthetica look and feel finds them when it is installed.
			addSyntheticaLicense();
			
			// -DrballLNF=<LNFClass>
			if (System.getProperty("rballLNF") != null) {
				String lnfName = System.getProperty("rballLNF");
				if (lnfName.indexOf("synthetica") >= 0) {
					addSyntheticaLicense();
				}
				
				setUIManagerLnF(System.getProperty("rballLNF"), false);
			}
			else if ((System.getProperty("systemLNF") != null) &&
					 (System.getProperty("systemLNF").equalsIgnoreCase("true"))) {
				setUIManagerLnF(UIManager.getSystemLookAndFeelClassName(), false);
			}
			else if ("true".equalsIgnoreCase(System.getProperty("ownSynthetica"))) {
				setUIManagerLnF("com.norrotia.webstart.lnf.SyntheticaBlackMoonLookAndFeel", true);
			}
			else {
				// Default
				setUIManagerLnF("de.javasoft.plaf.synthetica.SyntheticaBlackMoonLookAndFeel", true);
			}			
		} 
		catch (UnsupportedLookAndFeelException e) {
			logger.warn("Could not set lnf (not supported): " + e, e);
		} catch (Throwable e) {
			logger.warn("Could not set lnf (general exception): " + e, e);
		}
	}

	/**
	 * The default locale is forced to English while the look and feel is installed and then
	 * restored in the finally block, so locale-dependent defaults read during installation come
	 * from English.
	 */
	private static void setUIManagerLnF(String lnfClassName, boolean create) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException{
		Locale locale = Locale.getDefault();		
		Locale.setDefault(Locale.ENGLISH);
		try {
			if (create) {
				// With create set, the class is instantiated by this class loader directly rather
				// than by name through UIManager.
				LookAndFeel lnf = (LookAndFeel)Class.forName(lnfClassName).newInstance();
				UIManager.setLookAndFeel(lnf);
			}
			else {
				UIManager.setLookAndFeel(lnfClassName);
			}
		}
		finally {
			if (locale != null)
				Locale.setDefault(locale);
		}
	}
		
	/**
	 * Adds a license for synthetica look and feel
	 */
	public static void addSyntheticaLicense() {
		try {
			String[] licenseInfo = new String[]{"Licensee=Sample Company Ltd",
			                                    "LicenseRegistrationNumber=<registration-number>",
			                                    "Product=Synthetica",
			                                    "LicenseType=Enterprise Site License",
			                                    "ExpireDate=--.--.----",
			                                    "MaxVersion=2.999.999"};
			UIManager.put("Synthetica.license.info", licenseInfo); 
			UIManager.put("Synthetica.license.key", "<synthetica-license-key>"); 
		}
		catch (Exception e) {
			logger.warn("Adding synthetica license failed", e);
		}
	}
	
	/**
	 * Checks if the application should be run in webstart mode; if so
	 * all sjar files included in <code>sjars</code> are extracted from the given
	 * class loader to the temp folder (or to the current directory if the temp
	 * folder is not writable).
	 * <br>
	 * If one of the files listed in the <code>sjars</code> array cannot be successfully
	 * extracted the originating file name entry in the <code>sjars</code> array is replaced
	 * by an "invalid-" prefixed name of the entry.
	 * <br>
	 * Optionally the current timestamp is added to the name of every extracted file to allow
	 * extraction of new files after an update (elsewise an exisiting file would be used).
	 *   
	 * @param cl                  Class loader the sjars are read from
	 * @param sjarPrefix          Prefix for the names of the extracted files
	 * @param sjarsWithTimestamp  Whether the current timestamp is added to the prefix
	 * @param deleteSjarsOnExit   Whether the extracted files are deleted on VM exit
	 * @param sjars               List of files to extract
	 * @param pathPrefix          Prefix removed from the entries of <code>sjars</code>
	 * @param forcedWebStart      Extracts even if the webstart property is not set
	 * @return                    Extracted sjars
	 */
	public static String[] checkWebStart(ClassLoader cl, String sjarPrefix, boolean sjarsWithTimestamp, boolean deleteSjarsOnExit, String[] sjars, String pathPrefix, boolean forcedWebStart) {
		// Do we run in webstart mode?
		String[] cryptedJars = sjars;
		try {
			// Extraction only happens when forced or when the rbwebstart property is "true" in any
			// case; otherwise the input array is returned unchanged.
			if (!forcedWebStart 
				&& (System.getProperty("rbwebstart") == null 
				    || !System.getProperty("rbwebstart").equalsIgnoreCase("true"))) {
            	logger.info("no webstart setup");
            } 
			else {
				logger.info("WEBSTART");
				// The path prefix is stripped in place, so the caller's array is modified too.
				if (cryptedJars != null) {
					if (pathPrefix != null) {						
						for (int i=0; i < cryptedJars.length; i++) {
							if (cryptedJars[i] != null && cryptedJars[i].startsWith(pathPrefix)) {
								cryptedJars[i] = cryptedJars[i].substring(pathPrefix.length());
							}
						}
					}
				}
				
				String extractionDir = System.getProperty("java.io.tmpdir");
				if (extractionDir != null && !extractionDir.endsWith(File.separator)) {
					extractionDir += File.separator;
				}
				
				File tempFolder = new File(extractionDir);
                // If the temp directory is not writable, files go to the current working directory
                // by using an empty directory prefix.
                if (!tempFolder.canWrite()) {
                	extractionDir = "";
                }
                
				if (logger.isDebugEnabled()) {
					logger.debug("Extract sjar files to directory: '" + extractionDir + "'");
				}
				
				String usedSjarPrefix = sjarPrefix;
				if (sjarsWithTimestamp) {
					if (usedSjarPrefix == null) {
						// A timestamp in the name gives each start its own file, so an updated
						// resource is written fresh instead of an older extracted copy being
						// reused. Example: prefix "rb" becomes "rb_1700000000000_".
						usedSjarPrefix = System.currentTimeMillis() + "_";
					}
					else {
						if (!usedSjarPrefix.endsWith("-") && !usedSjarPrefix.endsWith("_")) {
							usedSjarPrefix += "_";
						}
						usedSjarPrefix += System.currentTimeMillis() + "_"; 
					}
				}					
				// On success, entries hold prefixed names and failed ones carry an "invalid-"
				// prefix, so the rebuilt paths for failures point at files that do not exist and
				// are dropped by the existence filter below.
				if (extractFiles(logger, cl, usedSjarPrefix, deleteSjarsOnExit, extractionDir, cryptedJars)) {
					for (int i=0; i < cryptedJars.length; i++) {
						cryptedJars[i] = extractionDir  + createValidFileName(cryptedJars[i]);
					}
				}
				else {
					// Fallback when nothing could be extracted: the names are resolved against the
					// bin folder under the working directory, the same location
					// getDefaultBaseDirectory returns.
					String baseDir = System.getProperty("user.dir") + File.separator + "bin" + File.separator;
					for (int i=0; i < cryptedJars.length; i++) {
						cryptedJars[i] = baseDir + cryptedJars[i];
					}
				}
				
				List<String> existingJars = new ArrayList<String>();
				for (String cryptedJar : cryptedJars) {
					if (new File(cryptedJar).exists()) {
						existingJars.add(cryptedJar);
					}
				}

				if (logger.isInfoEnabled()) {
					for (String cryptedJar : cryptedJars) {
						logger.info("crypted jar: " + cryptedJar + " | used: " + existingJars.contains(cryptedJar));
					}
				}
				
				// Only paths that exist on disk are returned, so the result may be shorter than
				// the input or empty.
				cryptedJars = existingJars.toArray(new String[existingJars.size()]);
			}
		}
		catch (Exception e) {
			logger.error("Failed to extract sjars", e);
		}
		
		return cryptedJars;
	}
	
	/**
	 * Extracts the given <code>fileNames</code> from the given class loader into
	 * <code>extractionDir</code>.
	 * If an error occurs for one of the given resources the original <code>fileNames</code> entry is replaced
	 * by an "invalid-" prefixed name for the entry.
	 * Returns true if at least one resource could be found and successfully extracted
	 * (or if there was nothing to extract); elsewise false.
	 *
	 * ATTENTION: The entries in <code>fileNames</code> might differ from the originals set in the array above!
	 * 
	 * @param log             Logger used for messages
	 * @param classLoader     Extracts resources from this class loader
	 * @param sjarPrefix      Prefix for all extracted files
	 * @param deleteAtVmExit  Whether the extracted files are deleted on VM exit
	 * @param extractionDir   Directory the files are extracted to
	 * @param fileNames       Resources to extrat
	 * @return True if sucessfully extracted, otherwise false
	 */
	private static boolean extractFiles(Logger log, ClassLoader classLoader, String sjarPrefix, boolean deleteAtVmExit, String extractionDir, String[] fileNames) {
		// With no names to extract the method reports success, so the caller's rename loop runs
		// over an empty or null array; a null array would make that loop throw, which the caller's
		// catch turns into an error log.
		boolean result = fileNames == null || fileNames.length == 0;
		
		if (fileNames != null) {
			boolean [] success = new boolean[fileNames.length];
			
			for (int i = 0; i < fileNames.length; i++) {
				success[i] = false;
				
				String fileName = fileNames[i];				
				// When the prefix is null, string concatenation yields "null" followed by the
				// name, and that becomes the extracted file name.
				String extFileName = sjarPrefix + fileName; 
				byte[] buffer = new byte[4096];
				int bytesRead = 0;
				InputStream reader = null;
				OutputStream writer = null;
				try {
					if (log.isDebugEnabled()) {
						log.debug("Trying to extract file '" + fileName + "'");
					}
					
					reader = classLoader.getResourceAsStream(fileName);
					if (reader != null) {						
						File fileToWrite = new File(extractionDir + createValidFileName(extFileName));
						writer = new FileOutputStream(fileToWrite);
						while ((bytesRead = reader.read(buffer)) != -1) {
							writer.write(buffer, 0, bytesRead);
						}

						result = true;
						success[i] = true;
						// Overwrites the caller's array entry in place with the prefixed name,
						// which is what the caller later resolves against the extraction
						// directory.
						fileNames[i] = extFileName;
						
						try {
							if (fileToWrite.exists() && deleteAtVmExit) {
								fileToWrite.deleteOnExit();
							}
						}
						catch (Exception eDelOnExit) {
							// This message joins the directory and the separator again, although
							// the extraction directory already ends with a separator, so the
							// logged path can differ from the real one.
							log.warn("File '" + extractionDir + File.separator + extFileName + "' could not be marked for deletion and will remain in temp folder!", eDelOnExit);
						}

						if (log.isInfoEnabled()) {
							log.info("File '" + fileName + "' extracted to '" + extractionDir + "'!");
						}
					}
					else {
						if (log.isInfoEnabled()) {
							log.info("File '" + fileName + "' does not exist in resources!");
						}
					}
				}
				catch (Exception e) {
					if (log.isInfoEnabled()) {
						log.info("Extracting file '" + fileName + "' failed: " + e);
					}
					// A partly written file is removed so a truncated copy is not later picked up
					// by the existence check in the caller. The writer is closed first, as an open
					// file cannot be deleted on some file systems.
					try {
						if (writer != null) {
							writer.close();
						}
					}
					catch (Exception eCloseWriter) {
						// the delete below is tried all the same
					}
					File file = new File(extractionDir + createValidFileName(extFileName));
					if (file.exists()) {
						file.delete();
					}
				}
				finally {
					if (reader != null) {
						try {
							reader.close();
						}
						catch (Exception eCloseReader) {
							if (log.isInfoEnabled()) {
								log.info("Couldn't close reader for file " + fileName + ": " + eCloseReader);
							}
						}
					}
					if (writer != null) {
						try {
							writer.close();
						}
						catch (Exception eCloseWriter) {
							if (log.isInfoEnabled()) {
								log.info("Couldn't close writer for file " + fileName + ": " + eCloseWriter);
							}
						}
					}
				}
			}
			
			// Failed entries are only renamed when at least one entry succeeded; if all fail, the
			// names stay unchanged so the caller can fall back to the bin directory.
			if (result) {
				for (int i = 0; i < fileNames.length; i++) {
					if (!success[i]) {
						fileNames[i] = "invalid-" + fileNames[i];
					}
				}
			}
		}
		
		return result;
	}
	
	


	/**
	 * Initializes the available sports from the given sjar files by calling
	 * the sports selection loaded by the given class loader
	 * 
	 * @param sjarCL
	 * @param sjars
	 */
	public static void checkSports(ClassLoader sjarCL, String[] sjars) {
		try {
			// The class is loaded through the given loader by reflection, so it only has to be
			// available there at run time.
			Class<?> sportsSelectionClass = sjarCL.loadClass("info.runningball.client.util.SportsSelection");			
			Object sportsSelectionObj = sportsSelectionClass.getMethod("getInstance").invoke(null);			
			sportsSelectionClass.getMethod("checkSports", new Class[]{String[].class}).invoke(sportsSelectionObj, new Object[]{sjars});
		}
		catch (Exception e) {
			logger.error("Failed to initialize available sports: " + e, e);		
		}
	}


	/**
	 * Creates a file name in a valid format without having a dot character in the not
	 * extension part.
	 * 
	 * @param fileName Name of the file
	 * @return         File name without dots in the name part of the file name
	 */
	private static String createValidFileName(String fileName) {
		String result = fileName;
		
		if (fileName != null) {
			int idx = fileName.lastIndexOf(".");
			// Only the part before the last dot is changed, and only when that dot is neither the
			// first nor the last character. Example: "a.b.jar" becomes "a_b.jar", while ".jar" and
			// "a." stay as they are.
			if (idx > 0 && idx < fileName.length()-1) {
				String extension = fileName.substring(idx+1);
				String fileNamePart = fileName.substring(0, idx).replace('.','_');
				result = fileNamePart + "." + extension;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the default base directory for loading sjars etc. from
	 * 
	 * @return Default base directory
	 */
	public static String getDefaultBaseDirectory() {
		return System.getProperty("user.dir") + File.separator + "bin" + File.separator;
	}


	/**
	 * Returns the sjar names for the given configuration
	 * 
	 * @param cls	Configuration bundle
	 * 
	 * @return		Names of the sjars
	 */
	public static String[] getSJarNamesForProfile(Class<?> cls, String pathPrefix) {
		String [] result = null;
		
		String profile = getProfile();
		if (profile != null && profile.trim().length() > 0) {
			// A profile-specific list such as "rbsjarsX.lst" for profile "X" is tried first; if it
			// is missing or has no entries, the default list is used.
			result = readResource(cls, "rbsjars" + profile + ".lst");
		}
		else {
			logger.info("No profile set, using default");
		}
		
		if (result == null) {
			result = readResource(cls, "rbsjars.lst");
		}
		
		if (result != null && pathPrefix != null && pathPrefix.trim().length() > 0) {
			for (int i=0; i<result.length; i++) {
				// The path prefix is prepended here so that checkWebStart can strip the same
				// prefix again before resolving the resource names.
				result[i] = pathPrefix + result[i];
			}
		}
		
		if (result == null) {
			logger.info("No sjar names found for path=[" + pathPrefix + "] and class=[" + (cls == null ? "<null>" : cls.getName())+"]");
		}
		else {
			logger.info("Found '" + result.length + "' sjar name entreis for path=[" + pathPrefix + "] and class=[" + (cls == null ? "<null>" : cls.getName()) + "]: " + Arrays.toString(result));
		}
		
		return result;
	}
	
	/**
	 * Tries to load the given resource by first assuming it is relative to the
	 * given resourceBase class.
	 * 
	 * If this fails the method tries loading from the absolute path, i.e. a 
	 * resourceName starting without / but absolute underneath the classes folder
	 * of the root of the used classloader.
	 * 
	 * @param resourceBase	Class used as the base for relative paths
	 * @param resourceName	Path to the resource to load
	 * 
	 * @return				The content of the read resource, null if error occured
	 */
	private static String[] readResource(Class<?> resourceBase, String resourceName) {
		String [] result = null;
		
		Class<?> classReadReference = resourceBase;
		if (classReadReference == null) {
			classReadReference = RBWebstartUtility.class;
		}
		
		try {
			try {
				// The first attempt resolves the name relative to the class's package; the second,
				// with a leading slash, resolves it from the class loader root.
				result = readResource(classReadReference.getResourceAsStream(resourceName));
			}
			catch (Exception e) {
				logger.info("Failed first attempt to read resource '" + resourceName + "'" + e);
			}
			
			if (result == null) {
				result = readResource(classReadReference.getResourceAsStream("/" + resourceName));
			}
			
			if (result == null) {
				logger.info("Both resource reading attempts for '" + resourceName + "' returned null");
			}
			else {
				logger.info("Read resource '" + resourceName + "' by base '" + (resourceBase == null ? "<null>" : resourceBase.getName()) + "'");
			}
		}
		catch (Exception e) {
			logger.info("Couldn't read resource '" + resourceName + "' by base '" + (resourceBase == null ? "<null>" : resourceBase.getName()) + "'", e);
		}
		
		return result;
	}
	
	/**
	 * Reads the non-empty lines of the given resource that are not comments
	 * (starting with #).
	 * 
	 * @param inputStream 	Stream to read the content from
	 * 
	 * @return				The read lines, null if there are none
	 * 
	 * @throws Exception	If some error occured
	 */
	private static String[] readResource(InputStream inputStream) throws Exception {
		List<String> result = new ArrayList<String>();
		
		if (inputStream != null) {
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String strLine;
			try {
				//Read File Line By Line
				while ((strLine = br.readLine()) != null) {
					// Kept lines are stored untrimmed, so surrounding whitespace stays part of each
					// name.
					if (strLine.trim().length() > 0 && !strLine.trim().startsWith("#")) {
						result.add(strLine);
					}
				}
			}
			finally {
				br.close();
			}
		}
		
		// An empty or comment-only resource yields null, the same as a missing one, which lets the
		// caller fall back to the next source.
		return result.size() == 0 ? null : result.toArray(new String[result.size()]);
	}
	
	/**
	 * Returns the current profile for this application. 
	 * Profiles can be used to select different resource bundles
	 * used at the beginning of the application.
	 * The profile is read from the environment variable, or else
	 * from the system property of the same name.
	 * 
	 * @return Profile for this application
	 */
	public static String getProfile() {
		// The environment variable takes precedence over the system property of the same name.
		String profile = System.getenv("runningballprofile");
		if (profile == null) {
			profile = System.getProperty("runningballprofile");
		}
		return profile;
	}
}
