package info.runningball.client.util;

/**
 * The example client's sports selection, which the launcher tools call with the sjar names.
 */
public class SportsSelection {

	private static final SportsSelection INSTANCE = new SportsSelection();

	private String[] sjars = new String[0];

	public static SportsSelection getInstance() {
		return INSTANCE;
	}

	public void checkSports(String[] sjars) {
		// Stores the caller's array itself, not a copy. getSjars returns that same array.
		this.sjars = sjars;
	}

	public String[] getSjars() {
		return sjars;
	}
}
