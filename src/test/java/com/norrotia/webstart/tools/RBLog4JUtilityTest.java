/*
 * Exercises two RBLog4JUtility entry points against real system properties and log4j state.
 * checkLogPath is expected to fill in logPath and startupTime. reloadLog4JDefaultConfig is
 * expected to configure log4j from log4j.configuration and remove some log files. Each test works
 * on a copy of the system properties, and the after hook restores them and resets log4j so no
 * setting leaks into other tests.
 */
package com.norrotia.webstart.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RBLog4JUtilityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Properties savedProperties;

	@Before
	public void save() {
		// A clone is kept because getProperties returns the live object; setProperties later
		// undoes every set and clear made during the test.
		savedProperties = (Properties) System.getProperties().clone();
	}

	@After
	public void restore() {
		System.setProperties(savedProperties);
		LogManager.resetConfiguration();
	}

	@Test
	public void checkLogPathDerivesThePathUnderTheHomeOnlyWhenNoneIsGiven() {
		// The test is skipped where APPDATA is set, because its expected path holds only without
		// that variable.
		Assume.assumeTrue(System.getenv("APPDATA") == null);
		System.clearProperty("logPath");
		System.clearProperty("startupTime");
		System.setProperty("user.home", "/home/tester");
		// With both properties cleared, logPath should become
		// user.home/AppData/Roaming/RunningBall/logs, joined with the platform separator, and
		// startupTime should be set.
		RBLog4JUtility.checkLogPath(false);
		assertEquals(String.join(File.separator, "/home/tester", "AppData", "Roaming", "RunningBall", "logs"),
				System.getProperty("logPath"));
		assertNotNull(System.getProperty("startupTime"));

		// When logPath is already given it must stay as is, and startupTime must stay unset, so
		// startupTime is only filled in together with a derived path.
		System.setProperty("logPath", "given");
		System.clearProperty("startupTime");
		RBLog4JUtility.checkLogPath(false);
		assertEquals("given", System.getProperty("logPath"));
		assertNull(System.getProperty("startupTime"));
	}

	@Test
	public void reloadConfiguresTheGivenFileAndCleansEmptyAndOldLogs() throws Exception {
		File logDir = temp.getRoot();
		System.setProperty("logPath", logDir.getPath());
		// This resource must configure an appender named file that writes test.log under logPath,
		// as the assertions below require.
		System.setProperty("log4j.configuration", "log4j-test.properties");
		File empty = temp.newFile("empty.log");
		long now = System.currentTimeMillis();
		// File names carry a millisecond timestamp: this one is dated 8 days back (691,200,000
		// ms), the next one is dated now, and only the older one is expected to be deleted.
		File old = new File(logDir, "x_" + (now - 8 * 24 * 60 * 60 * 1000L) + ".log");
		File recent = new File(logDir, "x_" + now + ".log");
		Files.write(old.toPath(), "old".getBytes());
		Files.write(recent.toPath(), "recent".getBytes());

		assertTrue(RBLog4JUtility.reloadLog4JDefaultConfig());
		// A second reload finds its own appender's file still empty and must keep it usable.
		assertTrue(RBLog4JUtility.reloadLog4JDefaultConfig());

		// The cast fails if the configured file appender is not a FileAppender.
		FileAppender appender = (FileAppender) LogManager.getRootLogger().getAppender("file");
		assertEquals(new File(logDir, "test.log").getPath(), appender.getFile());
		assertTrue(new File(appender.getFile()).exists());
		// The zero-byte empty.log is expected to be removed, while the appender's own test.log
		// must still exist.
		assertFalse(empty.exists());
		assertFalse(old.exists());
		assertTrue(recent.exists());
	}
}
