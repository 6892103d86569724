package info.runningball.client.util;

/**
 * The client's sports selection as RBWebstartUtility.checkSports finds it: keeps the sjar names.
 */
public class SportsSelection {

	private static final SportsSelection INSTANCE = new SportsSelection();

	private String[] sjars;

	public static SportsSelection getInstance() {
		return INSTANCE;
	}

	public void checkSports(String[] sjars) {
		this.sjars = sjars;
	}

	public String[] getSjars() {
		return sjars;
	}
}
