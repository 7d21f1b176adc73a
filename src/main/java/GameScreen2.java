/*
 * Runs a portrait phone screen as a set of numbered screens: language choice, logo, splash, main
 * menu, help, options, about, play, game over and level selection. Most screens are laid out in a
 * landscape off-screen buffer and copied onto the canvas rotated a quarter turn. A background
 * thread started by the constructor moves logo to splash to menu on two-second waits, and during
 * play runs one frame update and redraw whenever ticks are pending. Key handlers change the
 * screen, the pause flags and the volume. Subclasses supply level start, timing, frame updates,
 * drawing, exit and in-game key handling through abstract hooks.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameScreen2 extends GameCanvas implements Runnable {

	/**
	 * Taken from the canvas once. The buffers are screenHeight wide and screenWidth tall, so
	 * inside buffer drawing code getHeight() is the horizontal extent and getWidth() the vertical
	 * one.
	 */
	public int screenWidth, screenHeight;
	public boolean gameOver = false;
	public boolean continueOffered = false, continueBlink = false;
	/**
	 * In play, a restart key is accepted after game over only once overlayFrames equals 5.
	 */
	public int distance = 0, overlayFrames = 0;
	public int score = 0, coins = 0, continuesUsed = 0;
	/**
	 * Screen codes: 1 play, 2 help, 3 options, 4 about, 5 quit, 6 game over, 7 logo, 8 main menu,
	 * 9 splash, 11 language choice, 122 level selection, 1111 resume a paused game. It is volatile
	 * because the loop thread and the key and paint calls both read and write it. Menu items 1 to
	 * 5 become states 1 to 5 directly.
	 */
	public volatile int state;

	/**
	 * Filled in file order by loadStrings. Indices 1, 2, 4, 5 and 6 are the menu items, 3 the
	 * score label and game-over title, 7 and 8 the pause texts, 10 the help text, 11 the about
	 * text, and 12 and 13 the pause-screen corner labels.
	 */
	protected static final String words[] = new String[18];
	private static String availableLanguages[] = { "/lan/lang.en",
			"/lan/lang.de", "/lan/lang.es", "/lan/lang.it", "/lan/lang.fr",
			"/lan/lang.pt" };
	/**
	 * The first langCount entries hold indices into availableLanguages of the files that were
	 * found, in order; the rest stay -1.
	 */
	private int isLang[] = { -1, -1, -1, -1, -1, -1 };
	private int langCount = 0;
	/**
	 * g comes from getGraphics at construction; buffImageGraphics draws into buffImage, the
	 * landscape buffer shared by most screens.
	 */
	Graphics g, buffImageGraphics;
	/**
	 * Used only by the options screen.
	 */
	private Graphics buffImageGraphics2;
	private Player player = null;
	private Player effectPlayer = null;
	Timer timer;
	TimerTask timerTask;

	private VolumeControl vc;
	private VolumeControl vcEffect;

	/**
	 * Set while play is halted, either by the star key or by hideNotify. The run loop does nothing
	 * while it is set, and the play key hook is skipped.
	 */
	volatile boolean MIDPaused = false;
	private Image volOffImg;
	private Image volImg;

	Image buffImage;
	private Image buffImage2;

	/**
	 * Levels run from 1 to 12. FIRE on the level screen is accepted only when menuLevelX is at
	 * most maxUnlockedLevel, and stopGame raises maxUnlockedLevel to levelSelected.
	 */
	int levelSelected;
	private int menuLevelX;
	private int maxUnlockedLevel = 1;
	/**
	 * 1-based index of the highlighted main menu item, from 1 to totalMenus.
	 */
	int menuCursorY;
	/**
	 * menuItemY is recomputed on each main menu paint, so its start value is only used before
	 * that.
	 */
	private int menuItemY = 140, menuItemHeight = 18;
	/**
	 * The run loop advances one frame only while this is positive, then sets it to 0, so several
	 * pending ticks collapse into one update.
	 */
	volatile int pendingTicks;
	int soundFlag;

	/**
	 * Ranges from 0 to 5 and is applied as a player level of volume*20, so 0 to 100. When it
	 * reaches 0, play becomes false and updateMusic stops the music instead of starting it.
	 */
	private int volume = 5;
	/**
	 * Set to the item count on each main menu paint and stays 0 until the first one.
	 */
	private int totalMenus = 0;
	private boolean play = true;
	// set when the player pauses the running game with the star key
	private boolean userPaused;
	/**
	 * Set by hideNotify when the canvas is hidden during play. While it is set, keyPressed handles
	 * only star (resume) and pound (quit).
	 */
	private boolean onGamePause;
	/**
	 * Loop condition of run; cleared by stopGame.
	 */
	private boolean run = true;

	private Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_MEDIUM);
	private Font menuFontP = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_SMALL);

	/**
	 * 0 means the next play paint stops the effect player and restarts background music, then sets
	 * it to 1. stopMusic and stopSecondaryMusic reset it to 0.
	 */
	int initRendered;
	private int langCursorY;
	/**
	 * Holds the lines from the most recent wrap, used for drawing and scroll limits.
	 */
	private String ss[];

	public GameScreen2() {
		// Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated.
		super(false);

		setFullScreenMode(true);

		g = getGraphics();
		// Width and height are swapped on purpose. Screens are laid out in landscape and drawn
		// with TRANS_ROT90, so on a 240x320 canvas each buffer is 320 wide and 240 tall.
		buffImage = Image.createImage(getHeight(), getWidth());
		buffImage2 = Image.createImage(getHeight(), getWidth());
		buffImageGraphics2 = buffImage2.getGraphics();
		buffImageGraphics = buffImage.getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
		// With exactly one language found, its strings are already loaded, so the choice screen is
		// skipped and the logo comes first.
		detectLanguages();
		if (langCount == 1) {
			state = 7;
		} else {
			state = 11;
		}
		levelSelected = 1;
		// If either image fails to load, the exception is printed and that field stays null.
		try {
			volOffImg = Image.createImage("/vol0.png");
			volImg = Image.createImage("/vol1.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		initGame();

		// Any exception from loading the font images or building the fonts is ignored and
		// construction goes on.
		try {
			new BitmapFont(Image.createImage("/lan/font_small.png"),"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()",0);
			new BitmapFont(Image.createImage("/lan/font_big1.png"),"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|",0);
		} catch (Exception e) {
		}
		// The cursor starts on the first item, which FIRE turns into state 1, play.
		menuCursorY = 1;
		// Started last, after the buffers, strings and game setup exist; run sets the first state
		// again by the same language rule.
		new Thread(this).start();
	}

	/**
	 * Reads exactly 18 strings with readUTF into words, in order. If the resource is missing or
	 * ends early, the exception is swallowed and the entries not yet reached keep their old
	 * values.
	 */
	private void loadStrings(String fileName) {
		try {
			InputStream in = getClass().getResourceAsStream(fileName);
			DataInputStream is = new DataInputStream(in);

			for (int count = 0; count < 18; count++)
				words[count] = is.readUTF();
			is.close();

		} catch (Exception ex) {
		}
	}

	/**
	 * Probes each of the six resources by reading one byte. A null stream or a failing read skips
	 * that language. For example, if only the German and French files exist, isLang becomes {1, 4,
	 * -1, -1, -1, -1} and langCount 2.
	 */
	private void detectLanguages() {
		int i;
		for (i = 0; i < 6; i++) {
			try {
				InputStream ins = getClass().getResourceAsStream(
						availableLanguages[i]);
				if (ins == null)
					continue;
				ins.read();
				ins.close();
			} catch (Exception ex) {
				continue;
			}
			isLang[langCount] = i;
			langCount++;
		}
		// When there are several languages, strings are loaded later, when FIRE is pressed on the
		// choice screen.
		if (langCount == 1)
			loadStrings(availableLanguages[isLang[0]]);
	}

	/**
	 * Rows are 23 pixels apart, starting a sixth of the way down the buffer. Each name is
	 * left-anchored, and its icon is right-anchored 5 pixels to its left. The icon file number is
	 * the row position i, not the language index. The selected row is then drawn again in yellow
	 * over the white text.
	 */
	private void drawLanguageMenu(Graphics g) {
		try {
			String ss[] = new String[] { "English", "Deutsch", "Español", "Italiano",
					"Français", "Português" };

			buffImageGraphics.setColor(0x8B8B);
			buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM);
			buffImageGraphics.setFont(f);
			buffImageGraphics.setColor(16777215);
			for (int i = 0; i < langCount; i++) {
				// For example, with screenHeight 320 the text starts at x = 106 + 32 - 5 = 133.
				buffImageGraphics.drawString(ss[isLang[i]], (screenHeight / 3)
						+ (screenHeight / 10) - 5, ((getWidth() / 6) + (i * 23)),
						Graphics.TOP | Graphics.LEFT);
				buffImageGraphics.drawImage(
						Image.createImage("/langIcons/icon" + i + ".png"),
						(screenHeight / 3) + (screenHeight / 10) - 10,
						((getWidth() / 6) + (i * 23)), Graphics.TOP | Graphics.RIGHT);
			}

			buffImageGraphics.setColor(0xFFFF00);
			buffImageGraphics.drawString(ss[isLang[langCursorY]],
					(screenHeight / 3) + (screenHeight / 10) - 5,
					((getWidth() / 6) + (23 * langCursorY)), Graphics.TOP
							| Graphics.LEFT);

		} catch (Exception e) {

		}
		// Copies the landscape buffer onto the canvas turned a quarter turn, filling the portrait
		// screen.
		g.drawRegion(buffImage, 0, 0, getHeight(), getWidth(), Sprite.TRANS_ROT90,
				0, 0, Graphics.LEFT | Graphics.TOP);

	}

	/**
	 * Prepares MIDI from /sound/ but does not start it; updateMusic does. A loop count of -1
	 * repeats it without end. Failures are printed, and player keeps whatever value it had
	 * reached.
	 */
	public final void loadMusic(String file) {

		InputStream in = getClass().getResourceAsStream("/sound/" + file);
		try {

			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(-1);
			vc = (VolumeControl) player.getControl("VolumeControl");
			vc.setLevel(volume * 20);
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same setup as loadMusic, but the loop count is left at its default, so the effect plays once
	 * per start.
	 */
	public final void loadEffect(String file) {
		InputStream in = getClass().getResourceAsStream("/sound/" + file);
		try {

			effectPlayer = Manager.createPlayer(in, "audio/midi");
			effectPlayer.realize();
			vcEffect = (VolumeControl) effectPlayer
					.getControl("VolumeControl");
			vcEffect.setLevel(volume * 20);
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scroll state shared by the help and about screens and their key handling. lineNo is the
	 * count of wrapped lines, topLine the first visible line, and maxDisplayLines the number that
	 * fit.
	 */
	private int lineNo, topLine, maxDisplayLines;

	/**
	 * Wraps to the buffer width less 30 and draws only lines whose top lies between 50 and
	 * screenWidth - 50, shifted up by topLine lines. For example, with screenWidth 240 and font
	 * height 14, maxDisplayLines is 140 / 14 = 10. With topLine 3 the first line sits at y = 50 -
	 * 45 = 5 and is hidden, and the fourth line lands exactly at 50.
	 */
	void drawWrapped(Graphics g, String content, Font font,
			int xOffset, int yOffset, int gapSpace, int boarderColor,
			int textColor) {

		ss = wrapText(font, content, screenHeight - 30);
		lineNo = ss.length;

		maxDisplayLines = (screenWidth - 50 - 50) / font.getHeight();
		int startingLineY = (topLine * (font.getHeight() + 1));
		g.setFont(font);
		g.setColor(0xffFFFF);
		drawLines(g, 50, screenWidth - 50, font, ss, 10, 50
				- startingLineY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Wraps to screenWidth - 30 and draws each line centred at x = imgOffset, starting at y =
	 * xOffset. Lines are kept only while their top is below screenWidth.
	 */
	public final void drawWrappedBox(Graphics g, String content, Font font,
			int imgOffset, int xOffset, int gapSpace, int boarderColor,
			int textColor) {

		ss = wrapText(font, content, screenWidth - 30);
		lineNo = ss.length;

		maxDisplayLines = (screenHeight - xOffset - 50)
				/ font.getHeight();
		g.setFont(font);
		g.setColor(0x7FFFD4);
		drawLines(g, xOffset, screenWidth, font, ss, imgOffset, xOffset,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Greedy word wrap. A line ends at the last space that still fits the next word, '&' forces a
	 * break and is dropped, and a single word wider than width is split with a hyphen. For
	 * example, if "aa bb" fits but "aa bb cc" does not, "aa bb cc" gives {"aa bb", "cc"}, and
	 * "ab&cd" gives {"ab", "cd"}. The final piece is flushed because ss becomes textLen once no
	 * '&' is left, which triggers the ss <= ns branch at the end.
	 */
	private static String[] wrapText(Font font, String text, int width) {
		int textLen = text.length();
		int parts = 5; // initialize the array to wrap up.
		int size = font.stringWidth(text);
		// Estimates the line count with room to spare. For example, a text 600 pixels wide wrapped
		// at 200 reserves 9 slots instead of the default 5.
		int contenLen = (size / width) * 3;
		if (contenLen >= parts)
			parts = contenLen;
		String[] prt = new String[parts];
		int i = 0, startIndex = 0, ns = 0, ss = 0, twoSpaces = 0;
		boolean splitAnyWord = false;

		// ss tracks the next '&', or textLen when none remains.
		ss = text.indexOf('&');

		if (-1 == ss)
			ss = textLen;

		do {
			// Get the index of the next space
			ns = text.indexOf(' ', ns + 1);

			if (-1 == ns) {
				ns = textLen;
			} else {
				// twoSpaces marks the end of the next word, cut short by a '&' if one comes first.
				// It decides whether adding that word would overflow the line.
				twoSpaces = text.indexOf(' ', ns + 1);

				if (-1 == twoSpaces)
					twoSpaces = textLen;
				if (ss != textLen) {
					int nextNeed = text.indexOf('&', ns + 1);
					if (nextNeed < twoSpaces) {
						twoSpaces = nextNeed;
					}

				}
			}
			if (ss <= ns) {
				splitAnyWord = true;
				ns = ss;
				ss = text.indexOf('&', ss + 1);
				if (-1 == ss) {
					ss = textLen;
				}

			}

			// The line is emitted either at a forced break or when the text through the next word
			// is wider than width.
			if (true == splitAnyWord || width < font.substringWidth(text, startIndex, (twoSpaces - startIndex))) {

				splitAnyWord = false;

				// If word length is longer than width
				if (width < font.substringWidth(text, startIndex,
						(ns - startIndex))) {
					// Go backward to measure how long the first part can be
					do {
						// Backs off one character at a time until the piece fits with 10 pixels to
						// spare for the hyphen.
						ns--;
					} while (width - 10 < font.substringWidth(text, startIndex,
							(ns - startIndex)));
					prt[i] = text.substring(startIndex, ns) + "-";
					ns--; // the increment below restarts at the cut point
				} else {
					// Add whole word
					prt[i] = text.substring(startIndex, ns);
				}
				i++;
				// When the array is full, it is copied into one twice the size, for example 5
				// slots to 10.
				if (i >= parts) {
					// extend the array if the suggested length if not enough
					String[] tmp = new String[parts];
					System.arraycopy(prt, 0, tmp, 0, parts);
					parts <<= 1; // multiply by 2
					prt = new String[parts];
					System.arraycopy(tmp, 0, prt, 0, tmp.length);
				}
				// Skips the space or '&' at ns so the next line starts on the following character.
				ns++;
				startIndex = ns;
			}
		} while (ns < textLen);

		// New string array to return
		String[] strArr = new String[i];
		System.arraycopy(prt, 0, strArr, 0, i);
		return strArr;
	}

	/**
	 * Steps y by the font height plus 1 for each line. Only lines whose top y lies in [startIdx,
	 * endIdx) are drawn. Returns the y just past the last line.
	 */
	private static int drawLines(Graphics g, int startIdx, int endIdx,
			Font currFont, String[] string, int x, int y, int anchor) {
		int height = currFont.getHeight() + 1;
		g.setFont(currFont);

		for (int i = 0; i < string.length; i++) {
			if (startIdx <= y && y < endIdx) {
				g.drawString(string[i], x, y, anchor);
			}
			y = y + height;
		}

		return y;
	}

	/**
	 * The up arrow appears when lines are scrolled off the top. The down arrow appears when
	 * topLine is below lineNo - maxDisplayLines, meaning lines remain beneath the window. Both are
	 * centred across the buffer, bottom-anchored at y 50 and at the bottom edge.
	 */
	private void drawScrollArrows(Graphics g, int x, int startLineIndex,
			int endLineIndex, int numberOfLines) {

		try {
			if (topLine > 0) {
				g.drawImage(Image.createImage("/up.png"), getHeight() / 2, 50,
						Graphics.HCENTER | Graphics.BOTTOM);
			}
			if (topLine < lineNo - maxDisplayLines) {
				g.drawImage(Image.createImage("/down.png"), getHeight() / 2,
						getWidth(), Graphics.HCENTER | Graphics.BOTTOM);
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Loads bg.mid on first use. With sound off it stops the player and returns; otherwise it
	 * starts it.
	 */
	private void updateMusic() {

		try {
			if (player == null) {
				loadMusic("bg.mid");
			}
			if (!play) {
				if (player != null)
					player.stop();
				return;
			}
			if (player == null) {
				return;
			}
			player.start();

		} catch (MediaException e1) {
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	public final void startGameOverMusic() {
		try {

			if (effectPlayer == null)
				loadEffect("GameOver.mid");
			if (!play) {
				if (effectPlayer != null)
					effectPlayer.stop();
				return;
			}
			if (effectPlayer == null) {
				return;
			}
			effectPlayer.start();

		} catch (MediaException e1) {
			System.out.println("************2**************" + e1);
			e1.printStackTrace();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Fully releases the background player and sets it to null, so the next updateMusic loads
	 * bg.mid again. Resetting initRendered makes the next play paint restart music.
	 */
	public final void stopMusic() {
		try {

			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}

		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initRendered = 0;

	}

	public final void stopSecondaryMusic() {

		try {

			if (effectPlayer != null) {
				effectPlayer.stop();
				effectPlayer.deallocate();
				effectPlayer.close();
				effectPlayer = null;
			}

		} catch (MediaException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initRendered = 0;
	}

	public abstract void startLevel();

	/**
	 * Paints the current state. Most screens are drawn into a landscape buffer and copied rotated;
	 * game over is drawn straight onto the canvas in portrait coordinates.
	 */
	public void paint(Graphics g) {
		switch (state) {
			case 1: // play
				// Runs once per start or resume: the effect player is released, background music
				// starts, and initRendered blocks a repeat until something resets it.
				if (!MIDPaused && !gameOver && !continueOffered
						&& initRendered == 0) {
					stopSecondaryMusic();
					updateMusic();
					initRendered = 1;
				}

				drawGame(g);
				// Star-key pause overlay: only when both pause flags are set by the star key, not
				// by hiding, and the game is not over. stopMusic on each such paint does nothing
				// once the player is null, apart from clearing initRendered.
				if ((true == userPaused) && (true == MIDPaused) && (false == onGamePause)
						&& (false == gameOver)) {

					stopMusic();
					buffImageGraphics.setFont(menuFont);

					buffImageGraphics.setColor(0xFfFFFF);
					try {

						buffImageGraphics.drawImage(Image.createImage("/bg.png"),getHeight() / 2, getWidth()/2, Graphics.HCENTER | Graphics.VCENTER);
						buffImageGraphics.drawString("" + words[8], getHeight() / 2,getWidth() / 2 - (menuFont.getHeight()/2), Graphics.TOP | Graphics.HCENTER);
					} catch (Exception e) {
					}
					g.drawRegion(buffImage, 0, 0, getHeight(),getWidth(), Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
					break;
				} else if (true == onGamePause) {
					try {
					buffImageGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					buffImageGraphics.setColor(0xFFFF00);
					buffImageGraphics.drawImage(Image.createImage("/bg.png"),getHeight()/2, getWidth()/2, Graphics.HCENTER | Graphics.VCENTER);
					buffImageGraphics.drawString("" + words[7], getHeight() / 2,getWidth() / 2 - (menuFont.getHeight() / 2), Graphics.TOP|Graphics.HCENTER);
					buffImageGraphics.drawString("" + words[12], getHeight()-5,getWidth()-10, Graphics.BOTTOM|Graphics.RIGHT);
					buffImageGraphics.drawString("" + words[13], 8,getWidth()-10, Graphics.BOTTOM| Graphics.LEFT);
					} catch (Exception e) {
						e.printStackTrace();
					}
					g.drawRegion(buffImage, 0, 0, getHeight(),
							getWidth(), Sprite.TRANS_ROT90, 0, 0,
							Graphics.LEFT | Graphics.TOP);
					break;

				}
				break;
			// Help shows words[10] scrolled by topLine, with words[2] as its title.
			case 2: // help
				buffImageGraphics.setColor(0x8B8B);
				buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());
				buffImageGraphics.setFont(menuFontP);
				buffImageGraphics.setColor(0x000000);
				drawWrapped(buffImageGraphics, words[10], menuFontP, 10, 50, 30,
						0xFFFFFF, 20);
				drawScrollArrows(buffImageGraphics, screenWidth - 100,
						maxDisplayLines * topLine, maxDisplayLines
								* topLine + maxDisplayLines - 1, lineNo);
				buffImageGraphics.setColor(0xFFFFFF);
				buffImageGraphics.drawString(words[2], screenHeight / 2,2, Graphics.TOP | Graphics.HCENTER);

				g.drawRegion(buffImage, 0, 0, getHeight(), getWidth(),Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT| Graphics.TOP);
				break;
			// Uses the second buffer. The empty volume bar is drawn first, then the full bar under
			// a clip 16*volume wide, so volume 3 shows 48 pixels of it.
			case 3: // options
				buffImageGraphics2.setColor(0x8B8B);
				buffImageGraphics2.fillRect(0, 0, getHeight(), getWidth());
				try {
					buffImageGraphics2.setColor(0xffFFFF);
					buffImageGraphics2.setFont(menuFont);

					buffImageGraphics2.setColor(0xffFFFF);
					buffImageGraphics2.drawString("" + words[4], screenHeight / 2,2, Graphics.TOP | Graphics.HCENTER);

					buffImageGraphics2.drawImage(Image.createImage("/left.png"),2, getWidth() /2 - (Image.createImage("/left.png").getHeight()/2), Graphics.TOP | Graphics.LEFT);
					buffImageGraphics2.drawImage(Image.createImage("/right.png"),getHeight()-2, getWidth() /2 - (Image.createImage("/left.png").getHeight()/2), Graphics.TOP | Graphics.RIGHT);

					buffImageGraphics2.drawImage(Image.createImage("/vol.png"),getHeight()/2-(volOffImg.getWidth()/2), getWidth()/ 2, Graphics.HCENTER| Graphics.VCENTER);

					buffImageGraphics2.drawImage(volOffImg,(getHeight()/2+(volOffImg.getWidth()/3)), getWidth()/2, Graphics.HCENTER | Graphics.VCENTER);

					// only the part of the bar matching the volume is drawn
					buffImageGraphics2.setClip((getHeight()/2-(volOffImg.getWidth()/5)), (getWidth()/2-25), (16*volume),55);

					buffImageGraphics2.drawImage(volImg,(getHeight()/2+(volOffImg.getWidth()/3)), getWidth()/2, Graphics.HCENTER | Graphics.VCENTER);

					// Asks for another paint from inside paint, so the options screen keeps
					// redrawing while it is shown.
					repaint();
				} catch (Exception e) {
					e.printStackTrace();
				}
				g.drawRegion(buffImage2, 0, 0, getHeight(), getWidth(),
						Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
				break;

			case 4: // about
				buffImageGraphics.setColor(0x8B8B);
				buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());
				buffImageGraphics.setColor(0x00);
				buffImageGraphics.setFont(menuFont);
				buffImageGraphics.setColor(0xFFFFFF);
				buffImageGraphics.drawString("" + words[5], screenHeight / 2,2, Graphics.TOP | Graphics.HCENTER);
				buffImageGraphics.setFont(menuFontP);

				drawWrapped(buffImageGraphics, words[11], menuFontP, 10, 50, 30,
						0xFFFFFF, 20);
				drawScrollArrows(buffImageGraphics, screenWidth - 100,
						maxDisplayLines * topLine, maxDisplayLines
								* topLine + maxDisplayLines - 1, lineNo);

				g.drawRegion(buffImage, 0, 0, getHeight(), getWidth(),Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT| Graphics.TOP);
				break;
			// Stops the loop and timer and hands control to onExit.
			case 5: // quit
				stopGame();
				break;
			// Drawn directly on the canvas without rotation: words[3] as the title and the score
			// in red at mid-screen.
			case 6: // game over
				g.setColor(0x000000);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffFFFF);
				g.setFont(menuFont);
				g.drawString("" + words[3], (screenWidth / 2), (2),Graphics.TOP | Graphics.HCENTER);
				g.setFont(menuFont);
				
				g.setColor(0xff, 0x00, 0x00);
				g.drawString("" + score, (screenWidth / 2),
						(screenHeight / 2), Graphics.TOP | Graphics.HCENTER);
				break;
			case 11: // language selection
				drawLanguageMenu(g);
				break;

			// The run loop moves from here to the splash after two seconds.
			case 7: // logo
				buffImageGraphics.setColor(255, 255, 255);
				buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());
				try {
					buffImageGraphics.drawImage(Image.createImage("/logo.png"),getHeight() / 2, getWidth() / 2,Graphics.HCENTER | Graphics.VCENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				g.drawRegion(buffImage, 0, 0, getHeight(), getWidth(),Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT| Graphics.TOP);

				break;

			case 9: // splash
				buffImageGraphics.setColor(255, 255, 255);
				buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());
				try {
					buffImageGraphics.drawImage(Image.createImage("/SplashB.png"), 0, 0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				g.drawRegion(buffImage, 0, 0, getHeight(), getWidth(),
						Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
				// Clearing initRendered here means the first play paint after the splash starts
				// background music.
				initRendered = 0;

				break;

			// Five items from words[1], [2], [4], [5] and [6], stacked up from the bottom of the
			// buffer. Their order matches states 1 to 5.
			case 8: // main menu
				try {
					buffImageGraphics.setColor(0xC70505);
					buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());

					String menuItems[] = { words[1], words[2], words[4],
							words[5], words[6] };

					buffImageGraphics.fillRect(0, 0, getHeight(), getWidth());
					buffImageGraphics.drawImage(Image.createImage("/menu_bg.png"),
							getHeight() / 2, getWidth() / 2,
							Graphics.HCENTER | Graphics.VCENTER);
					totalMenus = menuItems.length;
					Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
							Font.SIZE_MEDIUM);
					buffImageGraphics.setFont(f);
					// For example, with a buffer 240 tall: 240 - (5*18 + 30) = 120, so the items
					// occupy y 120 to 210.
					menuItemY = getWidth()
							- ((menuItems.length * menuItemHeight) + 30);

					buffImageGraphics.setColor(0xC70505);
					for (int i = 0; i < menuItems.length; i++) {
						buffImageGraphics.drawString("" + menuItems[i], 10, (menuItemY
								+ (menuItemHeight * i)), Graphics.TOP
								| Graphics.LEFT);
					}

					// The selected item is drawn again in orange over its red copy.
					buffImageGraphics.setColor(0xF39001);
					buffImageGraphics.drawString(
							"" + menuItems[menuCursorY - 1], 10, (menuItemY
									+ (menuItemHeight * (menuCursorY - 1))),
							Graphics.TOP | Graphics.LEFT);

					buffImageGraphics.setColor(0xC70505);

					buffImageGraphics.setFont(menuFont);
					buffImageGraphics.drawString("" + words[3], screenHeight - 2,
							screenWidth - menuFont.getHeight() - 5,
							Graphics.BOTTOM | Graphics.RIGHT);

					buffImageGraphics.setColor(229, 243, 123);
					// Yellow box behind the bottom-right score area, sized to the width and height
					// of words[3].
					buffImageGraphics.fillRect(screenHeight - 2 - menuFont.stringWidth(words[3]),
							(screenWidth) - menuFont.getHeight() - 5,
							menuFont.stringWidth(words[3]),
							menuFont.getHeight());

					buffImageGraphics.setColor(24, 0, 255);

					// The right edge is set at the box centre plus half the score width, so the
					// right-anchored score is centred in the box. For example, with a box 60 wide
					// and a score 20 wide, the text ends 30 - 10 = 20 pixels left of screenHeight
					// - 2.
					buffImageGraphics.drawString(Integer.toString(score), (screenHeight - 2)
							- (menuFont.stringWidth(words[3])) / 2
							+ (menuFont.stringWidth(Integer.toString(score)))/ 2,(screenWidth - 5),Graphics.BOTTOM|
							Graphics.RIGHT);
					buffImageGraphics.setColor(255, 0, 0);
					buffImageGraphics.setStrokeStyle(Graphics.DOTTED);
					buffImageGraphics.drawRect(screenHeight - 2 - menuFont.stringWidth(words[3]),(screenWidth) - menuFont.getHeight() - 5,menuFont.stringWidth(words[3]),menuFont.getHeight());

				} catch (Exception e) {
					e.printStackTrace();
				}

				g.drawRegion(buffImage, 0, 0, getHeight(), getWidth(),Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT| Graphics.TOP);

				if (initRendered == 0) {
					initRendered = 1;
				}
				break;
			// Takes effect only while paused: it clears every pause flag, restarts the timer and
			// returns to play; initRendered 0 brings the music back.
			case 1111: // restart a paused game
				if (MIDPaused) {
					initRendered = 0;
					onGamePause = false;
					userPaused = false;
					MIDPaused = false;
					startTimer();
					state = 1;
				}
				break;
		}
	}// paint

	abstract void startTimer();

	abstract void initGame();

	abstract void stopTimer();

	abstract void drawGame(Graphics g);

	/**
	 * Records the highest level reached, stops the timer and ends the run loop, then calls onExit.
	 * If stopTimer throws, run stays true but onExit is still called.
	 */
	private void stopGame() {
		if (maxUnlockedLevel < levelSelected)
			maxUnlockedLevel = levelSelected;
		try {
			stopTimer();
			run = false;
		} catch (Exception eee) {
			eee.printStackTrace();
		}
		onExit();
	}

	abstract void onExit();

	/**
	 * Called when the canvas is hidden. Both players are released. During play, the game is halted
	 * with onGamePause set, so the next play paint shows the hidden-pause screen and the loop
	 * idles.
	 */
	public void hideNotify() {
		try {
			this.stopMusic();
			this.stopSecondaryMusic();

			if (this.state == 1) {
				MIDPaused = true;
				onGamePause = true;
				stopTimer();
			}
		} catch (Exception eee) {
			eee.printStackTrace();
		}
	}

	/**
	 * The language screen is handled first, then the play-state pause and continue rules, then a
	 * switch on the current state. Because screens are turned a quarter turn, LEFT moves to the
	 * next row and RIGHT to the previous one.
	 */
	public void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);

		try {
			if (state == 11) {
				if (gameAction == Canvas.LEFT) {
					System.out.println("count:::" + langCursorY);
					// Wraps from the last entry back to 0; with 3 languages, index 2 goes to 0.
					if (langCursorY > langCount - 2)
						langCursorY = 0;
					else
						langCursorY++;
				}
				if (gameAction == Canvas.RIGHT) {
					langCursorY--;
					if (langCursorY < 0)
						langCursorY = langCount - 1;
				}
				if (gameAction == Canvas.FIRE) {
					loadStrings(availableLanguages[isLang[langCursorY]]);
					state = 7;
				}
				// There is no return here, but none of the later rules act on state 11 or 7.
				repaint();
			}
			// While hidden-paused, every key returns here, so nothing else reaches the game.
			if (onGamePause == true) {
				if ((state == 1) && (keyCode == Canvas.KEY_STAR) && (MIDPaused == true)) {
					startTimer();
					initRendered = 0;
					MIDPaused = false;
					userPaused = false;
					onGamePause = false;
				}
				else if (keyCode == Canvas.KEY_POUND) {
					stopGame();
				}
				repaint();
				return;
			}
			// In play, star pauses only when no continue is offered. With a continue offered, star
			// declines it and ends the game, while pound accepts it for 10 coins and sets the
			// blink flag.
			if ((MIDPaused == false) && (userPaused == false) && (state == 1) && (keyCode == Canvas.KEY_STAR) && (gameOver == false)
					&& (continueOffered == false)) {
				userPaused = true;
				MIDPaused = true;
				stopMusic();
				stopTimer();
				repaint();
			} else if ((MIDPaused == false) && (userPaused == false) && (state == 1) && (gameOver == false) && (continueOffered == true) && (keyCode == Canvas.KEY_STAR)) {
				continueOffered = false;
				gameOver = true;
				repaint();
			} else if ((keyCode == Canvas.KEY_POUND) && (state == 1) && (continueOffered == true)) {
				continuesUsed = 1;
				continueOffered = false;
				gameOver = false;
				initRendered = 0;
				continueBlink = true;
				coins -= 10;
				repaint();
			} else if ((userPaused == true) && (keyCode == Canvas.KEY_STAR) && (state == 1)) {
				// Star resumes a star-key pause: the timer restarts and initRendered 0 restarts
				// music on the next paint.
				startTimer();
				userPaused = false;
				MIDPaused = false;
				initRendered = 0;
				repaint();
			} else if (keyCode == Canvas.KEY_POUND && (state == 1)) {
				// Pound in play leaves for the main menu after releasing both players and stopping
				// the timer.
				System.out.println("pound pressed start");
				try {
					if (state == 1) {
						this.stopMusic();
						this.stopSecondaryMusic();
						gameOver = false;
						stopTimer();
						System.out.println("state ==state_play pound pressed");
					}
					initRendered = 1;
					state = 8;
					repaint();
				} catch (Exception e) {
				}
			}
			// Runs with the state as possibly changed above, so a key that switched screens is
			// also seen by the new screen's case.
			switch (state) {
				case 1: // play
					if (false == MIDPaused) {
						onKeyPressed(keyCode);
					}
					// After game over, a restart is considered only when overlayFrames is 5. The
					// handler then sleeps half a second on the calling thread before checking for
					// FIRE or 5.
					if ((gameOver == true) && (overlayFrames == 5)) {
						sleepMillis(500); // waits for half a second
						if (keyCode == Canvas.KEY_NUM5
								|| gameAction == Canvas.FIRE) {
							MIDPaused = false;
							stopMusic();
							stopSecondaryMusic();
							startLevel();

							gameOver = false;
						}
					}
					repaint();
					break;
				// FIRE, 5 or pound returns to the menu and resets scrolling. RIGHT scrolls up
				// while topLine is above 0; LEFT scrolls down until the last page is reached.
				case 2: // help
					if (gameAction == Canvas.FIRE
							|| keyCode == Canvas.KEY_NUM5
							|| keyCode == Canvas.KEY_POUND) {
						state = 8;
						topLine = 0;
						initRendered = 0;
						repaint();
					}
					if ((gameAction == Canvas.RIGHT)
							&& (maxDisplayLines * topLine > 0)) {
						topLine--;
					} else if (gameAction == Canvas.LEFT
							&& topLine < lineNo - maxDisplayLines) {
						// moved down
						topLine++;
					}
					repaint();
					return;
				// UP lowers and DOWN raises the volume by one step, clamped to 0 to 5. Live
				// players are updated at once, but the play flag only takes effect on the next
				// updateMusic call.
				case 3: // options
					if ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_POUND)) {
						state = 8;
						initRendered = 0;
						repaint();
					}
					if (gameAction == Canvas.UP) {
						if (volume > 0) {
							volume -= 1;
							if (player != null)
								vc.setLevel(volume * 20);
							if (effectPlayer != null)
								vcEffect.setLevel(volume * 20);
						}
						if (volume == 0) {
							play = false;
						}
						state = 3;
						initRendered = 0;
						repaint();

					} else if (gameAction == Canvas.DOWN) {
						if (volume < 5) {
							play = true;
							volume += 1;
							if (player != null)
								vc.setLevel(volume * 20);
							if (effectPlayer != null)
								vcEffect.setLevel(volume * 20);
						}

						state = 3;
						repaint();
					} else
						break;

					return;
				case 4: // about
					if (gameAction == Canvas.FIRE
							|| keyCode == Canvas.KEY_NUM5
							|| keyCode == Canvas.KEY_POUND) {
						state = 8;
						topLine = 0;
						initRendered = 0;
						repaint();
					}
					if ((gameAction == Canvas.RIGHT)
							&& (maxDisplayLines * topLine > 0)) {
						topLine--;
					} else if (gameAction == Canvas.LEFT
							&& topLine < lineNo - maxDisplayLines) {
						// moved down
						topLine++;
					}
					repaint();
					return;
				case 6: // game over
					if (gameAction == Canvas.FIRE
							|| keyCode == Canvas.KEY_NUM5
							|| keyCode == Canvas.KEY_POUND) {
						state = 8;
						initRendered = 0;
						repaint();
					} else {
						break;
					}
					return;
				// LEFT or 4 goes to the next item, wrapping from the last to 1. RIGHT or 6 goes to
				// the previous one, wrapping to totalMenus.
				case 8: // main menu
					if (gameAction == Canvas.LEFT
							|| (keyCode == Canvas.KEY_NUM4)) {
						// moved down
						if (menuCursorY > totalMenus - 1) {
							menuCursorY = 1;
						} else
							menuCursorY++;

						repaint();
					}
					if (gameAction == Canvas.RIGHT || (keyCode == Canvas.KEY_NUM6)) {
						// moved up
						menuCursorY--;

						if (menuCursorY <= 0) {
							menuCursorY = totalMenus;
						}

						repaint();
					}
					if (gameAction == Canvas.FIRE
							|| keyCode == Canvas.KEY_NUM5) {
						// The cursor becomes the state, so item 3 opens options (state 3).
						// Choosing play also clears the pause flag, restarts music and starts the
						// timer before the level.
						state = menuCursorY;
						if (state == 1)
						{
							MIDPaused = false;
							stopSecondaryMusic();
							updateMusic();
							initRendered = 0;
							startTimer();
							startLevel();
						}
						repaint();

					} else {
						break;
					}
					return;
				// The level cursor cycles through 1 to 12 with wrap. Pound goes back to the menu
				// without returning, so an arrow in the same press is still processed. FIRE starts
				// the level only if it is unlocked.
				case 122: // level selection
					if (keyCode == Canvas.KEY_POUND) {
						state = 8;
						initRendered = 0;
					}
					if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
						if (menuLevelX < 12)
						{
							menuLevelX++;
						} else {
							menuLevelX = 1;
						}

					} else if (gameAction == Canvas.LEFT
							|| keyCode == Canvas.KEY_NUM4) {
						if (menuLevelX > 1) {
							menuLevelX--;
						} else {
							menuLevelX = 12;
						}
					}
					if ((gameAction == Canvas.FIRE
							|| keyCode == Canvas.KEY_NUM5) && menuLevelX <= maxUnlockedLevel) {
						levelSelected = menuLevelX;
						if (MIDPaused)
							MIDPaused = false;
						startTimer();
						startLevel();
						System.out.println("inside init method");
						initRendered = 0;
						state = 1;
					}
					repaint();
					return;
			}
		} catch (Exception exx) {
			exx.printStackTrace();
		}
	}// keypressed

	abstract void onKeyPressed(int keyCode);

	/**
	 * On interruption the stack trace is printed and the wait ends early.
	 */
	private static void sleepMillis(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Apart from the two-second waits, the loop has no delay, so the menu and level screens call
	 * repaint on every pass.
	 */
	public void run() {
		Graphics g = getGraphics();

		if (langCount == 1) {
			state = 7;
		} else {
			state = 11;
		}
		while (run)
		{
			if (!MIDPaused) {
				if (state == 7) {
					sleepMillis(2000); // waits for two seconds
					state = 9;
					this.repaint();
				} else if (state == 9) {
					sleepMillis(2000); // waits for two seconds
					state = 8;
					this.repaint();
				} else if (state == 8) {
					this.repaint();
				} else if (state == 122) {
					repaint();
				} else if (state == 1 && !MIDPaused && pendingTicks > 0)
				{
					// One update per pass. pendingTicks is zeroed after the update, so ticks added
					// while it runs are dropped too.
					updateFrame();
					pendingTicks = 0;

					drawGame(g);
					// Draws with the Graphics taken when the thread started, then pushes the
					// GameCanvas off-screen buffer to the display.
					flushGraphics();

				}
			}
		}

	}

	abstract void updateFrame();

	/**
	 * Key releases and repeats reach the game only during unpaused play.
	 */
	protected void keyReleased(int keyCode) {
		if ((state == 1) && (MIDPaused == false)) {
			onKeyReleased(keyCode);
		}
	}

	abstract void onKeyReleased(int keyCode);

	protected void keyRepeated(int keyCode) {
		if ((state == 1) && (MIDPaused == false)) {
			onKeyRepeated(keyCode);
		}
	}

	abstract void onKeyRepeated(int keyCode);
}
