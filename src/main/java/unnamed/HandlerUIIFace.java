package unnamed;

/** What the settings screen calls back on its MIDlet. */
public interface HandlerUIIFace {
	/** The settings were saved or left: drop what depends on the old ones. */
	public void changeSet();

	/** Show the program's main screen. */
	public void startPoint();
}
