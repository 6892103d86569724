package example.client;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

import info.runningball.client.util.SportsSelection;

/**
 * The example client's window: lists the sjar names that its sports selection was given.
 */
public class ExampleFrame extends JFrame {

	public ExampleFrame() {
		super("Example client");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// A JFrame's content pane uses BorderLayout, so the label goes on top and the list, added
		// without a position, fills the centre.
		add(new JLabel("Loaded from the sjars:"), "North");
		// The list keeps the array it is given here. A later checkSports stores a new array, which
		// this list does not see.
		add(new JList<>(SportsSelection.getInstance().getSjars()));
		setSize(480, 160);
	}
}
