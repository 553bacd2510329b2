/*
 * Drives every screen of an SMS dare game on a phone canvas, where each screen is a numbered
 * state. Input, network replies and the contact loader request a state through setState, and
 * onStep builds that screen on a later step and records it as currentState. onCommand receives an
 * action, which is the next state or -1, and a param whose low 16 bits pick a command that calls
 * GameService, sends SMS or loads contacts. GameService outcomes arrive through onRegistered,
 * onGameCreated, onGameJoined, startRound, checkRoundResult, showError and reportFailure, which
 * pick the next state from currentState. Profile and statistics persist through saveSettings and
 * the record read in onInit.
 */
package andersen.smsroulette;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import andersen.app.ContactSmsTask;
import andersen.app.Placeholder;
import andersen.app.RecordStoreHelper;
import andersen.app.SmsSender;
import andersen.app.TextRenderer;
import andersen.app.TextUtils;
import andersen.game.GameMidlet;
import andersen.game.GameScreen;
import andersen.ui.Bitmap;
import andersen.ui.CanvasWrapper;
import andersen.ui.ImageBar;
import andersen.ui.ImageLoader;
import andersen.ui.PointerEvents;
import andersen.ui.RootWindow;
import andersen.ui.TextItem;
import andersen.ui.Widget;
import andersen.ui.Window;

/**
 * Canvas to render the game.
 */
public final class SMSRouletteCanvas extends GameScreen {
	public TextRenderer headingFont;
	public TextRenderer bodyFont;
	public TextRenderer inputFont;
	public TextRenderer buttonFont;
	public TextRenderer nameFont;
	/**
	 * Set true when the new-game lobby (109) is built and false when the join screen (112) is
	 * built; onCommand and showError use it to tell the game's creator from a joining player.
	 */
	private boolean roundActive;
	/**
	 * Lets the waiting screen (111) offer the start key. It is set in the lobby, cleared when
	 * command 5 starts the game, and set again by showError while roundActive is true.
	 */
	private boolean canStartRound;
	/**
	 * Set by checkRoundResult when the game status is 3; while it is set, the waiting screen
	 * offers the next-level key instead of the start key.
	 */
	private boolean canGoNextLevel;
	/**
	 * The field that receives the next typed text; showInputBox sets it and onTextEntered clears
	 * it, so text must not arrive without a prior showInputBox.
	 */
	private ActionItem inputItem;
	/**
	 * Name filter used by buildContactList; it is reset to empty on the main menu, in the lobby
	 * and after invites or tips are sent.
	 */
	private String filterText;
	private Window rootMenu;
	private SMSRoulette midlet;
	/**
	 * Chosen by startRound: the target name and number come from the same index of the contact
	 * lists, and roundCode is the game's challenge text, which command 17 sends to targetNumber.
	 */
	private String targetName;
	private String targetNumber;
	private String roundCode;
	/**
	 * contactNames and contactNumbers are parallel lists: entry i of one belongs to entry i of the
	 * other, and the sort in contactsListenerEnd swaps both together to keep that pairing.
	 */
	private Vector contactNames;
	private Vector contactNumbers;
	private ActionItem filterField;
	/**
	 * One CheckItem per contact in contact order, rebuilt by buildContactList; items hidden by the
	 * filter still hold their index and stay unchecked.
	 */
	private CheckItem[] checkItems;
	private GameService gameController;
	/**
	 * All four start empty; command 16 treats an empty userId as not yet registered.
	 */
	private String gameId = "";
	private String userId = "";
	private String nickname = "";
	private String phoneNumber = "";
	private String errorText;
	private LoadingItem progressLabel;
	/**
	 * savedAction holds the screen asked for while contacts were missing and is replayed by
	 * contactsListenerEnd; savedCommand holds the screen asked for before registration and is
	 * replayed by onRegistered.
	 */
	private int savedAction;
	private int savedCommand;
	private ContactSmsTask contactTask;
	private Placeholder tipSender;
	private String invitedNames;
	/**
	 * Time of the last status request; setting it to 0 makes the next onStep on the dare table or
	 * waiting screen poll at once.
	 */
	private long lastPollTime;
	/**
	 * Statistics counters, saved with the settings and shown on the statistics screen (120).
	 */
	private int gamesSentCount = 0;
	private int invitesSentCount = 0;
	private int tipsSentCount = 0;
	private int gamesWonCount = 0;
	private int gamesLostCount = 0;
	/**
	 * True from creating or joining a game until a win, loss or retire; quitting while it is true
	 * retires the game first.
	 */
	private boolean inGame = false;
	/**
	 * Last in-game screen built, recorded by setState; onCommand returns to it when the new-game
	 * or join entry is picked during a game.
	 */
	private int previousState = 0;
	/**
	 * currentState is the screen onStep built most recently; pendingState is the requested screen,
	 * or -1 when none is waiting.
	 */
	private int currentState;
	private int pendingState = -1;
	/**
	 * screenY is the vertical argument for RootWindow.show: 2 by default, 1 when the command
	 * carried the 1<<20 flag. screenX is reset to 0 before each build.
	 */
	private int screenY;
	private int screenX;
	/**
	 * Taken from the command data when the param carries the 1<<21 flag; the main menu resets it
	 * to -1.
	 */
	private int focusIndex = 0;

	public SMSRouletteCanvas(GameMidlet midlet) {
		super(midlet);
		this.midlet = (SMSRoulette)midlet;
		gameController = new GameService(this);
		contactTask = new ContactSmsTask();
		tipSender = new Placeholder();
	}

	public void onInit() {
		// Touch screens wider than 130 pixels get larger padding, including extra vertical padding
		// on input fields; other screens get the smaller values. On a 240x320 screen, scaleSize(8)
		// is 5 and scaleSize(4) is 2.
		if (hasPointerEvents() && getWidth() > 130) {
			IconTextItem.PADDING = scaleSize(8);
			CheckItem.lineSpacing = scaleSize(8);
			ActionItem.PADDING_Y = scaleSize(8);
		} else {
			IconTextItem.PADDING = scaleSize(4);
			CheckItem.lineSpacing = scaleSize(4);
		}
		midlet.initLayout(getWidth(), getHeight());
		try {
			String recordName = "settings03";
			// The record must hold four UTF strings and then five ints, in the order saveSettings
			// writes them. A missing record keeps the defaults, and a read failure is swallowed,
			// leaving any fields already read.
			byte[] record = RecordStoreHelper.loadRecord(recordName);
			if (record != null) {
				ByteArrayInputStream byteArrayInput = new ByteArrayInputStream(record);
				DataInputStream dataInput = new DataInputStream(byteArrayInput);
				gameId = dataInput.readUTF();
				userId = dataInput.readUTF();
				nickname = dataInput.readUTF();
				phoneNumber = dataInput.readUTF();
				gamesSentCount = dataInput.readInt();
				invitesSentCount = dataInput.readInt();
				tipsSentCount = dataInput.readInt();
				gamesWonCount = dataInput.readInt();
				gamesLostCount = dataInput.readInt();
				// gameId is read to keep the stream position, then cleared, so each launch
				// starts without one while userId and the rest are kept.
				gameId = "";
			}
		} catch (Exception e) {
		}
		// rootMenu must exist before the first step, because onStep builds every screen into it;
		// state 100 is the black start screen.
		rootMenu = new RootWindow("rootMenu", 0, 0, getWidth(), getHeight());
		setState(100);
	}

