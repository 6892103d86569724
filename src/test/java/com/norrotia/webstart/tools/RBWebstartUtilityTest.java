package com.norrotia.webstart.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Properties;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RBWebstartUtilityTest {

	private Properties savedProperties;
	private LookAndFeel savedLnF;

	@Before
	public void save() {
		savedProperties = (Properties) System.getProperties().clone();
		savedLnF = UIManager.getLookAndFeel();
	}

	@After
	public void restore() throws Exception {
		System.setProperties(savedProperties);
		UIManager.setLookAndFeel(savedLnF);
	}

	@Test
	public void checkLnFInstallsTheNamedLnFAndKeepsTheOldOneWhenTheLicenceIsRefused() throws Exception {
		UIManager.setLookAndFeel(new MetalLookAndFeel());
		System.setProperty("rballLNF", NimbusLookAndFeel.class.getName());
		SwingUtilities.invokeAndWait(RBWebstartUtility::checkLnF);
		assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());

		System.clearProperty("rballLNF");
		System.setProperty("ownSynthetica", "true");
		SwingUtilities.invokeAndWait(RBWebstartUtility::checkLnF);
		assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());
		assertNotNull(UIManager.get("Synthetica.license.info"));
	}
}
