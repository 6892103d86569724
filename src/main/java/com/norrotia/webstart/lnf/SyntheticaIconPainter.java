/*
 * Adapts plain Swing icon painting to the Synth icon contract: subclasses supply a fixed size and
 * paint against a component, and the context-taking overloads forward to those methods, while
 * UIResource marks the icon as one the look and feel installed.
 */
package com.norrotia.webstart.lnf;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthIcon;

abstract class SyntheticaIconPainter implements SynthIcon, UIResource {

	@Override
	public abstract int getIconHeight();
	@Override
	public abstract int getIconWidth();
	@Override
	public abstract void paintIcon(Component c, Graphics g, int x, int y);

	@Override
	public int getIconWidth(SynthContext context) {
		return getIconWidth();
	}

	@Override
	public int getIconHeight(SynthContext context) {
		return getIconHeight();
	}

	@Override
	public void paintIcon(SynthContext context, Graphics g, int x, int y, int width, int height) {
		paintIcon(context.getComponent(), g, x, y);
	}
}
