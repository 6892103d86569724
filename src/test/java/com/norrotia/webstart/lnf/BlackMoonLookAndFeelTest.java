/*
 * Checks two pieces of the BlackMoon look-and-feel support on real Swing objects. The first test
 * installs the look and feel through a subclass that passes the licence check, then reads a new
 * panel's background. The second test checks that an icon painter subclass draws at its own size,
 * not the width and height given to the Synth paint call. The first test changes the process-wide
 * look and feel and puts the earlier one back when it ends.
 */
package com.norrotia.webstart.lnf;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

import org.junit.Test;

public class BlackMoonLookAndFeelTest {

	/** Begins behind the licence check, which the Synthetica stand-in always refuses. */
	static class LicensedBlackMoon extends SyntheticaBlackMoonLookAndFeel {
		LicensedBlackMoon() throws ParseException {
		}

		@Override
		public boolean isSupportedLookAndFeel() {
			return true;
		}
	}

	/**
	 * Reports a 4 by 4 size and fills exactly that square, so any painted pixel further than 4
	 * from the origin would show that the requested size was used instead.
	 */
	static class SquareIcon extends SyntheticaIconPainter {
		@Override
		public int getIconHeight() {
			return 4;
		}

		@Override
		public int getIconWidth() {
			return 4;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.fillRect(x, y, getIconWidth(), getIconHeight());
		}
	}

	@Test
	public void installedBlackMoonGivesPanelsItsBackground() throws Exception {
		// The look and feel is global UIManager state, so it is saved here and restored in finally
		// to keep later tests from running under BlackMoon.
		LookAndFeel saved = UIManager.getLookAndFeel();
		try {
			Color[] background = new Color[1];
			// Installs and reads on the event dispatch thread; the one-element array carries the
			// colour out, since the lambda can only capture effectively final locals.
			SwingUtilities.invokeAndWait(() -> {
				try {
					UIManager.setLookAndFeel(new LicensedBlackMoon());
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so this one is wrapped;
					// invokeAndWait then rethrows it as an InvocationTargetException and the test
					// fails.
					throw new IllegalStateException(e);
				}
				background[0] = new JPanel().getBackground();
			});
			assertEquals(new Color(0x1E1E24), background[0]);
		} finally {
			UIManager.setLookAndFeel(saved);
		}
	}

	@Test
	public void iconPaintsAtItsOwnSizeWhateverSizeIsAsked() {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		// SynthStyle is abstract, and these two methods are all it needs; returning null is enough
		// because this painter never asks for colours or fonts.
		SynthStyle style = new SynthStyle() {
			@Override
			protected Color getColorForState(SynthContext context, ColorType type) {
				return null;
			}

			@Override
			protected Font getFontForState(SynthContext context) {
				return null;
			}
		};
		// A 16 by 16 area at (2,2) is requested, but the square fills only pixels 2 to 5, so (5,5)
		// is red and (6,6) keeps the transparent ARGB value 0.
		new SquareIcon().paintIcon(new SynthContext(new JPanel(), Region.PANEL, style, 0), g, 2, 2, 16, 16);
		g.dispose();

		assertEquals(Color.RED.getRGB(), image.getRGB(5, 5));
		assertEquals(0, image.getRGB(6, 6));
	}
}
