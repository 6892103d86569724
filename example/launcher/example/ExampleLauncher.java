package example;

import com.norrotia.webstart.tools.RBLog4JUtility;
import com.norrotia.webstart.tools.RBWebstartInitializer;
import com.norrotia.webstart.tools.RBWebstartUtility;

/**
 * An example launcher: does the caller's part and starts the example client, which exists only
 * in lib/example.sjar.
 */
public class ExampleLauncher {

	public static void main(String[] args) {
		// Before any logger is touched, so the log configuration finds logPath and startupTime.
		RBLog4JUtility.checkLogPath();
		// The list depends on the runningballprofile property, and each name starts with lib/.
		String[] sjars = RBWebstartUtility.getSJarNamesForProfile(ExampleLauncher.class, "lib/");
		// The startup class is given by name because it exists only in the sjars, not on this
		// launcher's classpath.
		new RBWebstartInitializer(args, "example.client.ExampleFrame", "example", true, true, "lib/", sjars, false).startup();
	}
}
