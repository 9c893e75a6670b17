/*
 * Drives a full-screen MIDP game: a background thread started by startThread runs run(), which
 * each frame samples keys with takeKeys, merges events queued through setKeyFlag, calls
 * dispatchKeys to advance an integer screen-state machine held in screenState, and repaints
 * through repaintClip, paint and drawScreen. The show* methods switch screenState and set up the
 * text, menu and soft-key labels that the per-state branches of dispatchKeys, handleSelect,
 * handleLeftSoftKey and drawScreen read. In a two player game, host and client swap frame counters
 * and key masks over Bluetooth, and both run dispatchKeys with the same pair of masks only when
 * the counters agree. Images come from length-prefixed .pak resources loaded a few per frame, and
 * options, high scores and unlocked stages persist in record 1 of a RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Key callbacks run on the platform's event thread while run() runs on gameThread; heldKeys,
 * releaseMask and pendingInput pass between them only inside methods synchronized on this canvas,
 * and run() waits on the same monitor to pace frames.
 */
public final class GameCanvas extends Canvas implements Runnable {

	// Thread variables
	private volatile Thread gameThread = null;
	public SpaceA midlet;
	/**
	 * A fresh stream is wrapped around each received packet; closeSessions closes whatever is left
	 * here.
	 */
	private DataInputStream dataIn;
	private DataOutputStream dataOut;
	/**
	 * Host side only: opened by openServer on the create-game screen and nulled by closeSessions.
	 */
	private BluetoothServer server;
	/**
	 * Joining side only: used for the device search and the connection; opened by openSearch,
	 * openCachedSearch or openClient and nulled by closeSessions.
	 */
	private BluetoothConnection client;
	/**
	 * In a two player game with no link object, true lets run() copy the local frame counter to
	 * the peer's so frames keep advancing, and false sends run() to the connection-closed screen.
	 * startLevel clears it for two player games; closeSessions and the menu resets set it again.
	 */
	public boolean running;
	/**
	 * True while both frame counters match; while false, run() neither samples fresh keys nor
	 * sends a packet and only waits for the peer's frame.
	 */
	private boolean refreshInput = true;
	/**
	 * Selects the text shown by state 21; see showMessage.
	 */
	private int messageCode;
	/**
	 * Milliseconds spent waiting for the peer's frame; 0 means no wait is in progress, and run()
	 * resets it after each completed frame. drawCountdown reads it.
	 */
	private long idleMillis;
	/**
	 * Time of the previous idle check, so each check adds only the time passed since the last one.
	 */
	private long lastTickMillis;
	private long nowMillis;

	//-----------------
	// Game variables
	//-----------------
	private int frameA;		// Frame counter of the first player
	private int inputA;		// The current key state bitmap for the first player
	private int frameB;		// Frame counter of the second player
	private int inputB;		// The current key state bitmap for the second player
	/**
	 * Set when a player's mask carries the pause bit 128 and cleared by bit 0x8000000; while
	 * either is set, run() does not call dispatchKeys.
	 */
	private boolean pauseA;
	private boolean pauseB;
	/**
	 * Stored by startLevel and passed unchanged to VersusScreen.startRound.
	 */
	private int playerTypeA;
	private int playerTypeB;
	/**
	 * True while that player has the session pause screen open; it keeps run() from reopening the
	 * screen on each frame with bit 128 and tells drawScreen whose machine shows the menu and
	 * whose shows the wait text.
	 */
	private boolean pauseScreenA;
	private boolean pauseScreenB;
	/**
	 * True while that player has the versus options screen open; only the owner's machine, the
	 * host for A and the client for B, drives the menu.
	 */
	private boolean optionsMenuA;
	private boolean optionsMenuB;
	private int difficulty;
	/**
	 * True for a fresh start from startLevel and false when startNextStage or startNextVersusStage
	 * moves on; passed to startRound.
	 */
	private boolean resetStats;
	/**
	 * Set at transition stage 2 of a two player load from bits in each mask; equal slots, or
	 * neither being 240, give VersusScreen mode 1.
	 */
	public int slotA;
	public int slotB;
	private int pendingInput;	// Mask of input events that happened between frames
	/**
	 * True for single play; run() uses it to choose between the local loop and the lockstep
	 * exchange with the peer.
	 */
	public boolean singleMode = true;
	/**
	 * True on the machine that created the game and owns player A, false on the joining machine,
	 * which owns player B.
	 */
	public boolean isHost = true;

	//-----------------
	// GUI variables
	//-----------------
	private int leftKey;		// The index of the left softkey label
	private int rightKey;		// The index of the right softkey label
	/**
	 * Set by setSoftKeys so drawSoftKeys draws the labels; cleared only after a filled bar has
	 * been drawn.
	 */
	private boolean softKeysDirty;
	/**
	 * -1 means labels drawn without a background; any other value is the fill colour of the bar.
	 */
	private int softKeyColor;

	// Menu components
	private ScrollMenu menu;
	private int selectedIndex;	// Selected entry
	private int scrollStart;	// First scrolled entry
	private boolean quitRequested; // The application should terminate
	private boolean stopRequested; // The background thread should terminate
	private int frameDelay = 60; // Target frame time in milliseconds
	/**
	 * Integer id of the current screen; the per-state switches in dispatchKeys, drawScreen,
	 * handleSelect, handleLeftSoftKey and hideNotify all key on it.
	 */
	private int screenState;
	/**
	 * The state passed to, or interrupted by, an options, pause or connection-closed screen; help
	 * and confirm screens use it to reopen the options menu.
	 */
	private int savedState;
	/**
	 * Screen that returnToScreen and resumeScreen go back to; only play-related states are
	 * recorded, so entering from another state leaves the previous value.
	 */
	private int returnState;
	/**
	 * State that was showing when showVersusResult opened state 43; startNextVersusStage returns
	 * there after reloading.
	 */
	private int interruptState;
	/**
	 * Incremented at the start of each dispatchKeys; screens reset it to 0 so their first frame
	 * sees 1, which the create and search screens use to open the link once. Blinking uses
	 * animTick % 4 and the score table flips at multiples of 100.
	 */
	private int animTick;
	/**
	 * Set by loading step 9; until then the title screen shows the progress bar and ignores keys.
	 */
	private boolean loadingDone;
	/**
	 * True once every image of res32.pak has been read; the three loaders do nothing while it is
	 * set, and releaseImages clears it.
	 */
	private boolean imagesDecoded;
	/**
	 * Loading steps done on the title screen, counted from 0 to 8.
	 */
	public int progressValue;
	/**
	 * Score awaiting a name; insertScore receives it once the third letter is confirmed.
	 */
	private int newScore;
	private int highlight; // Index of highlighted row
	private int charIndex; // Index of the current character in the charset
	private int cursorPos; // Cursor position in the name being entered
	private StringBuffer nameBuffer;
	/**
	 * Set to 220 by showTheEnd and lowered by one on each frame of that screen through
	 * advanceFrame.
	 */
	private int hudTimer;
	/**
	 * Game session object; created at transition stage 4 of a level load and released and nulled
	 * at stage 1 of a return to the menus.
	 */
	private VersusScreen versus;
	/**
	 * False until a frame with no keys reaches handleScrollKeys.
	 */
	private boolean keyReady;
	private int heldKeys;	// Keys currently held down
	private int releaseMask;	// Keys released since the last poll
	private Image backBuffer; // Double buffering
	/**
	 * Rectangle requested by repaintClip; paint intersects the clip with it once, while
	 * clipPending is set.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private boolean clipPending;

	/**
	 * Splash pair read from res31.pak; dropped once the splash ends.
	 */
	public Image splashTop;
	public Image splashBottom;
	public Image iconImage;
	public Image backgroundImage;
	public Image banner;
	public Image headerImage;
	/**
	 * Drawn behind THE END text when present.
	 */
	public Image boardImage;
	public Image footerImage;
	/**
	 * Holds both scroll arrows side by side; drawListScreen shows one through a 9 by 7 clip.
	 */
	public Image scrollArrow;

	/**
	 * Screen to return to: the opener of help or a quit dialog, or the play state a level
	 * transition ends in.
	 */
	public int previousState;
	/**
	 * What state 26 loads: a level number when positive, 0 the menus, -1 THE END, -2 name entry,
	 * -3 nothing.
	 */
	public int startMode;
	/**
	 * Set by the last stage of updateTransition; the next frame leaves state 26.
	 */
	private boolean transitionDone;
	/**
	 * Count of transition frames done; drawLoadingScreen draws it as progress.
	 */
	private int transitionStage;
	public int centerX;		// Centered x coordinate
	public int centerY;		// Centered y coordinate
	/**
	 * Width dialog text is wrapped to; 146 leaves 15 px on each side of the 176 px screen,
	 * matching drawBox's left edge of 15.
	 */
	public int wrapWidth;
	/**
	 * Passed to each VersusScreen as its field size.
	 */
	public int fieldWidth = 240;
	public int fieldHeight = 208;
	/**
	 * Top of the background image; THE END fills the strip above it with white.
	 */
	public int backgroundY;
	/**
	 * Also the inset of drawBox's inner frame and the space between loading text and bar.
	 */
	public int gap = 3; // Default spacing in pixels
	/**
	 * Instance of the language class picked from the I18N property; its formatLabel builds the
	 * on/off menu labels, while the strings themselves are read as static fields of Texts.
	 */
	public Texts texts = null;
	/**
	 * Wrapped text of the current screen, produced by wrapText and drawn by the list, message,
	 * confirm and title screens.
	 */
	private String[] lines;
	/**
	 * Rows of lines that fit, recomputed by the list and score painters; handleScrollKeys uses it
	 * to stop scrolling at the last page.
	 */
	private int visibleRows;
	private int scrollTop;     // Index of the top displayed line
	/**
	 * Shadow is drawn this many pixels right of and below each string.
	 */
	private int shadowOffset = 1;
	/**
	 * Shadow colour used by drawText; each draw routine here sets it to 0 before drawing.
	 */
	public int shadowColor = 0;

	// Fonts
	public static final Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font hudFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Heading drawn by drawBackdrop on screens without a header image.
	 */
	private String title;
	private boolean scrollable; // Indicates whether the text is scrollable
	/**
	 * Time the splash started; updateSplash keeps it up at least 3 seconds.
	 */
	private long loadStart;

	/**
	 * Score carried through a return to the menus for name entry or THE END; -1 on THE END means
	 * no name entry.
	 */
	public int pendingScore;

	// Cheat code
	public int levelCheatStep;
	/**
	 * Progress through each cheat key sequence, advanced by keyPressed and reset on a wrong key.
	 */
	public int playerCheatStep;
	/**
	 * Level forced by the level cheat; -1 leaves startLevel's level. Cleared on each return to the
	 * menus.
	 */
	public int cheatLevel = -1;
	public boolean cheatLives = false;
	public boolean cheatUnhittable = false;

	/**
	 * res32.pak stream held open across transition stages 2 to 4 and closed at stage 4.
	 */
	private InputStream resStream;

	// Time passed since last frame
	public long frameElapsed;
	/**
	 * Time the current frame began; frameElapsed is measured from it to sleep the rest of
	 * frameDelay.
	 */
	public long frameStart;

	// Storage parameters
	public boolean soundOn;
	public boolean vibrationOn;
	public boolean autoFire;
	/**
	 * High score table, best first, eight rows.
	 */
	public int[] scoreValues = new int[8];
	public String[] scoreNames = new String[8];
	/**
	 * One flag per stage, six in all; the level list shows the leading run of set flags.
	 */
	public boolean[] unlockedStages = new boolean[6];
	/**
	 * Host name from the last join, saved with the settings and used by joinLastPlayer.
	 */
	public String playerName;

	private String storeName;
	/**
	 * Opened by loadRecords and kept open; closeStore closes it.
	 */
	private RecordStore recordStore;

	/**
	 * Starts in state 0, so the first dispatchKeys call loads settings, texts and the splash. The
	 * back buffer is 176 by 220, the fixed layout size every draw routine assumes.
	 */
	public GameCanvas(SpaceA midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		screenState = 0;
		quitRequested = false;
		stopRequested = false;
		// Use an off-screen buffer if the display isn't double buffered
		if (!isDoubleBuffered()) {
			backBuffer = Image.createImage(176, 220);
		}
	}