	public void onExit() {
		// Profile and statistics are written on exit as well as after registration.
		saveSettings();
	}

	public void onError(String message) {
		System.out.println("Error: " + message);
	}

	/**
	 * inputItem receives the text in onTextEntered and is cleared there.
	 */
	public void showInputBox(String title, String text, ActionItem inputItem, boolean onlyNumbers) {
		this.inputItem = inputItem;
		midlet.showInputBox(title, text, onlyNumbers);
	}

	public void onTextEntered(String text) {
		inputItem.setText(text);
		String id = inputItem.getId();
		// Only the contact filter causes a rebuild: requesting currentState again makes onStep
		// rebuild the list with the new filter, and the new CheckItems start unchecked.
		if (id.equals("filter")) {
			filterText = text;
			setState(currentState);
		}
		inputItem = null;
	}

	private void setState(int pendingState) {
		// Remember the last in-game screen so the menu can lead back to it
		int i = this.pendingState;
		boolean isInGameState = (i == 105 || i == 108 || i == 109 || i == 111 || i == 122 || i == 124 || i == 125 || i == 141);
		// onStep calls setState(-1) after each build, so the state replaced here is usually the
		// one just built. After 111 is built and cleared, previousState is 111 even though
		// pendingState becomes -1.
		if (isInGameState) {
			previousState = this.pendingState;
		}
		this.pendingState = pendingState;
	}

	public void onCommand(int action, int param, Object data) {
		// Every right soft key sets bit 1<<20, which selects 1 instead of 2 for the show call; bit
		// 1<<21 with an Integer in data sets the focus index.
		screenY = 2;
		if ((param & 1048576) != 0) {
			screenY = 1;
		}
		if ((param & 2097152) != 0 && data != null) {
			focusIndex = ((Integer)data).intValue();
		}
		// During a game, the new-game entry (140) sends the creator back to the last in-game
		// screen and does nothing for a joined player; the join entry (112) does the reverse.
		// Clearing param also keeps the command from running.
		if (action == 140 && inGame) {
			if (roundActive) {
				action = previousState;
			} else {
				action = -1;
				param = 0;
			}
		}
		if (action == 112 && inGame) {
			if (!roundActive) {
				action = previousState;
			} else {
				action = -1;
				param = 0;
			}
		}
		// The low 16 bits select a side effect, which runs before the state change, and several
		// cases replace action to redirect the screen. For example, param 1048592 gives command 16
		// together with the back flag.
		int cmd = (param & 65535);
		switch (cmd) {
			case 2:
			// Register, create and join run from loading screens 116, 140 and 113, which place
			// these command numbers on rootMenu; the outcome arrives through the callbacks near
			// the end of this class.
			gameController.register(phoneNumber);
			break;
			case 3:
			gameController.createGame(userId, nickname);
			break;
			case 4:
			gameController.joinGame(gameId, userId, nickname);
			break;
			case 5:
			// Starting or advancing the game moves to the waiting screen and zeroes lastPollTime
			// so fresh status is fetched on the next step; the start or next-level key is hidden
			// because its flag is cleared.
			gameController.startGame(gameId, userId);
			lastPollTime = 0;
			canStartRound = false;
			action = 111;
			break;
			case 6:
			gameController.nextLevel(gameId, userId);
			lastPollTime = 0;
			canGoNextLevel = false;
			action = 111;
			break;
			case 20:
			midlet.playTick();
			break;
			case 10:
			// Copies the typed join code into gameId before state 113 joins with it through
			// command 4.
			gameId = ((ActionItem)rootMenu.find("gamename")).getText();
			break;
			case 15:
			// Without loaded contacts, the requested screen is parked in savedAction and the
			// contact prompt is shown. contactsListenerEnd resumes it after loading.
			if (hasContacts() == false) {
				savedAction = action;
				action = 104;
			}
			break;
			case 16:
			// An empty userId means registration has not happened, so registration (115) comes
			// first. The requested screen waits in savedCommand until onRegistered.
			if (userId.length() <= 0) {
				savedCommand = action;
				action = 115;
			} else {
				if (hasContacts() == false) {
					savedAction = action;
					action = 104;
				}
			}
			break;
			case 100:
			if (inGame) {
				gameController.retireGame(gameId, userId);
			}
			midlet.endFlurry();
			quit();
			break;
			case 18:
			// Retire: stops the tick, tells the server and clears inGame. The lobby and
			// waiting-screen exits use it, as do declining the dare and its timeout.
			midlet.stopTick();
			gameController.retireGame(gameId, userId);
			inGame = false;
			lastPollTime = 0;
			break;
			case 14:
			// The tip count grows by the number of SMS actually sent; the filter is cleared and
			// screen 121 lists invitedNames.
			tipsSentCount += sendToCheckedContacts("Jag vill tipsa om spelet Våga messa från Nordcom. Ladda ner och testa nu: http://m.game.example/");
			filterText = "";
			setState(121);
			break;
			case 13:
			String message = "Spela \"Våga messa\" mot mig! Använd koden %1 för att gå med. Ladda ner Våga messa på http://m.game.example om du inte redan gjort det.";
			// The invite carries gameId in place of %1.
			message = TextUtils.replaceFirst(message, "%1", gameId);
			// Invites add to invitesSentCount, and the summary screen 122 leads back to the lobby
			// 109.
			invitesSentCount += sendToCheckedContacts(message);
			filterText = "";
			setState(122);
			break;
			case 12:
			// ContactSmsTask is started with this canvas; contactsListenerEnd expects loading
			// screen 143 to still be current when the list is complete.
			contactTask.start(this);
			break;
			case 17:
			midlet.stopTick();
			// The dare sends roundCode to the chosen contact. A successful send counts it,
			// completes the level and waits on 111 with an immediate poll; a failed send retires
			// the player and shows the loss screen.
			boolean sent = SmsSender.sendSms(targetNumber, roundCode);
			if (sent) {
				gamesSentCount++;
				gameController.completeLevel(gameId, userId);
				lastPollTime = 0;
				action = 111;
			} else {
				gameController.retireGame(gameId, userId);
				lastPollTime = 0;
				action = 119;
			}
			break;
			case 30:
			midlet.openUrl("http://m.operator.example/sms?x=134");
			break;
			case 31:
			TextUtils.replaceFirst((String)data, "%1", "" + nickname);
			break;
			case 19:
			nickname = ((ActionItem)rootMenu.find("usernickname")).getText();
			phoneNumber = ((ActionItem)rootMenu.find("userphone")).getText();
			// Both profile fields are required; if either is empty, error screen 163 replaces
			// loading screen 116, so no registration starts.
			if (nickname.length() <= 0 || phoneNumber.length() <= 0) {
				action = 163;
			}
			break;
		}
		if (action != -1) {
			setState(action);
		}
	}

