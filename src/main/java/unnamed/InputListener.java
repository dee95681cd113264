package unnamed;

/** The key and pointer callbacks that GameCanvas hands its translated events to. */
public interface InputListener
{
	public void onKeyDown(int keyCode);

	public void onKeyUp(int keyCode);

	public void onKeyRepeat(int keyCode);

	public void onPointerPressed(int x, int y);

	public void onPointerReleased(int x, int y);

	public void onPointerDragged(int x, int y);
}
