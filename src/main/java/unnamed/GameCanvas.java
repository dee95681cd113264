/*
 * Turns MIDP canvas callbacks into overridable hooks: key codes go through translateKey to
 * onKeyDown, onKeyUp and onKeyRepeat, pointer events go to the onPointer methods, and paint hands
 * a shared Painter to drawContent. The Painter, lastKeyCode, the held-key Timer and CaptureFlag
 * are static, so every instance shares them. Setting CaptureFlag makes the next paint draw into an
 * offscreen image, copy it to the screen and pass it to SaveImage.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements InputListener
{

	public int dirtyFlags = 0;

	public final void addFlags(int flags)
	{
		dirtyFlags |= flags;
	}

	/**
	 * Created lazily by the first paint and reused after that; its target is the paint Graphics
	 * only while drawContent runs.
	 */
	private static Painter renderer = null;

	/**
	 * Starts at 1, moves to 2 when a press overlaps an unreleased one, returns to 1 only on a
	 * release from 2, and becomes 3 on keyRepeated; the held-key timer is scheduled only while it
	 * is 1.
	 */
	private byte keyState = 1;
	private static int lastKeyCode = 0;
	private static Timer repeatTimer = null;
	private byte keyPhase = 0;

	/**
	 * 取消连击计时器并置空。
	 */
	public static void cancelRepeat()
	{
		if (repeatTimer != null)
		{
			repeatTimer.cancel();
			repeatTimer = null;
		}
	}

	public void keyPressed(final int keyCode)
	{
		// Key -10, or key 9 when Handler[4] is nonzero and no page is loading,
		// requests a capture; Handler[2] must be nonzero in both cases. The capture itself happens
		// in the next paint.
		if (((keyCode == -10) || ((keyCode == Canvas.KEY_NUM9) && ((Integer.parseInt(HandlerUI.Handler[4])) != 0) && (!WebClient.pageCanvas.isLoading())))&&((Integer.parseInt(HandlerUI.Handler[2])) != 0))
		{
			CaptureFlag = true;

			this.repaint();
		}
		// When the platform test passes and a press arrives while keyPhase is still nonzero,
		// keyState moves to 2 and the pending timer is cancelled, so the check below schedules
		// nothing until a release resets keyState to 1.
		if (((Platform.hasNativeRepeat() || Platform.hasKeyboard() || !this.hasRepeatEvents())) && (this.keyState == 1) && this.keyPhase != 0)
		{

			this.keyState = 2;

			cancelRepeat();
			this.keyPhase = 0;
		}
		try
		{
			this.keyPhase = 1;
			this.onKeyDown(this.translateKey(keyCode));
		}
		catch (Exception ignored)
		{

		}
		// lastKeyCode is what sendKey translates later; the old timer is cancelled first so this
		// field holds one KeyRepeatTask, due 800 ms after the press unless a release or repeat
		// cancels it.
		if (((Platform.hasNativeRepeat() || Platform.hasKeyboard() || !this.hasRepeatEvents()))&&(this.keyState == 1))
		{
			lastKeyCode = keyCode;

			cancelRepeat();

			repeatTimer = new Timer();
			repeatTimer.schedule(new KeyRepeatTask(2, this), 800L);
		}
	}

	/**
	 * 把最后按下的键（已转换）交给 WebClient.pageCanvas。
	 */
	public final void sendKey()
	{
		WebClient.pageCanvas.onKeyHeld(this.translateKey(lastKeyCode));
	}

	public void keyReleased(final int keyCode)
	{
		try
		{
			if (((Platform.hasNativeRepeat() || Platform.hasKeyboard() || !this.hasRepeatEvents())) && (this.keyState == 2))
			{
				this.keyState = 1;

			}
			this.keyPhase = 0;
			cancelRepeat();
			this.onKeyUp(this.translateKey(keyCode));
		}
		catch (Exception ignored)
		{
		}
	}

	public void keyRepeated(final int keyCode)
	{
		try
		{
			// keyReleased resets keyState only from 2, so once it is 3 here keyPressed stops
			// scheduling the timer from then on.
			this.keyState = 3;
			this.keyPhase = 2;
			cancelRepeat();
			this.onKeyRepeat(this.translateKey(keyCode));
		}
		catch (Exception ignored)
		{
		}
	}

	public void onKeyDown(final int keyCode)
	{
	}

	public void onKeyUp(final int keyCode)
	{
	}

	public void onKeyRepeat(final int keyCode)
	{
	}

	public int getWidth()
	{
		return super.getWidth();
	}

	public int getHeight()
	{
		return super.getHeight();
	}

	public static boolean CaptureFlag = false;

	public void paint(Graphics graphics)
	{
		Image capture = null;
		Graphics saved = null;

		// If the offscreen image cannot be created (an Error such as running out of memory),
		// capture is dropped and this paint draws straight to the screen.
		if (CaptureFlag)
		{
			try
			{
				capture = Image.createImage(getWidth(), getHeight());
				saved = graphics;
				graphics = capture.getGraphics();
			}
			catch (Error ignored)
			{
				CaptureFlag = false;
			}
		}
		if (renderer == null)
		{

			renderer = new Painter(graphics);
		}
		else
		{

			renderer.setTarget(graphics);
		}
		// Throwables from drawContent are dropped so the Painter target is still cleared and a
		// pending capture is still shown and saved.
		try
		{

			this.drawContent(renderer);
		}
		catch (Throwable ignored)
		{

		}
		if (renderer != null)
		{
			renderer.setTarget(null);
		}
		// The offscreen frame is copied to the real Graphics first, then saved with Handler[2]
		// parsed as the format, and the flag is cleared so only this one frame is captured.
		if (CaptureFlag)
		{

			saved.drawImage(capture, 0, 0, Graphics.TOP | Graphics.LEFT);
			SaveImage(capture, Integer.parseInt(HandlerUI.Handler[2]));
			CaptureFlag = false;
		}
	}

	public void drawContent(final Painter painter)
	{
	}

	public final void requestRedraw()
	{

		this.addFlagsAndRepaint(2359418);
	}

	public final void addFlagsAndRepaint(final int flags)
	{

		this.addFlags(flags);
		this.repaintIfDirty();
	}

	/**
	 * Any set bit triggers a repaint, and 512 is ORed in at the same time.
	 */
	public final void repaintIfDirty()
	{
		if (this.dirtyFlags != 0)
		{
			this.dirtyFlags |= 512;
			this.repaint();
		}
	}

	public void pointerPressed(int x,int y){
		onPointerPressed(x, y);
	}
	public void pointerReleased(int x,int y){
		onPointerReleased(x, y);
	}
	public void pointerDragged(int x,int y){
		onPointerDragged(x, y);
	}
	public void onPointerPressed(int x,int y){}
	public void onPointerReleased(int x,int y){}
	public void onPointerDragged(int x,int y){}

	/**
	 * 把设备键码转换为程序内部键码：先按键名识别软键、确认键和方向键，
	 * 再查 KeyCodes 表，字母和部分符号原样返回，最后退回 getGameAction。
	 */
	private int translateKey(int keyCode)
	{
		if (!KeyCodes.isReserved(keyCode))
		{
			String s = null;
			try
			{
				s = getKeyName(keyCode);
			}
			catch (Exception ignored)
			{
			}
			if (s != null)
			{
				int nativeKey = KeyCodes.NONE;
				if (!Alert.isBlank(s))
				{
					s = s.toLowerCase();

					if (s.equals("sk2(left)"))
					{
						nativeKey = -6;
					}
					else if (s.equals("sk1(right)"))
					{
						nativeKey = -7;
					}
					else
					{
						decode:
						{
							// For names containing "soft" the raw code wins when it is already -6
							// or -7: "soft1" with code -7 gives -7, with code -21 gives -6. Names
							// matching neither side fall through to the checks below.
							if ((s.indexOf("soft")) != -1)
							{
								if ((s.charAt(s.length() - 1)) == '1' || s.startsWith("left"))
								{
									nativeKey = keyCode == -7 ? -7 : -6;
									break decode;
								}
								else if ((s.charAt(s.length() - 1)) == '2' || s.startsWith("right") || (s.charAt(s.length() - 1)) == '4')
								{
									nativeKey = keyCode == -6 ? -6 : -7;
									break decode;
								}
							}
							if (s.equals("clear"))
							{
								nativeKey = -8;
							}
							else if (s.equals("select") || s.equals("ok") || s.equals("send") || s.equals("fire") || s.equals("navi-center") || s.equals("start") || s.equals("enter"))
							{
								nativeKey = Canvas.FIRE;
							}
							else if (s.equals("up") || s.equals("navi-up") || s.equals("up arrow") || s.equals("↑"))
							{
								nativeKey = Canvas.UP;
							}
							else if (s.equals("down") || s.equals("navi-down") || s.equals("down arrow") || s.equals("↓"))
							{
								nativeKey = Canvas.DOWN;
							}
							else if (s.equals("left") || s.equals("navi-left") || s.equals("left arrow") || s.equals("sideup") || s.equals("←"))
							{
								nativeKey = Canvas.LEFT;
							}
							else if (s.equals("right") || s.equals("navi-right") || s.equals("right arrow") || s.equals("sidedown") || s.equals("→"))
							{
								nativeKey = Canvas.RIGHT;
							}
						}
					}
				}
				if (KeyCodes.isValid(nativeKey))
				{
					return nativeKey;
				}
			}

			int lookupResult = KeyCodes.lookupKey(keyCode);
			if (KeyCodes.isValid(lookupResult))
			{
				return lookupResult;
			}

			// Letters, -8, -11 and the characters ! ? + , - / and ' keep their own code, so text
			// entry sees them as typed.
			boolean isSpecial = (keyCode >= 97 && keyCode <= 122 || keyCode >= 65 && keyCode <= 90) || (keyCode == -8 || keyCode == -11 || keyCode == 33 || keyCode == 63) || ((keyCode >= 43 && keyCode <= 45) || keyCode == 47 || keyCode == 39);

			if (isSpecial)
			{
				return keyCode;
			}

			int gameAction = 0;
			try
			{
				gameAction = this.getGameAction(keyCode);
			}
			catch (Exception ignored)
			{
			}
			// A zero game action means the key has none, so the raw code is returned.
			if (KeyCodes.isValid(gameAction) && gameAction != 0)
			{
				return gameAction;
			}

		}

		return keyCode;
	}
	
	
	public static void showMessage(String text){

		Alert.show(Display.getDisplay(WebClient.midlet),text, null);
	}
	public void showStatus(String fileName,String status){
		showMessage(fileName+" "+status);
	}
	public final void SaveImage(Image image, int format)
  {
    // Handler[5] equal to 1 runs Saver through start() and then requests garbage collection; any
    // other value runs Saver1.process() directly, here inside paint.
    if (Integer.parseInt(HandlerUI.Handler[5]) == 1)
    {
      new Saver(this, HandlerUI.Handler[3], image,  format, true).start();
      System.gc();
    }
    else
    {
      new Saver1(this, HandlerUI.Handler[3], image,  format, true).process();
    }
  }
}
