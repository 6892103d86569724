/*
 * Tests RBWebstartUtility's startup helpers one by one. They cover argument parsing into system
 * properties, the debug and tooltip switches, look-and-feel selection, finding and extracting
 * sjars, profile-based sjar lists and the hand-off to SportsSelection. Every helper changes
 * process-wide state, so the before hook saves the system properties, look and feel and repaint
 * manager. The after hook restores them and turns tooltips back on.
 */
package com.norrotia.webstart.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.LookAndFeel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.jdesktop.swinghelper.debug.CheckThreadViolationRepaintManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import info.runningball.client.util.SportsSelection;

public class RBWebstartUtilityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Properties savedProperties;
	private LookAndFeel savedLnF;
	private RepaintManager savedRepaintManager;

	@Before
	public void save() {
		savedProperties = (Properties) System.getProperties().clone();
		savedLnF = UIManager.getLookAndFeel();
		savedRepaintManager = RepaintManager.currentManager(null);
	}

	@After
	public void restore() throws Exception {
		System.setProperties(savedProperties);
		UIManager.setLookAndFeel(savedLnF);
		RepaintManager.setCurrentManager(savedRepaintManager);
		ToolTipManager.sharedInstance().setEnabled(true);
	}

	@Test
	public void checkArgumentsSetsPropertiesUntilAnArgumentWithoutValue() {
		// "-ta=b" should set ta with the dash dropped and "tc=d" should set tc, but "tx=" has no
		// value, so processing stops there and te is never set.
		RBWebstartUtility.checkArguments(new String[] {"-ta=b", "tc=d", "tx=", "te=f"});
		assertEquals("b", System.getProperty("ta"));
		assertEquals("d", System.getProperty("tc"));
		assertNull(System.getProperty("te"));
	}

	@Test
	public void checkParametersSwitchesOnEdtDebuggingAndOffTooltips() throws Exception {
		System.setProperty("debugEDT", "true");
		System.setProperty("rbDisableTooltips", "true");
		RBWebstartUtility.checkParameters();
		// Waits on the event dispatch thread for anything checkParameters queued there before the
		// asserts.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(RepaintManager.currentManager(null) instanceof CheckThreadViolationRepaintManager);
		assertFalse(ToolTipManager.sharedInstance().isEnabled());
	}

	@Test
	public void checkLnFInstallsTheNamedLnFAndKeepsTheOldOneWhenTheLicenceIsRefused() throws Exception {
		UIManager.setLookAndFeel(new MetalLookAndFeel());
		System.setProperty("rballLNF", NimbusLookAndFeel.class.getName());
		SwingUtilities.invokeAndWait(RBWebstartUtility::checkLnF);
		assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());

		System.clearProperty("rballLNF");
		// With no rballLNF and ownSynthetica set, the default licensed look and feel is expected
		// to be refused, leaving Nimbus in place while the licence info is still put into
		// UIManager.
		System.setProperty("ownSynthetica", "true");
		SwingUtilities.invokeAndWait(RBWebstartUtility::checkLnF);
		assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());
		assertNotNull(UIManager.get("Synthetica.license.info"));
	}

	@Test
	public void checkWebStartWithoutWebStartModeReturnsTheSameArray() {
		String[] sjars = {"lib/a.sjar"};
		// With these flags the very same array must come back untouched, which assertSame and the
		// element check confirm.
		assertSame(sjars, RBWebstartUtility.checkWebStart(getClass().getClassLoader(), "rb", true, false, sjars, "lib/", false));
		assertEquals("lib/a.sjar", sjars[0]);
	}

	@Test
	public void checkWebStartExtractsTheSjarsItFindsIntoTheTempFolder() throws Exception {
		File resources = temp.newFolder("resources");
		byte[] content = {1, 2, 3, 4};
		Files.write(new File(resources, "a.b.sjar").toPath(), content);
		File tmpDir = temp.newFolder("tmp");
		// Points extraction at a temporary folder; the after hook restores the real tmpdir.
		System.setProperty("java.io.tmpdir", tmpDir.getPath());

		// A null parent means only the resources folder is searched.
		try (URLClassLoader cl = new URLClassLoader(new URL[] {resources.toURI().toURL()}, null)) {
			// "lib/a.b.sjar" is looked up as resource a.b.sjar once the "lib/" prefix is stripped.
			// The copy is expected to be named rb_, digits, then the base name with dots turned
			// into underscores. The missing sjar is dropped, so one path remains.
			String[] result = RBWebstartUtility.checkWebStart(cl, "rb", true, true,
					new String[] {"lib/a.b.sjar", "lib/missing.sjar"}, "lib/", true);

			assertEquals(1, result.length);
			File extracted = new File(result[0]);
			assertEquals(tmpDir, extracted.getParentFile());
			assertTrue(extracted.getName(), extracted.getName().matches("rb_\\d+_a_b\\.sjar"));
			assertArrayEquals(content, Files.readAllBytes(extracted.toPath()));
		}
	}

	@Test
	public void checkWebStartFallsBackToTheDefaultBaseDirectory() throws Exception {
		// With user.dir moved to the temp root, only x.sjar exists under bin there. A loader with
		// no URLs finds no resource, so the result should hold only x.sjar under the default base
		// directory, and y.sjar is dropped.
		System.setProperty("user.dir", temp.getRoot().getPath());
		File bin = temp.newFolder("bin");
		new File(bin, "x.sjar").createNewFile();

		try (URLClassLoader cl = new URLClassLoader(new URL[0], null)) {
			String[] result = RBWebstartUtility.checkWebStart(cl, null, false, false,
					new String[] {"lib/x.sjar", "lib/y.sjar"}, "lib/", true);
			assertArrayEquals(new String[] {RBWebstartUtility.getDefaultBaseDirectory() + "x.sjar"}, result);
		}
	}

	@Test
	public void getSJarNamesForProfileReadsTheProfileListElseTheDefault() {
		// Without runningballprofile the default list a and b is expected; profile P gives
		// lib/p.sjar, and profile none falls back to the default.
		assertArrayEquals(new String[] {"lib/a.sjar", "lib/b.sjar"}, RBWebstartUtility.getSJarNamesForProfile(getClass(), "lib/"));
		System.setProperty("runningballprofile", "P");
		assertArrayEquals(new String[] {"lib/p.sjar"}, RBWebstartUtility.getSJarNamesForProfile(getClass(), "lib/"));
		System.setProperty("runningballprofile", "none");
		assertArrayEquals(new String[] {"lib/a.sjar", "lib/b.sjar"}, RBWebstartUtility.getSJarNamesForProfile(getClass(), "lib/"));
	}

	@Test
	public void checkSportsHandsTheSjarsToTheSportsSelection() throws Exception {
		String[] sjars = {"a.sjar"};
		// The same array object must reach the SportsSelection singleton. A loader with no parent
		// cannot see SportsSelection, so the second call must leave the earlier array in place
		// without throwing.
		RBWebstartUtility.checkSports(getClass().getClassLoader(), sjars);
		assertSame(sjars, SportsSelection.getInstance().getSjars());

		try (URLClassLoader withoutSports = new URLClassLoader(new URL[0], null)) {
			RBWebstartUtility.checkSports(withoutSports, new String[] {"b.sjar"});
		}
		assertSame(sjars, SportsSelection.getInstance().getSjars());
	}
}
