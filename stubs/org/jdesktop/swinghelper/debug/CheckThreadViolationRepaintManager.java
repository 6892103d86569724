/*
 * Stand-in for SwingHelper's thread-violation repaint manager (not served by any registry):
 * reports each repaint request made off the event dispatch thread, then does the normal work.
 */
package org.jdesktop.swinghelper.debug;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class CheckThreadViolationRepaintManager extends RepaintManager {

	@Override
	public synchronized void addInvalidComponent(JComponent component) {
		checkThreadViolation();
		super.addInvalidComponent(component);
	}

	@Override
	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkThreadViolation();
		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkThreadViolation() {
		// Unlike SwingHelper's, this also reports off-EDT repaint() calls.
		if (!SwingUtilities.isEventDispatchThread()) {
			new Exception("EDT violation").printStackTrace();
		}
	}
}
