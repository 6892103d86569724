/*
 * Stand-in for Synthetica's BlackMoon look and feel (commercial, not served by any registry):
 * the default that RBWebstartUtility makes by name. It loads the project's plain BlackMoon
 * definition and, like its base class, refuses every licence.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

public class SyntheticaBlackMoonLookAndFeel extends SyntheticaLookAndFeel {

	public SyntheticaBlackMoonLookAndFeel() throws ParseException {
		super("/lnf/blackMoonSynth.xml");
	}
}