	/**
	 * Returns how many sends succeeded and leaves their recipients in invitedNames, comma
	 * separated. For example, a typed 0701234567 plus two checked contacts, all sent, gives 3 and
	 * the typed number followed by the two names.
	 */
	private int sendToCheckedContacts(String message) {
		boolean sent;
		String filtered;
		invitedNames = "";
		int totalSent = 0;
		String number;
		if (filterField != null) {
			filtered = filterField.getText();
			if (filtered.length() > 0) {
				// A typed entry is sent only if isNumeric accepts it, so a value beyond the int
				// range is not sent; the typed number comes first in invitedNames with no
				// separator before it.
				if (isNumeric(filtered)) {
					sent = SmsSender.sendSms(filtered, message);
					if (sent) {
						totalSent++;
						invitedNames += filtered;
					}
				}
			}
		}
		// The loop stops at the end of checkItems, which buildContactList sized to the contact
		// count when it built the list screen.
		for (int i = 0; i < contactNames.size(); i ++) {
			if (i >= checkItems.length) {
				break;
			}
			if (checkItems[i].isChecked()) {
				number = (String)contactNumbers.elementAt(i);
				sent = SmsSender.sendSms(number, message);
				if (sent) {
					totalSent++;
					if (invitedNames.length() > 0) {
						invitedNames += ", ";
					}
					invitedNames += (String)contactNames.elementAt(i);
				}
			}
		}
		return totalSent;
	}

