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
	public static HandlerUI instance;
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
	int profileCount = 5, selectedProfile = 0, backgroundOptions = 2;
	Image arrowImage, backgroundImage, checkboxOff, cursorImage, checkboxOn,
			radioOff, radioOn, tickImage, subImage;
	public static int mainItemCount = 12, FQueryIdx = mainItemCount + 1;
	public static String HandlerItemType = "4012000120532222220122244444";
	public int[] groupSizes = { 12 };
	static byte[] encodedBytes = { }; 
    static String decodedLabel = Handler1(encodedBytes);
	public static String[] itemTitles = { decodedLabel,
			"Show On Start", "ScreenShot", "ScreenShot Path",
			"Key 9 to Screen Shot",
			"New Thread on ScreenShot(Not recommended for low memory Cellphone)",
			"Download Block", "UserAgent", "Custom UA", "Page Segmentation",
			"Network Settings", "Settings", "Config Name", "FrontQuery",
			"MiddleQuery", "BackQuery", "Filter", "Add Port to non-Port URL",
			"Remove Port", "Proxy Type", "Proxy Server", "UserName",
			"Password", decodedLabel, "Save Changes",
			"Save Changes & Back", "Discard Changes", "Exit/Back" };
	public static int actionItemCount = 5, itemCount = itemTitles.length,
			profileItemCount = itemCount - mainItemCount - actionItemCount;
	public static String[] UA = {
			"Opera/9.80 (Series 60; Opera Mini/5.1.22784/23.334; U; en) Presto/2.5.25 Version/10.54", // Opera Mini 5.1
			"Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)", // GoogleBot
			"BlackBerry9700/5.0.0.862 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/331", // BlackBerry9700
			"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; BOLT/2.340) AppleWebKit/530+ (KHTML, like Gecko) Version/4.0 Safari/530.17 UNTRUSTED/1.0 3gpp-gba" };
	public String[] choiceValues = { "Disable", "Png", "Jpeg", "Custom UA",
			"Opera Mini 5.1", "GoogleBot", "BlackBerry9700", "Bolt 2.3",
			"No Proxy", "HTTP", "Host", "Real Host", "Reverse Proxy" };
	public int[] choiceCounts = { 3, 5, 5 };
	public String[] softKeyLabels;
	public Font font;

	public void AddChanges(String text, int i) {
		String tmp = i + "";
		int idx = Changes[0].indexOf(tmp);
		if (i == mainItemCount - 1) {
			selectedProfile = Integer.parseInt(text);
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
			if (idx >= mainItemCount) {
				idx = selectedProfile * profileItemCount + idx;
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

	public char[] base64Alphabet() {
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

		char[] tbl = base64Alphabet();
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
		instance = this;
		Changes = new Vector[3];
		Changes[0] = new Vector();
		Changes[1] = new Vector();
		Changes[2] = new Vector();
		HostIdx = FQueryIdx + 7;

		Handler = new String[itemCount - actionItemCount];
		String tmp = AppMidlet.getAppProperty("Multi");
		if (tmp != null) {
			profileCount = Integer.parseInt(tmp);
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
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);
			softKeyLabels = new String[2];
			softKeyLabels[0] = "Save";
			softKeyLabels[1] = "Exit";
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
			String url = Query;
			if (Handler[HostIdx].length() > 0 && ProxyType == 1) {
				XOnlineHandler = HTTPCheck(url, 1);
				url = StrMan(url, Handler[HostIdx], null, 1);
			} else {
				XOnlineHandler = ProxyType > 0 ? Handler[HostIdx] : "";
			}
			return url;
		} else if (param == 1) {
			String host = Query;
			int start = host.indexOf("://") + 3;
			if (start == 2) {
				start = 0;
			}
			int end = host.indexOf("/", start);
			if (end == -1) {
				end = host.length();
			}
			host = host.substring(start, end);
			return host;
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
			String t2, t3 = "", t4, host = HTTPCheck(Query, 1);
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
						if (!host.equals(t2.substring(0, t2.length() - 1))) {
							s = false;
						}
					} else {
						if (host.indexOf(t2) == -1) {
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
					Vector words = new Vector(), replacements = new Vector();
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
							words.addElement(t4);
							t2 = t2.substring(idx).trim();
							Query = StrMan(Query, t4, " " + t4, 3);
						}
						if (end != 0) {
							replacements.addElement(t3.substring(0, end));
							t3 = t3.substring(end).trim();
						} else {
							replacements.addElement("");
						}
					} while (s);
					for (idx = 0; idx < words.size(); idx++) {
						Query = StrMan(Query, " " + words.elementAt(idx),
								replacements.elementAt(idx) + "", 3);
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
		} else if (!(selectedIndex == itemCount - 1 && shown)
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
				int i = selectedIndex < mainItemCount ? selectedIndex
						: (selectedProfile * profileItemCount + selectedIndex);
				String label = itemTitles[selectedIndex];
				switch (itemType) {
				case 1:
				case 3:
					listView.setTitle(label);
					listView.deleteAll();
					int idx = 0, l = 0, total = 0;
					if (itemType == 1) {
						for (int k = 0; k < itemCount; k++) {
							if (HandlerItemType.charAt(k) == '1') {
								l = choiceCounts[idx++];
								total += l;
							}
							if (k == selectedIndex)
								break;
						}
						for (int k = 0; k < l; k++) {
							listView.append(choiceValues[total - l + k], null);
						}
					} else {
						for (int k = 0; k < profileCount; k++) {
							idx = k * profileItemCount + mainItemCount;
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
							(selectedIndex < mainItemCount ? selectedIndex
									: (selectedProfile * profileItemCount + selectedIndex))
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
		g.setFont(font);
		int fontHeight = font.getHeight();
		baseline = font.getBaselinePosition();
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
		while (itemIndex < itemCount) {
			int[] positions = new int[5];
			positions[0] = itemIndex;
			String text = (itemIndex < mainItemCount + profileItemCount) ? StrMan(
					(itemIndex < mainItemCount ? itemIndex : (selectedProfile
							* profileItemCount + itemIndex))
							+ "", null, null, 4)
					: "";

			int indent = 0, length;
			String label = itemTitles[itemIndex];
			String rest = "";
			char type = HandlerItemType.charAt(itemIndex);
			if (type == '0' || type == '5') {
				indent = lineHeight;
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
			boolean firstLine = true;
			// wrap the label word by word to the screen width
			do {
				length = x + indent + font.stringWidth(label) + scrollBarWidth;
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
					g.drawString(label, x + indent, y + 1, Graphics.TOP
							| Graphics.LEFT);
					if (type == '4') {
						if (selectedIndex == itemIndex) {
							idx = y + lineHeight - 3;
							g.setColor(0xEE0000);
							g.drawLine(x - 1, idx, font.stringWidth(label), idx);
						}
						g.drawImage(subImage, fontHeight + 25, y
								+ fontHeight - 2, Graphics.RIGHT
								| Graphics.VCENTER);
						g.setColor(0);
					}
					if (firstLine) {
						positions[1] = x;
						positions[2] = y;
						positions[3] = x + lineHeight + font.stringWidth(label);
						positions[4] = y + lineHeight;
						PosHolder.addElement(positions);
						firstLine = false;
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
						for (int k = 0; k < itemCount; k++) {
							if (HandlerItemType.charAt(k) == '1') {
								l = choiceCounts[idx++];
								total += l;
							}
							if (k == itemIndex)
								break;
						}
						text = choiceValues[(total - l) + Integer.parseInt(text)];
					} else {
						text = StrMan((selectedProfile * profileItemCount + itemIndex + 1)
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
				nextSelectableIndex = selectedIndex + groupSizes[Grp] + 1;
			}

			// a collapsed group skips its items
			if (type == '5') {
				if (text.equals("0"))
					itemIndex += groupSizes[Grp];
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
		String status = "";
		if (SavingState) {
			status = "Data is saving to RMS...";
		}
		g.drawString(status, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
		if (!SavingState) {
			g.drawString(softKeyLabels[0], x, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
			g.drawString(softKeyLabels[1], screenWidth - x, screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public void pointerPressed(int x, int y) {
		pressY = y;
		pressScrollStart = scrollPos;
		if (y >= screenHeight - lineHeight) {
			if (x <= font.stringWidth(softKeyLabels[0]) + 3) {
				keyPressed(-6);
			} else if (x >= screenWidth - font.stringWidth(softKeyLabels[1])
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
					if (n <= mainItemCount)
						Handler[n - 1] = tmp;
					if (n == mainItemCount) {
						selectedProfile = Integer.parseInt(tmp);
						rtrn = true;
						sIdx = selectedProfile * profileItemCount + mainItemCount;
					} else if (rtrn) {
						if (n - 1 >= sIdx && n - 1 < sIdx + profileItemCount) {
							Handler[n - 1 - sIdx + mainItemCount] = tmp;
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
			String url = Query;
			if (url != null) {
				url = HTTPCheck(url, 3);
				if (Handler[FQueryIdx + 5].equals("1")) {
					url = StrMan(url, null, null, 2);
				}
				if (Handler[FQueryIdx + 4].length() > 0) {
					url = StrMan(url, Handler[FQueryIdx + 4],
							null, 0);
				}
				if (Handler[HostIdx].length() > 0 && ProxyType == 1) {
					url = HTTPCheck(url, 0);
				} else {
					XOnlineHandler = ProxyType > 0 ? Handler[HostIdx] : "";
				}
				int start = url.indexOf("://") + 3;
				if (!(url.length() <= start)) {
					int end = url.indexOf("/", start + 1);
					if (end == -1) {
						end = url.length();
					}
					url = url.substring(0, start)
							+ Handler[FQueryIdx]
							+ url.substring(start, end)
							+ Handler[FQueryIdx + 1]
							+ url.substring(end)
							+ Handler[FQueryIdx + 2];
				}
			}
			if (Runtime.getRuntime().freeMemory() < 50000) {
				Runtime.getRuntime().gc();
			}
			return url;
		} else {
			return Query;
		}
	}

	public static String QueryTheUrl(String Query) {
		return instance.QueryTheUrl(Query, true);
	}

	public boolean read(int target) {
		if (target == 0) {
			ValHolder.removeAllElements();
			for (int i = 0; i < mainItemCount - 1; i++) {
				String t = AppMidlet.getAppProperty("Handler" + i);
				t = t == null ? (i == 1 ? "1" : (HandlerItemType.charAt(i) == '2' ? ""
						: "0"))
						: t;
				Handler[i] = t;
				ValHolder.addElement(t);
			}
			String t = AppMidlet.getAppProperty("");
			if (t != null) {
				selectedProfile = Integer.parseInt(t);
			}
			t = selectedProfile + "";
			Handler[mainItemCount - 1] = t;
			ValHolder.addElement(t);
			for (int j = 0; j < profileCount; j++) {
				for (int i = 0; i < profileItemCount; i++) {
					t = AppMidlet.getAppProperty((j + 1) + "HandlerM" + i);
					if (t == null) {
						t = AppMidlet.getAppProperty("DHandlerM" + i);
					}
					t = t == null ? (HandlerItemType.charAt(mainItemCount
							+ i) == '2' ? "" : "0") : t;
					Changes[2].addElement(t);
					if (j == selectedProfile) {
						Handler[i + mainItemCount] = t;
					}
					ValHolder.addElement(t);
				}
			}
			return true;
		} else if (target == 1) {
			selectedProfile = Integer.parseInt((String) ValHolder
					.elementAt(mainItemCount - 1));

			int sIdx = selectedProfile * profileItemCount + mainItemCount;
			for (int i = 0; i < itemCount - actionItemCount; i++) {
				int idx = i < mainItemCount ? i : (sIdx + i - mainItemCount);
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
			String auth = instance.HTTPCheck("", 2);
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
		if (softKeyLabels[1].equals("Exit")) {
			softKeyLabels[1] = "Back";
		}
		instance.setFullScreenMode(true);
		Display.getDisplay(AppMidlet).setCurrent(instance);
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
			String url = Query;
			int start = url.indexOf("://") + 3;
			if (start == 2) {
				start = 0;
			}
			int id = url.indexOf(":", start);
			int id2 = url.indexOf("/", start);
			if (id == -1 || (id2 != -1 && id > id2)) {
				if (id2 == -1) {
					url = url + ":" + tmp;
				} else {
					url = url.substring(0, id2) + ":" + tmp
							+ url.substring(id2, url.length());
				}
			}
			return url;
		} else if (index == 1) {
			// replace the host
			String url = "";
			int start = Query.indexOf("://") + 3;
			if (start != 2) {
				url = Query.substring(0, start);
			} else {
				start = 0;
			}
			int end = Query.indexOf("/", start);
			if (end == -1) {
				end = Query.length();
			}
			url = url + tmp + Query.substring(end, Query.length());
			return url;
		} else if (index == 2) {
			// remove the port
			String url = Query;
			int start = url.indexOf("://") + 3;
			if (start == 2) {
				start = 0;
			}
			int id = url.indexOf(":", start);
			int id2 = url.indexOf("/", start);
			if (id < id2 && id != -1) {
				url = url.substring(0, id)
						+ url.substring(id2, url.length());
			} else if (id2 == -1 && id != -1) {
				url = url.substring(0, id);
			}
			return url;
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
			int changeIdx = Changes[0].indexOf(Query);
			if (changeIdx == -1) {
				tmp = (String) ValHolder.elementAt(idx);
			} else {
				tmp = (String) Changes[1].elementAt(changeIdx);
			}
			return tmp;
		}
		return "";
	}
}
