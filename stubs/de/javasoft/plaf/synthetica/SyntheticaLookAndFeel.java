/*
 * Stand-in for Synthetica's base look and feel (a commercial library that no registry serves).
 * It loads a Synth definition from the classpath. It cannot validate any licence and always
 * refuses it, so UIManager.setLookAndFeel rejects it with UnsupportedLookAndFeelException.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

import javax.swing.plaf.synth.SynthLookAndFeel;

public class SyntheticaLookAndFeel extends SynthLookAndFeel {

	public SyntheticaLookAndFeel(String xmlFile) throws ParseException {
		load(getClass().getResourceAsStream(xmlFile), getClass());
	}

	/**
	 * The licence put into UIManager cannot be validated here, so it is always refused.
	 */
	@Override
	public boolean isSupportedLookAndFeel() {
		return false;
	}
}