	public void onStep() {
		// The root window ticks only in states that ScreenStates.showsScreen accepts.
		if (ScreenStates.showsScreen(currentState) && rootMenu != null) {
			rootMenu.tick();
		}
		if (pendingState != -1) {
			int state = pendingState;
			// Each build starts from origin 0,0 with screenX 0; screenY keeps the value set by the
			// last onCommand.
			screenX = 0;
			Widget.setOrigin(0, 0);
			switch (state) {
				case 100:
				{
					Window window = new Window("", 0, 0, getWidth(), getHeight(), 2, 0, 0, 0);
					window.setBackground(true, 0xff000000);
					Widget actionTimer = new Widget("", 0, 0, 0, 0);
					actionTimer.setCommand(this, 102, 0, null);
					// A deadline of 0 has already passed, unlike the absolute deadline on the
					// splash screen, so state 102 follows without a wait.
					actionTimer.setTimed(true, 0);
					window.add(actionTimer);
					window.setVisible(true);
					((RootWindow)rootMenu).show(window, screenX, screenY);
				}
				break;
				case 102:
				{
					Window window = new Window("", 0, 0, getWidth(), getHeight(), 2, 0, 0, 0);
					window.setBackgroundImage(ImageLoader.load("/background.png"), 1);
					Bitmap logo;
					// Screens at least 200 pixels in both dimensions use the larger artwork; the
					// same test picks every image set in this class.
					if (getWidth() >= 200 && getHeight() >= 200) {
						logo = ImageLoader.load("/logo240.png");
					} else {
						logo = ImageLoader.load("/logo128.png");
					}
					window.add(new ImageBar("", logo, logo, logo, 0, 0));
					Widget actionTimer = new Widget("", 0, 0, 0, 0);
					// Two seconds later the splash leads to the main menu if the phone has PIM
					// support, and otherwise to the unsupported-phone message 160.
					if (hasPim()) {
						actionTimer.setCommand(this, 103, 0, null);
					} else {
						actionTimer.setCommand(this, 160, 0, null);
					}
					actionTimer.setTimed(true, System.currentTimeMillis() + 2000);
					window.add(actionTimer);
					window.setVisible(true);
					((RootWindow)rootMenu).show(window, screenX, screenY);
				}
				break;
				case 103:
				{
					filterText = "";
					focusIndex = -1;
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					// Entries tagged with command 16 need registration and contacts; the tip
					// entry, tagged 15, needs only contacts.
					addMenuItemIcon(window, "Starta nytt spel", 140, 16, null);
					addMenuItemIcon(window, "Gå med i ett spel", 112, 16, null);
					addMenuItemIcon(window, "Tipsa om Våga messa", 106, 15, null);
					addMenuItemIcon(window, "Statistik", 120, 0, null);
					addMenuItemIcon(window, "Regler", 107, 0, null);
					addSoftKeys(screen, null, 0, 0, "Avsluta", 199, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 104:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					String title = "Läs in dina vänners nummer";
					String text = "För att kunna spela Våga messa måste telefonen läsa in dina vänners mobilnummer.";
					addSection(window, title, text);
					// Continuing shows loading screen 143, whose command 12 starts the contact
					// loader.
					addSoftKeys(screen, "Fortsätt", 143, 0, "Tillbaka", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 115:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					String title = "Skapa användare";
					String text = "Först måste du skapa ett användarnamn och skriva in ditt mobilnummer.";
					addSection(window, title, text);
					addSpacer(window);
					ActionItem nickNameItem = new ActionItem("usernickname", window.getWidth() - 3 - 3, bodyFont, nickname, "Användarnamn", inputFont, "Användarnamn", this, false);
					nickNameItem.setSelectable(true);
					window.add(nickNameItem);
					addSpacer(window);
					ActionItem phoneNumberItem = new ActionItem("userphone", window.getWidth() - 3 - 3, bodyFont, phoneNumber, "Mobilnummer", inputFont, "Mobilnummer", this, true);
					phoneNumberItem.setSelectable(true);
					window.add(phoneNumberItem);
					// Saving carries command 19, which stores both fields and may redirect to 163
					// before loading screen 116 sends command 2.
					addSoftKeys(screen, "Spara", 116, 19, "Avbryt", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 116:
				showLoading("Skapar användare", 2);
				break;
				case 117:
				showMessage(errorText, "Tillbaka", 115);
				break;
				case 114:
				showMessage("Kunde inte ansluta till spelet. Kontrollera att du angav rätt kod. Den som startade spelet kan också ha börjat spelet utan dig", "Tillbaka", 112);
				break;
				case 118:
				{
					// Building the win or loss screen ends the game locally and counts the result.
					inGame = false;
					gamesWonCount++;
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					String title = "Grattis du vågade mest!";
					String text = "Du vågade messa flest och vann. Uppdatera din status på Facebook och sprid ordet och kolla in vad Nordcom har för dig som messar mycket.";
					addSection(window, title, text);
					addBanner(window);
					addSoftKeys(screen, null, -1, 0, "Fortsätt", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 119:
				{
					inGame = false;
					gamesLostCount++;
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					String title = "Tyvärr du förlorade";
					String text = "Du vågade inte messa eller var för sen med ditt val och är ute ur spelet! Vågar du uppdatera din status på Facebook? Vågar du kolla in vad Nordcom har för dig som messar mycket?";
					addSection(window, title, text);
					addBanner(window);
					addSoftKeys(screen, null, -1, 0, "Fortsätt", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 105:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					addSpacer(window);
					window.add(new TextItem("", "Välj vilka vänner du vill bjuda in:", bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
					addSpacer(window);
					// buildContactList adds the filter field and the check list; the invite key
					// goes through loading screen 141 and command 13.
					buildContactList(window);
					addSpacer(window);
					addSoftKeys(screen, "Bjud in", 141, 0, "Tillbaka", 109, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 106:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					String title = "Skicka sms och tipsa dina vänner om Våga messa.";
					addSpacer(window);
					TextItem sectionTitle = new TextItem("", title, bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000);
					window.add(sectionTitle);
					addSpacer(window);
					buildContactList(window);
					addSpacer(window);
					// The send key goes through loading screen 142, whose command 14 sends the
					// tips.
					addSoftKeys(screen, "Skicka", 142, 0, "Tillbaka", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 121:
				// invitedNames was filled by sendToCheckedContacts in the same command that
				// requested this screen.
				showMessage(TextUtils.replaceFirst("Du har skickat ett tips till:\n%1", "%1", invitedNames), "Tillbaka", 103);
				break;
				case 122:
				showMessage(TextUtils.replaceFirst("Du har bjudit in:\n%1", "%1", invitedNames), "Tillbaka", 109);
				break;
				case 141:
				showLoading("Bjuder in dina vänner", 13);
				break;
				case 142:
				showLoading("Tipsar dina vänner", 14);
				break;
				case 143:
				showLoading("Läser in kontakterna från telefonboken", 12);
				break;
				case 120:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					addBanner(window);
					String title = "Statistik spel";
					addText(window, title);
					// Games are wins plus losses, and sent SMS are the sum of the three SMS
					// counters; 2 wins and 1 loss show 3 games.
					addTextPair(window, "Antal spel:", "" + (gamesWonCount + gamesLostCount));
					addTextPair(window, "Vinster:", "" + gamesWonCount);
					addTextPair(window, "Förluster:", "" + gamesLostCount);
					addSpacer(window);
					addText(window, "Statistik sms");
					addTextPair(window, "Antal skickade sms:", "" + (invitesSentCount + tipsSentCount + gamesSentCount));
					addTextPair(window, "Spel-sms:", "" + gamesSentCount);
					addTextPair(window, "Inbjudningar:", "" + invitesSentCount);
					addTextPair(window, "Tips:", "" + tipsSentCount);
					addSpacer(window);
					addSoftKeys(screen, null, -1, 0, "Tillbaka", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 140:
				showLoading("Kopplar upp för att skapa ett nytt spel", 3);
				break;
				case 110:
				showMessage("Kunde inte skapa ett nytt spel.", "Tillbaka", 103);
				break;
				case 199:
				{
					Window window = new Window("", 0, 0, getWidth(), getHeight(), 2, 0, 0, 0);
					window.setBackground(true, 0xff000000);
					window.setVisible(true);
					((RootWindow)rootMenu).show(window, screenX, screenY);
					// The exit screen arms command 100 on rootMenu, which retires any open game
					// and quits.
					rootMenu.setCommand(this, -1, 100, null);
				}
				break;
				case 109:
				{
					filterText = "";
					// The lobby marks this device as the creator and enables the start key; it
					// shows the game code so others can type it to join.
					roundActive = true;
					canStartRound = true;
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					window.add(new TextItem("", "Starta ett nytt spel", buttonFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
					addSpacer(window);
					window.add(new TextItem("", "Du har startat en ny omgång Våga messa. Bjud in dina vänner med ett sms eller be dem gå med i spelet:", bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
					addSpacer(window);
					window.add(new TextItem("", gameId, nameFont, rootMenu.getWidth() - 10 * 2, 10000, 0xffce1870, 0xffce1870));
					addSpacer(window);
					addMenuItem(window, "Bjud in via sms", 105, 0);
					addMenuItem(window, "Fortsätt", 111, 0);
					addSoftKeys(screen, null, 0, 0, "Avsluta", 103, 18);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 108:
				{
					// The dare lasts 60 seconds: a timer widget at that deadline requests 119 with
					// command 18, retiring the player, and GameTable receives the same deadline.
					long millis = System.currentTimeMillis() + 60 * 1000;
					if (getWidth() >= 200 && getHeight() >= 200) {
						GameTable.tableLeft = ImageLoader.load("/tableleft240.png");
						GameTable.tableCenter = ImageLoader.load("/tablecenter240.png");
						GameTable.tableRight = ImageLoader.load("/tableright240.png");
						GameTable.tableLogo = ImageLoader.load("/tablelogo240.png");
						GameTable.timer = ImageLoader.load("/timer240.png");
					} else {
						GameTable.tableLeft = ImageLoader.load("/tableleft120.png");
						GameTable.tableCenter = ImageLoader.load("/tablecenter120.png");
						GameTable.tableRight = ImageLoader.load("/tableright120.png");
						GameTable.tableLogo = ImageLoader.load("/tablelogo120.png");
						GameTable.timer = ImageLoader.load("/timer120.png");
					}
					GameTable table = new GameTable("", 0, 0, rootMenu.getWidth(), rootMenu.getHeight(), 2, 0, 0, 0, millis);
					// The content height is the table height minus twice scaleSize(6) and minus
					// the soft-key row, the same layout as createScreen but without the logo.
					int contentHeight = rootMenu.getHeight() - 2 * scaleSize(6);
					int contentWidth = table.getWidth() - 2 * scaleSize(6);
					IconTextItem softKey = new IconTextItem("", "Unused button", buttonFont, contentWidth, null, true);
					softKey.setCentered(true);
					softKey.setSelectable(true);
					Window softkeys = new Window("menusoftkeywindow", 0, 0, contentWidth, softKey.getHeight(), 1, 3, 0, 0);
					int itemSize = contentHeight - softkeys.getHeight();
					Window contentWindow = new Window("menucontentwindow", 0, 0, table.getWidth() - 2 * scaleSize(6), itemSize, 2, 0, 1, 0);
					contentWindow.setBorder(true, 0xffaaaaaa, 0xffffffff, 2);
					contentWindow.setClipped(false, true);
					table.add(contentWindow);
					table.add(softkeys);
					Window window = (Window)table.find("menucontentwindow");
					Widget actionTimer = new Widget("", 0, 0, 0, 0);
					actionTimer.setCommand(this, 119, 18, null);
					actionTimer.setTimed(true, millis);
					table.add(actionTimer);
					addSpacer(window);
					window.add(new TextItem("", "Skicka:", buttonFont, rootMenu.getWidth() - 10 * 2, 10000, 0xffffffcc, 0xffffffcc));
					window.add(new TextItem("", roundCode, bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xffffffff, 0xffffffff));
					addSpacer(window);
					window.add(new TextItem("", "Till:", buttonFont, rootMenu.getWidth() - 10 * 2, 10000, 0xffffffcc, 0xffffffcc));
					window.add(new TextItem("", targetName, bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xffffffff, 0xffffffff));
					addSpacer(window);
					// Accepting leads to loading screen 150, whose command 17 sends the SMS;
					// declining retires the player and shows the loss screen.
					addSoftKeys(table, "Vågar", 150, 17, "Vågar inte", 119, 18);
					table.setVisible(true);
					((RootWindow)rootMenu).show(table, screenX, screenY);
					// While the table is shown, rootMenu carries command 20, which calls playTick.
					rootMenu.setCommand(this, -1, 20, null);
				}
				break;
				case 150:
				showLoading("Skickar ditt sms...", 17);
				break;
				case 107:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					addBanner(window);
					addSection(window, "Första gången du spelar", "Första gången du spelar Våga messa måste du ange ett användarnamn och ditt mobilnummer. Uppgifterna sparas till nästa gång. Ditt mobilnummer används inte till något annat än att identifiera dig för dina vänner när du spelar.");
					addSection(window, "Starta ett nytt spel", "Vill du bjuda in dina vänner på en utmaning i Våga messa väljer du \"Börja spel\". Sitter du tillsammans med dina vänner kan du be dem starta Våga messa, be dem gå till \"Gå med\" och skriva in den unika koden som finns i din app. Du kan även bjuda in dina vänner att spela genom att bjuda in dem via sms direkt i appen. Klicka på \"Bjud in\" och markera vilka vänner du vill bjuda in. Den unika koden skickas i ett sms till dem. I översikten ser du vilka vänner som har gått med i spelet. När ni är minst två deltagare kan du välja att starta första spelomgången.");
					addSection(window, "Gå med i ett spel", "Vill du gå med i ett spel som börjat av någon annan så startar du appen och går till \"Gå med\" och anger den unika koden som antingen fått i ett sms eller direkt av din kompis. Vänta tills han eller hon som startat spelet väljer att starta första spelomgången. Ni måste vara minst två spelare för att kunna spela.");
					addSection(window, "Spelet kan börja", "Våga messa handlar om att våga skicka flest sms med ett vågat/förvirrat/konstigt meddelande till kontakter ur din adressbok. När spelet startar så slumpas ett sms fram som ska skickas till en slumpvis utvald kontakt ur din adressbok. Alla deltagarna måste skicka samma sms. Vågar du skicka så går du vidare till nästa spelomgång, vågar du inte eller du inte skickar sms:et inom en minut så är du ute ur spelet. Nästa spelomgång startar först när någon av de kvarvarande deltagarna klickar på \"fortsätt spela\". Då slumpas ett nytt sms och en ny kontakt fram. Under Statistik ser du hur många spel du deltagit i och hur många du har vunnit respektive förlorat. Du ser även hur många sms du har skickat.");
					addSection(window, "När tar spelet slut?", "Spelet tar slut om du inte vågar skicka sms:et eller om det har gått en minut och du inte har skickat sms:et.");
					addSection(window, "Vem vinner Våga messa?", "Vinner gör den som vågar skicka flest sms. Om ingen av spelarna vågar skicka sms:et eller inte skickar sms:et inom en minut vinner ingen av deltagarna.");
					addSection(window, "Vad kostar det att spela?", "Alla sms som skickas från spelet kostar lika mycket som ett vanligt sms. Kostnaden varierar beroende vilken operatör och abonnemang du har. Om du är tveksam om kostnaden för att skicka sms, kontakta din operatör.");
					addSoftKeys(screen, null, 0, 0, "Tillbaka", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 160:
				showMessage("Tyvärr kan du inte spela Våga messa med din mobiltelefon.", "Avsluta", 199);
				break;
				case 163:
				showMessage("Du måste fylla i både namn och telefonnummer.", "Tillbaka", 115);
				break;
				case 161:
				showMessage("Din telefonbok är tom. För att spela Våga messa måste den innehålla kontakter.", "Tillbaka", 103);
				break;
				case 162:
				showMessage("Uppkopplingen misslyckades. Försök igen för att spela Våga messa", "Avsluta", 103);
				break;
				case 112:
				{
					// The join screen marks this device as a joining player and hides the start
					// key.
					roundActive = false;
					canStartRound = false;
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					addSection(window, "Gå med i spel", "Gå med i ett pågående spel. Ange spelets kod.");
					addSpacer(window);
					ActionItem loginField = new ActionItem("gamename", window.getWidth() - 3 - 3, bodyFont, "", "Ange kod", inputFont, "Ange kod", this, false);
					loginField.setSelectable(true);
					window.add(loginField);
					addSpacer(window);
					// Joining first copies the code through command 10, then loading screen 113
					// joins through command 4.
					addSoftKeys(screen, "Gå med", 113, 10, "Tillbaka", 103, 0);
					screen.setVisible(true);
					((RootWindow)rootMenu).show(screen, screenX, screenY);
				}
				break;
				case 113:
				showLoading("Ansluter till spelet", 4);
				break;
				case 111:
				{
					Window screen = createScreen(true);
					Window window = (Window)screen.find("menucontentwindow");
					// Level 0 means the game has not started, so no choice is selected. Otherwise
					// index 0 is the default, 1 means status 1 with completed at least the current
					// level, and 2 means status 2. For example, level 2, status 1 and completed 1
					// give index 0.
					Game game = gameController.getGame();
					if (game.getLevel() == 0) {
						addSection(window, "Snart startar spelet", "Väntar på att den som startat spelet ska börja första omgången");
					} else {
						addSection(window, TextUtils.replaceFirst("Omgång %1", "%1", "" + game.getLevel()), "Här ser du vilka vänner som hänger på till nästa omgång");
					}
					addSpacer(window);
					window.add(new TextItem("", gameId, nameFont, rootMenu.getWidth() - 10 * 2, 10000, 0xffce1870, 0xffce1870));
					addSpacer(window);
					int i;
					Contestant contestant;
					int status;
					ChoiceItem choice;
					for (i = 0; i < gameController.getContestants().size(); i ++) {
						contestant = (Contestant)gameController.getContestants().elementAt(i);
						choice = new ChoiceItem("", contestant.nickName, buttonFont, window.getWidth() - 3 - 3);
						window.add(choice);
						if (game.getLevel() == 0) {
							choice.setSelectedIndex(-1);
						} else {
							status = contestant.getStatus();
							choice.setSelectedIndex(0);
							if (status == 1 && contestant.getCompleted() >= game.getLevel()) {
								choice.setSelectedIndex(1);
							}
							if (status == 2) {
								choice.setSelectedIndex(2);
							}
						}
					}
					// Next level takes precedence over start; both keys have action -1, so only
					// command 6 or 5 runs and onCommand then moves to 111.
					if (canGoNextLevel) {
						addSoftKeys(screen, "Nästa nivå", -1, 6, "Avsluta", 103, 18);
					} else {
						if (canStartRound) {
							addSoftKeys(screen, "Starta spelet", -1, 5, "Avsluta", 103, 18);
						} else {
							addSoftKeys(screen, null, -1, 0, "Avsluta", 103, 18);
						}
					}
					screen.setVisible(true);
					// When 111 is rebuilt over itself, as checkRoundResult does during polling,
					// show gets 2 instead of screenX.
					if (currentState == 111) {
						((RootWindow)rootMenu).show(screen, 2, screenY);
					} else {
						((RootWindow)rootMenu).show(screen, screenX, screenY);
					}
				}
				break;
				case 124:
				{
					Window window = new Window("", 0, 0, getWidth(), getHeight(), 2, 0, 0, 0);
					window.setBackgroundImage(ImageLoader.load("/background.png"), 1);
					AnimatedItem tv = new AnimatedItem("", getWidth(), getHeight(), midlet);
					// The animation carries state 108, the dare table, as its command.
					tv.setCommand(this, 108, 0, null);
					window.add(tv);
					window.setVisible(true);
					((RootWindow)rootMenu).show(window, screenX, screenY);
				}
				break;
				case 123:
				showMessage(errorText, "Tillbaka", 111);
				break;
				case 125:
				showMessage("Spelet kan inte startas förrän minst en till spelare har anslutit", "Tillbaka", 111);
				break;
				case 999:
				quit();
				break;
			}
			// The state of the screen just built; one that a reply or the contact thread set
			// meanwhile stays pending and is built on the next step.
			currentState = state;
			if (pendingState == state) setState(-1);
		}
		switch (currentState) {
			case 108:
			case 111:
			// Poll the game status at most every five seconds
			if (gameController.hasRequest() == false) {
				// With lastPollTime 0 the check passes at once; after a poll at time t, the next
				// one comes on the first step past t + 5000 ms while no request is outstanding.
				if (System.currentTimeMillis() > lastPollTime + 5000) {
					gameController.fetchStatus(gameId, userId);
					lastPollTime = System.currentTimeMillis();
				}
			}
			break;
		}
	}

	/**
	 * Multiplies by the average of width and height and divides by 400, truncating. On 240x320 the
	 * average is 280, so scaleSize(6) is 4 and scaleSize(8) is 5.
	 */
	private int scaleSize(int percent) {
		return percent * ((getWidth() + getHeight()) / 2) / 400;
	}

	private void addBanner(Window container) {
		int vPadding = 8;
		Bitmap banner;
		if (getWidth() >= 200 && getHeight() >= 200) {
			banner = ImageLoader.load("/banner240.png");
		} else {
			banner = ImageLoader.load("/banner120.png");
		}
		Widget widget = new ImageBar("", banner, null, null, 0, vPadding);
		widget.setSelectable(true);
		// The banner is selectable and carries command 30, which opens a web page through the
		// midlet.
		widget.setCommand(this, -1, 30, null);
		container.add(widget);
	}

	/**
	 * Stacks the logo, a bordered content window named menucontentwindow and, when requested, a
	 * soft-key row named menusoftkeywindow, which callers find by name. The content gets the
	 * remaining height: the total minus scaleSize(6), minus the logo height if the image loaded,
	 * minus the soft-key row.
	 */
	private Window createScreen(boolean bottomTextItem) {
		int iconVPadding = 8;
		int height = rootMenu.getHeight();
		int paddingSize = 6;
		int itemSize = height;
		Window screen = new Window("", 0, 0, rootMenu.getWidth(), rootMenu.getHeight(), 2, 0, 1, 0);
		screen.setBackground(true, 0xffecece7);
		itemSize -= scaleSize(paddingSize);
		Bitmap icon;
		if (getWidth() >= 200 && getHeight() >= 200) {
			icon = ImageLoader.load("/logosmall.png");
		} else {
			icon = ImageLoader.load("/logosmall128.png");
		}
		Widget logo = null;
		if (icon != null) {
			logo = new ImageBar("", icon, icon, icon, 0, iconVPadding);
			itemSize -= logo.getHeight();
		}
		// This button is never added; it only measures the height the soft-key row needs.
		IconTextItem softKey= new IconTextItem("", "Unused button", buttonFont, screen.getWidth() - 2 * scaleSize(paddingSize), null, true);
		softKey.setCentered(true);
		softKey.setSelectable(true);
		Widget softkeys = new Window("menusoftkeywindow", 0, 0, screen.getWidth() - 2 * scaleSize(paddingSize), softKey.getHeight(), 1, 3, 0, 0);
		if (bottomTextItem) {
			itemSize -= softkeys.getHeight();
		}
		Window contentWindow = new Window("menucontentwindow", 0, 0, screen.getWidth() - 2 * scaleSize(paddingSize), itemSize, 2, 0, 0, 0);
		contentWindow.setBorder(true, 0xffaaaaaa, 0xffecece7, 2);
		contentWindow.setClipped(false, true);
		if (logo != null) {
			screen.add(logo);
		}
		screen.add(contentWindow);
		if (bottomTextItem) {
			screen.add(softkeys);
		}
		return screen;
	}

	/**
	 * Each key is 47 percent of the row width, and a missing key becomes an empty widget so the
	 * right key keeps its slot. Nothing is added if the screen has no soft-key row.
	 */
	private void addSoftKeys(Window screen, String leftText, int leftAction, int leftCommand, String rightText, int rightAction, int rightCommand) {
		int horizontalSplit = 47;
		Window softKeyWindow = (Window)screen.find("menusoftkeywindow");
		if (softKeyWindow != null) {
			int halfWidth = (softKeyWindow.getWidth() * horizontalSplit) / 100;
			if (leftText != null) {
				IconTextItem softKey= new IconTextItem("", leftText, bodyFont, halfWidth, null, true);
				softKey.setCentered(true);
				softKey.setSelectable(true);
				softKey.setSoftKey(-6);
				softKey.setCommand(this, leftAction, leftCommand, null);
				softKeyWindow.add(softKey);
			} else {
				softKeyWindow.add(new Widget("", 0, 0, 0, 0));
			}
			if (rightText != null) {
				// Every right key carries the 1<<20 flag, so onCommand passes 1 as the vertical
				// argument to show.
				rightCommand |= 1048576;
				IconTextItem softKey= new IconTextItem("", rightText, bodyFont, halfWidth, null, true);
				softKey.setCentered(true);
				softKey.setSelectable(true);
				softKey.setSoftKey(-7);
				softKey.setCommand(this, rightAction, rightCommand, null);
				softKeyWindow.add(softKey);
			} else {
				softKeyWindow.add(new Widget("", 0, 0, 0, 0));
			}
		}
	}

	private static int addSpacer(Window container) {
		int size = 8;
		container.add(new Widget("", 0, 0, size, size));
		return size;
	}

	private void addMenuItem(Window container, String title, int action, int command) {
		addMenuItemIcon(container, title, action, command, null);
	}

	private void addMenuItemIcon(Window container, String title, int action, int command, Bitmap icon) {
		int w = container.getWidth();
		Widget item = new IconTextItem("", title, buttonFont, w - 3 - 3, icon, false);
		item.setSelectable(true);
		item.setCommand(this, action, command, null);
		// An item whose command has the 1<<20 flag also answers the right soft key.
		if ((command & (1 << 20)) != 0) {
			item.setSoftKey(-7);
		}
		container.add(item);
	}

	private void showMessage(String text, String buttonName, int action) {
		Window screen = createScreen(true);
		Window window = (Window)screen.find("menucontentwindow");
		window.add(new TextItem("", text, bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
		// Without a button name, an invisible selectable widget takes the right soft key with the
		// back flag, so the action stays reachable without a visible key.
		if (buttonName == null) {
			Widget softKey = new Widget("", 0, 0, 0, 0);
			softKey.setSelectable(true);
			softKey.setSoftKey(-7);
			softKey.setCommand(this, action, 1 << 20, null);
			screen.add(softKey);
		} else {
			addSoftKeys(screen, null, 0, 0, buttonName, action, 0);
		}
		screen.setVisible(true);
		((RootWindow)rootMenu).show(screen, screenX, screenY);
	}

	private void showLoading(String text, int action) {
		Window screen = createScreen(true);
		Window window = (Window)screen.find("menucontentwindow");
		window.add(new TextItem("", text, bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
		// progressLabel stays referenced so addContact and contactsListenerEnd can write progress
		// into the current loading screen.
		progressLabel = new LoadingItem("", bodyFont);
		window.add(progressLabel);
		screen.setVisible(true);
		((RootWindow)rootMenu).show(screen, screenX, screenY);
		// The action parameter is a command number: rootMenu gets it with action -1, so the
		// command runs through onCommand without requesting a screen, and the command's own case
		// moves on from there.
		rootMenu.setCommand(this, -1, action, null);
	}

	/**
	 * Accepts exactly the strings Integer.parseInt accepts; an empty string or a value outside the
	 * int range is rejected.
	 */
	private static boolean isNumeric(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * A CheckItem is created for every contact so checkItems stays index-aligned with
	 * contactNames. Only names containing the filter, compared in lower case, are added to the
	 * window; numbers are not matched.
	 */
	private void buildContactList(Window container) {
		checkItems = new CheckItem[contactNames.size()];
		String lowerFilter = filterText.toLowerCase();
		filterField = new ActionItem("filter", container.getWidth() - 3 - 3, bodyFont, filterText, "Namn/nummer", inputFont, "Namn/nummer", this, false);
		filterField.setSelectable(true);
		container.add(filterField);
		addSpacer(container);
		container.setScrollable(false);
		for (int i = 0; i < contactNames.size(); i ++) {
			String label = (String)contactNames.elementAt(i);
			label += " (";
			label += (String)contactNumbers.elementAt(i);
			label += ")";
			checkItems[i] = new CheckItem("", label, bodyFont, container.getWidth() - 5);
			checkItems[i].setSelectable(true);
			if (filterText.length() <= 0 || ((String)contactNames.elementAt(i)).toLowerCase().indexOf(lowerFilter) >= 0) {
				container.add(checkItems[i]);
			}
		}
		container.relayout();
		container.setScrollable(true);
	}

	private void addText(Window container, String text) {
		container.add(new TextItem("", text, buttonFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
		addSpacer(container);
	}

	private void addTextPair(Window container, String title, String qty) {
		// Title and value take three quarters and one quarter of the width, each cut to 90
		// percent, in a row 90 percent wide. For a width of 200 they get 135 and 45 in a row of
		// 180.
		Widget first = new TextItem("", title, bodyFont, container.getWidth() * 3 / 4 * 90 / 100, 10000, 0xff000000, 0xff000000);
		Widget second = new TextItem("", qty, bodyFont, container.getWidth() / 4 * 90 / 100, 10000, 0xff000000, 0xff000000);
		int height = Math.max(first.getHeight(), second.getHeight());
		Window inner = new Window("", 0, 0, container.getWidth() * 90 / 100, height, 1, 3, 0, 0);
		inner.add(first);
		inner.add(second);
		container.add(inner);
	}

	private void addSection(Window container, String title, String text) {
		addText(container, title);
		container.add(new TextItem("", text, bodyFont, rootMenu.getWidth() - 10 * 2, 10000, 0xff000000, 0xff000000));
		addSpacer(container);
	}

	public void render(CanvasWrapper canvas) {
		if (ScreenStates.showsScreen(currentState) && rootMenu != null && Widget.needsRepaint()) {
			rootMenu.paint(canvas);
			Widget.endFrame();
		}
	}

	public void onKey(int eventType, int eventCode) {
		if (rootMenu != null) {
			rootMenu.onKey(eventType, eventCode);
		}
	}

	public void onPointer(int eventType, int x, int y) {
		if (rootMenu != null) {
			PointerEvents.dispatch(eventType, x, y, rootMenu);
		}
	}

	private boolean hasContacts() {
		// A null list before loading and an empty list after a load with no accepted numbers both
		// count as no contacts.
		return (contactNames != null && contactNames.size() > 0);
	}

	public void contactsListenerStart() {
		// Each load starts fresh lists, dropping earlier contacts.
		contactNames = new Vector();
		contactNumbers = new Vector();
	}

	public void addContact(String name, String number) {
		if (name == null) {
			return;
		}

		// Keeps only '+' and digits: "+46 70-123 45 67" becomes "+46701234567" and is kept, while
		// "08-123 45" becomes "0812345" and is dropped.
		char[] sourceBuffer = number.toCharArray();
		int i = 0;
		char[] destBuffer = new char[number.length()];

		int myDest = 0;
		while (i < number.length()) {
			char current = sourceBuffer[i];
			boolean isSign = (current == '+');
			boolean isNumber = (current >= '0' && current <= '9');
			if (isSign || isNumber) {
				destBuffer[myDest++] = current;
			}
			i++;
		}
		number = new String(destBuffer, 0, myDest);
		// progressLabel must exist already; showLoading sets it for screen 143 before the loader
		// starts.
		progressLabel.setText(name);
		// Only Swedish mobile numbers are kept
		boolean accepted = (number.startsWith("07") || number.startsWith("+467") || number.startsWith("00467"));
		if (accepted) {
			contactNames.addElement(name);
			contactNumbers.addElement(number);
		}
	}

	public void contactsListenerEnd() {
		progressLabel.setText("Sorterar");
		// Bubble sort by name: a pass with no swap leaves swapped true and ends the loop, and each
		// swap moves the matching number too. compareTo orders by char code, so capitals sort
		// before lowercase letters.
		boolean swapped = false;
		while (!swapped) {
			swapped = true;
			for (int i = 0; i < contactNames.size() - 1; i ++) {
				String left = (String)contactNames.elementAt(i);
				String right = (String)contactNames.elementAt(i + 1);
				if (left.compareTo(right) > 0) {
					Object tmp = contactNames.elementAt(i);
					contactNames.setElementAt(contactNames.elementAt(i + 1), i);
					contactNames.setElementAt(tmp, i + 1);
					tmp = contactNumbers.elementAt(i);
					contactNumbers.setElementAt(contactNumbers.elementAt(i + 1), i);
					contactNumbers.setElementAt(tmp, i + 1);
					swapped = false;
				}
			}
		}
		progressLabel.setText("");
		// Only loading screen 143 expects the result; an empty list shows screen 161.
		switch (currentState) {
			case 143:
			if (contactNames.size() <= 0) {
				setState(161);
			} else {
				// The tip screen resumes with no command. Every other saved screen goes through
				// command 16 again, which re-checks userId now that contacts exist.
				if (savedAction == 106) {
					onCommand(savedAction, 0, null);
				} else {
					onCommand(savedAction, 16, null);
				}
			}
			break;
			default:
			System.out.println("ERROR: contactsListenerEnd() in wrong state: " + currentState);
			break;
		}
	}

	public void showError(int status, String errorText) {
		System.out.println("ERROR: " + errorText);
		this.errorText = errorText;
		// Status 2 replaces the server text with a fixed message; the next screen depends on which
		// screen made the request.
		switch (status) {
			case 2:
			this.errorText = "Användaren är redan registrerad";
			break;
		}
		switch (currentState) {
			case 113:
			setState(114);
			break;
			case 108:
			case 111:
			if (roundActive) {
				canStartRound = true;
			}
			// On the in-game screens, status 8 shows 125, which leads back to 111; other statuses
			// show 110. Restoring canStartRound lets the creator try again.
			if (status != 8) {
				setState(110);
			} else {
				setState(125);
			}
			break;
			case 140:
			setState(110);
			break;
			case 116:
			setState(117);
			break;
			default:
			setState(103);
			break;
		}
	}

	public void reportFailure(String message) {
		// Connection failures are acted on only on the loading screens for registration, joining
		// and creating; in other states they are ignored.
		switch (currentState) {
			case 116:
			case 113:
			case 140:
			setState(162);
			break;
		}
	}

	public void onRegistered(String userId) {
		this.userId = userId;
		// Saving at once keeps the new id across a restart. If the registration loading screen is
		// still current, the screen saved by command 16 is replayed with command 15, so the
		// contact check comes next.
		saveSettings();
		if (currentState == 116) {
			onCommand(savedCommand, 15, null);
		}
	}

	public void onGameCreated(String gameId) {
		this.gameId = gameId;
		inGame = true;
		// The creator goes to the lobby 109; a joined player goes straight to the waiting screen
		// 111.
		setState(109);
	}

	public void onGameJoined(String gameId) {
		this.gameId = gameId;
		inGame = true;
		setState(111);
	}

	public void startRound() {
		// The table is only requested here; onStep reads roundCode and targetName when it builds
		// it. With no contacts, all three keep their earlier values.
		setState(108);
		if (contactNames.size() > 0) {
			int total = contactNames.size();
			Random random = new Random();
			// The unsigned shift clears the sign bit so the remainder is never negative: nextInt
			// -5 gives 2147483645, and with 3 contacts that is index 2.
			int index = random.nextInt() >>> 1;
			index = (index % total);
			roundCode = gameController.getGame().challenge;
			this.targetName = (String)contactNames.elementAt(index);
			targetNumber = (String)contactNumbers.elementAt(index);
		}
	}

	public void checkRoundResult() {
		Game game = gameController.getGame();
		// Game status 3 enables the next level. The player's status 2 shows the loss screen and 3
		// the win screen; otherwise only a waiting screen already shown is rebuilt, so the dare
		// table stays.
		canGoNextLevel = (game.getStatus() == 3);
		Contestant contestant = gameController.findPlayer(userId);
		if (contestant == null) {
			System.out.println("EEERRRROOORRR");
			return;
		}
		switch (contestant.getStatus()) {
			case 2:
			midlet.stopTick();
			setState(119);
			break;
			case 3:
			midlet.stopTick();
			setState(118);
			break;
			default:
			if (this.currentState == 111) {
				setState(111);
			}
			break;
		}
	}

	private void saveSettings() {
		try {
			ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(byteArrayOutput);
			// Writes the fields in the order onInit reads them; onInit discards gameId after
			// reading it. Any storage error is ignored.
			dataOutput.writeUTF(gameId);
			dataOutput.writeUTF(userId);
			dataOutput.writeUTF(nickname);
			dataOutput.writeUTF(phoneNumber);
			dataOutput.writeInt(gamesSentCount);
			dataOutput.writeInt(invitesSentCount);
			dataOutput.writeInt(tipsSentCount);
			dataOutput.writeInt(gamesWonCount);
			dataOutput.writeInt(gamesLostCount);
			byte[] record = byteArrayOutput.toByteArray();
			String recordName = "settings03";
			RecordStoreHelper.saveRecord(recordName, record);
		} catch (Exception e) {
		}
	}
}