	/**
	 * Runs on the game thread at state 0. Settings load first so soundOn and the score table exist
	 * before anything reads them; the layout values then put the centre of the 176 by 220 screen
	 * at 88, 110.
	 */
	public final void initGame() {
		pauseA = false;
		pauseB = false;
		running = true;
		selectedIndex = 0;
		scrollStart = 0;
		// Load settings, if any
		try {
			loadRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		centerX = 88;
		centerY = 110;
		wrapWidth = 146;
		backgroundY = 12;
		/*
		 * Get the localized string set: read "I18N" from the jad file
		 * and instantiate the matching Texts class.
		 */
		String lang = "EnglishTexts";
		try {
			String appLang = midlet.getAppProperty("I18N");
			// A jad value of "GE" selects GermanTexts; anything else, or no property, keeps
			// EnglishTexts. The class is loaded with Class.forName, so renaming it breaks this lookup.
			if (appLang != null) {
				if (appLang.equals("US")) {
					lang = "EnglishTexts";
				} else if (appLang.equals("GE")) {
					lang = "GermanTexts";
				} else {
					lang = "EnglishTexts";
				}
			}
			Class c = Class.forName(lang);
			texts = (Texts) c.newInstance();
		} catch (Exception e) {
			lang = "EnglishTexts";
		}
		// If the first attempt failed, the catch reset lang to EnglishTexts and the load is tried once
		// more.
		if (texts == null) {
			try {
				Class c = Class.forName(lang);
				texts = (Texts) c.newInstance();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}

		// Set version number in template
		applyVersion();
	}

	/*
	 * Replaces the <VERSION> placeholder of the about text with the
	 * MIDlet-Version property.
	 */
	public final void applyVersion() {
		// Texts.aboutText is static and rewritten in place, so once the placeholder is replaced a
		// second call finds no <VERSION> and does nothing.
		int offset = Texts.aboutText.indexOf("<VERSION>");
		if (offset != -1) {
			String version = null;
			try {
				version = midlet.getAppProperty("MIDlet-Version");
			} catch (Exception e) {
				version = "1.0.0";
			}
			Texts.aboutText =
				Texts.aboutText.substring(0, offset)
					+ version
					+ Texts.aboutText.substring(
						offset + "<VERSION>".length(),
						Texts.aboutText.length());
		}
	}

	// Returns the height of the bottom bar
	public final int getFooterHeight() {
		// One line of the HUD font plus one pixel of line spacing above and below; a 12 px font
		// gives 14 px.
		return hudFont.getHeight() + getLineSpacing() * 2;
	}

	// Returns height of the title bar
	public final int getHeaderHeight() {
		// The title and main menu screens use the header image when it is loaded; every other
		// state, and those two once showMainMenu drops the image, use a line of the title font.
		// Both add a 10 px margin above and below.
		switch (screenState) {
		case 1:
		case 2:
			return headerImage != null ? headerImage.getHeight() + getMargin() * 2 : titleFont.getHeight() + getMargin() * 2;
		default:
			break;
		}
		return titleFont.getHeight() + getMargin() * 2;
	}

	// Margin size against a screen edge
	public final int getMargin() {
		return 10;
	}

	// Space between lines of text
	public final int getLineSpacing() {
		return 1;
	}

	/**
	 * res31.pak holds two length-prefixed images, the lower one first.
	 */
	public final void loadSplashImages() {
		try {
			InputStream in = getClass().getResourceAsStream("/res31.pak");
			// Read the serialized images to memory
			splashBottom = readImage(in);
			splashTop = readImage(in);
			// Close resource
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first image of res32.pak; loadMenuImages skips that same block when reading
	 * the rest.
	 */
	public final void loadIcon() {
		try {
			InputStream in = getClass().getResourceAsStream("/res32.pak");
			// Read the serialized images to memory
			iconImage = readImage(in);
			// Close resource
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Skips a block prefixed by its 32-bit length
	public final void skipBlock(InputStream in) {
		// The four bytes form a big-endian length, so 00 00 01 2C gives 300, and that many bytes
		// are skipped.
		try {
			int skip = in.read() & 0xFF;
			skip = skip << 8 | in.read() & 0xFF;
			skip = skip << 8 | in.read() & 0xFF;
			skip = skip << 8 | in.read() & 0xFF;
			in.skip(skip);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Reads an image stored with a 32-bit length prefix
	public final Image readImage(InputStream in) {
		// Same big-endian length prefix as skipBlock; the loop repeats read calls until the buffer
		// is full or the stream ends, since one read may return fewer bytes than asked.
		try {
			int len = in.read() & 0xFF;
			len = len << 8 | in.read() & 0xFF;
			len = len << 8 | in.read() & 0xFF;
			len = len << 8 | in.read() & 0xFF;
			byte[] imageData = new byte[len];
			int readBytes = 0;
			int needMore = 0;
			do {
				needMore = in.read(imageData, readBytes, imageData.length - readBytes);
				readBytes += needMore;
			} while (needMore != -1 && readBytes < imageData.length);
			// Image.createImage decodes the encoded bytes; an IOException yields null instead of
			// an image.
			return Image.createImage(imageData, 0, imageData.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void loadMenuImages(InputStream in) {
		// These three loaders must run in this order on one stream, each starting where the
		// previous stopped. loadBannerAndBackground sets imagesDecoded at the end, so later calls
		// read nothing.
		if (!imagesDecoded) {
			// Skips the icon at the start of res32.pak, which loadIcon reads separately.
			skipBlock(in);
			footerImage = readImage(in);
			scrollArrow = readImage(in);
		}
	}

	/**
	 * Second of the three loaders; reads the board and header images that follow the scroll arrow.
	 */
	public final void loadBoardAndHeader(InputStream in) {
		if (!imagesDecoded) {
			boardImage = readImage(in);
			headerImage = readImage(in);
		}
	}

	/**
	 * Last loader; reading the background completes the package, so imagesDecoded is set here.
	 */
	public final void loadBannerAndBackground(InputStream in) {
		if (!imagesDecoded) {
			banner = readImage(in);
			backgroundImage = readImage(in);
			imagesDecoded = true;
		}
	}

	/**
	 * Drops the large menu images before a level loads, keeping iconImage and scrollArrow for
	 * releaseIcons. Clearing imagesDecoded lets the loaders read res32.pak again on the way back.
	 */
	public final void releaseImages() {
		splashTop = null;
		splashBottom = null;
		backgroundImage = null;
		banner = null;
		headerImage = null;
		boardImage = null;
		footerImage = null;
		imagesDecoded = false;
		System.gc();
	}

	public final void releaseIcons() {
		iconImage = null;
		scrollArrow = null;
	}

	/**
	 * The menu holds this canvas; it is made at loading step 8, so menu screens can only open
	 * after that step.
	 */
	public final void createMenu() {
		menu = new ScrollMenu(this);
	}

	/**
	 * frameDelay 0 removes the frame wait so the nine loading steps run back to back; step 9
	 * restores 60 ms.
	 */
	public final void showTitle() {
		screenState = 1;
		progressValue = 0;
		animTick = 0;
		frameDelay = 0;
		lines = wrapText(Texts.pressKeyText, 176, menuFont);
	}

	// Decode image resources early in the application lifecycle
	public final void beginLoading() {
		screenState = 29;
		animTick = 0;
		loadSplashImages();
		loadStart = System.currentTimeMillis();
		imagesDecoded = false;
	}

	/**
	 * selectedIndex and scrollStart hold the cursor saved by handleMenuKey, so returning to the
	 * menu keeps the last choice. Multiplayer, pause and options flags are reset so a later game
	 * starts as single play on the host side.
	 */
	public final void showMainMenu() {
		screenState = 2;
		title = Texts.appName;
		menu.setItemsWithPosition(Texts.menuLabels, selectedIndex, scrollStart);
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		// Without room for three rows, drop the title image to enlarge the menu
		if (menu.pageRows < 3) {
			headerImage = null;
			menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		}
		singleMode = true;
		isHost = true;
		pauseScreenA = false;
		pauseScreenB = false;
		optionsMenuA = false;
		optionsMenuB = false;
		setSoftKeys(-1, 0);
	}

	/**
	 * The index chosen here becomes the difficulty that handleMenuKey state 22 passes to
	 * startLevel.
	 */
	public final void showDifficulty() {
		screenState = 22;
		title = Texts.selectLevelText;
		menu.setItems(Texts.difficultyLabels);
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		setSoftKeys(1, 0);
	}

	public final void showLevelSelect() {
		screenState = 24;
		int last = 0;
		title = Texts.menuLabels[1];
		if (!isStageUnlocked(0)) {
			// Without stage 1 unlocked the list is empty, and drawScreen shows this text while
			// itemCount is 0.
			lines = wrapText(Texts.noSavesText, 176, menuFont);
			menu.setItemCount(0);
			setSoftKeys(1, -1);
		} else {
			// One entry for every unlocked level
			for (last = 0; last < 6; ++last) {
				// Levels unlock in order because the list stops at the first one still locked; for
				// example, unlockedStages 0, 1 and 3 set give two entries.
				if (!isStageUnlocked(last))
					break;
				menu.setItem(last, Texts.stageNames[last]);
			}
			menu.setItemCount(last);
			menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
			setSoftKeys(1, 0);
		}
	}

	/**
	 * highlight -1 means no row blinks; scrollTop 0 shows the first page.
	 */
	public final void showHighScores() {
		screenState = 12;
		title = Texts.menuLabels[3];
		highlight = -1;
		// Starting offset
		scrollTop = 0;
		setSoftKeys(1, -1);
	}

	/**
	 * Help opened from the main menu includes the Bluetooth text; previousState tells the back key
	 * where to return.
	 */
	public final void showHelp() {
		previousState = screenState;
		screenState = 10;
		scrollTop = 0;
		title = Texts.menuLabels[4];
		lines = wrapText(Texts.helpText + Texts.bluetoothHelpText, 176, menuFont);
		scrollTop = 0;
		setSoftKeys(1, -1);
	}

	/**
	 * Labels are rebuilt from the current flags so each shows its state; handleMenuKey state 3
	 * flips a flag and rewrites its label.
	 */
	public final void showSettings() {
		screenState = 3;
		title = Texts.menuLabels[5];
		// Set the labels that show the current on/off states
		menu.setItem(0, texts.formatLabel(0, soundOn));
		menu.setItem(1, texts.formatLabel(1, vibrationOn));
		menu.setItem(2, texts.formatLabel(2, autoFire));
		menu.setItemCount(Texts.settingNames.length);
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		setSoftKeys(1, 0);
	}

	public final void showAbout() {
		screenState = 9;
		title = Texts.menuLabels[6];
		lines = wrapText(Texts.aboutText, 176, menuFont);
		scrollTop = 0;
		setSoftKeys(1, -1);
	}

	/**
	 * Resets player A's continue timer; versus must already exist because this runs during play.
	 */
	public final void showContinue() {
		screenState = 45;
		versus.player1.lastUpdate = System.currentTimeMillis();
		versus.player1.continueTime = 0L;
		setSoftKeysWithColor(5, 6, 0);
	}

	/**
	 * Only the local player's timer is reset: player1 on the host, player2 on the client.
	 */
	public final void showVersusContinue() {
		screenState = 46;
		if (isHost) {
			versus.player1.lastUpdate = System.currentTimeMillis();
			versus.player1.continueTime = 0L;
		} else {
			versus.player2.lastUpdate = System.currentTimeMillis();
			versus.player2.continueTime = 0L;
		}
		setSoftKeysWithColor(5, 6, 0);
	}

	// The player is out of continues: queued like NO on the CONTINUE? screen, so both phones mark
	// the player dead in step.
	public final void endVersusGame() {
		setKeyFlag(0x4000000, true);
	}

	/**
	 * Right label 0 lets handleSelect state 34 go to name entry or the menus, depending on the
	 * score.
	 */
	public final void showGameOver() {
		screenState = 34;
		versus.finished = true;
		setSoftKeysWithColor(-1, 0, 0);
	}

	/**
	 * Respawns player A and returns to single play; left label 2 and right label 4 are the pause
	 * and options keys checked by handleLeftSoftKey and handleSelect state 17.
	 */
	public final void continueGame() {
		screenState = 17;
		versus.player1.respawn();
		setSoftKeysWithColor(2, 4, 0);
	}

	public final void continueVersusGame(boolean playerA) {
		// Only the machine that owns the continuing player switches to state 19, but both respawn
		// that player.
		if (isHost && playerA) {
			screenState = 19;
			setSoftKeysWithColor(2, 4, 0);
		} else if (!isHost && !playerA) {
			screenState = 19;
			setSoftKeysWithColor(2, 4, 0);
		}
		if (playerA) {
			versus.player1.respawn();
		} else {
			versus.player2.respawn();
		}
	}

	/**
	 * Right label 0 lets handleSelect state 35 start the next stage or THE END.
	 */
	public final void showStageClear() {
		screenState = 35;
		setSoftKeysWithColor(-1, 0, 0);
	}

	/**
	 * Shown on the host when player A gives up in a two player game.
	 */
	public final void showWaitDialog() {
		screenState = 42;
		setSoftKeysWithColor(-1, 0, 0);
	}

	/**
	 * With both players alive only the host gets a right label, so only the host can confirm the
	 * next stage; once a player is dead the client gets it instead.
	 */
	public final void showVersusResult(int code) {
		interruptState = screenState;
		screenState = 43;

		if (!versus.player1.dead && !versus.player2.dead) {
			if (isHost) {
				setSoftKeysWithColor(-1, 0, 0);
			} else {
				setSoftKeysWithColor(-1, -1, 0);
			}
		} else {
			if (isHost) {
				setSoftKeysWithColor(-1, -1, 0);
			} else {
				setSoftKeysWithColor(-1, 0, 0);
			}
		}
	}

	/**
	 * Opens the single play options menu, state 28. returnState records only play-related states,
	 * so opening from elsewhere keeps the old target; savedState keeps the argument for help and
	 * confirm screens to come back through. Music stops while the menu is open.
	 */
	public final void showGameOptions(int state) {
		savedState = state;
		switch (screenState) {
		case 17:
			returnState = screenState;
			break;
		case 34:
			returnState = screenState;
			break;
		case 35:
			returnState = screenState;
			break;
		case 45:
			returnState = screenState;
			break;
		}
		screenState = 28;
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		setSoftKeys(-1, 0);
		if (soundOn)
			SoundManager.getInstance().stopCurrent();
	}

	/**
	 * Two player counterpart of showGameOptions, opening state 37.
	 */
	public final void showVersusOptions(int state) {
		switch (screenState) {
		case 19:
			returnState = screenState;
			break;
		case 42:
			returnState = screenState;
			break;
		case 43:
			returnState = screenState;
			break;
		case 46:
			returnState = screenState;
			break;
		}
		savedState = state;
		screenState = 37;
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		setSoftKeys(-1, 0);
		if (soundOn)
			SoundManager.getInstance().stopCurrent();
	}

	/**
	 * Single play pause screen, state 27; the right key resumes through handleSelect, which
	 * returns to returnState.
	 */
	public final void showSuspend() {
		switch (screenState) {
		case 17:
			returnState = screenState;
			break;
		case 45:
			returnState = screenState;
			break;
		case 26:
			returnState = screenState;
			break;
		case 34:
			returnState = screenState;
			break;
		case 35:
			returnState = screenState;
			break;
		}
		// savedState keeps the interrupted state.
		savedState = screenState;
		screenState = 27;
		setSoftKeys(-1, 3);
		if (soundOn)
			SoundManager.getInstance().stopCurrent();
	}

	/**
	 * Two player pause screen, state 38; it closes when both pauseScreen flags are cleared in
	 * dispatchKeys.
	 */
	public final void showSessionPause() {
		// Save the screen state
		switch (screenState) {
		case 19:
			returnState = screenState;
			break;
		case 42:
			returnState = screenState;
			break;
		case 26:
			returnState = screenState;
			break;
		case 43:
			returnState = screenState;
			break;
		case 46:
			returnState = screenState;
			break;
		}
		savedState = screenState;
		screenState = 38;
		setSoftKeys(-1, 3);
		if (soundOn) {
			SoundManager.getInstance().stopCurrent();
		}
	}

	/**
	 * Help during single play, reached from the options menu; back returns through
	 * showGameOptions(savedState).
	 */
	public final void showGameHelp() {
		screenState = 33;
		scrollTop = 0;
		title = Texts.menuLabels[4];
		lines = wrapText(Texts.helpText, 176, menuFont);
		scrollTop = 0;
		setSoftKeys(1, -1);
	}

	/**
	 * Help during a two player game; back returns to the versus options with savedState.
	 */
	public final void showVersusHelp() {
		screenState = 39;
		scrollTop = 0;
		title = Texts.menuLabels[4];
		lines = wrapText(Texts.helpText + Texts.bluetoothHelpText, 176, menuFont);
		scrollTop = 0;
		setSoftKeys(1, -1);
	}

	/**
	 * Confirms leaving a single play game; yes goes to name entry or the menus, no back to the
	 * options.
	 */
	public final void showLeaveConfirm() {
		screenState = 30;
		lines = wrapText(Texts.endGameText, wrapWidth, menuFont);
		setSoftKeys(5, 6);
	}

	/**
	 * Confirms quitting from the versus options; yes queues 0x10000 so both machines act on it.
	 */
	public final void showVersusQuitConfirm() {
		previousState = screenState;
		screenState = 41;
		lines = wrapText(Texts.quitText, wrapWidth, menuFont);
		setSoftKeys(5, 6);
	}

	/**
	 * Confirms leaving a two player game; yes queues 0x200000, handled on both machines in
	 * dispatchKeys.
	 */
	public final void showVersusLeaveConfirm() {
		screenState = 40;
		lines = wrapText(Texts.endGameText, wrapWidth, menuFont);
		setSoftKeys(5, 6);
	}

	/**
	 * Quit confirmation from the single play options; yes ends the application.
	 */
	public final void showQuitConfirm() {
		previousState = screenState;
		screenState = 31;
		lines = wrapText(Texts.quitText, wrapWidth, menuFont);
		setSoftKeys(5, 6);
	}

	/**
	 * Quit confirmation drawn over the main menu; yes ends the application, no returns to the
	 * menu.
	 */
	public final void showExitConfirm() {
		previousState = screenState;
		screenState = 32;
		lines = wrapText(Texts.quitText, wrapWidth, menuFont);
		setSoftKeys(5, 6);
	}

	/**
	 * hudTimer starts at 220 and advanceFrame lowers it each frame.
	 */
	public final void showTheEnd() {
		screenState = 23;
		hudTimer = 220;
		lines = wrapText(Texts.theEndText, 176, menuFont);
		setSoftKeys(-1, 0);
		if (soundOn)
			SoundManager.getInstance().playTrack1();
	}

	/**
	 * position is the row returned by insertScore, -1 if the score did not enter; that row blinks
	 * on the table.
	 */
	public final void showScoreTable(int position) {
		screenState = 25;
		title = Texts.menuLabels[3];
		highlight = position;
		scrollTop = 0;
		setSoftKeys(-1, 0);
	}

	/**
	 * The name starts as three copies of the first charset letter; keyReady false makes the key
	 * that opened this screen be released before it edits anything.
	 */
	public final void showNameEntry(int score) {
		screenState = 15;
		title = Texts.menuLabels[3];
		newScore = score;
		cursorPos = 0;
		charIndex = 0;
		nameBuffer = new StringBuffer();
		for (int i = 0; i < 3; i++) {
			nameBuffer.append(Texts.charset.charAt(0));
		}
		keyReady = false;
		setSoftKeys(-1, 0);
	}

	/**
	 * previousState is set to the play state, 17 or 19, before switching to loading state 26, so
	 * updateTransition ends there. Two player games clear running so that run(), finding no link
	 * object, shows connection closed rather than mirroring counters.
	 */
	public final void startLevel(int level, int typeA, int typeB, int difficulty) {
		// A negative typeB means single play.
		singleMode = typeB < 0;
		screenState = singleMode ? 17 : 19;
		this.previousState = screenState;
		this.playerTypeA = typeA;
		this.playerTypeB = typeB;
		this.difficulty = difficulty;
		resetStats = true;
		frameA = 0;
		frameB = 0;
		if (!singleMode)
			running = false;
		screenState = 26;
		// A cheat level overrides the requested one
		if (cheatLevel > 0)
			this.startMode = cheatLevel;
		else
			this.startMode = level;
		transitionDone = false;
		animTick = 0;
		transitionStage = 0;
		setSoftKeysWithColor(2, 4, 0);
	}

	/**
	 * row picks the entry the cursor starts on: 0 on first entry and 1 on return from the join
	 * screen.
	 */
	public final void showBluetoothMenu(int row) {
		screenState = 4;
		menu.setItems(Texts.bluetoothLabels);
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		menu.cursor = row;
		frameA = 0;
		frameB = 0;
		title = Texts.menuLabels[2];
		setSoftKeys(1, 0);
	}

	/**
	 * animTick 0 makes dispatchKeys state 5 open the server on this screen's first frame.
	 */
	public final void showCreateGame() {
		screenState = 5;
		animTick = 0;
		title = Texts.bluetoothLabels[0];
		lines = wrapText(Texts.waitingText, 176, menuFont);
		setSoftKeys(1, -1);
	}

	/**
	 * Codes not listed leave the previous lines. The session is reset to single host mode and any
	 * link is closed before the right key returns to the Bluetooth menu.
	 */
	public final void showMessage(int code) {
		screenState = 21;
		this.messageCode = code;
		switch (messageCode) {
		case 2:
			lines = wrapText(Texts.connectionClosedText, 176, menuFont);
			break;
		case 3:
			lines = wrapText(Texts.hostFailedText, 176, menuFont);
			break;
		case 4:
			lines = wrapText(Texts.findFailedText, 176, menuFont);
			break;
		case 5:
			lines = wrapText(Texts.joinFailedText, 176, menuFont);
			break;
		case 6:
			lines = wrapText(Texts.hostAbortedText, 176, menuFont);
			break;
		case 7:
			lines = wrapText(Texts.findAbortedText, 176, menuFont);
			break;
		case 8:
		case 11:
			lines = wrapText(Texts.noPlayersText, 176, menuFont);
			break;
		}
		singleMode = true;
		isHost = true;
		setSoftKeys(-1, 0);
		closeSessions();
	}

	/**
	 * Entry 0 searches for hosts and entry 1 reconnects to the last host by name.
	 */
	public final void showJoinGame() {
		screenState = 20;
		title = Texts.bluetoothLabels[1];
		menu.setItems(Texts.joinLabels);
		menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
		setSoftKeys(1, 0);
	}

	/**
	 * animTick 0 makes state 6 start the search on its first frame.
	 */
	public final void showFindPlayers() {
		screenState = 6;
		animTick = 0;
		title = Texts.joinLabels[0];
		setSoftKeys(1, -1);
		animTick = 0;
	}

	/**
	 * Only records the choice; the connection is made one frame later by state 49, and startMode
	 * -3 makes the loading screen drawn for state 49 use the five-stage bar.
	 */
	public final void selectHost(int index) {
		try {
			screenState = 49;
			this.selectedIndex = index;
			transitionStage = 0;
			startMode = -3;
		} catch (Exception err) {
			if (client != null)
				client.stopSearch();
			showMessage(5);
			err.printStackTrace();
		}
	}

	/**
	 * Reconnects without a search, using playerName saved from the last join; on success this side
	 * becomes the client and the level 1 load begins.
	 */
	public final void joinLastPlayer() {
		try {
			selectedIndex = 0;
			scrollStart = 0;
			frameA = 0;
			frameB = 0;
			openClient();
			client.connect(playerName);
			isHost = false;
			// Enable multiplayer
			singleMode = false;
			startLevel(1, 0, 1, 0);
		} catch (Exception err) {
			if (client != null)
				client.stopSearch();
			showMessage(5);
			System.gc();
			err.printStackTrace();
		}
	}

	/**
	 * One entry per service record after duplicates are removed; no client at all is reported as a
	 * failed search.
	 */
	public final void showHostList() {
		screenState = 7;
		title = Texts.menuLabels[0];
		int index = 0;
		if (client != null) {
			// Remove duplicate entries from service records
			client.removeDuplicateServices();
			int records = client.serviceRecords.size();
			for (index = 0; index < records; ++index)
				menu.setItem(index, client.getDeviceName(index));
			menu.setItemCount(records);
			menu.setBounds(0, getHeaderHeight(), 176, 220 - getHeaderHeight() - getFooterHeight());
			setSoftKeys(1, 0);
		} else {
			showMessage(4);
		}
	}

	// Sends the local frame number and input to the peer
	private final boolean sendInput() {
		// Packet layout is two big-endian ints, frame then input, 8 bytes in all; receiveInput
		// reads them in the same order. A host sends player A's pair and a client player B's, so
		// each side fills in the other's fields.
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			if (isHost) {
				// A host writes Player A's frame and input
				dataOut.writeInt(frameA);
				dataOut.writeInt(inputA);
				dataOut.flush();
				byteOut.flush();
				server.send(byteOut.toByteArray());
			} else {
				// A client writes Player B's frame and input
				dataOut.writeInt(frameB);
				dataOut.writeInt(inputB);
				dataOut.flush();
				byteOut.flush();
				client.send(byteOut.toByteArray());
			}
		} catch (Exception err) {
			// A failed send closes the link and queues 0x2000, which run() turns into the
			// connection-closed screen on the next frame.
			if (isHost) {
				if (server != null)
					server.disconnect(2);
			} else {
				if (client != null)
					client.disconnect(2);
			}
			closeSessions();
			setKeyFlag(0x2000, true);
			err.printStackTrace();
			System.gc();
			return false;
		}
		return true;
	}

	// Receives the peer's frame number and input, if available
	private final void receiveInput() {
		try {
			byte[] data;
			if (isHost) {
				// ready() is checked first so the frame does not block when no packet has arrived;
				// the host fills player B's pair.
				if (server.l2capConnection.ready() && (data = server.receive()) != null) {
					dataIn = new DataInputStream(new ByteArrayInputStream(data));
					frameB = dataIn.readInt();
					inputB = dataIn.readInt();
					dataIn.close();
				}
			} else {
				// The client fills player A's pair from the host's packet.
				if (client.connection.ready() && (data = client.receive()) != null) {
					dataIn = new DataInputStream(new ByteArrayInputStream(data));
					frameA = dataIn.readInt();
					inputA = dataIn.readInt();
					dataIn.close();
				}
			}
		} catch (Exception err) {
			// Same failure handling as sendInput.
			if (isHost) {
				if (server != null)
					server.disconnect(2);
			} else {
				if (client != null)
					client.disconnect(2);
			}
			closeSessions();
			setKeyFlag(0x2000, true);
			System.gc();
			err.printStackTrace();
		}
	}

	// One loading step per frame while the title screen is shown
	public final void runLoadingStep() {
		// animTick starts at 1 here. Steps 1 to 8 each bump progressValue up to 8, the maximum
		// drawTitleScreen gives drawBar. Step 9 restores the 60 ms frame time that showTitle set
		// to 0.
		switch (animTick) {
		case 1:
			loadIcon();
			progressValue++;
			return;
		case 2:
			SoundManager.getInstance();
			progressValue++;
			return;
		case 3:
			SoundManager.getInstance();
			progressValue++;
			return;
		case 4:
			SoundManager.getInstance().loadTrack2();
			progressValue++;
			return;
		case 5:
			SoundManager.getInstance();
			progressValue++;
			return;
		case 6:
			SoundManager.getInstance();
			progressValue++;
			return;
		case 7:
			SoundManager.getInstance();
			progressValue++;
			return;
		case 8:
			createMenu();
			progressValue++;
			return;
		case 9:
			frameDelay = 60;
			loadingDone = true;
			System.gc();
			if (soundOn)
				SoundManager.getInstance().playTrack1();
			return;
		}
	}

	/**
	 * Called each splash frame. While imagesDecoded is false it reads res32.pak in the order icon
	 * (skipped), footer, scroll arrow, board, header, banner, background; afterwards the loaders
	 * do nothing and only the timer is checked.
	 */
	public final void updateSplash() {
		try {
			InputStream in = getClass().getResourceAsStream("/res32.pak");
			// Read the serialized images to memory
			loadMenuImages(in);
			loadBoardAndHeader(in);
			loadBannerAndBackground(in);
			// Close resource
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Keep the boot screen for at least 3 seconds
		if (imagesDecoded && (System.currentTimeMillis() - loadStart) > 3000L) {
			// Dispose splash images
			splashTop = null;
			splashBottom = null;
			showTitle();
		}
	}

	/**
	 * Loading steps continue each frame; once loading is done any key opens the main menu.
	 */
	public final void updateTitle(int keyMask) {
		if (loadingDone && keyMask != 0) {
			showMainMenu();
		}
		runLoadingStep();
	}

	// Scrolling in text screens and character selection in the name entry
	private final void handleScrollKeys(int keyMask) {
		// keyReady needs one frame without keys in keyMask, so each press moves one step with
		// no repeat while held.
		if (keyMask == 0) {
			keyReady = true;
		}
		// Bits used: 2 up, 0x40 down and 0x100 fire, the same bits keyPressed sets for number keys
		// 2, 8 and 5, plus 0x10000000 from key code -8.
		if (keyReady) {
			switch (screenState) {
			case 9:
			case 10:
			case 33:
			case 39:
				if ((keyMask & 2) == 2) {
					if (scrollTop > 0) {
						--scrollTop;
					}
					keyReady = false;
					return;
				}
				if ((keyMask & 0x40) == 0x40) {
					// Stops once the last line is visible; 30 lines with 12 visible stop at
					// scrollTop 18.
					if (scrollTop + visibleRows < lines.length) {
						++scrollTop;
					}
					keyReady = false;
					return;
				}
				break;
			case 15:
				if ((keyMask & 0x10000000) == 0x10000000) {
					keyReady = false;
					// Move to previous character
					--cursorPos;
					if (cursorPos < 0) {
						cursorPos = 0;
					}
					// charIndex follows the letter now under the cursor so up and down continue
					// from it.
					charIndex = Texts.charset.indexOf(nameBuffer.charAt(cursorPos));
				}
				if ((keyMask & 2) == 2) {
					keyReady = false;
					// Previous letter
					--charIndex;
					// Letters wrap, so stepping back from the first gives the last.
					if (charIndex < 0) {
						charIndex = Texts.charset.length() - 1;
					}
					nameBuffer.setCharAt(cursorPos, Texts.charset.charAt(charIndex));
				}
				if ((keyMask & 0x40) == 0x40) {
					keyReady = false;
					// Next letter
					++charIndex;
					if (charIndex >= Texts.charset.length()) {
						charIndex = 0;
					}
					nameBuffer.setCharAt(cursorPos, Texts.charset.charAt(charIndex));
				}
				if ((keyMask & 0x100) == 0x100) {
					keyReady = false;
					// Fire confirms the letter the same way as the right soft key.
					handleSelect();
				}
				break;
			}
		}
	}

	// Per-frame state machine, driven by the key bits of both players
	public final void dispatchKeys(int keyMaskA, int keyMaskB) {
		// animTick increments before the switch, so a screen that reset it to 0 sees 1 on its
		// first frame.
		animTick++;
		switch (screenState) {
			// State 0 is the first frame after construction.
			case 0:
				initGame();
				beginLoading();
				return;

			case 1:
				updateTitle(keyMaskA);
				return;
			case 3:		// Settings
			case 22:	// Options
			case 2:
				menu.handleKeys(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;

			case 4:
			case 7:
			case 20:
				menu.handleKeys(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;

			// Hosting starts on the first frame of this screen. A failed result from the server
			// leads to the host-failed text.
			case 5:
				// Host a game and wait for a client
				if (animTick == 1 && server == null) {
					openServer();
				}
				if (server != null) {
					// On connection this machine becomes host and loads level 1 for two players; a
					// failed server gives message 3.
					if (server.isConnected()) {
						isHost = true;
						// Enable multiplayer
						singleMode = false;
						selectedIndex = 0;
						scrollStart = 0;
						startLevel(1, 0, 1, 0);
					} else if (server.hasFailed()) {
						closeSessions();
						showMessage(3);
					}
				}
				handleSoftKeys(keyMaskA);
				return;
			case 6:
			case 48:
				// Search for hosted games
				if (animTick == 1 && client == null) {
					// Screen 6 calls startSearch() and screen 48 calls findDevices(), once on the first
					// frame.
					switch (screenState) {
					case 6:
						openSearch();
						break;
					case 48:
						openCachedSearch();
						break;
					}
				}
				if (client != null) {
					// A finished search with no service records leads to message 8.
					if (client.isFinished()) {
						// If any games have been found, list them
						if (client.serviceRecords != null && client.serviceRecords.size() > 0)
							showHostList();
						else {
							showMessage(8);
						}
					} else if (client.progress == -1) {
						setSoftKeys(-1, 1);
					}
				}
				handleSoftKeys(keyMaskA);
				return;

			case 9:
			case 10:
				handleScrollKeys(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 12:
				handleSoftKeys(keyMaskA);
				return;
			case 15://Name Entry
				handleScrollKeys(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 17:
				versus.updateFrame(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;

			// No breaks: state 46 also runs 42's check and all of 19's handling, and 42 runs 19's.
			// Both machines run this with the same two masks, so each bit queued by one player
			// acts on both.
			case 46:
				versus.updatePlayerTimer();
			case 42:
				versus.checkBothDone();
			case 19:
				// Player A's bits: 0x1000000 options, 0x20000 pause, 0x200000 leave, 0x2000000
				// continue, 0x4000000 give up. They are queued by handleSelect, handleLeftSoftKey
				// and the continue screen on the machine that owns player A.
				if ((keyMaskA & 0x1000000) == 0x1000000) {
					optionsMenuA = true;
					showVersusOptions(screenState);
				} else if ((keyMaskA & 0x20000) == 0x20000) {
					pauseScreenA = true;
					showSessionPause();
				} else {
					// When player A leaves, the host returns to the menus and the client shows
					// that the connection closed.
					if ((keyMaskA & 0x200000) == 0x200000) {
						if (isHost) {
							if (server != null)
								server.disconnect(2);
							returnToMenu();
							return;
						}
						if (client != null)
							client.disconnect(2);
						showConnectionClosed();
						return;
					}
					if ((keyMaskA & 0x2000000) == 0x2000000) {
						continueVersusGame(true);
					} else if ((keyMaskA & 0x4000000) == 0x4000000) {
						// Giving up marks player A dead with no continues; only the host, which
						// owns A, shows the wait screen.
						versus.player1.continues = 0;
						versus.player1.dead = true;
						versus.player1.state = 5;
						if (isHost) {
							showWaitDialog();
						}
					}
				}
				// Player B's bits mean the same, with the roles of host and client swapped.
				if ((keyMaskB & 0x1000000) == 0x1000000) {
					optionsMenuB = true;
					showVersusOptions(screenState);
				} else if ((keyMaskB & 0x20000) == 0x20000) {
					pauseScreenB = true;
					showSessionPause();
				} else {
					if ((keyMaskB & 0x200000) == 0x200000) {
						if (isHost) {
							if (server != null)
								server.disconnect(2);
							showConnectionClosed();
							return;
						}
						if (client != null)
							client.disconnect(2);
						returnToMenu();
						return;
					}
					if ((keyMaskB & 0x2000000) == 0x2000000) {
						continueVersusGame(false);
					} else if ((keyMaskB & 0x4000000) == 0x4000000) {
						versus.player2.continues = 0;
						versus.player2.dead = true;
						versus.player2.state = 5;
						if (!isHost) {
							showWaitDialog();
						}
					}
				}
				// Both players advance with their masks; soft keys act only for the local player.
				versus.updatePlayers(keyMaskA, keyMaskB);
				handleLocalSoftKeys(keyMaskA, keyMaskB);
				return;

			case 21:
				handleSoftKeys(keyMaskA);
				return;
			case 23:
				advanceFrame(keyMaskA);
				return;
			case 24:
				// With no unlocked stage the menu has no items, so only the soft keys act.
				if (menu.itemCount > 0) {
					menu.handleKeys(keyMaskA);
				}
				handleSoftKeys(keyMaskA);
				return;
			case 25:
				handleSoftKeys(keyMaskA);
				return;
			case 26:
				// Loading steps between the menus and a round
				updateTransition(keyMaskA, keyMaskB);
				return;
			case 27:
				handleSoftKeys(keyMaskA);
				return;
			case 28:
				menu.handleKeys(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 29:
				updateSplash();
				return;
			case 30:
			case 31:
			case 32:
				handleSoftKeys(keyMaskA);
				return;
			case 33:
				handleScrollKeys(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 34:
				versus.stopRound(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 35:
				versus.updateStageClear(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 37:
			case 40:
			case 41:
				// Player A's options bits: 0x4000 resume, 0x8000 auto-fire, 0x200000 leave,
				// 0x10000 quit; any other keys drive the menu on the host only.
				if (optionsMenuA) {
					if ((keyMaskA & 0x4000) == 0x4000) {
						optionsMenuA = false;
						// Continue the flow wherever it was interrupted
						resumeScreen();
					} else if ((keyMaskA & 0x8000) == 0x8000) {
						versus.player1.autoFire = !versus.player1.autoFire;
					} else if ((keyMaskA & 0x200000) == 0x200000) {
						if (isHost) {
							if (server != null)
								server.disconnect(2);
							returnToMenu();
						} else {
							if (client != null)
								client.disconnect(2);
							showConnectionClosed();
						}
					} else if ((keyMaskA & 0x10000) == 0x10000) {
						if (isHost) {
							if (server != null)
								server.disconnect(2);
							requestQuit();
						} else {
							if (client != null)
								client.disconnect(2);
							showConnectionClosed();
						}
					} else {
						if (isHost) {
							menu.handleKeys(keyMaskA);
							handleLocalSoftKeys(keyMaskA, 0);
						}
					}
				}
				// Player B's options mirror A's; the menu is driven on the client only.
				if (optionsMenuB) {
					if ((keyMaskB & 0x4000) == 0x4000) {
						optionsMenuB = false;
						// Continue the flow wherever it was interrupted
						resumeScreen();
						return;
					}
					if ((keyMaskB & 0x8000) == 0x8000) {
						versus.player2.autoFire = !versus.player2.autoFire;
						return;
					}
					if ((keyMaskB & 0x200000) == 0x200000) {
						if (isHost) {
							if (server != null)
								server.disconnect(2);
							showConnectionClosed();
						} else {
							if (client != null)
								client.disconnect(2);
							returnToMenu();
						}
						return;
					}
					if ((keyMaskB & 0x10000) == 0x10000) {
						if (isHost) {
							if (server != null)
								server.disconnect(2);
							showConnectionClosed();
						} else {
							if (client != null)
								client.disconnect(2);
							requestQuit();
						}
						return;
					}
					if (!isHost) {
						menu.handleKeys(keyMaskB);
						handleLocalSoftKeys(0, keyMaskB);
						return;
					}
				}
				break;
			case 38:
				// A player's pause screen closes on 0x4000, queued by the right key in
				// handleSelect state 38; the game resumes once both are closed.
				if (pauseScreenA) {
					if ((keyMaskA & 0x4000) == 0x4000) {
						pauseScreenA = false;
					} else {
						if (isHost)
							handleLocalSoftKeys(keyMaskA, 0);
					}
				}
				if (pauseScreenB) {
					if ((keyMaskB & 0x4000) == 0x4000) {
						pauseScreenB = false;
					} else {
						if (!isHost)
							handleLocalSoftKeys(0, keyMaskB);
					}
				}
				if (!pauseScreenA && !pauseScreenB) {
					resumeScreen();
					return;
				}
				break;
			case 39:
				// Help scrolls on the machine of the player who opened the options.
				if (optionsMenuA) {
					handleScrollKeys(keyMaskA);
					handleLocalSoftKeys(keyMaskA, 0);
				}
				if (optionsMenuB) {
					handleScrollKeys(keyMaskB);
					handleLocalSoftKeys(0, keyMaskB);
					return;
				}
				break;
			case 43:
				// Bit 0x20000000 comes from the player allowed to confirm; after the last stage
				// the session ends with THE END, otherwise the next stage loads.
				if ((keyMaskA & 0x20000000) == 0x20000000 || (keyMaskB & 0x20000000) == 0x20000000) {
					if (versus.isLastStage()) {
						abortSession();
					} else {
						startNextVersusStage();
					}
				}
				versus.updateVersusStageClear(keyMaskA, keyMaskB);
				handleLocalSoftKeys(keyMaskA, keyMaskB);
				return;
			case 44:
				handleLocalSoftKeys(keyMaskA, keyMaskB);
				break;
			case 45:
				// The continue timer runs alongside the playfield update.
				versus.updateTimer(keyMaskA);
				versus.updateFrame(keyMaskA);
				handleSoftKeys(keyMaskA);
				return;
			case 49:
				// The connection runs one frame after selectHost, so the loading bar of state 49 is
				// painted first.
				joinSelectedHost(menu.cursor);
				return;
		}
	}

	/**
	 * Same steps as resumeScreen. State 26 skips resuming music because the transition starts its
	 * own track.
	 */
	public final void returnToScreen() {
		screenState = returnState;
		if (soundOn && screenState != 26)
			SoundManager.getInstance().resumePlayback();
		restoreSoftKeys(screenState);
	}

	/**
	 * Called when a pause, options or connection-closed screen closes.
	 */
	public final void resumeScreen() {
		screenState = returnState;
		if (soundOn && screenState != 26)
			SoundManager.getInstance().resumePlayback();
		restoreSoftKeys(screenState);
	}

	/**
	 * Loads the menus through state 26 with startMode 0, clearing cheats and any link.
	 */
	public final void returnToMenu() {
		screenState = 26;
		startMode = 0;
		transitionDone = false;
		animTick = 0;
		transitionStage = 0;
		// Clear cheats
		cheatLives = false;
		cheatUnhittable = false;
		cheatLevel = -1;
		singleMode = true;
		isHost = true;
		running = true;
		closeSessions();
	}

	/**
	 * Goes to THE END through the five-stage menu reload; score -1 skips name entry afterwards.
	 */
	public final void finishToTheEnd(int score) {
		screenState = 26;
		startMode = -1;
		pendingScore = score;
		transitionDone = false;
		transitionStage = 0;
		animTick = 0;
		// Clear cheats
		cheatLives = false;
		cheatUnhittable = false;
		cheatLevel = -1;
		singleMode = true;
		isHost = true;
	}

	/**
	 * Goes to name entry after the menu reload, with the score kept in pendingScore.
	 */
	public final void finishToNameEntry(int score) {
		screenState = 26;
		startMode = -2;
		pendingScore = score;
		transitionDone = false;
		transitionStage = 0;
		animTick = 0;
		// Clear cheats
		cheatLives = false;
		cheatUnhittable = false;
		cheatLevel = -1;
		singleMode = true;
		isHost = true;
	}

	public final void abortSession() {
		// Passing -1 makes THE END screen skip name entry.
		finishToTheEnd(-1);
		if (isHost) {
			if (server != null)
				server.disconnect(2);
		} else {
			if (client != null)
				client.disconnect(7);
		}
		singleMode = true;
		isHost = true;
		closeSessions();
	}

	/**
	 * Called by run() once quitRequested ends the loop.
	 */
	public final void exitApp() {
		midlet.quit();
	}

	/**
	 * Only sets the flag; run() leaves its loop at the next check and then calls exitApp.
	 */
	public final void requestQuit() {
		quitRequested = true;
	}

	// Progress bar of the device search
	public final void drawSearchProgress(Graphics g) {
		try {
			int currentY = centerY + gap;
			// Draw the white background rectangle
			g.setColor(255, 255, 255);
			g.fillRect(20, currentY, 136, 10);
			// Example: 3 of 6 devices gives 134 * 3 / 6 = 67 px. A device count of 0 throws, and
			// the catch turns that into showMessage(4).
			int fill = 134 * client.searchedCount / client.deviceCount;
			// Draw the infill bar
			g.setColor(194, 175, 169);
			g.fillRect(21, currentY + 1, fill, 8);
		} catch (Exception err) {
			showMessage(4);
		}
	}

	// Moving bar while the total is unknown
	public final void drawBusyBar(Graphics g) {
		try {
			int currentY = centerY + gap;
			// The 27 px block starts between x 20 and 128 as animTick cycles through 109 values,
			// so its right edge stays within the 136 px box ending at 156.
			int left = 20 + animTick % 109;
			// Draw the white background rectangle
			g.setColor(255, 255, 255);
			g.fillRect(20, currentY, 136, 10);
			// Draw the infill bar
			g.setColor(194, 175, 169);
			g.fillRect(left, currentY + 1, 27, 8);
		} catch (Exception err) {
			showMessage(4);
		}
	}

	/**
	 * The fill is 134 px at full value inside a 136 px box; progressValue 4 of 8 gives 67 px. The
	 * clip is left set to the bar.
	 */
	public final void drawBar(Graphics g, int currentY, int value, int max) {
		g.setClip(20, currentY, 136, 10);
		// Draw the white background rectangle
		g.setColor(255, 255, 255);
		g.fillRect(20, currentY, 136, 10);
		int fill = 134 * value / max;
		// Draw the infill bar
		g.setColor(194, 175, 169);
		g.fillRect(21, currentY + 1, fill, 8);
	}

	public final void drawSplash(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 176, 220);
		// >> applies after the subtraction, so the pair plus an 11 px gap is centred; heights 40
		// and 30 give (220 - 81) >> 1 = 69.
		int top = 220 - (splashTop.getHeight() + splashBottom.getHeight() + 11) >> 1;
		g.drawImage(splashTop, 176 - splashTop.getWidth() >> 1, top, 0);
		g.drawImage(splashBottom, 176 - splashBottom.getWidth() >> 1, top + splashTop.getHeight() + 11, 0);
	}

	/**
	 * The prompt or loading text sits on a line ending at 176 minus the footer height; the footer
	 * image sits at the bottom of the 220 px screen.
	 */
	public final void drawTitleScreen(Graphics g) {
		drawBackdrop(g);
		int currentY = 220 - footerImage.getHeight();
		g.drawImage(footerImage, 0, currentY, 0);
		currentY = 176 - footerImage.getHeight();
		if (loadingDone) {
			// Blink the prompt
			if ((animTick % 4) != 0) {
				g.setFont(menuFont);
				g.setColor(16579836);
				shadowColor = 0;
				g.setClip(0, currentY - g.getFont().getHeight(), 176, g.getFont().getHeight());
				drawTextLines(g, lines, centerX, currentY, Graphics.BOTTOM | Graphics.HCENTER);
				return;
			}
		} else {
			g.setFont(menuFont);
			g.setColor(16579836);
			shadowColor = 0;
			g.setClip(0, currentY - g.getFont().getHeight(), 176, g.getFont().getHeight());
			drawText(g, Texts.loadingText, centerX, currentY, Graphics.BOTTOM | Graphics.HCENTER);
			// Draw the loading progress below the header text
			drawBar(g, currentY + gap, progressValue, 8);
		}
	}

	public final void drawMenuScreen(Graphics g) {
		drawBackdrop(g);
		menu.paint(g);
		drawSoftKeys(g);
	}

	public final void drawScoreScreen(Graphics g) {
		drawBackdrop(g);
		int currentY = getHeaderHeight();
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		drawText(g, Texts.rankHeader, 10, currentY, Graphics.TOP | Graphics.LEFT);
		drawText(g, Texts.scoreHeader, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
		drawText(g, Texts.nameHeader, 166, currentY, Graphics.TOP | Graphics.RIGHT);
		currentY += g.getFont().getHeight() + gap;
		g.drawLine(10, currentY, 166, currentY);
		currentY += gap;
		// Rank numbers are centered under the rank header
		int numberPosition = 10 + (g.getFont().stringWidth(Texts.rankHeader) >> 1);
		// Rows that fit between the header line and the footer, capped at the eight entries.
		visibleRows = (220 - getFooterHeight() - currentY) / menuFont.getHeight();
		if (visibleRows > scoreNames.length) {
			visibleRows = scoreNames.length;
		}
		for (int i = scrollTop; i < scrollTop + visibleRows && i < scoreValues.length; ++i) {
			// Blink the highlighted row
			if (highlight == i && animTick % 4 != 0 || highlight != i) {
				drawText(g, Integer.toString(i + 1), numberPosition, currentY, Graphics.TOP | Graphics.HCENTER);
				String value = Integer.toString(scoreValues[i]);
				drawText(g, value, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
				drawText(g, scoreNames[i], 166, currentY, Graphics.TOP | Graphics.RIGHT);
			}
			currentY += g.getFont().getHeight();
		}
		// Flip between the two halves of the table every 100 frames if it doesn't fit
		if (animTick % 100 == 0 && visibleRows < scoreNames.length) {
			if (scrollTop == 0) {
				scrollTop = visibleRows;
			} else {
				scrollTop = 0;
			}
		}
		drawSoftKeys(g);
	}

	public final void drawListScreen(Graphics g) {
		drawBackdrop(g);
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		visibleRows = (220 - getFooterHeight() - getHeaderHeight()) / menuFont.getHeight();
		int t = getHeaderHeight();
		if (visibleRows < lines.length) {
			scrollable = true;
			// When the text overflows, one row above and one below are kept for the arrows and the
			// text starts one row down.
			visibleRows = visibleRows - 2;
			t = getHeaderHeight() + menuFont.getHeight();
		} else {
			scrollable = false;
			visibleRows = lines.length;
		}
		drawLines(g, lines, scrollTop, visibleRows, centerX, t, Graphics.TOP | Graphics.HCENTER);
		// Scroll arrows in case the text is longer than what fits on the screen
		if (scrollable) {
			int oldX = g.getClipX();
			int oldY = g.getClipY();
			int oldWidth = g.getClipWidth();
			int oldHeight = g.getClipHeight();
			int width = scrollArrow.getWidth() >> 1;
			int middleX = 176 - width >> 1;
			// Both arrows share one image; the clip selects the half
			if (scrollTop != 0) {
				// The up arrow is the left half of the image; the down arrow is drawn 9 px further
				// left so the clip at middleX shows the right half.
				g.setClip(middleX, getHeaderHeight(), 9, 7);
				g.drawImage(scrollArrow, middleX, getHeaderHeight(), 0);
			}
			if (scrollTop < lines.length - visibleRows) {
				g.setClip(middleX, 220 - getFooterHeight() - menuFont.getHeight(), 9, 7);
				g.drawImage(scrollArrow, middleX - 9, 220 - getFooterHeight() - menuFont.getHeight(), 0);
			}
			g.setClip(oldX, oldY, oldWidth, oldHeight);
		}
		drawSoftKeys(g);
	}

	/**
	 * Same layout as drawListScreen without the backdrop and soft keys, for help shown over a
	 * cleared screen during play.
	 */
	public final void drawListOverlay(Graphics g) {
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		visibleRows = (220 - getFooterHeight() - getHeaderHeight()) / menuFont.getHeight();
		int t = getHeaderHeight();
		if (visibleRows < lines.length) {
			scrollable = true;
			visibleRows = visibleRows - 2;
			t = getHeaderHeight() + menuFont.getHeight();
		} else {
			scrollable = false;
			visibleRows = lines.length;
		}
		drawLines(g, lines, scrollTop, visibleRows, centerX, t, Graphics.TOP | Graphics.HCENTER);
		// Scroll arrows in case the text is longer than what fits on the screen
		if (scrollable) {
			int oldX = g.getClipX();
			int oldY = g.getClipY();
			int oldWidth = g.getClipWidth();
			int oldHeight = g.getClipHeight();
			int width = scrollArrow.getWidth() >> 1;
			int middleX = 176 - width >> 1;
			if (scrollTop != 0) {
				g.setClip(middleX, getHeaderHeight(), 9, 7);
				g.drawImage(scrollArrow, middleX, getHeaderHeight(), 0);
			}
			if (scrollTop < lines.length - visibleRows) {
				g.setClip(middleX, 220 - getFooterHeight() - menuFont.getHeight(), 9, 7);
				g.drawImage(scrollArrow, middleX - 9, 220 - getFooterHeight() - menuFont.getHeight(), 0);
			}
			g.setClip(oldX, oldY, oldWidth, oldHeight);
		}
	}

	// Background and title of the menu screens
	private final void drawBackdrop(Graphics g) {
		// Black fill, then the background image at backgroundY; what follows depends on the
		// screen.
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(backgroundImage, 0, backgroundY, 0);
		switch (screenState) {
		// Title screen: banner centred at y 55, then the header image.
		case 1:
			if (banner != null) {
				g.drawImage(banner, 176 - banner.getWidth() >> 1, 55, 0);
			}
			if (headerImage != null) {
				g.drawImage(headerImage, centerX, 11, Graphics.HCENTER | Graphics.TOP);
				return;
			}
			break;
		// Main menu and exit dialog: header image, or the title text once showMainMenu has dropped
		// the image.
		case 2:
		case 32:
			if (headerImage != null) {
				g.drawImage(headerImage, centerX, 11, Graphics.HCENTER | Graphics.TOP);
				return;
			}
			// Draw with text if no title image
			g.setFont(titleFont);
			g.setColor(16579836);
			shadowColor = 0;
			drawText(g, title, centerX, 10, Graphics.TOP | Graphics.HCENTER);
			return;
		// The splash state draws nothing over the background.
		case 29:
			return;
		default:
			if (title != null && title != "") {
				g.setFont(titleFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawText(g, title, centerX, 10, Graphics.TOP | Graphics.HCENTER);
			}
			break;
		}
	}

	public final void drawTheEnd(Graphics g) {
		// White strip above backgroundY, then the board image or, without it, the normal
		// background.
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, backgroundY);
		if (boardImage != null) {
			g.drawImage(boardImage, 0, backgroundY, 0);
		} else {
			g.drawImage(backgroundImage, 0, backgroundY, 0);
		}
		g.setFont(titleFont);
		g.setColor(16579836);
		shadowColor = 0;
		drawText(g, Texts.theEndText, centerX, 220 - titleFont.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(g);
	}

	public final void drawEntryScreen(Graphics g) {
		drawBackdrop(g);
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		int currentY = getHeaderHeight();
		drawText(g, Texts.enterNameText, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
		// Render the string a character at a time
		int charX = 176 - g.getFont().stringWidth(nameBuffer.toString()) >> 1;
		currentY += g.getFont().getHeight() * 2;
		// Each character advances charX by its own width, so the character under the cursor can be
		// left out alone.
		for (int i = 0; i < nameBuffer.length(); charX += g.getFont().charWidth(nameBuffer.charAt(i++))) {
			if (cursorPos == i) {
				// Blink the character under the cursor
				if ((animTick % 4) == 0) {
					drawText(g, String.valueOf(nameBuffer.charAt(i)), charX, currentY, 0);
				}
			} else {
				drawText(g, String.valueOf(nameBuffer.charAt(i)), charX, currentY, 0);
			}
		}
		drawSoftKeys(g);
	}

	/**
	 * Bar maximum matches updateTransition: 53 stages to load a level, 5 to return to the menus.
	 */
	public final void drawLoadingScreen(Graphics g) {
		clearScreen(g);
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		drawText(g, Texts.loadingText, centerX, centerY - gap, Graphics.BOTTOM | Graphics.HCENTER);
		if (startMode > 0) {
			drawBar(g, centerY + gap, transitionStage, 53);
			return;
		}
		drawBar(g, centerY + gap, transitionStage, 5);
	}

	// Countdown shown after 5 seconds without a frame from the peer
	public final void drawCountdown(Graphics g) {
		// After 5 s the number slides from the header toward the vertical middle once per second;
		// idle 7300 ms shows 17, placed 30% of the way down.
		if (idleMillis > 5000L) {
			int textTop = 220 - titleFont.getHeight() - getFooterHeight() >> 1;
			int offset = (int) ((textTop - getHeaderHeight()) * (idleMillis % 1000L)) / 1000;
			int currentY = offset + getHeaderHeight();
			g.setClip(0, currentY, 176, titleFont.getHeight());
			g.setFont(titleFont);
			g.setColor(16711680);
			shadowColor = 0;
			long countdown = (25000L - idleMillis) / 1000L;
			drawText(g, String.valueOf(countdown), centerX, currentY, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Shows the waiting text, then the server's name and Bluetooth address below it while hosting.
	 */
	public final void drawCreateScreen(Graphics g) {
		drawBackdrop(g);
		int currentY = getHeaderHeight();
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		drawTextLines(g, lines, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
		// Hosting status below the text
		if (server != null) {
			currentY += lines.length * menuFont.getHeight();
			drawText(g, server.friendlyName, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
			currentY += menuFont.getHeight();
			drawText(g, Texts.openBracket + server.bluetoothAddress + Texts.closeBracket, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
		}
		drawSoftKeys(g);
	}

	public final void drawJoinScreen(Graphics g) {
		drawBackdrop(g);
		menu.paint(g);
		drawSoftKeys(g);
	}

	/**
	 * While the search reports progress, a proportional bar is drawn and progress -1 means nothing
	 * was found; before searching starts, the moving bar shows.
	 */
	public final void drawSearchScreen(Graphics g) {
		drawBackdrop(g);
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		try {
			if (client != null) {
				if (client.isSearching()) {
					if (client.progress == -1) {
						showMessage(8);
					} else {
						drawText(g, Texts.findingText, centerX, centerY - gap, Graphics.BOTTOM | Graphics.HCENTER);
						drawSearchProgress(g);
					}
				} else {
					drawText(g, Texts.findingText, centerX, centerY - gap, Graphics.BOTTOM | Graphics.HCENTER);
					drawBusyBar(g);
				}
			}
		} catch (Exception err) {
			showMessage(4);
		}
		drawSoftKeys(g);
	}

	public final void drawHostList(Graphics g) {
		drawBackdrop(g);
		menu.paint(g);
		drawSoftKeys(g);
	}

	/**
	 * Message text is centred vertically by drawLinesCentered.
	 */
	public final void drawMessageScreen(Graphics g) {
		drawBackdrop(g);
		int currentY = getHeaderHeight();
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		drawLinesCentered(g, lines, centerX, currentY, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(g);
	}

	public final void advanceFrame(int keyMask) {
		hudTimer--;
		handleSoftKeys(keyMask);
	}

	/**
	 * Connects to the service at selectedIndex, stores the host's trimmed name for later
	 * reconnects and starts level 1 as client; any failure stops the search and shows message 5.
	 */
	public final void joinSelectedHost(int slot) {
		try {
			// Obtain remote system friendly name
			playerName = client.connectToService(selectedIndex);
			playerName = playerName.trim();
			selectedIndex = 0;
			scrollStart = 0;
			isHost = false;
			// Enable multiplayer
			singleMode = false;
			startLevel(1, 0, 1, 0);
		} catch (Exception err) {
			if (client != null)
				client.stopSearch();
			showMessage(5);
			err.printStackTrace();
		}
	}

	/**
	 * Shown on the machine whose player is waiting while the other player has a menu open.
	 */
	public final void drawWait(Graphics g) {
		clearScreen(g);
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		drawText(g, Texts.waitText, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
	}

	public final void drawPaused(Graphics g) {
		clearScreen(g);
		g.setFont(menuFont);
		g.setColor(16579836);
		shadowColor = 0;
		// Mid-center
		drawText(g, Texts.pausedText, centerX, 220 - menuFont.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
		drawSoftKeys(g);
	}

	// Step-by-step loading before a round or back to the menus
	public final void updateTransition(int keyMaskA, int keyMaskB) {
		// transitionStage is counted before the checks, so the first call of each load runs stage
		// 1.
		transitionStage++;
		// After the last stage sets transitionDone, the next frame leaves state 26 according to
		// startMode. -3 waits, -2 opens name entry, -1 THE END, 0 the main menu. A level start
		// returns to the play state saved in previousState.
		if (transitionDone) {
			frameDelay = 60;
			switch (startMode) {
				case -3:
					return;
				case -2:
					showNameEntry(pendingScore);
					return;
				case -1:
					showTheEnd();
					return;
				case 0:
					// Switch to main menu
					showMainMenu();
					return;
				default:
					screenState = previousState;
					return;
			}
		}
		switch (startMode) {
		case -3: // Do nothing
			return;
		case -2:
		case -1:
		case 0:	// Back to the menus
			// Returning to the menus takes five stages, the 5 that drawLoadingScreen uses as the bar
			// maximum. Stages 2 to 4 read one package through resStream across three frames, in
			// file order.
			switch (transitionStage) {
				case 1:
					frameDelay = 60;
					if (soundOn)
						SoundManager.getInstance().stopCurrent();
					// The game session is freed before the menu images are read back.
					versus.release();
					versus = null;
					System.gc();
					break;
				case 2:
					// The stream stays open in resStream so the next two stages continue where
					// this one stopped.
					resStream = getClass().getResourceAsStream("/res32.pak");
					loadMenuImages(resStream);
					break;
				case 3:
					loadBoardAndHeader(resStream);
					break;
				case 4:
					loadBannerAndBackground(resStream);
					try {
						resStream.close();
					} catch (IOException err) {
						err.printStackTrace();
					}
					resStream = null;
					break;
				case 5:
					System.gc();
					transitionDone = true;
					break;
			}
			return;
		case 1:
		case 2:
		case 3:
		case 4:
			// Loading a level takes 53 stages, the bar maximum drawLoadingScreen uses when startMode
			// > 0. Stages 5-23 load image slots 0-18, 24-29 do setup, 30-52 load stage resources
			// 0-22, and 53 finishes.
			switch (transitionStage) {
				case 1:
					frameDelay = 60;
					if (soundOn)
						SoundManager.getInstance().stopCurrent();
					// Frees the menu images to make room for the level.
					releaseImages();
					// The queued 0x4000000 reaches the next frame's mask, which stage 2 reads to
					// choose a slot.
					setKeyFlag(0x4000000, true);
					return;
				case 2:
					pauseScreenA = false;
					pauseScreenB = false;
					loadingDone = false;
					if (!singleMode) {
						// Slot chosen by each player
						if ((keyMaskA & 0x2000000) == 0x2000000) {
							slotA = 128;
						}
						if ((keyMaskA & 0x4000000) == 0x4000000) {
							slotA = 176;
						}
						if ((keyMaskA & 0x20000000) == 0x20000000) {
							slotA = 240;
						}
						if ((keyMaskB & 0x2000000) == 0x2000000) {
							slotB = 128;
						}
						if ((keyMaskB & 0x4000000) == 0x4000000) {
							slotB = 176;
						}
						if ((keyMaskB & 0x20000000) == 0x20000000) {
							slotB = 240;
						}
					}
					return;
				case 3:
					// Fills the in-game options menu; items 2 to 4 show the current sound,
					// vibration and auto-fire states, matching handleMenuKey states 28 and 37.
					menu.setItem(0, Texts.pauseLabels[0]);
					menu.setItem(1, Texts.pauseLabels[1]);
					menu.setItem(2, texts.formatLabel(0, soundOn));
					menu.setItem(3, texts.formatLabel(1, vibrationOn));
					menu.setItem(4, texts.formatLabel(2, autoFire));
					menu.setItem(5, Texts.pauseLabels[2]);
					menu.setItem(6, Texts.pauseLabels[3]);
					menu.setItemCount(7);
					return;
				case 4:
					// versus is kept if it already exists, as when moving to the next stage; mode
					// 2 goes to the machine whose player alone had slot 240.
					if (versus == null) {
						if (singleMode) {
							versus = new VersusScreen(this, fieldWidth, fieldHeight, 1);
						} else if (slotA == slotB) {
							versus = new VersusScreen(this, fieldWidth, fieldHeight, 1);
						} else if (slotA == 240) {
							if (isHost)
								versus = new VersusScreen(this, fieldWidth, fieldHeight, 2);
							else
								versus = new VersusScreen(this, fieldWidth, fieldHeight, 1);
						} else if (slotB == 240) {
							if (isHost)
								versus = new VersusScreen(this, fieldWidth, fieldHeight, 1);
							else
								versus = new VersusScreen(this, fieldWidth, fieldHeight, 2);
						} else {
							versus = new VersusScreen(this, fieldWidth, fieldHeight, 1);
						}
					}
					return;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					versus.loadImageSlot(transitionStage - 5, startMode);
					return;
				case 24:
					versus.initObjects(startMode);
					return;
				case 25:
					versus.createStage(startMode);
					return;
				case 26:
					versus.initStageBullets(startMode);
					return;
				case 27:
					versus.initStagePowerUps(startMode);
					return;
				case 28:
					versus.initScene(startMode);
					return;
				case 29:
					// Final initializations
					if (singleMode) {
						// A two player game always starts at difficulty 0.
						versus.startRound(startMode, playerTypeA, playerTypeB, singleMode, isHost, difficulty, resetStats);
					} else {
						versus.startRound(startMode, playerTypeA, playerTypeB, singleMode, isHost, 0, resetStats);
					}
					// Queues 0x8000 when autoFire is off. At stage 30 a player whose mask carries
					// that bit gets autoFire cleared.
					if (!autoFire)
						setKeyFlag(0x8000, true);
					return;
				case 30:
					if ((keyMaskA & 0x8000) == 0x8000)
						versus.player1.autoFire = false;
					if ((keyMaskB & 0x8000) == 0x8000)
						versus.player2.autoFire = false;
					break;
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
					break;
				case 53:
					// The level track starts as loading ends.
					transitionDone = true;
					if (soundOn)
						SoundManager.getInstance().playTrack2();
					System.gc();
					return;
				default:
					return;
			}
			// Stage 30 also falls through here after its auto-fire check.
			versus.stage.loadStageResources(transitionStage - 30);
			return;
		default:
			break;
		}
	}

	/**
	 * Picks the painter for screenState; states with no case, or cases that break without drawing,
	 * draw nothing this frame.
	 */
	public final void drawScreen(Graphics g) {
		switch (screenState) {
			case 1:
				drawTitleScreen(g);
				return;
			case 2:
			case 3:
			case 22:
				drawMenuScreen(g);
				return;
			case 4:
				drawMenuScreen(g);
				return;
			case 5:
				drawCreateScreen(g);
				return;
			case 6:
			case 48:
				drawSearchScreen(g);
				return;
			case 7:
				drawHostList(g);
				return;
			case 9:
			case 10:
				drawListScreen(g);
				return;
			case 12:
			case 25:
				drawScoreScreen(g);
				return;
			case 15://Name Entry
				drawEntryScreen(g);
				return;
			case 17:	// Playing screen
				versus.drawPlayfield(g);
				drawSoftKeys(g);
				return;
			case 19:	// Playing screen, two players
				versus.drawVersusPlayfield(g);
				drawSoftKeys(g);
				return;
			case 20:
				drawJoinScreen(g);
				return;
			case 21:
				drawMessageScreen(g);
				return;
			case 23:
				drawTheEnd(g);
				return;
			case 24:
				if (menu.itemCount > 0) {
					drawMenuScreen(g);
					return;
				}
				// No level unlocked yet: show the text instead of the list
				drawBackdrop(g);
				g.setFont(menuFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawLinesCentered(g, lines, centerX, getHeaderHeight(), Graphics.TOP | Graphics.HCENTER);
				drawSoftKeys(g);
				return;
			case 26:
			case 49:
				drawLoadingScreen(g);
				return;
			case 27:
				drawPaused(g);
				return;
			case 28:
				clearScreen(g);
				menu.paint(g);
				drawSoftKeys(g);
				return;
			case 29:
				drawSplash(g);
				return;
			case 30:
			case 31:
				clearScreen(g);
				menu.paint(g);
				// The dialog box sits over the menu, placed so the text block ends at centerY.
				drawBox(g, 15, centerY - menuFont.getHeight() - gap, wrapWidth, menuFont.getHeight() * lines.length + gap * 2);
				g.setFont(menuFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawTextLines(g, lines, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
				drawSoftKeys(g);
				return;
			case 32:
				drawBackdrop(g);
				menu.paint(g);
				drawBox(g, 15, centerY - menuFont.getHeight() - gap, wrapWidth, menuFont.getHeight() * lines.length + gap * 2);
				g.setFont(menuFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawTextLines(g, lines, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
				drawSoftKeys(g);
				return;
			case 33:
				clearScreen(g);
				drawListOverlay(g);
				drawSoftKeys(g);
				return;
			case 34:
				versus.drawGameOver(g);
				drawSoftKeys(g);
				return;
			case 35:
				versus.drawStageClear(g);
				drawSoftKeys(g);
				return;
			case 37:
				// The player who opened the options sees the menu on their own machine; the other
				// machine shows the wait text.
				if (optionsMenuA) {
					if (isHost) {
						clearScreen(g);
						menu.paint(g);
						drawSoftKeys(g);
					} else {
						drawWait(g);
					}
				}
				if (optionsMenuB) {
					if (!isHost) {
						clearScreen(g);
						menu.paint(g);
						drawSoftKeys(g);
						return;
					}
					drawWait(g);
					return;
				}
				break;
			case 38:
				// While a pause bit is still active dispatchKeys does not run, so both machines
				// show the wait text; afterwards the pause screen shows on its owner's machine.
				if (!pauseA && !pauseB) {
					if (pauseScreenA && pauseScreenB) {
						drawPaused(g);
						return;
					}
					if (pauseScreenA) {
						if (isHost) {
							drawPaused(g);
							return;
						}
						drawWait(g);
						return;
					}
					if (pauseScreenB) {
						if (!isHost) {
							drawPaused(g);
							return;
						}
						drawWait(g);
						return;
					}
					break;
				}
				drawWait(g);
				return;
			case 39:
				if (optionsMenuA) {
					if (isHost) {
						clearScreen(g);
						drawListOverlay(g);
						drawSoftKeys(g);
					} else {
						drawWait(g);
					}
				}
				if (optionsMenuB) {
					if (!isHost) {
						clearScreen(g);
						drawListOverlay(g);
						drawSoftKeys(g);
						return;
					}
					drawWait(g);
					return;
				}
				break;
			case 40:
			case 41:
				if (optionsMenuA) {
					if (isHost) {
						clearScreen(g);
						menu.paint(g);
						drawBox(g, 15, centerY - menuFont.getHeight() - gap, wrapWidth, menuFont.getHeight() * lines.length + gap * 2);
						g.setFont(menuFont);
						g.setColor(16579836);
						shadowColor = 0;
						drawTextLines(g, lines, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
						drawSoftKeys(g);
					} else {
						drawWait(g);
					}
				}
				if (optionsMenuB) {
					if (!isHost) {
						clearScreen(g);
						menu.paint(g);
						drawBox(g, 15, centerY - menuFont.getHeight() - gap, wrapWidth, menuFont.getHeight() * lines.length + gap * 2);
						g.setFont(menuFont);
						g.setColor(16579836);
						shadowColor = 0;
						drawTextLines(g, lines, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
						drawSoftKeys(g);
						return;
					}
					drawWait(g);
					return;
				}
				break;
			case 42:
				versus.drawVersusGameOver(g);
				drawSoftKeys(g);
				return;
			case 43:
				versus.drawVersusStageClear(g);
				drawSoftKeys(g);
				return;
			case 44:
				clearScreen(g);
				g.setFont(menuFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawText(g, Texts.connectionClosedText, centerX, centerY, Graphics.TOP | Graphics.HCENTER);
				drawSoftKeys(g);
				break;
			case 45:
				versus.drawContinue(g);
				drawSoftKeys(g);
				return;
			case 46:
				versus.drawVersusContinue(g);
				drawSoftKeys(g);
				return;
		}
	}

	// Framed box around a message, grown by the gap on every side
	public final void drawBox(Graphics g, int left, int top, int width, int height) {
		// Left 15 with wrapWidth 146 becomes a box from x 12 to 164, with an inner frame inset by
		// 3 px.
		left -= gap;
		top -= gap;
		width += gap * 2;
		height += gap * 2;
		g.setClip(left, top, width, height);
		g.setColor(227, 213, 209);
		g.fillRect(left, top, width, height);
		g.setColor(0, 0, 0);
		g.drawRect(left, top, width, height);
		g.setColor(174, 163, 170);
		g.fillRect(left + gap, top + gap, width - gap * 2, height - gap * 2);
		g.setColor(102, 92, 111);
		g.drawRect(left + gap, top + gap, width - gap * 2, height - gap * 2);
	}

	// Main loop: polls the keys, exchanges them with the peer in a two
	// player game, runs the state machine and repaints at a fixed frame time.
	public final void run() {
		// One frame per pass. Pacing waits on this object, and wait releases the monitor so key
		// callbacks can run while the thread sleeps.
		Thread cur = Thread.currentThread();
		try {
			while (cur == gameThread && !quitRequested) {
				frameStart = System.currentTimeMillis();

				if (singleMode) {
					// A stop request takes effect only once the game is paused; hideNotify queues
					// the pause in play states.
					if (stopRequested && pauseA) {
						break;
					}
					// Held keys and queued events merge into one mask; pendingInput is cleared
					// under the lock so no event is lost or repeated.
					inputA = takeKeys();
					synchronized (this) {
						inputA = inputA | pendingInput;
						pendingInput = 0;
					}
					// Handle the pause command
					if (inputA > 0 && (inputA & 128) == 128) {
						// Bit 128 is the pause request queued by hideNotify. pauseScreenA ensures
						// the suspend screen is entered only once per pause.
						pauseA = true;
						if (!pauseScreenA) {
							pauseScreenA = true;
							showSuspend();
							repaintClip(0, 0, 176, 220);
						}
					}
					if (pauseA) {
						if (inputA > 0 && (inputA & 0x8000000) == 0x8000000) {
							pauseA = false;
						}
					} else {
						dispatchKeys(inputA, 0);
						repaintClip(0, 0, 176, 220);
					}
					// Sleep only the rest of the frame; a frame that ran long just yields.
					frameElapsed = System.currentTimeMillis() - frameStart;
					if (frameElapsed < frameDelay) {
						synchronized (this) {
							wait(frameDelay - frameElapsed);
						}
					} else {
						Thread.yield();
					}
				} else {
					// Both players advance a frame only after exchanging their inputs
					if (isHost) {
						if (stopRequested && pauseA) {
							break;
						}
						// Capture keystroke
						if (refreshInput) {
							inputA = takeKeys();
							synchronized (this) {
								inputA = inputA | pendingInput;
								pendingInput = 0;
							}
						}
						// The host swaps packets only while connected; without a server it mirrors
						// its own frame counter when running, or shows connection closed.
						if (server != null) {
							if (server.isConnected()) {
								receiveInput();
								if (refreshInput) {
									sendInput();
								}
							} else {
								closeSessions();
								showConnectionClosed();
							}
						} else if (running) {
							frameB = frameA;
							inputB = 0;
						} else {
							closeSessions();
							showConnectionClosed();
						}
					} else {
						if (stopRequested && pauseB) {
							break;
						}
						// Capture keystroke
						if (refreshInput) {
							inputB = takeKeys();
							synchronized (this) {
								inputB = inputB | pendingInput;
								pendingInput = 0;
							}
						}
						if (client != null) {
							if (client.isConnected()) {
								receiveInput();
								if (refreshInput) {
									sendInput();
								}
							} else {
								closeSessions();
								showConnectionClosed();
							}
						} else if (running) {
							frameA = frameB;
							inputA = 0;
						} else {
							closeSessions();
							showConnectionClosed();
						}
					}

					// Both sides act only when the counters match; host frame 41 waits until the
					// client's packet says 41.
					if (frameA == frameB) {
						// Frame 0 ignores input so both machines start from the same empty masks.
						if (frameA == 0) {
							// First frame
							inputA = 0;
							inputB = 0;
						}
						refreshInput = true;
					} else {
						refreshInput = false;
					}

					if (refreshInput) {
						if (inputA > 0) {
							if ((inputA & 128) == 128) {
								pauseA = true;
								if (pauseA && !pauseScreenA) {
									pauseScreenA = true;
									showSessionPause();
									repaintClip(0, 0, 176, 220);
								}
							}
							// Bit 0x2000 is queued by sendInput or receiveInput when the link
							// fails, so a broken link ends in the abort screen one frame later.
							if ((inputA & 8192) == 8192) {
								running = true;
								showConnectionClosed();
							}
						}
						if (inputB > 0) {
							if ((inputB & 128) == 128) {
								pauseB = true;
								if (pauseB && !pauseScreenB) {
									pauseScreenB = true;
									showSessionPause();
									repaintClip(0, 0, 176, 220);
								}
							}
							if ((inputB & 8192) == 8192) {
								running = true;
								showConnectionClosed();
							}
						}
						if (!pauseA && !pauseB) {
							dispatchKeys(inputA, inputB);
							repaintClip(0, 0, 176, 220);
						} else {
							// While paused, only the resume bit 0x8000000 from showNotify is acted
							// on.
							if ((inputA & 0x8000000) == 0x8000000) {
								pauseA = false;
							}
							if ((inputB & 0x8000000) == 0x8000000) {
								pauseB = false;
							}
						}
						frameElapsed = System.currentTimeMillis() - frameStart;
						if (frameElapsed < frameDelay) {
							synchronized (this) {
								wait(frameDelay - frameElapsed);
							}
						} else {
							Thread.yield();
						}
						if (isHost) {
							// Only the local counter advances here. The peer's counter moves only
							// when its packet arrives in receiveInput.
							frameA++;
						} else {
							frameB++;
						}
						idleMillis = 0L;
					} else {
						// Counters differ: time the wait for the peer.
						nowMillis = System.currentTimeMillis();
						// Set the initial time
						if (idleMillis == 0L) {
							lastTickMillis = nowMillis;
							idleMillis = 1L;
						} else {
							idleMillis += nowMillis - lastTickMillis;
							lastTickMillis = nowMillis;
						}
						// After 25 seconds assume the session was lost.
						if ((25000L - idleMillis) < 0L) {
							// After 25 s without the peer's frame the session is closed; continue
							// starts the next pass at once.
							idleMillis = 1L;
							closeSessions();
							showConnectionClosed();
							continue;
						}
						// Between 5 and 25 s each pass repaints for the countdown and sleeps;
						// before 5 s it loops again without waiting.
						if (idleMillis > 5000L) {
							repaintClip(0, 0, 176, 220);
							frameElapsed = System.currentTimeMillis() - frameStart;
							if (frameElapsed < frameDelay) {
								synchronized (this) {
									wait(frameDelay - frameElapsed);
								}
							} else {
								Thread.yield();
							}
						}
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// quitRequested exits the application; a stop request instead clears gameThread so
		// startThread can begin a new loop.
		if (quitRequested) {
			exitApp();
		}

		if (stopRequested) {
			gameThread = null;
		}
	}

	/**
	 * Clears the stop request before the new thread starts; replacing gameThread ends any older
	 * loop at its next check.
	 */
	public final synchronized void startThread() {
		stopRequested = false;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Only requests the stop; run() honours it once the local player is paused.
	 */
	public final synchronized void stopThread() {
		stopRequested = true;
	}

	/**
	 * Frees all images and the session object's resources.
	 */
	public final void shutdown() {
		releaseImages();
		releaseIcons();
		if (versus != null)
			versus.release();
	}

	/**
	 * Queues events for run(), which ORs them into the next frame's mask and clears them. Every
	 * call in this class passes true; false clears the bits when any are set.
	 */
	public final synchronized void setKeyFlag(int mask, boolean value) {
		if (value) {
			pendingInput = pendingInput | mask;
		} else if ((pendingInput & mask) != 0) {
			pendingInput = pendingInput ^ mask;
		}
	}

	/**
	 * Number keys 2, 4, 5, 6 and 8 set the same bits as the UP, LEFT, FIRE, RIGHT and DOWN game
	 * actions (1 << action), so both layouts give one bitmap. Clearing the release bit keeps a key
	 * pressed again before the next frame held.
	 */
	public final synchronized void keyPressed(int keyCode) {
		int action;

		switch (keyCode) {
		case -8:
			setKeyFlag(0x10000000, true);
			break;
		case -7:
			// Soft key codes -6 and -7 count only when that side shows a label.
			if (rightKey != -1)
				setKeyFlag(16, true);
			break;
		case -6:
			if (leftKey != -1)
				setKeyFlag(8, true);
			break;
		case 35:
		case 42:
			break;
		case 50:
			heldKeys |= 2;
			releaseMask &= ~2;
			break;
		case 52:
			heldKeys |= 4;
			releaseMask &= ~4;
			break;
		case 53:
			heldKeys |= 0x100;
			releaseMask &= ~0x100;
			break;
		case 54:
			heldKeys |= 0x20;
			releaseMask &= ~0x20;
			break;
		case 55:
			// Key 7 is queued as a one-frame event rather than held.
			setKeyFlag(0x800000, true);
			break;
		case 56:
			heldKeys |= 0x40;
			releaseMask &= ~0x40;
			break;
		default:
			if ((action = getGameAction(keyCode)) != 0) {
				heldKeys |= (1 << action);
				releaseMask &= ~(1 << action);
			}
			break;
		}
		// Level cheat: # 6 1 6 3 * followed by the level digit
		if (keyCode == 35) {
			if (levelCheatStep == 0) {
				levelCheatStep++;
			}
		} else if (keyCode == 54 && levelCheatStep == 1) {
			levelCheatStep++;
		} else if (keyCode == 49 && levelCheatStep == 2) {
			levelCheatStep++;
		} else if (keyCode == 54 && levelCheatStep == 3) {
			levelCheatStep++;
		} else if (keyCode == 51 && levelCheatStep == 4) {
			levelCheatStep++;
		} else if (keyCode == 42 && levelCheatStep == 5) {
			levelCheatStep++;
		} else if (levelCheatStep == 6) {
			// After the six keys, the next digit 1 to 6 sets cheatLevel and any other key clears
			// it; either way the sequence restarts.
			levelCheatStep = 0;
			switch (keyCode) {
			case 49:
				cheatLevel = 1;
				break;
			case 50:
				cheatLevel = 2;
				break;
			case 51:
				cheatLevel = 3;
				break;
			case 52:
				cheatLevel = 4;
				break;
			case 53:
				cheatLevel = 5;
				break;
			case 54:
				cheatLevel = 6;
				break;
			default:
				cheatLevel = -1;
				break;
			}
		} else {
			levelCheatStep = 0;
		}
		// Second cheat: # 1 1 1 1 * followed by 1 or 2
		if (keyCode == 35) {
			if (playerCheatStep == 0) {
				playerCheatStep++;
				return;
			}
		} else {
			if (keyCode == 49 && playerCheatStep == 1) {
				playerCheatStep++;
				return;
			}
			if (keyCode == 49 && playerCheatStep == 2) {
				playerCheatStep++;
				return;
			}
			if (keyCode == 49 && playerCheatStep == 3) {
				playerCheatStep++;
				return;
			}
			if (keyCode == 49 && playerCheatStep == 4) {
				playerCheatStep++;
				return;
			}
			if (keyCode == 42 && playerCheatStep == 5) {
				playerCheatStep++;
				return;
			}
			// After the six keys, 1 grants cheatLives, 2 cheatUnhittable, and any other key clears
			// both.
			if (playerCheatStep == 6) {
				playerCheatStep = 0;
				switch (keyCode) {
				case 49:
					cheatLives = true;
					return;
				case 50:
					cheatUnhittable = true;
					return;
				default:
					cheatUnhittable = false;
					cheatLives = false;
					return;
				}
			}
			playerCheatStep = 0;
		}
	}

	/**
	 * A release only marks the bit in releaseMask; takeKeys clears it from heldKeys after handing
	 * out the snapshot, so a tap shorter than one frame still shows in one frame's mask.
	 */
	public final synchronized void keyReleased(int keyCode) {
		int action;
		switch (keyCode) {
		case 50:
			releaseMask |= 2;
			return;
		case 52:
			releaseMask |= 4;
			return;
		case 53:
			releaseMask |= 0x100;
			return;
		case 54:
			releaseMask |= 0x20;
			return;
		case 56:
			releaseMask |= 0x40;
			return;
		default:
			if ((action = getGameAction(keyCode)) != 0) {
				releaseMask |= (1 << action);
			}
			return;
		}
	}

	/**
	 * Queues 0x8000000, which run() reads as the resume signal that clears pauseA and pauseB.
	 */
	public final void showNotify() {
		super.showNotify();
		setKeyFlag(0x8000000, true);
		if (soundOn) {
			SoundManager.getInstance().resumePlayback();
		}
	}

	/**
	 * In play and session states the hide queues bit 128, which run() turns into a pause. Held and
	 * released keys are cleared so a key held while hidden does not stick.
	 */
	public final void hideNotify() {
		super.hideNotify();
		switch (screenState) {
		case 17:
			setKeyFlag(0x0080, true);
			break;
		case 26:
			setKeyFlag(0x0080, true);
			break;
		case 34:
			setKeyFlag(0x0080, true);
			break;
		case 35:
			setKeyFlag(0x0080, true);
			break;
		case 38:
			setKeyFlag(0x0080, true);
			break;
		case 19:
			setKeyFlag(0x0080, true);
			break;
		case 43:
			setKeyFlag(0x0080, true);
			break;
		case 42:
			setKeyFlag(0x0080, true);
			break;
		case 46:
			setKeyFlag(0x0080, true);
			break;
		case 37:
			setKeyFlag(0x0080, true);
			break;
		}
		if (soundOn)
			SoundManager.getInstance().pausePlayback();
		heldKeys = 0;
		releaseMask = 0;
	}

	/**
	 * Creates the server with the same service id string the client constructors use and makes the
	 * device discoverable; on failure server stays null and state 5 keeps waiting until the back
	 * key.
	 */
	public final void openServer() {
		try {
			server = new BluetoothServer("5FF6A7F3776A11DA8B0A69B565F4606D", 1, false, false, false);
			server.startDiscoverable();
		} catch (Exception err) {
			if (server != null)
				server.disconnect(2);
			server = null;
			err.printStackTrace();
		}
	}

	/**
	 * Starts a full service search; on failure client stays null and state 6 waits until the back
	 * key.
	 */
	public final void openSearch() {
		try {
			client = new BluetoothConnection("5FF6A7F3776A11DA8B0A69B565F4606D", 1);
			client.startSearch();
		} catch (Exception err) {
			if (client != null)
				client.disconnect(7);
			client = null;
			err.printStackTrace();
		}
	}

	/**
	 * Like openSearch but calls findDevices; used by state 48.
	 */
	public final void openCachedSearch() {
		try {
			client = new BluetoothConnection("5FF6A7F3776A11DA8B0A69B565F4606D", 1);
			client.findDevices();
		} catch (Exception err) {
			if (client != null)
				client.disconnect(7);
			client = null;
			err.printStackTrace();
		}
	}

	public final void openClient() {
		client = new BluetoothConnection("5FF6A7F3776A11DA8B0A69B565F4606D", 1);
	}

	// Closes the data streams and both connections
	public final void closeSessions() {
		// running is set so run(), finding no link object, keeps frames moving by mirroring its
		// own counter.
		running = true;
		try {
			if (dataOut != null)
				dataOut.close();
			dataOut = null;
			if (dataIn != null)
				dataIn.close();
			dataIn = null;
			if (server != null)
				server.disconnect(2);
			server = null;
			if (client != null)
				client.stopSearch();
			client = null;
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			System.gc();
		}
	}

	public final void clearScreen(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 220);
	}

	// Menu selection handler
	public final void handleMenuKey(int item) {
		// Called when a menu item is chosen; item is its index in the current list.
		switch (screenState) {
		case 2:
			selectedIndex = item;
			// Remembers the cursor so showMainMenu can restore it.
			scrollStart = menu.topIndex;
			switch (item) {
			case 0:
				showDifficulty();
				break;
			case 1:
				showLevelSelect();
				break;
			case 2:
				showBluetoothMenu(0);
				break;
			case 3:
				showHighScores();
				break;
			case 4:
				showHelp();
				break;
			case 5://Settings
				showSettings();
				break;
			case 6://About
				showAbout();
				break;
			case 7:
				showExitConfirm();
				break;
			}
			return;
		// Toggle sound/vibration/keys Off/On.
		case 3:
			switch (item) {
			case 0://Sound
				soundOn = !soundOn;
				menu.setItem(0, texts.formatLabel(0, soundOn));
				// Turning sound off stops the playing track at once.
				if (!soundOn) {
					SoundManager.getInstance().stopCurrent();
				}
				break;
			case 1://Vibration
				vibrationOn = !vibrationOn;
				menu.setItem(1, texts.formatLabel(1, vibrationOn));
				break;
			case 2:
				autoFire = !autoFire;
				menu.setItem(2, texts.formatLabel(2, autoFire));
				break;
			}
			return;
		case 4:
			switch (item) {
			case 0:
				showCreateGame();
				break;
			case 1:
				showJoinGame();
				break;
			}
			return;
		case 7:
			selectHost(item);
			return;
		case 20:
			switch (item) {
			case 0:
				showFindPlayers();
				break;
			case 1:
				joinLastPlayer();
				break;
			}
			return;
		case 22:
			// The chosen option index is passed as the difficulty for level 1.
			startLevel(1, playerTypeA, -1, item);
			return;
		case 24:
			// Level list item 0 is stage 1; levels picked here use difficulty 1.
			startLevel(item + 1, playerTypeA, -1, 1);
			return;
		case 28:
			switch (item) {
			case 0:
				returnToScreen();
				break;
			case 1:
				showGameHelp();
				break;
			case 2:
				soundOn = !soundOn;
				if (soundOn) {
					menu.setItem(2, texts.formatLabel(0, true));
					break;
				}
				SoundManager.getInstance().stopCurrent();
				menu.setItem(2, texts.formatLabel(0, false));
				break;
			case 3:
				vibrationOn = !vibrationOn;
				if (vibrationOn) {
					menu.setItem(3, texts.formatLabel(1, true));
				} else {
					menu.setItem(3, texts.formatLabel(1, false));
				}
				break;
			case 4:
				// Flips both the running player's setting and the saved default.
				versus.player1.autoFire = !versus.player1.autoFire;
				autoFire = !autoFire;
				if (autoFire) {
					menu.setItem(4, texts.formatLabel(2, true));
				} else {
					menu.setItem(4, texts.formatLabel(2, false));
				}
				break;
			case 5:
				showLeaveConfirm();
				break;
			case 6:
				showQuitConfirm();
				break;
			}
			return;
		case 37:
			switch (item) {
			case 0:
				// Resume is queued rather than done here so dispatchKeys state 37 closes the
				// options on both machines.
				setKeyFlag(0x4000, true);
				return;
			case 1:
				showVersusHelp();
				return;
			case 2:
				soundOn = !soundOn;
				if (soundOn) {
					menu.setItem(2, texts.formatLabel(0, true));
					return;
				}
				menu.setItem(2, texts.formatLabel(0, false));
				return;
			case 3:
				vibrationOn = !vibrationOn;
				if (vibrationOn) {
					menu.setItem(3, texts.formatLabel(1, true));
					return;
				}
				menu.setItem(3, texts.formatLabel(1, false));
				return;
			case 4:
				autoFire = !autoFire;
				if (autoFire) {
					menu.setItem(4, texts.formatLabel(2, true));
				} else {
					menu.setItem(4, texts.formatLabel(2, false));
				}
				// 0x8000 toggles the player's autoFire in dispatchKeys on both machines.
				setKeyFlag(0x8000, true);
				return;
			case 5:
				showVersusLeaveConfirm();
				return;
			case 6:
				showVersusQuitConfirm();
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	// Left soft key
	public final void handleLeftSoftKey() {
		// Back key per screen; states with no case do nothing.
		switch (screenState) {
		case 1:
			return;
		case 3:
		case 9:
		case 12:
		case 22:
		case 24:
			showMainMenu();
			return;
		case 4:
			showMainMenu();
			return;
		case 5:
			// Cancelling hosting closes the link and shows message 6.
			if (server != null)
				server.disconnect(6);
			closeSessions();
			showMessage(6);
			return;
		case 6:
		case 48:
			if (client != null)
				client.stopSearch();
			showMessage(7);
			return;
		case 7:
			if (client != null)
				client.stopSearch();
			showMessage(5);
			return;
		case 10:
			// The help screen goes back to whichever screen opened it, as recorded in
			// previousState by showHelp.
			if (previousState == 2) {
				showMainMenu();
				return;
			}
			if (previousState == 28) {
				showGameOptions(savedState);
				return;
			}
			if (previousState == 37) {
				showVersusOptions(savedState);
				return;
			}
			break;
		case 17:
			// Only acts when left label 2 is shown, as set during play.
			if (leftKey == 2) {
				showSuspend();
				return;
			}
			break;
		case 19:
			// Queued so both machines open the pause screen on the same frame.
			setKeyFlag(0x20000, true);
			return;
		case 20:
			showBluetoothMenu(1);
			return;
		case 30:
			try {
				// Leaving a single game goes to name entry when the score beats any table row,
				// else to the menus.
				if (qualifiesForScore(versus.player1.score)) {
					finishToNameEntry(versus.player1.score);
					return;
				}
				returnToMenu();
			} catch (Exception err) {
				err.printStackTrace();
			}
			return;
		case 31:
		case 32:
			requestQuit();
			return;
		case 33:
			showGameOptions(savedState);
			return;
		case 34:
			return;
		case 39:
			showVersusOptions(savedState);
			return;
		case 40:
			setKeyFlag(0x200000, true);
			return;
		case 41:
			setKeyFlag(0x10000, true);
			break;
		case 42:
			return;
		case 45:
			if (leftKey == 5) {
				continueGame();
				return;
			}
			break;
		case 46:
			setKeyFlag(0x2000000, true);
			return;
		default:
			break;
		}
	}

	/**
	 * Reloads through state 26 for the next stage and returns to single play state 17, keeping
	 * player stats.
	 */
	public final void startNextStage() {
		previousState = 17;
		screenState = 26;
		// startMode and mode both count stages from 1, so mode + 1 is the next stage.
		startMode = versus.stageNumber + 1;
		transitionDone = false;
		animTick = 0;
		transitionStage = 0;
		resetStats = false;
		setSoftKeysWithColor(2, 4, 0);
	}

	/**
	 * State 44 records where it came from so the right key can resume; the peer's pause and
	 * options flags are cleared so no screen waits on it.
	 */
	public final void showConnectionClosed() {
		switch (screenState) {
		case 19:
		case 26:
		case 42:
		case 43:
		case 46:
			returnState = screenState;
			break;
		default:
			break;
		}
		savedState = screenState;
		screenState = 44;
		running = true;
		if (isHost) {
			pauseScreenB = false;
			optionsMenuB = false;
			pauseB = false;
		} else {
			pauseScreenA = false;
			optionsMenuA = false;
			pauseA = false;
		}
		if (soundOn) {
			SoundManager.getInstance().stopCurrent();
		}
		setSoftKeys(-1, 3);
	}

	/**
	 * interruptState was stored by showVersusResult, so the reload ends on the screen that was showing
	 * when it was interrupted.
	 */
	public final void startNextVersusStage() {
		previousState = interruptState;
		screenState = 26;
		startMode = versus.stageNumber + 1;
		transitionDone = false;
		animTick = 0;
		transitionStage = 0;
		resetStats = false;
		restoreSoftKeys(previousState);
	}

	// Right soft key and fire
	public final void handleSelect() {
		switch (screenState) {
		case 1:
			return;
		case 2:
		case 3:
		case 22:
			menu.select();
			return;
		case 4:
		case 7:
		case 20:
			menu.select();
			return;
		case 15://Name Entry
			// The first two letters advance the cursor; on the third the name is stored and the
			// table shown with the new row highlighted.
			if (cursorPos < 2) {
				keyReady = false;
				// Move to next character
				++cursorPos;
				if (cursorPos >= nameBuffer.length()) {
					cursorPos = nameBuffer.length() - 1;
				}
				charIndex = Texts.charset.indexOf(nameBuffer.charAt(cursorPos));
				return;
			}
			highlight = insertScore(newScore, nameBuffer.toString().trim());
			showScoreTable(highlight);
			return;
		case 17:
			if (rightKey == 4) {
				showGameOptions(screenState);
				return;
			}
			break;
		case 19:
			if (rightKey == 4) {
				setKeyFlag(0x1000000, true);
				return;
			}
			break;
		case 21:
			showBluetoothMenu(0);
			return;
		case 23:
			try {
				if (soundOn)
					SoundManager.getInstance().stopCurrent();
				// pendingScore -1, from abortSession, skips name entry.
				if (pendingScore >= 0 && qualifiesForScore(pendingScore)) {
					showNameEntry(pendingScore);
					return;
				}
				showMainMenu();
			} catch (Exception err) {
				err.printStackTrace();
			}
			return;
		case 24:
			if (rightKey == 0) {
				menu.select();
				return;
			}
			break;
		case 25:
			showMainMenu();
			return;
		case 27:
			pauseScreenA = false;
			returnToScreen();
			return;
		case 28:
			menu.select();
			return;
		case 30:
		case 31:
			showGameOptions(savedState);
			return;
		case 32:
			showMainMenu();
			return;
		case 34:
			try {
				if (qualifiesForScore(versus.player1.score)) {
					finishToNameEntry(versus.player1.score);
					return;
				}
				returnToMenu();
			} catch (Exception err) {
				err.printStackTrace();
			}
			return;
		case 35:
			if (versus.isLastStage()) {
				finishToTheEnd(versus.player1.score);
				return;
			}
			startNextStage();
			return;
		case 37:
			menu.select();
			return;
		case 38:
			setKeyFlag(0x4000, true);
			return;
		case 40:
		case 41:
			showVersusOptions(savedState);
			return;
		case 42:
			setKeyFlag(0x200000, true);
			return;
		case 43:
			if (rightKey == 0) {
				setKeyFlag(0x20000000, true);
				return;
			}
			break;
		case 44:
			pauseScreenA = false;
			pauseScreenB = false;
			optionsMenuA = false;
			optionsMenuB = false;
			resumeScreen();
			break;
		case 45:
			versus.forfeit();
			return;
		case 46:
			setKeyFlag(0x4000000, true);
			return;
		default:
			break;
		}
	}

	public final void setSoftKeys(int left, int right) {
		leftKey = left;
		rightKey = right;
		// softKeyColor -1 redraws the labels every frame with no background. setSoftKeysWithColor
		// sets a colour, so the bar is filled once and then left alone until the keys change.
		softKeysDirty = true;
		softKeyColor = -1;
	}

	public final void setSoftKeysWithColor(int left, int right, int color) {
		setSoftKeys(left, right);
		// Background color of the soft key bar
		softKeyColor = color;
	}

	// Restores the soft keys of a screen that is returned to
	public final void restoreSoftKeys(int state) {
		// Repeats the labels each state sets when first entered, for screens that are returned to.
		switch (state) {
		case 17:
		case 19:
			setSoftKeysWithColor(2, 4, 0);
			return;
		case 26:
			setSoftKeysWithColor(2, 4, 0);
			return;
		case 30:
		case 31:
		case 40:
		case 41:
			setSoftKeys(5, 6);
			return;
		case 33:
		case 39:
			setSoftKeys(1, -1);
			return;
		case 34:
			setSoftKeysWithColor(-1, 0, 0);
			return;
		case 35:
			setSoftKeysWithColor(-1, 0, 0);
			return;
		case 42:
			setSoftKeysWithColor(-1, 0, 0);
			return;
		case 43:
			if (!versus.player1.dead && !versus.player2.dead) {
				if (isHost) {
					setSoftKeysWithColor(-1, 0, 0);
					return;
				}
				setSoftKeysWithColor(-1, -1, 0);
				return;
			}
			if (isHost) {
				setSoftKeysWithColor(-1, -1, 0);
				return;
			}
			setSoftKeysWithColor(-1, 0, 0);
			break;
		case 45:
		case 46:
			setSoftKeysWithColor(5, 6, 0);
			return;
		default:
			break;
		}
	}

	/**
	 * Left soft key bit 8 wins over right bit 16 when both are in one mask.
	 */
	public final void handleSoftKeys(int keyMask) {
		if ((keyMask & 8) == 8) {
			handleLeftSoftKey();
			return;
		}
		if ((keyMask & 0x10) == 0x10) {
			handleSelect();
		}
	}

	// Soft keys of the local player in a two player game
	public final void handleLocalSoftKeys(int keyMaskA, int keyMaskB) {
		// Only the local player's mask is read, A on the host and B on the client, so the peer's
		// soft keys do not drive this machine's menus.
		if (isHost) {
			if ((keyMaskA & 8) == 8) {
				handleLeftSoftKey();
				return;
			}
			if ((keyMaskA & 0x10) == 0x10) {
				handleSelect();
				return;
			}
		} else {
			if ((keyMaskB & 8) == 8) {
				handleLeftSoftKey();
				return;
			}
			if ((keyMaskB & 0x10) == 0x10) {
				handleSelect();
			}
		}
	}

	/**
	 * Labels sit at x 1 and 175 on the bottom line; with colour -1 they are redrawn every frame,
	 * since softKeysDirty stays set.
	 */
	public final void drawSoftKeys(Graphics g) {
		if (softKeysDirty) {
			g.setClip(0, 220 - getFooterHeight(), 176, getFooterHeight());
			if (softKeyColor >= 0) {
				g.setColor(softKeyColor);
				g.fillRect(0, 220 - getFooterHeight(), 176, getFooterHeight());
				softKeysDirty = false;
			}
			g.setFont(hudFont);
			g.setClip(0, 220 - getFooterHeight(), 176, getFooterHeight());
			// Left side
			if (leftKey != -1) {
				g.setFont(hudFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawText(g, Texts.softkeyLabels[leftKey], 1, 220 - getLineSpacing(), Graphics.BOTTOM | Graphics.LEFT);
			}
			// Right side
			if (rightKey != -1) {
				g.setFont(hudFont);
				g.setColor(16579836);
				shadowColor = 0;
				drawText(g, Texts.softkeyLabels[rightKey], 175, 220 - getLineSpacing(), Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	/**
	 * serviceRepaints makes the paint run before this returns, so each frame is drawn before the
	 * game thread goes on.
	 */
	public final void repaintClip(int x, int y, int width, int height) {
		clipPending = true;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
		repaint();
		serviceRepaints();
	}

	public final synchronized int takeKeys() {
		// Set at key press and cleared at key release
		int ret = heldKeys;
		// Reset all bits that have been released
		heldKeys &= ~releaseMask;
		releaseMask = 0;
		return ret;
	}

	/**
	 * Without platform double buffering everything is drawn into backBuffer and copied in one
	 * step. The countdown is drawn over every screen.
	 */
	public final void paint(Graphics g2) {
		Graphics g = g2;
		if (backBuffer != null) {
			g = backBuffer.getGraphics();
		}
		if (clipPending) {
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
			clipPending = false;
		}
		drawScreen(g);
		drawCountdown(g);
		if (g != g2) {
			g2.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	// Draws text with a shadow
	public final void drawText(Graphics g, String text, int x, int y, int anchor) {
		// The shadow is drawn first so the text sits over it; the caller's colour is restored for
		// the main string.
		int oldColor = g.getColor();
		g.setColor(shadowColor);
		g.drawString(text, x + shadowOffset, y + shadowOffset, anchor);
		g.setColor(oldColor);
		g.drawString(text, x, y, anchor);
	}

	public final void drawTextLines(Graphics g, String[] list, int x, int y, int anchor) {
		drawLines(g, list, 0, list.length, x, y, anchor);
	}

	/**
	 * Draws count lines starting at first, one font height apart; first + count must not exceed
	 * the array length.
	 */
	public final void drawLines(Graphics g, String[] list, int first, int count, int x, int top, int anchor) {
		for (int i = first; i < first + count; ++i) {
			int t = top + (i - first) * g.getFont().getHeight();
			drawText(g, list[i], x, t, anchor);
		}
	}

	// Centers the current text lines vertically below the header; always draws
	// the stored lines at the center x with a top/hcenter anchor
	public final void drawLinesCentered(Graphics g, String[] list, int x, int top, int anchor) {
		// Example: with 20 rows that fit and 6 lines set, (20 - 6) / 2 - 1 = 6, so the text starts
		// 6 rows below top.
		int extent = (220 - getHeaderHeight()) / menuFont.getHeight();
		extent = extent - lines.length;
		int half = extent >> 1;
		int fullSpan = half - 1;
		int verticalAnchor = top + menuFont.getHeight() * fullSpan;
		drawTextLines(g, lines, this.centerX, verticalAnchor, Graphics.TOP | Graphics.HCENTER);
	}

	public final String[] wrapText(String raw, int viewWidth, Font font) {
		// A newline is appended so the last line is flushed by the newline branch.
		String text = new String(raw) + "\n";
		Vector wrapped = new Vector();

		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			// A space ends a word
			if (text.charAt(i) == ' ') {
				// The space stays attached to its word, so stored lines keep trailing spaces,
				// which HCENTER centring includes.
				word.append(text.charAt(i));

				// When the word would overflow, the finished line is stored and the word starts the
				// next line.
				if ((font.stringWidth(line.toString()) + font.stringWidth(word.toString())) <= viewWidth) {
					line.append(word.toString());
					// Remove all chars from word
					word.delete(0, word.length());
				} else {
					// Add a full line of text to the vector
					wrapped.addElement(line.toString());
					// Clear all characters from buffer
					line.delete(0, line.length());
					line.append(word.toString());
					word.delete(0, word.length());
				}
			} else if (text.charAt(i) == '\n') {
				// A newline finishes the pending word as a space would, then always stores the
				// line, so blank lines in the text are kept as empty strings.
				if ((font.stringWidth(line.toString()) + font.stringWidth(word.toString())) <= viewWidth) {
					line.append(word.toString());
					word.delete(0, word.length());
				} else {
					// Words are never split; a word wider than viewWidth ends up whole on its own
					// line.
					wrapped.addElement(line.toString());
					line.delete(0, line.length());
					line.append(word.toString());
					word.delete(0, word.length());
				}

				wrapped.addElement(line.toString());
				line.delete(0, line.length());
			} else {
				word.append(text.charAt(i));
			}
		}
		// Turn the vector to an array
		String[] results = new String[wrapped.size()];
		for (int i = 0; i < results.length; ++i) {
			results[i] = (String) wrapped.elementAt(i);
		}
		return results;
	}

	public final void resetSettings() {
		try {
			// Default sound setting from the application properties
			String result = midlet.getAppProperty("Sound");
			if (result != null) {
				if (result.compareTo("On") == 0) {
					soundOn = true;
				} else {
					soundOn = false;
				}
			} else {
				soundOn = true;
			}
		} catch (Exception err) {
			soundOn = true;
		}
		try {
			// Default vibration setting from the application properties
			String result = midlet.getAppProperty("Vibration");
			if (result != null) {
				if (result.compareTo("On") == 0) {
					vibrationOn = true;
				} else {
					vibrationOn = false;
				}
			} else {
				vibrationOn = true;
			}
			autoFire = true;
		} catch (Exception err) {
			autoFire = true;
		}
		// Default table: eight rows of 1000 with the default name, so a score must exceed 1000 to
		// enter.
		for (int i = 0; i < scoreValues.length; i++) {
			scoreValues[i] = 1000;
			scoreNames[i] = Texts.defaultName;
		}
		for (int i = 0; i < unlockedStages.length; i++) {
			unlockedStages[i] = false;
		}
		playerName = "";
	}

	public final void closeStore() {
		// Errors on close are ignored.
		if (recordStore != null)
			try {
				recordStore.closeRecordStore();
			} catch (Exception err) {
			}
	}

	/**
	 * Record 1 holds sound, vibration and auto-fire as booleans, then 8 pairs of int score and UTF
	 * name, then 6 level flags, then the player name. saveSettings and createSettingsRecord write
	 * the same order. A read error keeps whatever was read before it.
	 */
	private final void readSettings() {
		try {
			byte data[] = recordStore.getRecord(1);
			DataInputStream inFile = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
			soundOn = inFile.readBoolean();
			vibrationOn = inFile.readBoolean();
			autoFire = inFile.readBoolean();
			for (int i = 0; i < scoreValues.length; ++i) {
				scoreValues[i] = inFile.readInt();
				scoreNames[i] = inFile.readUTF();
			}
			for (int i = 0; i < unlockedStages.length; ++i) {
				unlockedStages[i] = inFile.readBoolean();
			}
			playerName = inFile.readUTF();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Used when the store has no record: defaults are written as the first record, which RMS
	 * numbers 1, the id readSettings and saveSettings use.
	 */
	private final void createSettingsRecord() {
		resetSettings();
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(12);
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeBoolean(soundOn);
			dout.writeBoolean(vibrationOn);
			dout.writeBoolean(autoFire);
			for (int i = 0; i < scoreValues.length; i++) {
				dout.writeInt(scoreValues[i]);
				dout.writeUTF(scoreNames[i]);
			}
			for (int i = 0; i < unlockedStages.length; i++) {
				dout.writeBoolean(unlockedStages[i]);
			}
			dout.writeUTF(playerName);
			// Close it before calling toByteArray() below
			dout.flush();
			dout.close();
			byte[] data = bout.toByteArray();
			this.recordStore.addRecord(data, 0, data.length);
		} catch (Exception e1) {
		}
	}

	/**
	 * Replaces record 1 with the current settings, in the order readSettings expects; any
	 * exception is discarded.
	 */
	public final void saveSettings() {
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(12);
			DataOutputStream dout = new DataOutputStream(bout);
			dout.writeBoolean(soundOn);
			dout.writeBoolean(vibrationOn);
			dout.writeBoolean(autoFire);
			for (int i = 0; i < scoreValues.length; i++) {
				dout.writeInt(scoreValues[i]);
				dout.writeUTF(scoreNames[i]);
			}
			for (int i = 0; i < unlockedStages.length; i++) {
				dout.writeBoolean(unlockedStages[i]);
			}
			dout.writeUTF(playerName);
			// Close it before calling toByteArray() below
			dout.flush();
			dout.close();
			byte[] data = bout.toByteArray();
			this.recordStore.setRecord(1, data, 0, data.length);
		} catch (Exception err) {
		}
	}

	/**
	 * Inserts before the first row the score strictly beats, pushing later rows down and dropping
	 * the last; in 5000, 3000, 1000 a score of 3000 lands at index 2. Returns that index, or -1
	 * when it beats none.
	 */
	public final int insertScore(int score, String name) {
		try {
			int max = scoreValues.length;
			for (int i = 0; i < max; ++i) {
				if (score > scoreValues[i]) {
					// Shuffle high score table down
					for (int j = max - 1; j > i; --j) {
						scoreValues[j] = scoreValues[j - 1];
						scoreNames[j] = scoreNames[j - 1];
					}
					scoreValues[i] = score;
					scoreNames[i] = name;
					return i;
				}
			}
			return -1;
		} catch (Exception err) {
		}
		return -1;
	}

	/**
	 * Same strict test as insertScore, so a tie with the lowest row does not qualify.
	 */
	public final boolean qualifiesForScore(int score) {
		try {
			for (int i = 0; i < scoreValues.length; ++i) {
				if (score > scoreValues[i]) {
					return true;
				}
			}
			return false;
		} catch (Exception err) {
		}
		return false;
	}

	/**
	 * insertScore keeps the table in descending order, so row 0 is the best.
	 */
	public final int bestScore() {
		return scoreValues[0];
	}

	public final void unlockStage(int index) {
		unlockedStages[index] = true;
	}

	// Started levels make the matching entry appear in the level list
	public final boolean isStageUnlocked(int index) {
		return unlockedStages[index];
	}

	public final void saveRecords() {
		try {
			saveSettings();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Opens the store, creating it if absent; an existing record is read, otherwise defaults are
	 * written. The store stays open for saveSettings.
	 */
	public final void loadRecords() {
		try {
			storeName = "com.bluette.spacea";
			recordStore = RecordStore.openRecordStore(storeName, true /* createIfNecessary */);
			// Is there any saved state to load?
			if (recordStore.getNumRecords() > 0) {
				readSettings();
				return;
			}
			createSettingsRecord();
		} catch (Exception e) {
		}
	}
}
