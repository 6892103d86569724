/*
 * Plugs a Synthetica look and feel into Swing. Its styling is read from the classpath XML resource
 * passed to the superclass constructor, and it reports a fixed ID and display name.
 */
package com.norrotia.webstart.lnf;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

public class SyntheticaBlackMoonLookAndFeel extends SyntheticaLookAndFeel {

	public SyntheticaBlackMoonLookAndFeel() throws ParseException {
		super("/lnf/blackMoonSynth.xml");
	}

	@Override
	public String getID() {
		return "SyntheticaBlackMoonLookAndFeel";
	}

	@Override
	public String getName() {
		return "Synthetica BlackMoon Look and Feel";
	}
}
