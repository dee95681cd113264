package unnamed;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class HandlerUI extends Canvas implements CommandListener {
	public static HandlerUI HUI;
	MIDlet AppMidlet;
	Displayable BackPoint;
	int screenWidth, screenHeight, scrollPos = 0, scrollBarPos = 0,
			scrollBarWidth = 2, scrollBarHeight, viewHeight, lineHeight,
			baseline, contentHeight = 0, itemIndex, selectedIndex = 0,
			nextSelectableIndex, prevSelectableIndex, pressY, pressScrollStart;
	Vector PosHolder = new Vector(), ValHolder = new Vector(), Changes[];
	RecordStore recordStore;
	TextBox textBox;
	List listView;
	public boolean BackPointBool = false, shown, SavingState = false;
	public static String[] Handler;
	public static String XOnlineHandler, RmsName = "Handler204save";
	public static int HostIdx, ProxyType;
	int Multi = 5, OpSel = 0, backgroundOptions = 2;
	Image arrowImage, backgroundImage, checkboxOff, cursorImage, checkboxOn,
			radioOff, radioOn, tickImage, subImage;
	public static int MSI = 12, FQueryIdx = MSI + 1;
	public static String HandlerItemType = "4012000120532222220122244444";
	public int[] GrpCnt = { 12 };
	static byte[] encodedBytes = { }; 
    static String decodedLabel = Handler1(encodedBytes);
	public static String[] HIT = { decodedLabel,
			"Show On Start", "ScreenShot", "ScreenShot Path",
			"Key 9 to Screen Shot",
			"New Thread on ScreenShot(Not recommended for low memory Cellphone)",
			"Download Block", "UserAgent", "Custom UA", "Page Segmentation",
			"Network Settings", "Settings", "Config Name", "FrontQuery",
			"MiddleQuery", "BackQuery", "Filter", "Add Port to non-Port URL",
			"Remove Port", "Proxy Type", "Proxy Server", "UserName",
			"Password", decodedLabel, "Save Changes",
			"Save Changes & Back", "Discard Changes", "Exit/Back" };
	public static int UL = 5, iCtr = HIT.length,
			mCtr = iCtr - MSI - UL;
	public static String[] UA = {
			"Opera/9.80 (Series 60; Opera Mini/5.1.22784/23.334; U; en) Presto/2.5.25 Version/10.54", // Opera Mini 5.1
			"Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)", // GoogleBot
			"BlackBerry9700/5.0.0.862 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/331", // BlackBerry9700
			"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; BOLT/2.340) AppleWebKit/530+ (KHTML, like Gecko) Version/4.0 Safari/530.17 UNTRUSTED/1.0 3gpp-gba" };
	public String[] CmbVal = { "Disable", "Png", "Jpeg", "Custom UA",
			"Opera Mini 5.1", "GoogleBot", "BlackBerry9700", "Bolt 2.3",
			"No Proxy", "HTTP", "Host", "Real Host", "Reverse Proxy" };
	public int[] CmbCnt = { 3, 5, 5 };
	public String[] mn;
	public Font f;

	public void AddChanges(String text, int i) {
		String tmp = i + "";
		int idx = Changes[0].indexOf(tmp);
		if (i == MSI - 1) {
			OpSel = Integer.parseInt(text);
		}
		if (idx == -1) {
			Changes[0].addElement(tmp);
			Changes[1].addElement(text);
		} else {
			Changes[1].setElementAt(text, idx);
		}
	}

	public void commandAction(Command cmd, Displayable dp) {
		if (cmd.getLabel().equals("")) {
			int idx = selectedIndex;
			if (idx >= MSI) {
				idx = OpSel * mCtr + idx;
			}
			if (dp instanceof TextBox) {
				AddChanges(((TextBox) dp).getString(), idx);
			} else {
				AddChanges(((List) dp).getSelectedIndex() + "", idx);
			}
		}
		Display.getDisplay(AppMidlet).setCurrent(this);
		repaint();
	}

	// Base64 alphabet
	public char[] Encode() {
		char[] ca = new char[64];
		for (int i = 0; i <= 25; i++) {
			ca[i] = (char) ('A' + i);
		}
		for (int i = 26, j = 0; i <= 51; i++, j++) {
			ca[i] = (char) ('a' + j);
		}
		for (int i = 52, j = 0; i <= 61; i++, j++) {
			ca[i] = (char) ('0' + j);
		}
		ca[62] = '+';
		ca[63] = '/';
		return ca;
	}

	public byte[] EncodeLogin(byte[] data, int iLen) {

		char[] tbl = Encode();
		byte[] dst = new byte[((iLen + 2) / 3) * 4];

		for (int src = 0, dst_idx = 0; dst_idx < dst.length; src += 3, dst_idx += 4) {
			dst[dst_idx] = (byte) tbl[(data[src] >>> 2) & 0x3F];
			if (iLen - src > 2) {
				dst[dst_idx + 1] = (byte) tbl[(((data[src] << 4) & 0x30) + ((data[src + 1] >>> 4) & 0xf))];
				dst[dst_idx + 2] = (byte) tbl[(((data[src + 1] << 2) & 0x3c) + ((data[src + 2] >>> 6) & 0x3))];
				dst[dst_idx + 3] = (byte) tbl[(data[src + 2] & 0x3F)];
			} else if (iLen - src > 1) {
				dst[dst_idx + 1] = (byte) tbl[(((data[src] << 4) & 0x30) + ((data[src + 1] >>> 4) & 0xf))];
				dst[dst_idx + 2] = (byte) tbl[(((data[src + 1] << 2) & 0x3c))];
				dst[dst_idx + 3] = '=';
			} else {
				dst[dst_idx + 1] = (byte) tbl[(((data[src] << 4) & 0x30))];
				dst[dst_idx + 2] = '=';
				dst[dst_idx + 3] = '=';
			}
		}
		return dst;
	}

	public static String Handler1(byte[] htrr) {
		byte[] Karr = { };
		for (int i = 0; i < htrr.length; i++) {
			htrr[i] = (byte) (Karr[i % Karr.length] + htrr[i] - 97);
		}
		return new String(htrr);
	}

	public static String ScrambleStr(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= 0xb;
		}
		return new String(chars);
	}

	public HandlerUI(MIDlet midi) {
		this.AppMidlet = midi;
		HUI = this;
		Changes = new Vector[3];
		Changes[0] = new Vector();
		Changes[1] = new Vector();
		Changes[2] = new Vector();
		HostIdx = FQueryIdx + 7;

		Handler = new String[iCtr - UL];
		String tmp = AppMidlet.getAppProperty("Multi");
		if (tmp != null) {
			Multi = Integer.parseInt(tmp);
		}
		tmp = AppMidlet.getAppProperty("RMSHandler");
		if (tmp != null) {
			RmsName = tmp;
		}
		tmp = AppMidlet.getAppProperty(ScrambleStr(""));
		backgroundOptions = tmp == null ? 0 : Integer.parseInt(tmp);
		if (!pRms(0, 0) || !pRms(0, 2)) {
			read(0);
		}

		try {
			f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			mn = new String[2];
			mn[0] = "Save";
			mn[1] = "Exit";
			Command OkCommand = new Command("", Command.OK, 1);
			Command CancelCommand = new Command("Cancel", Command.CANCEL, 2);
			textBox = new TextBox("", "", 300, TextField.ANY);
			textBox.addCommand(OkCommand);
			textBox.addCommand(CancelCommand);
			textBox.setCommandListener(this);

			listView = new List("", List.IMPLICIT);
			listView.addCommand(OkCommand);
			listView.addCommand(CancelCommand);
			listView.setSelectCommand(OkCommand);
			listView.setCommandListener(this);

			arrowImage = Image.createImage("/arrow.png");
			backgroundImage = Image.createImage("/background.png");
			checkboxOff = Image.createImage("/checkbox_off.png");
			cursorImage = Image.createImage("/cursor.png");
			checkboxOn = Image.createImage("/checkbox_on.png");
			radioOff = Image.createImage("/radio_off.png");
			radioOn = Image.createImage("/radio_on.png");
			tickImage = Image.createImage("/tick.png");
			subImage = Image.createImage("/sub.png");

		} catch (Exception e) {
		}

		screenHeight = getHeight();
		screenWidth = getWidth();
		if (Handler[1].charAt(0) == '0') {
			keyPressed(-6);
		} else {
			Display.getDisplay(midi).setCurrent(this);
			setFullScreenMode(true);
		}
	}

	public String HTTPCheck(String Query, int param) {
		if (param == 0) {
			String HandlerDwld = Query;
			if (Handler[HostIdx].length() > 0 && ProxyType == 1) {
				XOnlineHandler = HTTPCheck(HandlerDwld, 1);
				HandlerDwld = StrMan(HandlerDwld, Handler[HostIdx], null, 1);
			} else {
				XOnlineHandler = ProxyType > 0 ? Handler[HostIdx] : "";
			}
			return HandlerDwld;
		} else if (param == 1) {
			String Svr = Query;
			int start = Svr.indexOf("://") + 3;
			if (start == 2) {
				start = 0;
			}
			int end = Svr.indexOf("/", start);
			if (end == -1) {
				end = Svr.length();
			}
			Svr = Svr.substring(start, end);
			return Svr;
		} else if (param == 2) {
			String auth = Handler[HostIdx + 1] + ":" + Handler[HostIdx + 2];
			if (auth.length() > 1) {
				auth = "Basic "
						+ new String(EncodeLogin(auth.getBytes(), auth.getBytes().length));
			} else {
				auth = "";
			}
			return auth;
		} else if (param == 3) {
			String t = Handler[FQueryIdx + 3];
			if (t.trim().equals("")) {
				return Query;
			}
			t = t.toLowerCase();
			int idx, end;
			boolean s;
			String t2, t3 = "", t4, Svr = HTTPCheck(Query, 1);
			do {
				idx = t.indexOf("(");
				if (idx == -1)
					break;
				if (param == -1) {
					param = 0;
				}
				t2 = t.substring(0, idx);
				s = true;
				if (!t2.equals("*")) {
					if (t2.charAt(t2.length() - 1) == '=') {
						if (!Svr.equals(t2.substring(0, t2.length() - 1))) {
							s = false;
						}
					} else {
						if (Svr.indexOf(t2) == -1) {
							s = false;
						}
					}
				}
				if (s) {
					end = t.indexOf("\\");
					if (end == -1)
						break;
					t2 = t.substring(idx + 1, end).trim();
					idx = t.indexOf(")");
					idx = idx == -1 ? t.length() : idx;
					t3 = t.substring(end + 1, idx);
					Vector Q = new Vector(), V = new Vector();
					do {
						idx = t2.indexOf(" ");
						end = t3.indexOf(" ");
						if (idx == -1) {
							s = false;
							idx = t2.length();
						}
						if (end == -1) {
							end = t3.length();
						}
						if (idx != 0) {
							t4 = t2.substring(0, idx);
							Q.addElement(t4);
							t2 = t2.substring(idx).trim();
							Query = StrMan(Query, t4, " " + t4, 3);
						}
						if (end != 0) {
							V.addElement(t3.substring(0, end));
							t3 = t3.substring(end).trim();
						} else {
							V.addElement("");
						}
					} while (s);
					for (idx = 0; idx < Q.size(); idx++) {
						Query = StrMan(Query, " " + Q.elementAt(idx),
								V.elementAt(idx) + "", 3);
					}
				}
				idx = t.indexOf(")");
				idx = idx == -1 ? t.length() : idx;
				t = t.substring(idx + 1);
				idx = t.indexOf(")");
			} while (idx != -1);
			return Query;
		}
		return "";
	}

	public void keyPressed(int keyCode) {
		if (SavingState)
			return;
		if (!(selectedIndex == 0 && shown) && (keyCode == -1 || keyCode == Canvas.KEY_NUM2)) {
			if (prevSelectableIndex == -1) {
				scrollPos -= 30;
			} else {
				selectedIndex = prevSelectableIndex;
			}
		} else if (!(selectedIndex == iCtr - 1 && shown)
				&& (keyCode == -2 || keyCode == Canvas.KEY_NUM8)) {
			if (nextSelectableIndex == -1) {
				scrollPos += 30;
			} else {
				selectedIndex = nextSelectableIndex;
			}
		} else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
			scrollPos -= 30;
		} else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
			scrollPos += 30;
		} else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
			if (!shown) {
				keyPressed(Canvas.KEY_NUM8);
				return;
			}
			if (selectedIndex != -1) {
				int itemType = HandlerItemType.charAt(selectedIndex);
				itemType -= 48;
				int i = selectedIndex < MSI ? selectedIndex
						: (OpSel * mCtr + selectedIndex);
				String label = HIT[selectedIndex];
				switch (itemType) {
				case 1:
				case 3:
					listView.setTitle(label);
					listView.deleteAll();
					int idx = 0, l = 0, total = 0;
					if (itemType == 1) {
						for (int k = 0; k < iCtr; k++) {
							if (HandlerItemType.charAt(k) == '1') {
								l = CmbCnt[idx++];
								total += l;
							}
							if (k == selectedIndex)
								break;
						}
						for (int k = 0; k < l; k++) {
							listView.append(CmbVal[total - l + k], null);
						}
					} else {
						for (int k = 0; k < Multi; k++) {
							idx = k * mCtr + MSI;
							listView.append(StrMan(idx + "", null, null, 4),
									null);
						}
					}
					listView.setSelectedIndex(
							Integer.parseInt(StrMan(i + "", null, null, 4)),
							true);
					Display.getDisplay(AppMidlet).setCurrent(listView);
					break;
				case 2:
					textBox.setTitle(label);
					textBox.setString(StrMan(
							(selectedIndex < MSI ? selectedIndex
									: (OpSel * mCtr + selectedIndex))
									+ "", null, null, 4));
					Display.getDisplay(AppMidlet).setCurrent(textBox);
					break;
				case 4:
					if (label.equals(decodedLabel)) {
						try {
							AppMidlet.platformRequest(QueryTheUrl(Handler1("".getBytes())));
						} catch (Exception e) {
						}
					} else if (label.equals("Save Changes")) {
						pRms(0, 5);
						read(1);
					} else if (label.equals("Save Changes & Back")) {
						keyPressed(-6);
					} else if (label.equals("Discard Changes")) {
						Changes[0].removeAllElements();
						Changes[1].removeAllElements();
					} else if (label.equals("Exit/Back")) {
						keyPressed(-7);
					}
					break;
				case 0:
				case 5:
					AddChanges(StrMan(i + "", null, null, 4).equals("1") ? "0"
							: "1", i);
					break;
				}
			}
		} else if (keyCode == -6 || keyCode == 115) {
			pRms(0, 5);
			read(1);
			((HandlerUIIFace) AppMidlet).changeSet();
			if (BackPointBool) {
				Display.getDisplay(AppMidlet).setCurrent(BackPoint);
			} else {
				((HandlerUIIFace) AppMidlet).startPoint();
			}
		} else if (keyCode == -7 || keyCode == 120) {
			Changes[0].removeAllElements();
			Changes[1].removeAllElements();
			if (BackPointBool) {
				Display.getDisplay(AppMidlet).setCurrent(BackPoint);
				((HandlerUIIFace) AppMidlet).changeSet();
			} else {
				AppMidlet.notifyDestroyed();
			}
		}
		if (scrollPos + viewHeight > contentHeight - lineHeight) {
			scrollPos = contentHeight - viewHeight - lineHeight;
		}
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		repaint();
	}

	public void keyRepeated(int keyCode) {
		if (keyCode != -5)
			keyPressed(keyCode);
	}

	public void paint(Graphics g) {
		shown = false;
		int x = 3, y, Grp = 0, offset, gap, last = -1;
		itemIndex = 0;
		int contentWidth = screenWidth - scrollBarWidth - 2 * x;
		g.setFont(f);
		int fontHeight = f.getHeight();
		baseline = f.getBaselinePosition();
		gap = fontHeight / 3;
		lineHeight = fontHeight + 2;
		viewHeight = screenHeight - lineHeight * 2;
		y = lineHeight - scrollPos;
		offset = scrollPos;
		int w = arrowImage == null ? 0 : arrowImage.getWidth();
		prevSelectableIndex = -1;
		nextSelectableIndex = -1;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		if (backgroundImage != null)
			g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);

		PosHolder.removeAllElements();
		itemIndex = 0;
		while (itemIndex < iCtr) {
			int[] positions = new int[5];
			positions[0] = itemIndex;
			String text = (itemIndex < MSI + mCtr) ? StrMan(
					(itemIndex < MSI ? itemIndex : (OpSel
							* mCtr + itemIndex))
							+ "", null, null, 4)
					: "";

			int xTmp = 0, length;
			String label = HIT[itemIndex];
			String rest = "";
			char type = HandlerItemType.charAt(itemIndex);
			if (type == '0' || type == '5') {
				xTmp = lineHeight;
				if (type == '5') {
					g.setColor(0x292929);
					g.fillRect(x, y, contentWidth, lineHeight);
				}
				if (type == '0')
					g.drawImage(checkboxOff, fontHeight + baseline / 4, y
							+ (lineHeight - 1) / 2, Graphics.RIGHT
							| Graphics.VCENTER);
				if (selectedIndex == itemIndex)
					g.drawImage(cursorImage, fontHeight + baseline / 4, y
							+ (lineHeight - 1) / 2, Graphics.RIGHT
							| Graphics.VCENTER);
				g.setColor(0xFFFFFF);
				if (type == '5')
					g.drawImage(radioOn, fontHeight + baseline / 13, y
							+ (lineHeight - 1) / 2, Graphics.RIGHT
							| Graphics.VCENTER);
				if (text.equals("1")) {
					if (type != '5') {
						if (type == '0') {
							g.drawImage(checkboxOn, fontHeight + baseline / 4, y
									+ (lineHeight - 1) / 2, Graphics.RIGHT
									| Graphics.VCENTER);
						}
					}
				} else {
					if (type == '5') {
						if (type == '5') {
							g.drawImage(radioOff, fontHeight + baseline / 13, y
									+ (lineHeight - 1) / 2, Graphics.RIGHT
									| Graphics.VCENTER);
						}
					}
				}
			}
			boolean tmp = true;
			// wrap the label word by word to the screen width
			do {
				length = x + xTmp + f.stringWidth(label) + scrollBarWidth;
				int idx = label.lastIndexOf(' ');
				if (length >= screenWidth && idx != -1) {
					rest = label.substring(idx) + rest;
					label = label.substring(0, idx);
				} else {
					if (label.equals(rest))
						rest = "";
					rest = rest.trim();
					if (type == '4') {
						g.setColor(0xffffff);
					}
					g.drawString(label, x + xTmp, y + 1, Graphics.TOP
							| Graphics.LEFT);
					if (type == '4') {
						if (selectedIndex == itemIndex) {
							idx = y + lineHeight - 3;
							g.setColor(0xEE0000);
							g.drawLine(x - 1, idx, f.stringWidth(label), idx);
						}
						g.drawImage(subImage, fontHeight + 25, y
								+ fontHeight - 2, Graphics.RIGHT
								| Graphics.VCENTER);
						g.setColor(0);
					}
					if (tmp) {
						positions[1] = x;
						positions[2] = y;
						positions[3] = x + lineHeight + f.stringWidth(label);
						positions[4] = y + lineHeight;
						PosHolder.addElement(positions);
						tmp = false;
					}
					y += lineHeight - 2;
					label = rest;
					rest = "";
					if (label.equals("")) {
						break;
					}
				}
			} while (true);
			if (type != '0' && type != '4' && type != '5') {
				y += 3;
				if ((backgroundOptions & 2) == 0) {
					g.setColor(0);
					g.fillRect(x, y, contentWidth, lineHeight);
					g.setColor(0);
				}
				g.drawRect(x, y, contentWidth, lineHeight);
				positions[1] = x;
				positions[2] = y;
				positions[3] = x + contentWidth;
				positions[4] = y + lineHeight;
				PosHolder.addElement(positions);
				g.setColor(0xEE0000);
				if (selectedIndex == itemIndex)
					g.drawRect(x + 1 - 3, y - 1, contentWidth + 1, lineHeight
							+ 3);
				if (selectedIndex == itemIndex)
					g.drawImage(tickImage, x + contentWidth - 6, y
							+ (lineHeight + 2) / 2, Graphics.RIGHT
							| Graphics.VCENTER);
				g.setColor(0);

				g.setColor(0x888888);
				g.drawLine(x, y + lineHeight, contentWidth, y + lineHeight);
				g.drawLine(contentWidth, y, contentWidth, y + lineHeight);
				g.drawLine(x, y + 1, contentWidth, y + 1);
				g.drawLine(x + 1, y, x + 1, y + lineHeight);

				g.setColor(0xFFFFFF);
				g.drawLine(x, y, contentWidth, y);
				g.drawLine(x, y, x, y + lineHeight);
				g.drawLine(x, y + lineHeight + 1, contentWidth, y
						+ lineHeight + 1);
				g.drawLine(contentWidth + 1, y, contentWidth + 1, y + lineHeight);

				int ac = contentWidth;
				if (type == '1' || type == '3') {
					if (arrowImage != null) {
						g.drawImage(arrowImage, x + contentWidth - 17, y
								+ (lineHeight + 2) / 2, Graphics.RIGHT
								| Graphics.VCENTER);
					}
					ac = contentWidth - w;
					if (type == '1') {
						int idx = 0, l = 0, total = 0;
						for (int k = 0; k < iCtr; k++) {
							if (HandlerItemType.charAt(k) == '1') {
								l = CmbCnt[idx++];
								total += l;
							}
							if (k == itemIndex)
								break;
						}
						text = CmbVal[(total - l) + Integer.parseInt(text)];
					} else {
						text = StrMan((OpSel * mCtr + itemIndex + 1)
								+ "", null, null, 4);
					}
				}
				g.setClip(x, y, ac - 2, lineHeight);
				if (type != '5')
					g.drawString(text, x + 2, y, Graphics.TOP
							| Graphics.LEFT);
				g.setClip(0, 0, screenWidth, screenHeight);

				y += lineHeight - 2;
			}
			y += gap;
			if (itemIndex == selectedIndex
					&& (positions[4] >= lineHeight && positions[4] <= (screenHeight - lineHeight) || (positions[2] >= lineHeight && positions[2] <= (screenHeight - lineHeight)))) {
				shown = true;
				nextSelectableIndex = -1;
			}
			if (!shown) {
				if (positions[4] <= screenHeight - lineHeight) {
					prevSelectableIndex = itemIndex;
				}
			} else {
				if (prevSelectableIndex >= itemIndex || last < lineHeight) {
					prevSelectableIndex = -1;
				}
			}

			if (!shown) {
				if (positions[2] >= lineHeight && nextSelectableIndex == -1) {
					nextSelectableIndex = itemIndex;
				}
			} else {
				if (itemIndex == selectedIndex + 1
						&& positions[4] <= screenHeight - lineHeight) {
					nextSelectableIndex = selectedIndex + 1;
				}
			}
			last = positions[2];

			if (itemIndex == selectedIndex && type == '5'
					&& text.equals("0")) {
				nextSelectableIndex = selectedIndex + GrpCnt[Grp] + 1;
			}

			// a collapsed group skips its items
			if (type == '5') {
				if (text.equals("0"))
					itemIndex += GrpCnt[Grp];
				Grp++;
			}
			itemIndex++;
		}
		contentHeight = y + offset;
		g.setColor(0xFFFFFF);
		int length = screenWidth - scrollBarWidth - 1;
		g.drawLine(length, 0, length, screenHeight);
		scrollBarHeight = viewHeight * viewHeight / contentHeight + fontHeight;
		scrollBarPos = viewHeight * offset / contentHeight + fontHeight;
		g.setColor(0x292929);
		g.fillRect(length, scrollBarPos, scrollBarWidth, scrollBarHeight);
		g.fillRect(0, 0, screenWidth, fontHeight);
		g.fillRect(0, screenHeight - fontHeight, screenWidth, screenHeight);
		g.setColor(0xffffff);
		String ffl = "";
		if (SavingState) {
			ffl = "Data is saving to RMS...";
		}
		g.drawString(ffl, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
		if (!SavingState) {
			g.drawString(mn[0], x, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString(mn[1], screenWidth - x, screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public void pointerPressed(int x, int y) {
		pressY = y;
		pressScrollStart = scrollPos;
		if (y >= screenHeight - lineHeight) {
			if (x <= f.stringWidth(mn[0]) + 3) {
				keyPressed(-6);
			} else if (x >= screenWidth - f.stringWidth(mn[1])
					- 3) {
				keyPressed(-7);
			}
		} else if (y >= lineHeight) {
			int[] pos;
			for (int i = 0; i < PosHolder.size(); i++) {
				pos = (int[]) PosHolder.elementAt(i);
				if (x > pos[1] && x < pos[3] && y > pos[2] && y < pos[4]) {
					if (selectedIndex == pos[0]) {
						keyPressed(Canvas.KEY_NUM5);
					} else {
						selectedIndex = pos[0];
					}
					break;
				}
			}
		}
	}

	public void pointerDragged(int x, int y) {
		scrollPos = pressScrollStart - (y - pressY);
		repaint();
	}

	public void pointerReleased(int x, int y) {
		keyPressed(0);
		repaint();
	}

	public boolean pRms(int type, int index) {
		try {
			byte[] rec = new byte[300];
			boolean rtrn = false;
			if (index == 0) {
				// open
				recordStore = RecordStore.openRecordStore(RmsName, true);
				return true;
			} else if (index == 1) {
				// close
				recordStore.closeRecordStore();
			} else if (index == 2) {
				// read record
				int len = recordStore.getNumRecords();
				int sIdx = 0;
				String tmp;
				for (int n = 1; n <= len; n++) {
					if ((rec = recordStore.getRecord(n)) != null) {
						tmp = new String(rec);
					} else {
						tmp = "";
					}
					ValHolder.addElement(tmp);
					if (n <= MSI)
						Handler[n - 1] = tmp;
					if (n == MSI) {
						OpSel = Integer.parseInt(tmp);
						rtrn = true;
						sIdx = OpSel * mCtr + MSI;
					} else if (rtrn) {
						if (n - 1 >= sIdx && n - 1 < sIdx + mCtr) {
							Handler[n - 1 - sIdx + MSI] = tmp;
						}
					}
				}
				return len > 0;
			} else if (index == 4) {
				// write all values as new records
				for (int n = 0; n < ValHolder.size(); n++) {
					String tmp = StrMan(n + "", null, null, 4);
					ValHolder.setElementAt(tmp, n);
					rec = tmp.getBytes();
					recordStore.addRecord(rec, 0, rec.length);
				}
				rtrn = true;
			} else if (index == 5) {
				// write pending changes
				SavingState = true;
				if (recordStore.getNumRecords() == 0) {
					pRms(0, 4);
					return false;
				}
				String tmp;
				for (int n = 0; n < Changes[0].size(); n++) {
					int idx = Integer.parseInt((String) Changes[0]
							.elementAt(n));
					if (idx != -1) {
						ValHolder.setElementAt(Changes[1].elementAt(n), idx);
					}
					tmp = (String) ValHolder.elementAt(idx);
					rec = tmp.getBytes();
					recordStore.setRecord(idx + 1, rec, 0, rec.length);
				}
				rtrn = true;
			}
			if (index == 4 || index == 5) {
				if (rtrn) {
					Changes[0].removeAllElements();
					Changes[1].removeAllElements();
				}
				pRms(0, 1);
				pRms(0, 0);
				SavingState = false;
				return rtrn;
			}
		} catch (Exception e) {
			System.out.println(e);
			SavingState = false;
		}
		return false;
	}

	public String QueryTheUrl(String Query, boolean applyProxy) {
		if (applyProxy) {
			String HandlerDwld = Query;
			if (HandlerDwld != null) {
				HandlerDwld = HTTPCheck(HandlerDwld, 3);
				if (Handler[FQueryIdx + 5].equals("1")) {
					HandlerDwld = StrMan(HandlerDwld, null, null, 2);
				}
				if (Handler[FQueryIdx + 4].length() > 0) {
					HandlerDwld = StrMan(HandlerDwld, Handler[FQueryIdx + 4],
							null, 0);
				}
				if (Handler[HostIdx].length() > 0 && ProxyType == 1) {
					HandlerDwld = HTTPCheck(HandlerDwld, 0);
				} else {
					XOnlineHandler = ProxyType > 0 ? Handler[HostIdx] : "";
				}
				int start = HandlerDwld.indexOf("://") + 3;
				if (!(HandlerDwld.length() <= start)) {
					int end = HandlerDwld.indexOf("/", start + 1);
					if (end == -1) {
						end = HandlerDwld.length();
					}
					HandlerDwld = HandlerDwld.substring(0, start)
							+ Handler[FQueryIdx]
							+ HandlerDwld.substring(start, end)
							+ Handler[FQueryIdx + 1]
							+ HandlerDwld.substring(end)
							+ Handler[FQueryIdx + 2];
				}
			}
			if (Runtime.getRuntime().freeMemory() < 50000) {
				Runtime.getRuntime().gc();
			}
			return HandlerDwld;
		} else {
			return Query;
		}
	}

	public static String QueryTheUrl(String Query) {
		return HUI.QueryTheUrl(Query, true);
	}

	public boolean read(int target) {
		if (target == 0) {
			ValHolder.removeAllElements();
			for (int i = 0; i < MSI - 1; i++) {
				String t = AppMidlet.getAppProperty("Handler" + i);
				t = t == null ? (i == 1 ? "1" : (HandlerItemType.charAt(i) == '2' ? ""
						: "0"))
						: t;
				Handler[i] = t;
				ValHolder.addElement(t);
			}
			String t = AppMidlet.getAppProperty("");
			if (t != null) {
				OpSel = Integer.parseInt(t);
			}
			t = OpSel + "";
			Handler[MSI - 1] = t;
			ValHolder.addElement(t);
			for (int j = 0; j < Multi; j++) {
				for (int i = 0; i < mCtr; i++) {
					t = AppMidlet.getAppProperty((j + 1) + "HandlerM" + i);
					if (t == null) {
						t = AppMidlet.getAppProperty("DHandlerM" + i);
					}
					t = t == null ? (HandlerItemType.charAt(MSI
							+ i) == '2' ? "" : "0") : t;
					Changes[2].addElement(t);
					if (j == OpSel) {
						Handler[i + MSI] = t;
					}
					ValHolder.addElement(t);
				}
			}
			return true;
		} else if (target == 1) {
			OpSel = Integer.parseInt((String) ValHolder
					.elementAt(MSI - 1));

			int sIdx = OpSel * mCtr + MSI;
			for (int i = 0; i < iCtr - UL; i++) {
				int idx = i < MSI ? i : (sIdx + i - MSI);
				Handler[i] = (String) ValHolder.elementAt(idx);
			}
			ProxyType = Integer.parseInt(Handler[HostIdx - 1]);
			return true;
		}
		return false;
	}

	public static void Request(HttpConnection conn) throws Exception {
		if (!XOnlineHandler.equals("")) {
			conn
					.setRequestProperty(
							(ProxyType == 4 ? "X-Forwarded-For"
									: (ProxyType == 3 ? "Host"
											: "X-Online-Host")), XOnlineHandler);
			String auth = HUI.HTTPCheck("", 2);
			if (!auth.equals("") && ProxyType != 0) {
				conn.setRequestProperty("Proxy-Authorization", auth);
			}
		}
	}

	public Image scale(Image src, int toWidth, int toHeight) {
		int scanline = src.getWidth();
		int srcw = src.getWidth();
		int srch = src.getHeight();
		int[] buf = new int[srcw * srch];
		src.getRGB(buf, 0, scanline, 0, 0, srcw, srch);
		int[] buf2 = new int[toWidth * toHeight];
		for (int y = 0; y < toHeight; y++) {
			int destOffset = (y * toWidth);
			int srcOffset = ((y * srch) / toHeight) * scanline;
			for (int x = 0; x < toWidth; x++) {
				buf2[(destOffset + x)] = buf[(srcOffset + ((x * srcw) / toWidth))];
			}
		}
		Image img = Image.createRGBImage(buf2, toWidth, toHeight, true);
		return img;
	}

	public void showMe() {
		BackPoint = Display.getDisplay(AppMidlet).getCurrent();
		BackPointBool = true;
		selectedIndex = 0;
		scrollPos = 0;
		if (mn[1].equals("Exit")) {
			mn[1] = "Back";
		}
		HUI.setFullScreenMode(true);
		Display.getDisplay(AppMidlet).setCurrent(HUI);
	}

	public void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		contentHeight = 0;
		repaint();
	}

	public String StrMan(String Query, String tmp, String tmp2, int index) {
		if (index == 0) {
			// add a port to a URL without one
			String Svr = Query;
			int start = Svr.indexOf("://") + 3;
			if (start == 2) {
				start = 0;
			}
			int id = Svr.indexOf(":", start);
			int id2 = Svr.indexOf("/", start);
			if (id == -1 || (id2 != -1 && id > id2)) {
				if (id2 == -1) {
					Svr = Svr + ":" + tmp;
				} else {
					Svr = Svr.substring(0, id2) + ":" + tmp
							+ Svr.substring(id2, Svr.length());
				}
			}
			return Svr;
		} else if (index == 1) {
			// replace the host
			String Svr = "";
			int start = Query.indexOf("://") + 3;
			if (start != 2) {
				Svr = Query.substring(0, start);
			} else {
				start = 0;
			}
			int end = Query.indexOf("/", start);
			if (end == -1) {
				end = Query.length();
			}
			Svr = Svr + tmp + Query.substring(end, Query.length());
			return Svr;
		} else if (index == 2) {
			// remove the port
			String Svr = Query;
			int start = Svr.indexOf("://") + 3;
			if (start == 2) {
				start = 0;
			}
			int id = Svr.indexOf(":", start);
			int id2 = Svr.indexOf("/", start);
			if (id < id2 && id != -1) {
				Svr = Svr.substring(0, id)
						+ Svr.substring(id2, Svr.length());
			} else if (id2 == -1 && id != -1) {
				Svr = Svr.substring(0, id);
			}
			return Svr;
		} else if (index == 3) {
			// case-insensitive replace all
			int idx = 0 - tmp2.length();
			do {
				idx = Query.toLowerCase().indexOf(tmp.toLowerCase(),
						idx + tmp2.length());
				if (idx != -1) {
					Query = Query.substring(0, idx) + tmp2
							+ Query.substring(idx + tmp.length());
				}
			} while (idx != -1);
			return Query;
		} else if (index == 4) {
			// current value, pending change first
			int idx = Integer.parseInt(Query);
			int tmP = Changes[0].indexOf(Query);
			if (tmP == -1) {
				tmp = (String) ValHolder.elementAt(idx);
			} else {
				tmp = (String) Changes[1].elementAt(tmP);
			}
			return tmp;
		}
		return "";
	}
}
