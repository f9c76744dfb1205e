/*
 * Runs a Texas hold'em game on a 240x320 MIDP canvas, either offline against seven computer seats
 * (screen 90) or at a server table (screen 91), along with its menus and its score, buddy and
 * profile screens. A timer task repaints every 83 ms. paint draws the screen chosen by screenState
 * into a static back buffer, and keyPressed reads keys for that state and changes screens through
 * setScreen and onScreenEnter. Offline hands go through dealNewHand, postBlinds, takeAction,
 * nextBettingRound and settleRound, with evaluateHand and rankHands judging hands. Online,
 * sendRequest blocks while it polls serverLink and writes each reply into the same seat, chip and
 * card arrays.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Many fields are static, so static helpers such as drawLoadingScreen and drawHelpScreen can read
 * screenState and the shared images without an instance. All instances also share one back buffer.
 */
public final class GameScreen extends Canvas {
    public MainMidlet midlet;
    public SaveData playerData;
    /**
     * Built from the "url" and "gid" application properties. Requests sent through it have the
     * form "q=<code>|" + userKey + tableCode + "|" followed by any arguments.
     */
    public static HttpRequestWorker serverLink;
    public Timer timer;
    /**
     * waiting is set while an offline hand is being dealt and cleared when a result is settled.
     * showingError makes the hall of fame screen show errorText in place of the rankings.
     */
    public boolean waiting = false, showingError = false;
    public String errorText = "";
    /**
     * Graphics of backBuffer. Every draw call in this class goes here, and paint copies the
     * finished buffer to the device Graphics in one step.
     */
    private static Graphics screenGraphics;
    /**
     * Set by sendRequest for request codes other than 200 and no higher than 1999. While it is
     * set, amount confirm and cancel keys and table actions are ignored.
     */
    private static boolean connecting;
    public static String gameId;
    /**
     * When true, paint overlays an error box with errorLines. keyPressed clears it on any key and
     * setScreen clears it on every screen change.
     */
    public static boolean errorShown = false;
    private static boolean hasError = false;
    public static boolean ready = false;
    /**
     * Set by takeAction and cleared once an online action has been submitted, so it marks whether
     * the local turn is still open.
     */
    public static boolean turnActive;
    /**
     * Set by resetTable when the player's chips cover betUnit. Online table keys are ignored when
     * it is false.
     */
    private static boolean canSit;
    private String authId, authToken;
    public NetworkClient netClient;
    public String[][] hallOfFameRows;
    public String playerName = "PLAYER";
    public String aboutMe = "";
    public String oldPassword = "", newPassword = "";
    private int tableCount = 0;
    private int tableIds[];
    private int tablePlayers[];
    private int buddyStatus[];
    String buddyIds[];
    private String buddyNames[];
    private boolean lastPage;
    /**
     * Zero-based index of the first table on the current page of the server table list. Paging
     * moves it by 10, and entries are numbered tableOffset + row + 1.
     */
    int tableOffset = 0;
    /**
     * Text of the last table action ("X RAISE $4" and the like), drawn near the top of the table.
     */
    private String actionLog = "";
    /**
     * Daily, weekly and monthly rank from response 1008. The score screen shows any value above
     * 100 as not ranked.
     */
    private int ranks[] = new int[3];
    private String serverMessage = "";
    public String tableCode = "";
    /**
     * Text shown in the error overlay. A non-empty serverMessage replaces it before drawing.
     */
    private String errorLines;
    /**
     * Avatar index for each of the eight seats. The value -99 marks an empty seat, which the user
     * select screen draws as "No Player" and will not select.
     */
    private int seatAvatars[];
    /**
     * Ten message slots paired by index with messageLists. An empty sender string marks a free
     * slot.
     */
    private String messageSenders[] = {"","","","","","","","","",""};
    /**
     * Each slot holds the 30-character chunks made by wrapText for one incoming message.
     */
    private Vector messageLists[] = new Vector[10];
    /**
     * First seat shown on the user select grid: 0 for seats 0..3, 4 for seats 4..7.
     */
    private int seatPage;
    int seatCursor;
    private boolean roundEnded;
    private boolean menuPending;
    private boolean sitInSent;
    public boolean requesting, needsRefresh;
    private boolean suspended;
    /**
     * Event sequence number from the join-table reply 2001. It stays at -99 until a table is
     * joined.
     */
    private int firstEventNumber = -99;
    public int tableNumber = 0;
    private int idleTicks = 0;
    /**
     * 240x320 off-screen image. Creating it once and reusing it keeps the display from flickering
     * while a screen is drawn in parts.
     */
    private static Image backBuffer;
    private static Image mainLogo;
    private static Image logoDark;
    private static Image playbackBg;
    private static Image smallTable;
    private static Image titleImage;
    private static Image cardHolder;
    private static Image smallCard;
    private static Image dealerChip;
    private static Image publisherLogo;
    private static Image winBanner;
    /**
     * Four frames from the /Lrud resource. Index 0 is drawn when a list can scroll back, 1 when
     * more follows below, and 2 and 3 on the left and right of the avatar picker and table pager.
     */
    private static Image arrowButtons[];
    private static Image avatars[];
    /**
     * Icons indexed by seatStatus. Index 5 stands for a seat marked -2 (a winner).
     */
    private static Image decisionIcons[] = new Image[6];
    int avatarIndex = 0;
    int removedIndex = 0;
    public int frameCounter;
    /**
     * Card art, drawn as cardImages[3 - card / 13][card % 13] for a card code 0..51. Row 0 is
     * loaded in the constructor because the loading animation uses it, and rows 1..3 are loaded on
     * first entry to a table screen.
     */
    private static Image cardImages[][] = new Image[4][13];//52张牌的图片
    /**
     * Deal animation counter. restartDeal sets it to 16, and paint shows one face-down card for
     * each segment above it, so every card is face down once it reaches 0.
     */
    public short cardsToDeal;
    public short deckX = 110;
    public short deckY = 15;
    public short handX = 70;
    public short handY = 58;
    private short cardSpacing = 17;
    public short chipSpacing = 20;
    private static String helpLines[];
    private static String aboutLines[];
    private static String menuItems[];
    /**
     * Style of each computer seat, set by setupTable to Math.abs(nextInt() % 3 + 1), which gives
     * values 0..3.
     */
    public short opponentStyles[] = {0,0,0,0,0,0,0,0};
    private static Random random = new Random();
    /**
     * Ends the offline session. paint then shows only a win or lose message, and the next key
     * saves stats and returns to the menu.
     */
    private static boolean roundOver;
    /**
     * In-game menu overlay for the offline table. The online table uses menuPending for the same
     * overlay.
     */
    public static boolean menuVisible;
    /**
     * Set when a hand can start or the next key may be taken and cleared by restartDeal. Together
     * with phase 0 it gates offline table keys.
     */
    public static boolean bettingOpen;
    /**
     * Set after the blinds are posted. The next takeAction then clears every other seat's status
     * icon once.
     */
    private static boolean firstBlindPending;
    /**
     * Result banner shown on the table: 0 none, 1 everyone else folded, 2 a single winner by hand,
     * 3 a split pot.
     */
    public short resultCode = 0;
    /**
     * Number of digits typed into a bet or buy-in. Input accepts a digit only while it is 5 or
     * less, which allows six digits.
     */
    private short betDigits;
    /**
     * keyPressed accepts offline actions only when this is 0. takeAction, nextBettingRound and the
     * hand-start paths set it to 6, and reading it back to 0 is done elsewhere.
     */
    public short phase;
    public short sideShiftX;
    public short sideShiftY;
    /**
     * Limit-select input: 0 choosing a table, 1 typing a buy-in, 3 showing the out-of-range
     * message until the next key.
     */
    private short inputState = 0;
    /**
     * In-table amount entry: 0 off, 1 typing a raise, 3 typing a bet, 2 showing the out-of-range
     * message.
     */
    public short betInputMode = 0;
    /**
     * Number of action labels in the side menu. It also selects what keys 1 to 3 mean (3 choices:
     * raise or bet first, 2 choices: call or check and fold).
     */
    public short choiceCount;
    public short stepCount;
    public short mySeat;
    /**
     * Help or about scroll offset in pixels, always 0 or negative. It moves by 270, one page of 18
     * lines at 15 px each.
     */
    private static int scrollY;
    /**
     * Seconds left on an online turn. At -1 the counter is hidden, and at 0 no action is sent.
     */
    public static int countdownSeconds;
    /**
     * Screen id: 11 splash, 12 menu, 20 exit screen, 30..32 loading, 41 help, 42 about, 50/51
     * scores, 60/94 user info, 80 limit select, 81/82 table and buddy lists, 84..89 and 95 text
     * forms, 90/91 offline and online table, 92 messages, 93 user select, 97 hall of fame.
     */
    public static int screenState;
    /**
     * Reused per screen. On the menu it is the submenu (0 main, 1 continue, 2 online). On limit
     * select it is the table 0..5. At a table it is the deal stage (1 waiting to start, 3 dealt
     * and betting).
     */
    public static int subState;
    private static int listCursor = 0;
    private static int loadingFrame = 0;
    public int betAmount;
    public int viewSize;
    private int friendStatus = 0;
    private int blinkCounter = 0;
    /**
     * First option set for the player's turn. keyPressed reads actionSet[0] == 4 as check being
     * offered, which makes key 1 check and key 2 bet.
     */
    public short actionSet[];
    private byte menuIndex;
    public boolean handStarted = false;
    public boolean allInHand = false;
    /**
     * Per-seat icon index into decisionIcons. -1 hides the icon and -2 draws the winner icon.
     */
    public int seatStatus[] = new int[8];
    public String[] actionChoices;
    /**
     * 21 distinct card codes: 16 hole cards for eight seats and 5 community cards.
     */
    private short[] deck = new short[21];
    public short[][] holeCards = new short[8][2];
    private short[] communityCards = new short[5];
    /**
     * [0] counts raises in the current betting round (the big blind counts as 2), and [1] is the
     * seat that raised last, or -1.
     */
    public short[] lastActionPair = new short[2];
    public int seatChips[] = new int[8];
    /**
     * Chips each seat has put in over the whole hand.
     */
    private int[] totalContributed = new int[8];
    /**
     * Chips each seat has put in during the current betting round. A seat has matched when this
     * equals currentBet.
     */
    public int[] roundBets = new int[8];
    /**
     * Most an all-in seat can win, set by nextBettingRound and used by distributePot. Zero means
     * not capped yet.
     */
    private int potShare[] = new int[8];
    /**
     * Chips won by each seat, from reply 2005 online or from distributePot offline.
     */
    public int[] roundPayouts;
    public boolean allIn[] = new boolean[8];
    /**
     * Seats still in the hand. dealNewHand activates seats holding more than betUnit, and a fold
     * clears the seat.
     */
    public boolean seatActive[] = new boolean[8];
    private boolean hasActed[] = new boolean[8];
    private static int potTotal;
    /**
     * Last non-fold action code, with -1 at the start of a betting round. getActionOptions offers
     * check when it is 4 or -1.
     */
    public static int lastMove;
    /**
     * Amount each seat must reach in roundBets this round. A seat owes currentBet -
     * roundBets[seat].
     */
    public static int currentBet;
    private short dealerSeat;
    public short activeSeat;
    /**
     * Larger bet step, paired with betUnit as 4/2, 12/6 or 100/50 by table. Amount checks use
     * betUnit before the flop and this value from the flop on.
     */
    private short minBet;
    public short betUnit;
    /**
     * Table kind: 1 fixed 2/4, 2 pot limit, 3 no limit, and 4..6 their timed versions
     * (limit-select index + 1). The online menu path also sets it to 1 to show all six tables.
     */
    public short limitType;
    private short winnerSeat;
    /**
     * Betting round: 1 before the flop, 2 flop (three board cards shown), 3 turn, 4 river.
     */
    public static short roundStage;
    private String handName;
    private String[] seatNames;
    public String userKey;
    private String subscriberId = "";
    public String platform = "";
    public int requestCounter = 0;
    /**
     * Set by setScreen at every screen change. keyPressed does nothing while it is set.
     */
    public boolean inputLocked = false;
    private boolean resourcesLoaded = false;
    /**
     * Keeps a 2003 action from being sent twice in one turn. It is cleared when the server echoes
     * the action or a send fails.
     */
    public boolean resultSent = false;
    private int rankPage = 1;
    
    private static SoundPlayer menuMusic, winMusic, loseMusic, betMusic, cardMusic, loseWavSound;
    
    private int bankRoll;
    
    /**
     * Sets up everything shared by all screens: card row 0, server link, saved data, back buffer,
     * repaint timer and sound players, then switches to full screen.
     */
    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        // Row 0 must exist before any table screen, because drawLoadingScreen animates its frames
        // while later resources load.
        cardImages[0] = loadImageSet("/Cards1", 20, 24, 13, 34, 0);
        serverLink = new HttpRequestWorker(midlet.getAppProperty("url"), midlet.getAppProperty("gid"));
        gameId = midlet.getAppProperty("gid");
        platform = System.getProperty("microedition.platform");
        viewSize = 320;
        try {
            midlet.getAppProperty("gid");
            midlet.getAppProperty("uid");
            playerData = new SaveData();
        }
        catch (Exception e) {
            playerData = new SaveData();
        }
        // The player's saved id and name become the defaults shown in the login and name forms.
        subscriberId = playerData.subscriberId;
        playerName = playerData.playerName;
        try {
            // Any failure leaves authId and authToken unset. They are only used to build the
            // menu's platform request.
            authId = SaveData.getAuthId();
            authToken = SaveData.getAuthToken();
            SaveData.getSavedUsername();
        } catch (Exception e) {}
        netClient = new NetworkClient(midlet);
        // Both are static, so later instances reuse the first back buffer.
        if (screenGraphics == null) {
            backBuffer = Image.createImage(240, 320);
            screenGraphics = backBuffer.getGraphics();
        }
        if (this.timer == null) {
            this.timer = new Timer();
            // An 83 ms period gives about 12 repaint ticks a second, which drive the blinking and
            // animations keyed on frameCounter and loadingFrame.
            this.timer.schedule(new RepaintTask(this), 0L, 83L);
        }
        menuMusic = new SoundPlayer("/Introduction.mid", "audio/midi");
        menuMusic.setVolume(50);
        winMusic = new SoundPlayer("/Win.mid", "audio/midi");
        winMusic.setVolume(50);
        loseMusic = new SoundPlayer("/Lose.mid", "audio/midi");
        loseMusic.setVolume(50);
        betMusic = new SoundPlayer("/Bet.mid", "audio/midi");
        betMusic.setVolume(50);
        cardMusic = new SoundPlayer("/Card.mid", "audio/midi");
        cardMusic.setVolume(50);
        loseWavSound = new SoundPlayer("/Lose.wav", "audio/x-wav");
        loseWavSound.setVolume(50);
        setFullScreenMode(true);
    }
    
    /**
     * Draws into backBuffer what screenState selects, then adds the error overlay and copies the
     * buffer to g. For form states (60, 84, 85, 87, 89, 94, 95) and the message state (92), it
     * builds an LCDUI Form or TextBox on the midlet and makes it current, so the canvas stops
     * being shown.
     */
    public final void paint(Graphics g) {
        // Some branches narrow the clip, so each paint starts from the full screen.
        screenGraphics.setClip(0, 0, 240, 320);
        if (screenState == 11 || screenState == 12) {
            drawMainMenu();
        }
        else if (screenState == 20) {
            screenGraphics.drawImage(logoDark, 120, 0, 17);
            stopAllMusic();
            screenGraphics.drawImage(titleImage, 120, 100, 17);
            TextRenderer.drawText(screenGraphics, "Powered by", 120, 200, 2, 1);
            TextRenderer.drawText(screenGraphics, "Acme Studio", 120, 220, 1, 1);
            TextRenderer.drawText(screenGraphics, "www.acmestudio.example", 120, 235, 1, 1);
        }
        else if (screenState == 31 || screenState == 32) {
            drawLoadingScreen();
        }
        else if (screenState == 82 || screenState == 81) {
            drawTableList(5, 80, 229, 18);
        }
        else if (screenState == 86) {
            screenGraphics.drawImage(logoDark, 120, 0, 17);
            TextRenderer.drawText(screenGraphics, "Change Avatar", 120, 30, 3, 1);
            // The clip limits the avatar to a 50x60 window so the arrows can be drawn beside it.
            screenGraphics.setClip(63, 60, 50, 60);
            Image chosenAvatar = avatars[this.avatarIndex];
            screenGraphics.drawImage(chosenAvatar, 63, 60, 20);
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.drawImage(arrowButtons[2], 50, 85, 17);
            screenGraphics.drawImage(arrowButtons[3], 190, 85, 17);
            TextRenderer.drawText(screenGraphics, "Select", 5, 310, 1, 0);
            TextRenderer.drawText(screenGraphics, "Cancel", 235, 310, 1, 2);
        }
        else if (screenState == 89) {
            midlet.form = new Form("Change Password");
            midlet.passwordField = new TextField("Password:", "", 10, TextField.PASSWORD); 
            midlet.newPasswordField = new TextField("New Password:", "", 10, TextField.PASSWORD); 
            midlet.confirmPasswordField = new TextField("Confirm New Password:", "", 10, TextField.PASSWORD); 
            midlet.form.append(midlet.passwordField); 
            midlet.form.append(midlet.newPasswordField); 
            midlet.form.append(midlet.confirmPasswordField); 
            midlet.form.addCommand(midlet.okCmd); 
            midlet.form.addCommand(midlet.cancelCmd); 
            midlet.display.setCurrent(midlet.form); 
            midlet.form.setCommandListener(midlet); 
        }
        else if (screenState == 84) {
            midlet.form = new Form("Change Name"); 
            midlet.nameField = new TextField("Name:", playerName, 6, TextField.ANY);
            midlet.form.append(midlet.nameField); 
            midlet.form.addCommand(midlet.okCmd); 
            midlet.form.addCommand(midlet.cancelCmd);
            midlet.display.setCurrent(midlet.form); 
            midlet.form.setCommandListener(midlet);
        }
        else if (screenState == 85) {
            midlet.messageBox = new TextBox("About Me:", aboutMe, 255, TextField.ANY); 
            midlet.messageBox.addCommand(midlet.okCmd); 
            midlet.messageBox.addCommand(midlet.cancelCmd); 
            midlet.display.setCurrent(midlet.messageBox); 
            midlet.messageBox.setCommandListener(midlet);
        }
        else if (screenState == 95) {
            midlet.form = new Form("Login"); 
            midlet.nameField = new TextField("Phone No:", subscriberId, 11, TextField.PHONENUMBER);
            midlet.passwordField = new TextField("Password:", "", 10, TextField.PASSWORD); 
            midlet.form.append(midlet.nameField); 
            midlet.form.append(midlet.passwordField); 
            midlet.form.addCommand(midlet.loginCmd); 
            midlet.form.addCommand(midlet.cancelCmd); 
            midlet.display.setCurrent(midlet.form); 
            midlet.form.setCommandListener(midlet);
        }
        else if (screenState == 80) {
            drawLimitSelect();
        }
        else if (screenState == 41 || screenState == 42) {
            drawHelpScreen();
        }
        else if (screenState == 50 || screenState == 51) {
            screenGraphics.drawImage(logoDark, 120, 0, 17);
            TextRenderer.drawText(screenGraphics, "High Score", 120, 25, 3, 1);
            // Screen 50 shows the local stats (stats[0] score, stats[1] credit) and 51 shows the
            // server ranks.
            if (screenState == 50) {
                TextRenderer.drawText(screenGraphics, "Standalone Score:", 32, 70, 1, 0);
                TextRenderer.drawText(screenGraphics, String.valueOf(playerData.stats[0]), 210, 90, 2, 2);
                TextRenderer.drawText(screenGraphics, "Credit Left:", 34, 111, 1, 0);                
                TextRenderer.drawText(screenGraphics, String.valueOf(playerData.stats[1]), 210, 129, 2, 2);
            }
            else {
                TextRenderer.drawText(screenGraphics, "Daily Rank:", 12, 75, 1, 0);
                TextRenderer.drawText(screenGraphics, (ranks[0] > 100 ? "Not in 100 Rank" : "" + ranks[0]), 17, 90, 2, 0);
                TextRenderer.drawText(screenGraphics, "Weekly Rank:", 12, 110, 1, 0);
                TextRenderer.drawText(screenGraphics, (ranks[1] > 100 ? "Not in 100 Rank" : "" + ranks[1]), 17, 125, 2, 0);
                TextRenderer.drawText(screenGraphics, "Monthly Rank:", 12, 145, 1, 0);
                TextRenderer.drawText(screenGraphics, (ranks[2] > 100 ? "Not in 100 Rank" : "" + ranks[2]), 17, 160, 2, 0);
            }
            if (screenState == 50) {
                TextRenderer.drawText(screenGraphics, "Update", 9, 303, 1, 0);
            }
            TextRenderer.drawText(screenGraphics, "Back", 233, 303, 1, 2);
        }
        else if (screenState == 97) {
            drawHallOfFame();
        }
        else if (screenState == 60 || screenState == 94) {
            midlet.form = new Form("User Info");
            midlet.nameItem = new StringItem("Name: ", playerName + "\n");
            midlet.bankRollItem = new StringItem("Bank Roll: ", "" + bankRoll + "\n");
            midlet.aboutItem = new StringItem("About Me: ", aboutMe);
            
            midlet.form.append(midlet.nameItem);
            midlet.form.append(midlet.bankRollItem);
            midlet.form.append(midlet.aboutItem);
            
            if (screenState == 60) {
                midlet.form.addCommand(midlet.changeNameCmd);
                midlet.form.addCommand(midlet.changePasswordCmd);
                midlet.form.addCommand(midlet.changeAvatarCmd);
                midlet.form.addCommand(midlet.changeAboutCmd);
                midlet.form.addCommand(midlet.saveCmd);
            }
            else if (friendStatus == 0) {
                midlet.form.addCommand(midlet.addBuddyCmd);
            }            
            midlet.form.addCommand(midlet.cancelCmd); 
            midlet.form.setCommandListener(midlet);
            midlet.display.setCurrent(midlet.form);
        }
        else if (screenState == 93) {
            drawUserSelect();
        }
        else if (screenState == 92) {
            showMessageBox();
        }
        else if (screenState == 87) {
            midlet.form = new Form("SEARCH TABLE");
            midlet.tableNumberField = new TextField("Table No: ", "", 6, TextField.NUMERIC);
            midlet.form.append(midlet.tableNumberField);
            midlet.form.addCommand(midlet.okCmd); 
            midlet.form.addCommand(midlet.cancelCmd); 
            midlet.display.setCurrent(midlet.form); 
            midlet.form.setCommandListener(midlet);
        }
        else if (screenState == 90 || screenState == 91) {
            screenGraphics.drawImage(playbackBg, 0, 0, 20);
            // The countdown is drawn only online and only while it is not -1.
            if (countdownSeconds != -1 && screenState == 91) {
                TextRenderer.drawText(screenGraphics, countdownSeconds + "s", 235, 12, 1, 2);
            }
            // Offline the menu has three items and online five. keyPressed wraps menuIndex to the
            // same bounds, 2 or 4.
            if (menuVisible || menuPending) {
                screenGraphics.drawImage(logoDark, 0, 0, 20);
                String menu[];
                if (screenState == 90) {
                    menu = new String[] {"Main Menu", menuItems[3], "Exit" };
                }
                else {
                    menu = new String[] {"Main Menu", "User Details", "Messages", menuItems[3], "Exit" };
                }
                screenGraphics.setColor(252, 252, 252);
                // Highlight bar centred on x = 120, as wide as the item plus 10 px, and 25 px per
                // row to match the item spacing.
                screenGraphics.fillRect(120 - TextRenderer.textWidth(menu[menuIndex], 2) / 2 - 5, 49 + menuIndex * 25, TextRenderer.textWidth(menu[menuIndex], 2) + 10, 15);
                for (int i = 0; i < menu.length; i++) {
                    TextRenderer.drawText(screenGraphics, menu[i], 120, 50 + i * 25, 2, 1);
                }
            }
            else {
                if (!roundOver) {
                    // Two deck images, the second offset by sideShiftX/sideShiftY, make up the
                    // dealing animation.
                    screenGraphics.drawImage(smallCard, deckX, deckY, 20);
                    screenGraphics.drawImage(smallCard, deckX + sideShiftX, deckY + sideShiftY, 20);
                    screenGraphics.drawImage(cardHolder, 240 - cardHolder.getWidth(), 283 - cardHolder.getHeight(), 20);
                    short activeCount = 0;
                    for (int j = 0; j < 8; j++) {
                        if (seatActive[j])
                            activeCount++;
                    }
                    // All hands are shown face up only when the hand reached showdown
                    // (handStarted) with at least two seats still in.
                    if (handStarted && activeCount > 1) {
                        // Seats 4..7 fill the right column top to bottom and seats 3..0 the left,
                        // so seat s and seat 7 - s share row s % 4. For example seats 4 and 3 are
                        // on row 0.
                        for (int s = 4, leftSeat = 3; s < 8; s++, leftSeat--) {
                            for (int cardCounter = 0; cardCounter < 2; cardCounter++) {
                                if (seatActive[s])
                                    screenGraphics.drawImage(cardImages[3 - holeCards[s][cardCounter] / 13][holeCards[s][cardCounter] % 13], (handX + cardCounter * (cardSpacing)) + 50, (handY + (s % 4) * 45 - 5) + 5, 20);
                                if (seatActive[leftSeat])
                                    screenGraphics.drawImage(cardImages[3 - holeCards[leftSeat][cardCounter] / 13][holeCards[leftSeat][cardCounter] % 13], handX + cardCounter * (cardSpacing), (handY + (s % 4) * 45 - 5) + 5, 20);
                            }
                        }
                    } 
                    else if (subState > 1) {
                        // face-down cards still being dealt
                        for (int seg = 16; seg > 0; seg--) {
                            // cardsToDeal counts down from 16 as the deal animation runs. Segments
                            // above it are cards already dealt and shown face down.
                            if (seg > cardsToDeal) {
                                // cardIndex picks which of a seat's two card slots and which
                                // column offset this segment draws. For seg 9, (9 - 1) / 4 = 2
                                // gives 3 - 2 = 1, and the remap turns 1 into 3.
                                int cardIndex = 3 - (seg - 1) / 4;
                                if (cardIndex == 1) cardIndex = 3;
                                else if (cardIndex == 2) cardIndex = 1;
                                else if (cardIndex == 3) cardIndex = 2;
                                // Segments 1..4 and 9..12 belong to seats 7..4 (right column), and
                                // 5..8 and 13..16 to seats 0..3, each on row 3 - (seg - 1) % 4.
                                if ((seg > 0 && seg < 5) || (seg > 8 && seg < 13)) {
                                    if (seatActive[7 - (seg - 1) % 4])
                                        screenGraphics.drawImage(smallCard, handX + (seg > 0 && seg < 5 ? (cardIndex % 2 == 0 ? chipSpacing / 3 * 2 : 0) + (cardIndex < 2 ? 0 : 58) : (cardIndex % 2) * chipSpacing + (cardIndex < 2 ? 0 : 58)), handY + (3 - (seg - 1) % 4) * 45, 20);
                                }
                                else if ((seg > 4 && seg < 9) || (seg > 12 && seg < 17)) {
                                    if (seatActive[(seg - 1) % 4])
                                        screenGraphics.drawImage(smallCard, handX + (seg > 12 && seg < 17 ? (cardIndex % 2) * chipSpacing + (cardIndex < 2 ? 0 : 58) : (cardIndex % 2 == 0 ? 0 : chipSpacing / 3 * -2 + chipSpacing) + (cardIndex < 2 ? 0 : 58)), handY + (3 - (seg - 1) % 4) * 45, 20);
                                }
                            }
                        }
                    }
                    // Once dealing is done, the player's own two cards are shown face up even when
                    // other hands stay hidden.
                    if (subState > 1 && cardsToDeal == 0) {
                        if (seatActive[mySeat]) {
                            for (int j2 = 0; j2 < 2; j2++)
                                screenGraphics.drawImage(cardImages[3 - holeCards[mySeat][j2] / 13][holeCards[mySeat][j2] % 13], (handX + j2 * (cardSpacing)) + (mySeat < 4 ? 0 : 50), (handY + (mySeat < 4 ? 3 - mySeat : mySeat - 4) * 45 - 5) + 5, 20);    
                        }
                    }
                    TextRenderer.drawText(screenGraphics, "Pot $" + potTotal, 7, 5, 1, 0);
                    int cntr = 4;
                    int cntr2 = 3;
                    for (int i4 = cntr; i4 < 8; i4++, cntr2--) {
                        TextRenderer.drawText(screenGraphics, seatNames[i4] + "", 220, handY + (i4 - cntr) * 45, 1, 1);
                        TextRenderer.drawText(screenGraphics, "$" + seatChips[i4], 217, 70 + (i4 - cntr) * 45, 1, 1);
                        TextRenderer.drawText(screenGraphics, seatNames[cntr2] + "", 20, handY + (3 - cntr2) * 45, 1, 1);
                        TextRenderer.drawText(screenGraphics, "$" + seatChips[cntr2], 21, 70 + (3 - cntr2) * 45, 1, 1);
                        // A status of 0 or more picks that icon. -2 is a winner and uses icon 5.
                        if (seatStatus[i4] >= 0)
                            screenGraphics.drawImage(decisionIcons[seatStatus[i4]], 220, 55 + (i4 - cntr) * 45, 17);
                        else if (seatStatus[i4] == -2)
                            screenGraphics.drawImage(decisionIcons[5], 220, 55 + (i4 - cntr) * 45, 17);
                        if (seatStatus[cntr2] >= 0)
                            screenGraphics.drawImage(decisionIcons[seatStatus[cntr2]], 20, 55 + (3 - cntr2) * 45, 17);
                        else if (seatStatus[cntr2] == -2)
                            screenGraphics.drawImage(decisionIcons[5], 20, 55 + (3 - cntr2) * 45, 17);
                        
                        // The dealer chip goes beside the right-column seat when the dealer is
                        // 4..7, and otherwise beside the left-column seat.
                        if (dealerSeat > 3) {
                            if (dealerSeat == i4) {
                                screenGraphics.drawImage(dealerChip, 176, 60 + (i4 - cntr) * 45, 20);
                            }
                        }
                        else if (dealerSeat == cntr2)
                            screenGraphics.drawImage(dealerChip, 220 - 165, 60 + (3 - cntr2) * 45 + 6, 20);
                    }
                    // Board cards appear with the stage: the flop from round 2, the fourth card
                    // from 3 and the fifth from 4, laid out 21 px apart from x = 132.
                    if (roundStage >= 2) {
                        if (roundStage >= 2) {
                            int c2 = 0;
                            while (c2 < 3) {
                                screenGraphics.drawImage(cardImages[3 - communityCards[c2] / 13]
                                        [communityCards[c2] % 13], 132 + c2 * (20 + 1), 256, 20);
                                c2++;
                            }
                        }
                        if (roundStage >= 3) {
                            screenGraphics.drawImage(cardImages[3 - communityCards[3] / 13][communityCards[3] % 13], 195, 256, 20);
                        }
                        if (roundStage >= 4) {
                            screenGraphics.drawImage(cardImages[3 - communityCards[4] / 13][communityCards[4] % 13], 216, 256, 20);
                        }
                    }
                    screenGraphics.setColor(240, 240, 240);
                    screenGraphics.fillRect(0, 283, 240, 37);
                    // Offline the action list shows only for the start button (subState 1) or on
                    // seat 0's turn. It also needs a betting round up to 4 and chips left at the
                    // active seat.
                    if (choiceCount != 0 && (screenState != 90 || subState == 1 || activeSeat == 0) && roundStage <= 4 && seatChips[activeSeat] != 0) {
                        // The panel is choiceCount * 17 + 2 px tall and sits on the bottom bar.
                        // With 3 choices it runs from y = 230 with height 53.
                        screenGraphics.fillRect(0, 283 - (choiceCount) * 18 - 1 + (choiceCount - 1), 91, (choiceCount) * 18 + 1 - (choiceCount - 1));
                        // j3 counts down while rows go up from the bar, so actionChoices[0] ends
                        // on top.
                        for (int i = 0, j3 = choiceCount - 1; i < choiceCount; i++, j3--) {
                            drawButton(screenGraphics, 1, 283 - (i + 1) * 17 - 1, 89, 18, 30);
                            // A missing label (actionChoices shorter than choiceCount, or null)
                            // only skips that label.
                            try {
                                TextRenderer.drawText(screenGraphics, actionChoices[j3], 45, 283 - (i + 1) * 17 + 3, 1, 1);
                            }
                            catch (Exception ex) {
                            }
                        }
                    }
                    drawButton(screenGraphics, 1, 284, 238, 18, 30);
                    drawButton(screenGraphics, 1, 302, 238, 18, 30);
                    if (subState > 1 && cardsToDeal == 0) {
                        if (seatActive[mySeat]) {
                            // Board cards not yet revealed are replaced by -1, which evaluateHand
                            // ignores, so the hint names only what the player can see.
                            short[] visibleBoard = new short[5];
                            for (int j2 = 0; j2 < 5; j2++) {
                                visibleBoard[j2] = communityCards[j2];
                                // Round 1 hides all five cards, round 2 hides the last two and
                                // round 3 hides the last one.
                                if (roundStage <= 1) {
                                    visibleBoard[j2] = -1;
                                }
                                if (roundStage <= 2 && (j2 == 3 || j2 == 4)) {
                                    visibleBoard[j2] = -1;
                                }
                                if (roundStage <= 3 && (j2 == 4)) {
                                    visibleBoard[j2] = -1;
                                }
                            }
                            TextRenderer.drawText(screenGraphics, describeHand(holeCards[mySeat], visibleBoard), 4, 288, 1, 0);
                        }
                    }
                    if (resultCode == 1) {
                        screenGraphics.drawImage(winBanner, 120, 145, 3);
                        // frameCounter % 10 > 5 is true for 4 of every 10 ticks, so the result
                        // text blinks.
                        if (frameCounter % 10 > 5) {
                            TextRenderer.drawText(screenGraphics, "Pot : " + potTotal, 120, 133, 1, 1);
                            TextRenderer.drawText(screenGraphics, "All player fold", 120, 144, 1, 1); 
                            TextRenderer.drawText(screenGraphics, "The pot goes to", 120, 155, 1, 1);
                            TextRenderer.drawText(screenGraphics, seatNames[winnerSeat], 120, 166, 1, 1);
                        }
                    }
                    else if (resultCode == 2) {
                        screenGraphics.drawImage(winBanner, 120, 145, 3);
                        if (frameCounter % 10 > 5) {
                            TextRenderer.drawText(screenGraphics, "Pot : " + potTotal, 120, 133, 1, 1);
                            TextRenderer.drawText(screenGraphics, seatNames[winnerSeat] + " win with", 120, 144, 1, 1);
                            TextRenderer.drawText(screenGraphics, handName, 120, 155, 1, 1);
                        }
                    }
                    else if (resultCode == 3) {
                        screenGraphics.drawImage(winBanner, 120, 145, 3);
                        if (frameCounter % 10 > 5) {
                            TextRenderer.drawText(screenGraphics, "Pot : " + potTotal, 120, 133, 1, 1);
                            TextRenderer.drawText(screenGraphics, "Draw! The pot", 120, 144, 1, 1);
                            TextRenderer.drawText(screenGraphics, "divided equally.", 120, 155, 1, 1);
                        }
                    }
                    if (betInputMode != 0) {
                        drawButton(screenGraphics, 50, 134, 140, 40, 10);
                        // Modes 1 and 3 show the typed amount and the player's chips. Mode 2 shows
                        // the out-of-range message.
                        if (betInputMode != 1 && betInputMode != 3) {
                            TextRenderer.drawText(screenGraphics, "Please enter in", 120, 143, 1, 1);
                            TextRenderer.drawText(screenGraphics, "range of the bets", 120, 157, 1, 1);
                        }
                        else {
                            drawButton(screenGraphics, 133, 141, 50, 13, 4);
                            TextRenderer.drawText(screenGraphics, "Raise", 59, 143, 1, 0);
                            TextRenderer.drawText(screenGraphics, ": $", 110, 143, 1, 0);
                            TextRenderer.drawText(screenGraphics, ": $", 110, 157, 1, 0);
                            TextRenderer.drawText(screenGraphics, betAmount + "", 182, 143, 1, 2);
                            TextRenderer.drawText(screenGraphics, "BankRoll", 59, 157, 1, 0);
                            TextRenderer.drawText(screenGraphics, seatChips[mySeat] + "", 182, 157, 1, 2);
                        }
                    }
                    TextRenderer.drawText(screenGraphics, actionLog, 2, 20, 1, 0);
                }
                else {
                    // The session counts as lost when the player has no more than betUnit left,
                    // which is too little to play another hand.
                    if (seatChips[mySeat] <= betUnit) {
                        TextRenderer.drawText(screenGraphics, "You Lose...", 120, 133, 1, 1);
                        TextRenderer.drawText(screenGraphics, "Try Again!", 120, 144, 1, 1);
                    }
                    else {
                        TextRenderer.drawText(screenGraphics, "You Win...", 120, 133, 1, 1);
                        TextRenderer.drawText(screenGraphics, "Congratulation", 120, 144, 1, 1);
                    }
                }
            }
            // Soft key labels follow the input mode. While an amount is being typed the left key
            // confirms and the right key clears.
            if (!menuVisible && !menuPending) {
                if (betInputMode == 0) {
                    TextRenderer.drawText(screenGraphics, "Menu", 4, 306, 1, 0);
                }
                else {
                    TextRenderer.drawText(screenGraphics, betInputMode == 1 ? "Raise" : "Bet", 3, 310, 1, 0);
                    TextRenderer.drawText(screenGraphics, "Clear", 237, 310, 1, 2);
                }
            }
            else {
                TextRenderer.drawText(screenGraphics, "Select", 9, 303, 1, 0);
                TextRenderer.drawText(screenGraphics, "Resume", 233, 303, 1, 2);
            }
        }
        if (errorShown) {
            drawButton(screenGraphics, 5, 5, 230, 310, 1);
            if (serverMessage != "") {
                errorLines = serverMessage;
            }
            int lineTop = 40;
            String line = "";
            int h = 0;
            TextRenderer.drawText(screenGraphics, "ERROR", 120, 20, 3, 1);
            // one word per line
            for (int s = 0; s < errorLines.length(); s++) {
                if (errorLines.charAt(s) == ' ') {
                    TextRenderer.drawText(screenGraphics, line, 120, lineTop + h * 14, 2, 1);
                    line = "";
                    h++;       
                } 
                else {
                    line = line + errorLines.charAt(s);      
                }
            }
            TextRenderer.drawText(screenGraphics, line, 120, lineTop + h * 14, 2, 1);
        }
        // setScreen sets viewSize to 0 for most screens, so the copy is clipped to a centred
        // square of that size. viewSize 160 gives the clip (40, 80, 160, 160), and 0 shows
        // nothing.
        if (viewSize != 320) {
            g.setClip(120 - viewSize / 2, 160 - viewSize / 2, viewSize, viewSize);
            g.drawImage(backBuffer, 0, 0, 0);
        }
        else {
            g.drawImage(backBuffer, 0, 0, 0);
        }
    }
    
    /**
     * Repaints on return to the canvas, except on the online table and message states, which
     * repaint through their own network path.
     */
    public final void showNotify() {
        if (screenState != 91 && screenState != 92) {
            repaint();
        }
    }
    
    /**
     * Same exclusions as showNotify.
     */
    public final void hideNotify() {
        if (screenState != 91 && screenState != 92) {
            repaint();
        }
    }

    /**
     * Reads one key for the current screenState. -6 and -7 act as the left and right soft keys,
     * matching the labels drawn at the bottom corners, and 50, 52, 53, 54, 56 are the digit keys
     * 2, 4, 5, 6, 8 used as up, left, select, right and down.
     */
    public final void keyPressed(int key) {
        if (!inputLocked) {
            int action;
            // Any key press dismisses the error overlay before it is handled.
            errorShown = false;
            // Keys count only once the view is fully open. Before that only the right soft key
            // works, and it cancels the pending network call.
            if (viewSize >= 320) {
                switch (screenState) {
                case 11:
                case 12:
                    action = getGameAction(key);
                    // On the splash screen any key opens the menu.
                    if (screenState == 11) {
                        setScreen(12);
                        break;
                    }
                    menuKeys: {
                        if (action != Canvas.FIRE && key != 53 && key != -6) {
                            if (action == Canvas.LEFT || key == 52 || action == Canvas.UP || key == 50) {
                                if (subState == 0) {
                                    menuIndex--;
                                    // The main menu wraps over all menuItems. Submenu 1 has 3
                                    // entries (0..2) and submenu 2 has 5 (0..4).
                                    if (menuIndex < 0) menuIndex = (byte) (menuItems.length - 1);
                                    break menuKeys;
                                }
                                if (--menuIndex < 0) menuIndex = (byte) (subState == 1 ? 2 : 4);
                                break menuKeys;
                            }
                            if (action == Canvas.RIGHT || key == 54 || action == Canvas.DOWN || key == 56) {
                                if (subState == 0) {
                                    menuIndex++;
                                    if (menuIndex > menuItems.length - 1) menuIndex = 0;
                                    break menuKeys;
                                }
                                if (++menuIndex > (subState == 1 ? 2 : 4)) menuIndex = 0;
                                break menuKeys;
                            }
                            // On the top menu the right soft key opens the login form.
                            if (subState == 0 && key == -7) {
                                setScreen(95);
                                menuIndex = 0;
                                break menuKeys;
                            }
                            if (subState == 0 || key != -7) {
                                break menuKeys;
                            }
                            // From a submenu the right soft key falls through to the reset below
                            // and returns to the top menu. From the online submenu it also goes to
                            // screen 102.
                            if (subState != 1) {
                                setScreen(102);
                            }
                        }
                        else {
                            if (subState == 0) {
                                if (menuIndex == 0) {
                                    // A saved offline game (credit in stats[1] and a buy-in in
                                    // stats[11]) opens the Continue/New submenu. Otherwise the
                                    // player goes to table selection, and a zero credit is
                                    // refilled to 2000.
                                    if (playerData.stats[1] != 0 && playerData.stats[11] != 0) {
                                        subState = 1;
                                    }
                                    else {
                                        limitType = 0;
                                        if (playerData.stats[1] == 0) playerData.stats[1] = 2000;
                                        inputState = 0;
                                        setScreen(80);
                                    }
                                    menuIndex = 0;
                                }
                                else if (menuIndex == 1) {
                                    setScreen(41);
                                }
                                else if (menuIndex == 2) {
                                    setScreen(50);
                                }
                                else if (menuIndex == 3) {
                                    toggleSound();
                                }
                                else if (menuIndex == 4) {
                                    setScreen(42);
                                }
                                else if (menuIndex == 5) {
                                    // Passes authId and authToken as query parameters to a
                                    // platform request. Failures are ignored.
                                    try {
                                        midlet.platformRequest("http://portal.example/Phone/index.asp?sub_id=" + authId + "&hash=" + authToken);
                                    }
                                    catch (Exception ex) {
                                    }
                                }
                                else {
                                    setScreen(20);
                                }
                                break menuKeys;
                            }
                            if (subState == 1) {
                                if (menuIndex == 0) {
                                    // Continue restores the saved table from stats before entering
                                    // it.
                                    setupTable(1);
                                    setScreen(90);
                                }
                                else if (menuIndex == 1) {
                                    limitType = 0;
                                    // A new offline game refills credit to 2000 when less than the
                                    // 50 minimum buy-in is left.
                                    if (playerData.stats[1] < 50) playerData.stats[1] = 2000;
                                    menuIndex = 0;
                                    setScreen(80);
                                }
                                else {
                                    menuIndex = 0;
                                    subState = 0;
                                }
                                break menuKeys;
                            }
                            if (subState != 2) {
                                break menuKeys;
                            }
                            if (menuIndex == 0) {
                                // limitType 1 makes the limit screen show all six tables, and
                                // menuIndex 1 marks the buy-in as online, so it is checked against
                                // bankRoll in place of local credit.
                                limitType = 1;
                                setScreen(80);
                                menuIndex = 1;
                                break menuKeys;
                            }
                            else if (menuIndex == 1) {
                                // These ids go to setScreen like screen ids: 1005 buddy list, 1002
                                // own info, 1008 ranks, 102 back.
                                setScreen(1005);
                                break menuKeys;
                            }
                            else if (menuIndex == 2) {
                                setScreen(1002);
                                break menuKeys;
                            }
                            else if (menuIndex == 3) {
                                setScreen(1008);
                                break menuKeys;
                            }
                            else if (menuIndex != 4) {
                                break menuKeys;
                            }
                            setScreen(102);
                        }
                        // Only the back paths reach here. Every menu selection is cleared so the
                        // top menu starts fresh.
                        menuIndex = 0;
                        inputState = 0;
                        limitType = 0;
                        subState = 0;
                    }
                    repaint();
                    return;
                case 41:
                case 42:
                    if (key == -7) {
                        setScreen(12);
                        break;
                    }
                    if ((action = getGameAction(key)) != Canvas.DOWN && key != 56) {
                        // One press scrolls a whole 270 px page, and up stops at the top (scrollY
                        // 0).
                        if ((action == Canvas.UP || key == 50) && scrollY < 0) {
                            scrollY += 270;
                        }
                    }
                    else if (18 - scrollY / 15 < (screenState == 41 ? helpLines.length : aboutLines.length)) {
                        scrollY -= 270;
                    }
                    repaint();
                    serviceRepaints();
                    return;
                case 50:
                    if (key == -7) {
                        setScreen(12);
                        return;
                    }
                    if (key == -6) {
                        // Update opens the connecting screen (32) through id 96.
                        setScreen(96);
                        repaint();
                        return;
                    }
                    break;
                case 51:
                    if (key == -7) {
                        setScreen(12);
                        // Leaving the server ranks returns to the online submenu, not the top
                        // menu.
                        subState = 2;
                        return;
                    }
                    break;
                case 80:
                    action = getGameAction(key);
                    // Tables form a grid with three per row: subState % 3 is the column and
                    // subState / 3 the row. Down reaches the timed row only when limitType is 1.
                    if (inputState == 0) {
                        if (action != Canvas.FIRE && key != 53 && key != -6) {
                            if (key == -7) {
                                // Back returns to the submenu the player came from: menuIndex 0
                                // means offline.
                                if (menuIndex == 0) {
                                    subState = 0;
                                }
                                else {
                                    subState = 2;
                                }
                                menuIndex = 0;
                                setScreen(12);
                            }
                            else if (action != Canvas.UP && key != 50) {
                                if (action != Canvas.DOWN && key != 56) {
                                    if (action != Canvas.LEFT && key != 52) {
                                        if ((action == Canvas.RIGHT || key == 54) && subState % 3 != 2) subState++;
                                    }
                                    else if (subState % 3 != 0) subState--;
                                }
                                else if (limitType == 1 && subState < 3) subState += 3;
                            }
                            else if (subState > 2) subState -= 3;
                        }
                        else {
                            inputState = 1;
                        }
                    }
                    else if (inputState == 1) {
                        if (key == -6) {
                            if (menuIndex == 0) {
                                // Offline buy-in ranges are table 1: 50..250, table 2: 100..2000,
                                // table 3: 2000..100000, and never more than the stored credit.
                                // 300 on table 1 fails and shows the range message.
                                byte limit = (byte) (subState + 1);
                                if (limit == 1 && betAmount >= 50 && betAmount <= 250 && betAmount <= playerData.stats[1] || 
                                        limit == 2 && betAmount >= 100 && betAmount <= 2000 && betAmount <= playerData.stats[1] ||
                                        limit == 3 && betAmount >= 2000 && betAmount <= 100000 && betAmount <= playerData.stats[1]) {
                                    if (menuIndex == 0) {
                                        setupTable(2);
                                        setScreen(90);
                                    }
                                }
                                else {
                                    inputState = 0;
                                    betDigits = 0;
                                    betAmount = 0;
                                    // The last assignment wins, so the range message (3) shows
                                    // until the next key, which returns to 0.
                                    inputState = 3;
                                }
                            }
                            else {
                                // Online tables use the same ranges for timed and untimed kinds
                                // and check against the server bankRoll. They set the bet steps
                                // and request the first page of tables (1007).
                                byte level = (byte) (subState + 1);
                                if ((level == 1 || level == 4) && betAmount >= 50 && betAmount <= 250 && betAmount <= (menuIndex == 0 ? playerData.stats[1] : bankRoll)) {
                                    minBet = 4;
                                    betUnit = 2;
                                    tableOffset = 0;
                                    setScreen(1007);
                                }
                                else if ((level == 2 || level == 5) && betAmount >= 100 && betAmount <= 2000 && betAmount <= (menuIndex == 0 ? playerData.stats[1] : bankRoll)) {
                                    minBet = 12;
                                    betUnit = 6;
                                    tableOffset = 0;
                                    setScreen(1007);
                                }
                                else if ((level == 3 || level == 6) && betAmount >= 2000 && betAmount <= 100000 && betAmount <= (menuIndex == 0 ? playerData.stats[1] : bankRoll)) {
                                    minBet = 100;
                                    betUnit = 50;
                                    tableOffset = 0;
                                    setScreen(1007);
                                }
                                else {
                                    inputState = 0;
                                    betDigits = 0;
                                    betAmount = 0;
                                    inputState = 3;
                                }
                            }
                        }
                        else if (key == -7) {
                            inputState = 0;
                            betDigits = 0;
                            betAmount = 0;
                        }
                        else if ((key == KEY_NUM1 || key == KEY_NUM2 || key == KEY_NUM3 || key == KEY_NUM4 || key == KEY_NUM5 || key == KEY_NUM6 || key == KEY_NUM7 || key == KEY_NUM8 || key == KEY_NUM9 || key == KEY_NUM0) && betDigits <= 5) {
                            betAmount = (betAmount * 10) + keyToDigit(key);
                            betDigits++;
                            if (betAmount == 0) betDigits = 0;
                        }
                    }
                    else {
                        inputState = 0;
                    }
                    repaint();
                    return;
                case 81:
                case 82:
                    action = getGameAction(key);
                    // Each nested test peels off one key. What remains below is, in order, right
                    // (next page), left (previous page), up and down (move the cursor with
                    // wraparound), and the right soft key (back).
                    if (key != 53 && action != Canvas.FIRE && key != -6) {
                        if (key != 54 && action != Canvas.RIGHT) {
                            if (key != 52 && action != Canvas.LEFT) {
                                if (key != 50 && action != Canvas.UP) {
                                    if (key != 56 && action != Canvas.DOWN) {
                                        if (key == -7) {
                                            if (screenState == 81) {
                                                inputState = 0;
                                                betInputMode = 0;
                                                betDigits = 0;
                                                betAmount = 0;
                                                menuIndex = 1;
                                                limitType = 1;
                                                setScreen(80);
                                            }
                                            else {
                                                setScreen(12);
                                                subState = 2;
                                            }
                                        }
                                    }
                                    else if (tableCount <= 0) {
                                        listCursor = 0;
                                    }
                                    else if (++listCursor >= tableCount) {
                                        listCursor = 0;
                                    }
                                }
                                else if (tableCount <= 0) {
                                    listCursor = 0;
                                }
                                else if (--listCursor < 0) {
                                    listCursor = tableCount - 1;
                                }
                            }
                            else if (tableOffset != 0 && screenState == 81) {
                                listCursor = 0;
                                if (tableOffset != 0) {
                                    tableOffset -= 10;
                                    if (tableOffset < 0) tableOffset = 0;
                                    setScreen(1007);
                                }
                            }
                        }
                        else if (tableOffset + tableCount >= 10 && screenState == 81) {
                            listCursor = 0;
                            if (tableCount == 10) {
                                tableOffset += 10;
                                setScreen(1007);
                            }
                        }
                    }
                    else if (screenState != 81) {
                        if (tableCount > 0) {
                            removedIndex = listCursor;
                            setScreen(1006);
                        }
                    }
                    else {
                        // Select on the table list joins the highlighted table (2001).
                        setScreen(2001);
                    }
                    repaint();
                    serviceRepaints();
                    break;
                case 86:
                case 93:
                    action = getGameAction(key);
                    if (screenState == 86) {                    
                        // Both soft keys set state 60 directly without setScreen, so avatarIndex
                        // keeps its new value and no loading screen appears.
                        if (key == -6) {
                            screenState = 60;                    
                        }  
                        else if (key == -7) {
                            screenState = 60;              
                        }
                        else if (action != Canvas.LEFT && key != 52) {
                            if (action == Canvas.RIGHT || key == 54) {
                                // Avatar choice wraps over the six images 0..5.
                                avatarIndex++;
                                if (avatarIndex > 5) {
                                    avatarIndex = 0;
                                }
                            }
                        }
                        else {
                            avatarIndex--;
                            if (avatarIndex < 0) avatarIndex = 5;
                        }
                    }
                    else if (screenState == 93) {                                        
                        if (key == -6) {
                            // Only an occupied seat can be opened, which requests that player's
                            // details (1009).
                            if (seatAvatars[seatCursor] != -99)
                                setScreen(1009);
                        }  
                        else if (key == -7) {
                            screenState = 91;
                        }
                        else if (action == Canvas.LEFT || key == 52) {
                            // The grid is two seats wide: left and right move by 1, up and down by
                            // 2, all within 0..7.
                            if (seatCursor - 1 >= 0) seatCursor--;
                        }
                        else if (action == Canvas.RIGHT || key == 54) {
                            if (seatCursor + 1 <= 7) seatCursor++;
                        }
                        else if (action == Canvas.UP || key == 50) {
                            if (seatCursor - 2 >= 0) seatCursor -= 2;
                        }
                        else if (action == Canvas.DOWN || key == 56) {
                            if (seatCursor + 2 <= 7) seatCursor += 2;
                        }
                        // Cursor 4..7 switches the grid to the second page of four seats.
                        if (seatCursor > 3) seatPage = 4;
                        else seatPage = 0;
                    }
                    repaint();
                    return;
                case 90:
                case 91:
                    action = getGameAction(key);
                    if (!roundOver) {
                        // Online, key 1 sends sit-in (2002) once, only with enough chips for
                        // betUnit. sendRequest blocks until the server answers.
                        if (screenState == 91 && key == Canvas.KEY_NUM1 && !sitInSent && seatChips[mySeat] >= betUnit) {
                            choiceCount = 0;
                            if (screenState == 91) {
                                serverLink.submit("q=2002|" + userKey + tableCode + "|");
                                sitInSent = true;
                                sendRequest(2002);
                            }
                        }
                        if (!menuVisible && !menuPending) {
                            // Offline keys are taken only while betting is open and phase is 0.
                            // Online keys are always taken.
                            if (bettingOpen && phase == 0 || screenState == 91) {
                                // Any key dismisses the out-of-range message.
                                if (betInputMode == 2) {
                                    betInputMode = 0;
                                    break;
                                }
                                if (betInputMode == 0) {
                                    // After a finished hand is shown, a key starts the next one.
                                    // Offline the session ends when the player is short of betUnit
                                    // or at most one seat has chips.
                                    if (handStarted && !allInHand) {
                                        if (!canSit && screenState != 90) {
                                            return;
                                        }
                                        if (screenState != 91) {
                                            if (seatChips[mySeat] < betUnit) {
                                                roundOver = true;
                                                break;
                                            }
                                            if (screenState == 90) {
                                                short quantity = 0;
                                                for (int j = 0; j < 8; j++) {
                                                    if (seatChips[j] != 0)
                                                        quantity++;
                                                }
                                                if (quantity <= 1) {
                                                    roundOver = true;
                                                    break;
                                                }
                                                dealNewHand();
                                                break;
                                            }
                                            return;
                                        }
                                        resetTable();
                                        break;
                                    }
                                    // allInHand marks a hand waiting for its showdown. Offline the
                                    // key settles it, and online it resets the table for the next
                                    // hand.
                                    if (allInHand) {
                                        if (screenState == 90) {
                                            evaluateShowdown();
                                            allInHand = false;
                                            break;
                                        }
                                        if (screenState == 91) {
                                            handStarted = false;
                                            allInHand = false;
                                            resetTable();
                                            break;
                                        }
                                        return;
                                    }
                                    // The left soft key opens the in-game menu, menuVisible
                                    // offline and menuPending online.
                                    if (key == -6) {
                                        if (screenState == 90) {
                                            menuVisible = true;
                                            menuIndex = 0;
                                        }
                                        else {
                                            menuPending = true;
                                            menuIndex = 0;
                                        }
                                        repaint();
                                        break;
                                    }
                                    if (!roundOver && !connecting && (canSit && screenState == 91 || screenState == 90)) {
                                        if (key == Canvas.KEY_NUM1) {
                                            // In subState 1, key 1 is the Start/Sit In button.
                                            // Offline it posts blinds and starts the deal
                                            // animation with subState 3.
                                            if (subState == 1) {
                                                subState = 3;
                                                if (screenState == 90) {
                                                    roundStage = 1;
                                                    postBlinds();
                                                    firstBlindPending = true;
                                                    advanceActiveSeat();
                                                    restartDeal();
                                                    phase = 6;
                                                    choiceCount = 0;
                                                    waiting = true;
                                                    break;
                                                }
                                                // Online the table is only reset to wait for the
                                                // server's hand-start event (2004). Nothing is dealt
                                                // locally.
                                                if (sitInSent) {
                                                    roundOver = false;
                                                    phase = 0;
                                                    resultCode = 0;
                                                    choiceCount = 0;
                                                    betInputMode = 0;
                                                    betDigits = 0;
                                                    frameCounter = 0;
                                                    subState = 0;
                                                    betAmount = 0;
                                                    roundStage = 1;
                                                    subState = 1;
                                                    menuVisible = false;
                                                    allInHand = false;
                                                    handStarted = false;
                                                    firstBlindPending = false;
                                                    bettingOpen = true;
                                                    for (int s = 0; s < 8; s++) {
                                                        seatStatus[s] = -1;
                                                    }
                                                    roundStage = 1;
                                                    break;
                                                }
                                                return;
                                            }
                                            // Key 1 on the player's turn takes the first option:
                                            // check when actionSet[0] is 4, raise when three
                                            // choices are listed, otherwise call.
                                            if (subState == 3 && activeSeat == mySeat && phase == 0) {
                                                if (actionSet[0] == 4) {
                                                    choiceCount = 0;
                                                    // Each choice follows the same pattern. Online it is
                                                    // sent once as "q=2003|...|<code>|" while time
                                                    // remains. Offline takeAction applies it at once,
                                                    // and online turnActive is cleared and the server
                                                    // echo applies it.
                                                    if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                        resultSent = true;
                                                        serverLink.submit("q=2003|" + userKey + tableCode + "|" + 4 + "|");
                                                        sendRequest(2003);
                                                    }
                                                    if (screenState == 90 || screenState == 91 && !errorShown) {
                                                        countdownSeconds = -1;
                                                        if (screenState == 90) {
                                                            takeAction(4);
                                                        }
                                                        else {
                                                            turnActive = false;
                                                        }
                                                        choiceCount = 0;
                                                    }
                                                }
                                                else if (choiceCount == 3) {
                                                    choiceCount = 0;
                                                    // Pot and no-limit tables open amount entry for the
                                                    // raise. Fixed tables raise by the fixed step with
                                                    // code 1.
                                                    if (limitType != 1 && limitType != 4) {
                                                        betDigits = 0;
                                                        betAmount = 0;
                                                        betInputMode = 1;
                                                    }
                                                    else {
                                                        if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                            resultSent = true;
                                                            serverLink.submit("q=2003|" + userKey + tableCode + "|" + 1 + "|");
                                                            sendRequest(2003);
                                                        }
                                                        if (screenState == 90 || screenState == 91 && !errorShown) {
                                                            countdownSeconds = -1;
                                                            if (screenState == 90) {
                                                                takeAction(1);
                                                            }
                                                            else {
                                                                turnActive = false;
                                                            }
                                                            choiceCount = 0;
                                                        }
                                                    }
                                                }
                                                else {
                                                    choiceCount = 0;
                                                    if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                        resultSent = true;
                                                        serverLink.submit("q=2003|" + userKey + tableCode + "|" + 0 + "|");
                                                        sendRequest(2003);
                                                    }
                                                    if (screenState == 90 || screenState == 91 && !errorShown) {
                                                        countdownSeconds = -1;
                                                        if (screenState == 90) {
                                                            takeAction(0);
                                                        }
                                                        else {
                                                            turnActive = false;
                                                        }
                                                        choiceCount = 0;
                                                    }
                                                }
                                                // The bet sound plays for every key 1 press on the
                                                // player's turn.
                                                playSound(3);
                                                break;
                                            }
                                            return;
                                        }
                                        // Key 2 takes the second option: fold when only two
                                        // choices exist, bet after a check, otherwise call.
                                        if (key == Canvas.KEY_NUM2) {
                                            if (subState == 3 && activeSeat == mySeat && phase == 0) {
                                                if (choiceCount == 2) {
                                                    choiceCount = 0;
                                                    if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                        resultSent = true;
                                                        serverLink.submit("q=2003|" + userKey + tableCode + "|" + 3 + "|");
                                                        sendRequest(2003);
                                                    }
                                                    if (screenState == 90 || screenState == 91 && !errorShown) {
                                                        countdownSeconds = -1;
                                                        if (screenState == 90) {
                                                            takeAction(3);
                                                        }
                                                        else {
                                                            turnActive = false;
                                                        }
                                                        choiceCount = 0;
                                                    }
                                                }
                                                else if (actionSet[0] == 4) {
                                                    // Pot and no-limit tables open bet entry (mode 3).
                                                    // Fixed tables bet the fixed step with code 2.
                                                    if (limitType != 1 && limitType != 4) {
                                                        betDigits = 0;
                                                        betAmount = 0;
                                                        betInputMode = 3;
                                                    }
                                                    else {
                                                        choiceCount = 0;
                                                        if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                            resultSent = true;
                                                            serverLink.submit("q=2003|" + userKey + tableCode + "|" + 2 + "|");
                                                            sendRequest(2003);
                                                        }
                                                        if (screenState == 90 || screenState == 91 && !errorShown) {
                                                            countdownSeconds = -1;
                                                            if (screenState == 90) {
                                                                takeAction(2);
                                                            }
                                                            else {
                                                                turnActive = false;
                                                            }
                                                            choiceCount = 0;
                                                        }
                                                    }
                                                }
                                                else {
                                                    choiceCount = 0;
                                                    if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                        resultSent = true;
                                                        serverLink.submit("q=2003|" + userKey + tableCode + "|" + 0 + "|");
                                                        sendRequest(2003);
                                                    }
                                                    if (screenState == 90 || screenState == 91 && !errorShown) {
                                                        countdownSeconds = -1;
                                                        if (screenState == 90) {
                                                            takeAction(0);
                                                        }
                                                        else {
                                                            turnActive = false;
                                                        }
                                                        choiceCount = 0;
                                                    }
                                                }
                                                playSound(3);
                                                break;
                                            }
                                            return;
                                        }
                                        if (key == Canvas.KEY_NUM3) {
                                            // Key 3 is the third option, fold, and exists only
                                            // with three choices.
                                            if (subState == 3 && activeSeat == mySeat && phase == 0 && choiceCount == 3) {
                                                choiceCount = 0;
                                                if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                    resultSent = true;
                                                    serverLink.submit("q=2003|" + userKey + tableCode + "|" + 3 + "|");
                                                    sendRequest(2003);
                                                }
                                                if (screenState == 90 || screenState == 91 && !errorShown) {
                                                    countdownSeconds = -1;
                                                    if (screenState == 90) {
                                                        takeAction(3);
                                                    }
                                                    else {
                                                        turnActive = false;
                                                    }
                                                    choiceCount = 0;
                                                }
                                            }
                                            playSound(3);
                                            break;
                                        }
                                    }
                                    return;
                                }
                                // Past this point betInputMode is 1 (raise) or 3 (bet). Any other
                                // mode is reset.
                                if (betInputMode != 1 && betInputMode != 3) {
                                    betInputMode = 0;
                                    break;
                                }
                                if (key == -6 && !connecting) {
                                    if (betInputMode == 1) {
                                        // Except on pot-limit tables (2 and 5), a raise is valid
                                        // when the chips cover the call plus the raise and the
                                        // raise is at least the step. With betUnit 6 before the
                                        // flop, a raise of 6 needs 6 + owed chips.
                                        if (limitType != 2 && limitType != 5) {
                                            if (seatChips[activeSeat] >= betAmount + (currentBet - roundBets[activeSeat])
                                                    && betAmount >= (roundStage < 2 ? betUnit : minBet)) {
                                                betInputMode = 0;
                                                choiceCount = 0;
                                                if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                    resultSent = true;
                                                    serverLink.submit("q=2003|" + userKey + tableCode + "|" + betAmount + "|");
                                                    sendRequest(2003);
                                                }
                                                if (screenState == 90 || screenState == 91 && !errorShown) {
                                                    countdownSeconds = -1;
                                                    if (screenState == 90) {
                                                        takeAction(betAmount);
                                                    }
                                                    else {
                                                        turnActive = false;
                                                    }
                                                    betInputMode = 0;
                                                    choiceCount = 0;
                                                }
                                                playSound(3);
                                                break;
                                            }
                                            // An invalid raise clears the amount and shows the
                                            // range message (mode 2).
                                            betInputMode = 2;
                                            betDigits = 0;
                                            betAmount = 0;
                                            break;
                                        }
                                        // Pot-limit raises have one more cap: no more than the pot
                                        // plus the amount owed.
                                        if (seatChips[activeSeat] >= betAmount + (currentBet - roundBets[activeSeat])
                                                && betAmount <= potTotal + (currentBet - roundBets[activeSeat])
                                                && betAmount >= (roundStage < 2 ? betUnit : minBet)) {
                                            betInputMode = 0;
                                            choiceCount = 0;
                                            if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                resultSent = true;
                                                serverLink.submit("q=2003|" + userKey + tableCode + "|" + betAmount + "|");
                                                sendRequest(2003);
                                            }
                                            if (screenState == 90 || screenState == 91 && !errorShown) {
                                                countdownSeconds = -1;
                                                if (screenState == 90) {
                                                    takeAction(betAmount);
                                                }
                                                else {
                                                    turnActive = false;
                                                }
                                                betInputMode = 0;
                                                choiceCount = 0;
                                            }
                                            playSound(3);
                                            break;
                                        }
                                        betDigits = 0;
                                        betAmount = 0;
                                        betInputMode = 2;
                                        break;
                                    }
                                    // A bet is sent and applied as a negative number, which
                                    // takeAction reads as a bet of that size.
                                    if (limitType != 2 && limitType != 5) {
                                        if (seatChips[activeSeat] >= betAmount && betAmount >= (roundStage < 2 ? betUnit : minBet)) {
                                            betInputMode = 0;
                                            choiceCount = 0;
                                            if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                                resultSent = true;
                                                serverLink.submit("q=2003|" + userKey + tableCode + "|" + (-betAmount) + "|");
                                                sendRequest(2003);
                                            }
                                            if (screenState == 90 || screenState == 91 && !errorShown) {
                                                countdownSeconds = -1;
                                                if (screenState == 90) {
                                                    takeAction(-betAmount);
                                                }
                                                else {
                                                    turnActive = false;
                                                }
                                                betInputMode = 0;
                                                choiceCount = 0;
                                            }
                                            playSound(3);
                                            break;
                                        }
                                        betInputMode = 2;
                                        betDigits = 0;
                                        betAmount = 0;
                                        break;
                                    }
                                    // A pot-limit bet may not exceed potTotal.
                                    if (seatChips[activeSeat] >= betAmount && betAmount <= potTotal
                                            && betAmount >= (roundStage < 2 ? betUnit : minBet)) {
                                        betInputMode = 0;
                                        choiceCount = 0;
                                        if (screenState == 91 && countdownSeconds != 0 && !resultSent) {
                                            resultSent = true;
                                            serverLink.submit("q=2003|" + userKey + tableCode + "|" + (-betAmount) + "|");
                                            sendRequest(2003);
                                        }
                                        if (screenState == 90 || screenState == 91 && !errorShown) {
                                            countdownSeconds = -1;
                                            if (screenState == 90) {
                                                takeAction(-betAmount);
                                            }
                                            else {
                                                turnActive = false;
                                            }
                                            betInputMode = 0;
                                            choiceCount = 0;
                                        }
                                        playSound(3);
                                        break;
                                    }
                                    betDigits = 0;
                                    betAmount = 0;
                                    betInputMode = 2;
                                    break;
                                }
                                // The right soft key clears the amount and leaves entry mode.
                                if (key == -7 && !connecting) {
                                    betInputMode = 0;
                                    betDigits = 0;
                                    betAmount = 0;
                                    break;
                                }
                                // Keys other than digits, or a seventh digit, are ignored.
                                if (key != KEY_NUM1 && key != KEY_NUM2 && key != KEY_NUM3 && key != KEY_NUM4 && key != KEY_NUM5 && key != KEY_NUM6
                                        && key != KEY_NUM7 && key != KEY_NUM8 && key != KEY_NUM9 && key != KEY_NUM0 || betDigits > 5) {
                                    return;
                                }
                                betAmount = (betAmount * 10) + keyToDigit(key);
                                betDigits++;
                                if (betAmount == 0) betDigits = 0;
                                // While typing, the amount is clamped to what the player can
                                // afford. With 500 chips and 50 owed (currentBet 100, own bet 50),
                                // typing 600 becomes 450.
                                if (limitType != 2 && limitType != 5) {
                                    if (betInputMode == 1) {
                                        if (betAmount >= (roundStage < 2 ? betUnit : minBet)
                                                && betAmount + (currentBet - roundBets[mySeat]) > seatChips[mySeat]) {
                                            betAmount = seatChips[mySeat] - (currentBet - roundBets[mySeat]);
                                            break;
                                        }
                                        return;
                                    }
                                    if (betAmount >= (roundStage < 2 ? betUnit : minBet) && betAmount > seatChips[mySeat]) {
                                        betAmount = seatChips[mySeat];
                                        break;
                                    }
                                    return;
                                }
                                // A pot-limit raise over the pot plus the owed amount falls back
                                // to potTotal, then to what the chips allow.
                                if (betInputMode == 1) {
                                    if (betAmount > potTotal + (currentBet - roundBets[mySeat])) {
                                        betAmount = potTotal;
                                        if (seatChips[mySeat] < betAmount + (currentBet - roundBets[mySeat])) {
                                            betAmount = seatChips[activeSeat] - (currentBet - roundBets[mySeat]);
                                        }
                                        if (betAmount > seatChips[mySeat]) {
                                            betAmount = seatChips[mySeat];
                                            break;
                                        }
                                    }
                                    return;
                                }
                                // A pot-limit bet is clamped to the pot less what the seat owes.
                                if (betAmount > potTotal - (currentBet - roundBets[activeSeat])) {
                                    betAmount = potTotal - (currentBet - roundBets[activeSeat]);
                                    break;
                                }
                            }
                            return;
                        }
                        // The right soft key closes the menu overlay. Online both flags are
                        // cleared so neither keeps it drawn.
                        if (key == -7) {
                            if (screenState == 90) {
                                menuVisible = false;
                                break;
                            }
                            menuVisible = false;
                            menuPending = false;
                            repaint();
                            break;
                        }
                        // Up and down wrap over the menu: three items offline (0..2) and five
                        // online (0..4).
                        if (action == Canvas.UP || key == 50) {
                            if (--menuIndex < 0) {
                                if (screenState == 90) {
                                    menuIndex = 2;
                                }
                                else {
                                    menuIndex = 4;
                                }
                            }
                            repaint();
                            break;
                        }
                        if (action == Canvas.DOWN || key == 56) {
                            int lastItem;
                            if (screenState == 90) {
                                lastItem = 2;
                            }
                            else {
                                lastItem = 4;
                            }
                            if (++menuIndex > lastItem) {
                                menuIndex = 0;
                            }
                            repaint();
                            break;
                        }
                        if (key != 53 && action != Canvas.FIRE && key != -6) {
                            return;
                        }
                        if (menuIndex != 0) {
                            // Item 1 offline and item 3 online are the sound toggle. Online, item
                            // 1 opens user select and item 2 the message box. The last item exits,
                            // saving offline stats first.
                            if (screenState == 90 ? menuIndex == 1 : menuIndex == 3) {
                                toggleSound();
                                break;
                            }
                            if (menuIndex == 1) {
                                setScreen(93);
                                break;
                            }
                            if (menuIndex == 2 && screenState == 91) {
                                midlet.messageMode = 0;
                                screenState = 92;
                                repaint();
                                break;
                            }
                            if (screenState != 91) {
                                playerData.updateStats(seatChips[mySeat], seatChips, dealerSeat, limitType);
                            }
                            setScreen(20);
                            break;
                        }
                        // Item 0 leaves the table. Online it resets to the menu, and offline it
                        // gives up the pot before saving.
                        if (screenState != 90) {
                            resetToMenu();
                            break;
                        }
                        // leaving an offline game: the pot goes to a random other seat still in the hand
                        int seat;
                        // Picks a random active seat other than the player's, so there must be at
                        // least one. For example, with seats 2 and 5 active it repeats until it
                        // draws one of them.
                        do {
                            seat = Math.abs(random.nextInt() % 8);
                        } while (!seatActive[seat] || seat == mySeat);
                        seatChips[seat] += potTotal;
                        playerData.updateStats(seatChips[mySeat], seatChips, dealerSeat, limitType);
                    }
                    else if (seatChips[mySeat] == 0) {
                        playerData.updateStats(0, seatChips, 0, 0);
                    }
                    else {
                        playerData.updateStats(seatChips[0], seatChips, 0, 0);
                    }
                    // Reached only from the offline main-menu choice or the session-over path.
                    // Both return to the top menu with selections cleared.
                    menuIndex = 0;
                    inputState = 0;
                    limitType = 0;
                    subState = 0;
                    setScreen(12);
                    return;
                case 97:
                    action = getGameAction(key);
                    // While the hall of fame shows an error, any key goes back to the score
                    // screen.
                    if (showingError) {
                        showingError = false;
                        setScreen(50);
                        break;
                    }
                    if (key == -7) {
                        setScreen(50);
                        break;
                    }
                    // Up shows ranks 1..5 and down ranks 6..10.
                    if (action != Canvas.UP && key != 50) {
                        if (action == Canvas.DOWN || key == 56) {
                            rankPage = 2;
                        }
                        return;
                    }
                    rankPage = 1;
                    break;
                default:
                    break;
                }
                return;
            }
        }
        else if (key == -7) {
            // Cancels a blocking network call by putting netClient into a finished state whose
            // response reads "false" with a cancel message, so code waiting on it sees a failed
            // result.
            NetworkClient client = this.netClient;
            System.out.println("stop");
            client.connection = null;
            client.done = true;
            client.busy = false;
            client.response = new String[1][2];
            client.response[0][0] = "false";
            client.response[0][1] = "Connection Cancel...";        
            System.out.println("stop!!!");
        }
    }
    
    /**
     * Applies an action code for activeSeat and hands the turn to the next active seat. Codes: 0
     * call, 1 fixed raise, 2 fixed bet, 3 fold, 4 check, 5 or more a raise of that many chips,
     * negative a bet of minus that amount. Chips, pot, icons, log and raise count change together.
     */
    public final void takeAction(int amount) {
        turnActive = true;
        if (firstBlindPending) {
            for (int dex = 0; dex < 8; dex++) {
                if (dex != activeSeat)
                    seatStatus[dex] = -1;
            }
            firstBlindPending = false;
        }
        hasActed[activeSeat] = true;
        // Sized raises share icon 1 and bets icon 2. Other codes use their own value as the icon
        // index.
        if (amount >= 5)
            seatStatus[activeSeat] = 1;
        else if (amount < 0)
            seatStatus[activeSeat] = 2;
        else 
            seatStatus[activeSeat] = amount;
        for (int dix = 0; dix < 8; dix++) {
            if (dix != activeSeat)
                seatStatus[dix] = -1;
        }
        if (activeSeat == 0) {
            seatStatus[7] = -1;
        }
        else {
            seatStatus[activeSeat - 1] = -1;        
        }
        // Every raise or bet counts toward the raise cap in lastActionPair[0] and records this
        // seat as last raiser. Fixed steps are betUnit up to the flop and minBet after it.
        if ((amount == 1 || amount == 2) || (amount >= 5) || amount < 0) {//raise
            lastActionPair[1] = activeSeat;
            lastActionPair[0]++;
            if ((amount == 1 || amount == 2)) {
                currentBet += (roundStage <= 2 ? betUnit : minBet);
                if (amount == 1) {
                    actionLog = (seatNames[activeSeat]) + " RAISE $" + (roundStage <= 2 ? betUnit : minBet);
                }
                else {
                    actionLog = (seatNames[activeSeat]) + " Bet $" + (roundStage <= 2 ? betUnit : minBet);
                }
            }
            else if (amount < 0) {
                // amount is negative here, so subtracting it adds the bet size.
                currentBet -= amount;
                actionLog = (seatNames[activeSeat]) + " BET $" + (-amount);
            }
            else {
                currentBet += amount;
                actionLog = (seatNames[activeSeat]) + " RAISE $" + amount;
            }
            // The seat pays what it still owes at the new level. With currentBet 4 raised by 2 to
            // 6 and the seat's roundBets at 2, it pays 4, the pot grows by 4 and roundBets becomes
            // 6.
            totalContributed[activeSeat] += currentBet - roundBets[activeSeat];
            seatChips[activeSeat] -= currentBet - roundBets[activeSeat];
            potTotal += (currentBet - roundBets[activeSeat]);
            roundBets[activeSeat] = currentBet;
        }
        else if (amount == 0) {//call
            // A seat short of the full call pays all its chips and is marked as all-in in allIn.
            if (seatChips[activeSeat] < (currentBet - roundBets[activeSeat])) {  //all-in call
                allIn[activeSeat] = true;
                totalContributed[activeSeat] += seatChips[activeSeat];
                potTotal += seatChips[activeSeat];
                roundBets[activeSeat] += seatChips[activeSeat];
                actionLog = (seatNames[activeSeat]) + " call $" + seatChips[activeSeat];
                seatChips[activeSeat] -= seatChips[activeSeat];
            }
            else {
                seatChips[activeSeat] -= (currentBet - roundBets[activeSeat]);
                actionLog = (seatNames[activeSeat]) + " call $" + (currentBet - roundBets[activeSeat]);
                totalContributed[activeSeat] += (currentBet - roundBets[activeSeat]);
                potTotal += (currentBet - roundBets[activeSeat]);
                roundBets[activeSeat] = currentBet;
            }        
        }
        else if (amount == 3 || amount == 4) {//fold or check
            if (amount == 3) {
                seatActive[activeSeat] = false;
                hasActed[activeSeat] = true; 
                actionLog = (seatNames[activeSeat]) + " Fold";
            }
            else if (amount == 4) {
                hasActed[activeSeat] = true;
                actionLog = (seatNames[activeSeat]) + " Check";
            }
        }
        // A fold does not change lastMove, so the next seat still sees the last real action.
        if (amount != 3)
            lastMove = amount;
        advanceActiveSeat();
        phase = 6;
    }
    
    /**
     * Prepares an offline table. Code 2 starts a new one from the limit screen: the buy-in comes
     * out of credit, the opponents get the table's fixed stacks and the dealer is random. Any
     * other code restores the saved table from stats.
     */
    private void setupTable(int code) {
        if (code == 2) {
            limitType = (byte) (subState + 1);
            playerData.stats[1] -= betAmount;
            seatChips[0] = betAmount;
            if (limitType == 1) {
                minBet = 4;
                betUnit = 2;
            }
            else if (limitType == 2) {
                minBet = 12;
                betUnit = 6;
            }
            else if (limitType == 3) {
                minBet = 100;
                betUnit = 50;
            }
            for (int j = 1; j < 8; j++) {
                seatActive[j] = true;
                opponentStyles[j] = (short) Math.abs((random.nextInt() % 3 + 1));
                // Opponent stacks match each table's maximum buy-in: 250, 2000 or 100000.
                if (limitType == 1) seatChips[j] = 250;
                else if (limitType == 2) seatChips[j] = 2000;
                else seatChips[j] = 100000;
            }
            // abs of nextInt() % 8 is always within 0..7.
            dealerSeat = (short) Math.abs((random.nextInt() % 8));
        }
        else {
            // Saved layout in stats: [12] table kind, [11] buy-in, [3..9] chips of seats 1..7,
            // [10] dealer seat.
            limitType = (short) playerData.stats[12];
            playerData.stats[1] -= playerData.stats[11];
            seatChips[0] = playerData.stats[11];
            if (limitType == 1) {
                minBet = 4;
                betUnit = 2;
            }
            else if (limitType == 2) {
                minBet = 12;
                betUnit = 6;
            }
            else if (limitType == 3) {
                minBet = 100;
                betUnit = 50;
            }
            for (int j = 1; j < 8; j++) {
                seatActive[j] = true;
                opponentStyles[j] = (short) Math.abs((random.nextInt() % 3 + 1));
                seatChips[j] = playerData.stats[j + 2];
            }
            dealerSeat = (short) playerData.stats[10];
        }
    }
    
    /**
     * Maps a digit key code to its digit. Anything not 1..9, KEY_NUM0 included, gives 0.
     */
    private static int keyToDigit(int keyCode) {
        if (keyCode == KEY_NUM1) return 1;
        if (keyCode == KEY_NUM2) return 2;
        if (keyCode == KEY_NUM3) return 3;
        if (keyCode == KEY_NUM4) return 4; 
        if (keyCode == KEY_NUM5) return 5;
        if (keyCode == KEY_NUM6) return 6;
        if (keyCode == KEY_NUM7) return 7;
        if (keyCode == KEY_NUM8) return 8;
        if (keyCode == KEY_NUM9) return 9;
        return 0;
    }
    
    /**
     * Settles a hand won by the only seat left and shows banner 1. The win sound plays when the
     * winner's name is the player's.
     */
    public final void awardFoldedPot() {
        waiting = false;
        settleRound(1);
        resultCode = 1;
        if (seatNames[mySeat] == seatNames[winnerSeat])
            playSound(1);
        else 
            playSound(2);
    }
    
    /**
     * Settles a shown-down hand. A split gives banner 3. Otherwise banner 2 names the hand of the
     * seat rankHands puts first.
     */
    final void evaluateShowdown() {
        waiting = false;
        if (settleRound(2)) {
            resultCode = 3;
        }
        else {
            resultCode = 2;
            short[][] handRankings = rankHands(holeCards);
            for (int j = 0; j < 8; j++) {
                if (handRankings[j][0] == 1) {
                    handName = describeHand(holeCards[j], communityCards);
                }
            }
        }
        if (seatNames[mySeat] != seatNames[winnerSeat] && resultCode != 3)
            playSound(2);
        else 
            playSound(1);
    }
    
    /**
     * Moves an offline hand to the next betting round.
     */
    public final void advanceRound() {
        phase = 6;
        nextBettingRound();
    }
    
    /**
     * Clears the online table for the next hand and offers "1.Sit In". The button is hidden and
     * canSit left false when the player has less than betUnit.
     */
    public final void resetTable() {
        turnActive = true;
        countdownSeconds = -1;
        roundOver = false;
        sitInSent = false;
        phase = 0;
        resultCode = 0;
        choiceCount = 0;
        betInputMode = 0;
        betDigits = 0;
        frameCounter = 0;
        subState = 0;
        betAmount = 0;
        roundStage = 1;
        choiceCount = 1;
        subState = 1;
        menuVisible = false;
        allInHand = false;
        handStarted = false;
        firstBlindPending = false;
        bettingOpen = true;
        lastActionPair[0] = 0;
        potTotal = 0;
        currentBet = 0;
        roundStage = 1;
        lastActionPair[1] = -1;
        lastMove = -1;
        for (int i = 0; i < 8; i++) {
            allIn[i] = hasActed[i] = false;
            roundBets[i] = potShare[i] = 0;
            seatStatus[i] = -1;
        }
        roundStage = 1;
        canSit = true;
        actionChoices = new String[]{"1.Sit In"};
        if (seatChips[mySeat] < betUnit) {
            choiceCount = 0;
            canSit = false;
        }
    }

    /**
     * Starts an offline hand: moves the dealer, deals fresh cards and clears all per-hand state.
     * The session ends when no opponent has chips.
     */
    private void dealNewHand() {
        if (seatChips[1] == 0 && seatChips[2] == 0 && seatChips[3] == 0 && seatChips[4] == 0 && seatChips[5] == 0 && seatChips[6] == 0 && seatChips[7] == 0) {
            roundOver = true;
        }
        actionLog = "";
        phase = 0;
        resultCode = 0;
        choiceCount = 0;
        betInputMode = 0;
        betDigits = 0;
        frameCounter = 0;
        subState = 0;
        betAmount = 0;
        roundStage = 1;
        choiceCount = 1;
        subState = 1;
        menuVisible = false;
        allInHand = false;
        handStarted = false;
        firstBlindPending = false;
        bettingOpen = true;
        ready = true;
        lastActionPair[0] = 0;
        potTotal = 0;
        currentBet = 0;
        roundStage = 1;
        lastActionPair[1] = -1;
        lastMove = -1;
        dealerSeat++;
        if (dealerSeat > 7) {
            dealerSeat = 0;
        }
        // Skips seats without chips. keyPressed has already checked that more than one seat has
        // chips before calling here.
        while (seatChips[dealerSeat] == 0) {
            dealerSeat++;
            if (dealerSeat > 7) {
                dealerSeat = 0;
            }
        }
        activeSeat = dealerSeat;
        // draw 21 distinct cards: 16 hole cards and 5 community cards
        short[] tempDeck = new short[21];
        for (int i = 0; i < 21; i++)
            tempDeck[i] = -1;
        for (int i = 0; i < 21; i++) {
            // On a duplicate, a new card is drawn and j = -1 restarts the check from the first
            // card after the loop increment, so all 21 cards end up distinct.
            short k = (short) Math.abs((random.nextInt() % 52));
            for (int j = 0; j < i; j++) {
                if (k == tempDeck[j]) {
                    k = (short) Math.abs((random.nextInt() % 52));
                    j = -1;
                }
            }
            tempDeck[i] = k;
        }
        deck = tempDeck;
        for (int i = 0; i < 8; i++) {
            // Only seats holding more than betUnit take part. Others sit out the hand.
            if (seatChips[i] > betUnit) {
                seatActive[i] = true;
            }
            else {
                seatActive[i] = false;
            }
            allIn[i] = hasActed[i] = false;
            // Seat i gets deck[2i] and deck[2i+1], and the board takes deck[16..20].
            holeCards[i][0] = deck[i * 2];
            holeCards[i][1] = deck[(i * 2) + 1];
            roundBets[i] = potShare[i] = 0;
            seatStatus[i] = -1;
            if (i < 5) {
                communityCards[i] = deck[i + 16];
            }
        }
        actionChoices = new String[] {"1.Start Game"};
    }    
    
    /**
     * Reads the help resource one byte at a time into helpLines, one entry per line ending in
     * '\n'. Each byte becomes one char, text after the last newline is not stored, and at most 164
     * lines fit.
     */
    private void loadHelpText() {
        helpLines = new String[164];
        InputStream is = getClass().getResourceAsStream("a.d");
        StringBuffer sb = new StringBuffer();
        try {
            if (is != null) { 
                int chRead; 
                int linesRead = 0;
                while ((chRead = is.read()) != -1) {                   
                    if (chRead == '\n') {
                        helpLines[linesRead++] = sb.toString();
                        sb = new StringBuffer();
                    }
                    else 
                        sb.append((char) chRead);
                } 
                is.close();
            } 
        } 
        catch (IOException ex) { 
        } 
    }
    
    /**
     * Starts a screen change: input locks, errors clear, and a loading state (31 for the table and
     * splash screens, 32 for 96, otherwise 30 with viewSize 0) shows while a ScreenLoader thread
     * runs for the new id.
     */
    public final void setScreen(int newScreen) {
        errorShown = false;
        inputLocked = true;
        menuVisible = true;
        screenState = 30;
        menuVisible = false;
        if (newScreen == 90 || newScreen == 11 || newScreen == 91) 
            screenState = 31;
        else if (newScreen == 96) 
            screenState = 32;
        else if (newScreen != 11)
            viewSize = 0;
        new ScreenLoader(this, newScreen).start();
    }
    
    /**
     * Loads what screenId needs and then makes it current. Images are static and loaded only when
     * still null, so each is read once per run. Load failures are ignored, and the screen draws
     * with what exists.
     */
    public final void onScreenEnter(int screenId) {
        if (screenId == 90 || screenId == 91) {
            if (!resourcesLoaded) {
                try {
                    if (playbackBg == null) {
                        playbackBg = Image.createImage("/Playback.i");
                    }
                    if (cardHolder == null) {
                        cardHolder = Image.createImage("/Cardholder.i");
                    }
                    if (smallCard == null) {
                        smallCard = Image.createImage("/Smallcard.i");
                    }
                    if (dealerChip == null) {
                        dealerChip = Image.createImage("/Dealerchip.i");
                    }
                    if (winBanner == null) {
                        winBanner = Image.createImage("/Win.i");
                    }
                }
                catch (Exception e) {}
                // The other three card rows and the six decision icons are loaded once, guarded by
                // resourcesLoaded.
                cardImages[1] = loadImageSet("/Cards2", 20, 24, 13, 36, 0);
                cardImages[2] = loadImageSet("/Cards3", 20, 24, 13, 34, 0);
                cardImages[3] = loadImageSet("/Cards4", 20, 24, 13, 35, 0);
                decisionIcons = loadImageSet("/Decision", 46, 15, 6, 19, -1);
                resourcesLoaded = true;
            }
            if (screenId == 91) {
                // Online, starts polling the table (request 200) and resets the table state before
                // the first event arrives.
                serverLink.sendCommand("q=200|" + userKey + tableCode + "|", 10);
                resetTable();
            }
            if (screenId == 90) {
                // Offline the player is always seat 0.
                seatNames = new String[]{"You", "F.P.", "Poh", "MJ", "Liam", "B.K.", "Terry", "CKS"};
                mySeat = 0;
                dealNewHand();
            }
        }
        else if (screenId == 11) {
            try {
                if (mainLogo == null) {
                    mainLogo = Image.createImage("/Mainlogo.i");
                }
                if (titleImage == null) {
                    titleImage = Image.createImage("/Title.i");
                }
                if (publisherLogo == null) {
                    publisherLogo = Image.createImage("/Ozura.i");
                }
            }
            catch (Exception e) {}
            playSound(0);
            // Leaving the splash switches the display to this canvas and drops the start screen so
            // its image can be collected.
            midlet.display.setCurrent(midlet.game);
            midlet.startScreen.bg = null;
            midlet.startScreen = null;
        }
        else if (screenId == 12) {
            roundOver = false; 
            // Menu music restarts only on a return to the top menu. The first visit finds
            // menuItems still null.
            if (menuItems != null && subState == 0) {
                playSound(0);
            }
            if (menuItems == null)
                menuItems = new String[] {"Start Game", "Instruction", "HighScore", "Sound Off", "About", "Mobile Space", "Exit" };      
            try {
                if (logoDark == null) {
                    logoDark = Image.createImage("/Mainlogodark.i");
                }
                if (titleImage == null) {
                    titleImage = Image.createImage("/Title.i");
                }
                if (publisherLogo == null) {
                    publisherLogo = Image.createImage("/Ozura.i");
                }
            }
            catch (Exception e) {}
        }
        else if (screenId == 42 || screenId == 41 || screenId == 50 || screenId == 80 || screenId == 51 || screenId == 82 ||
                screenId == 60 || screenId == 81 || screenId == 97) {
            rankPage = 1;
            if (screenId != 50 && screenId != 51) {
                if (screenId == 42) {
                    aboutLines = new String[]{"", "", "", "Developed by:", "Acme Studio", "www.acmestudio.example"};
                }
            }
            if (screenId == 80) {
                betDigits = 0;
                betAmount = 0;
            }
            scrollY = 0;
            try {
                if (logoDark == null) {
                    logoDark = Image.createImage("/Mainlogodark.i");
                }
                if (screenId != 50 && screenId != 51) {
                    if (screenId == 80) {
                        if (smallTable == null)
                            smallTable = Image.createImage("/Smalltable.i");
                        // Entering table selection resets the selection to the first table.
                        subState = 0;
                    }
                    else {
                        if (arrowButtons == null) {
                            byte pl[] = ResourceLoader.readResource("/Lrud.p");
                            arrowButtons = new Image[4];
                            byte x[] = ResourceLoader.readResource("/Lrud.d");
                            arrowButtons[0] = ResourceLoader.loadFrame(10, 10, 6, x, pl, 0, 0, 0, 0);
                            arrowButtons[1] = ResourceLoader.loadFrame(10, 10, 6, x, pl, 0, 2, 0, 0);
                            arrowButtons[2] = ResourceLoader.loadFrame(10, 10, 6, x, pl, 0, 3, 0, 0);
                            arrowButtons[3] = ResourceLoader.loadFrame(10, 10, 6, x, pl, 0, 1, 0, 0);
                        }
                        if (avatars == null) {
                            byte pl[] = ResourceLoader.readResource("/Avatar.p");
                            avatars = new Image[6];
                            byte x[] = ResourceLoader.readResource("/Avatar.d");
                            avatars[0] = ResourceLoader.loadFrame(60, 72, 77, x, pl, 0, 0, 0, 0);
                            avatars[1] = ResourceLoader.loadFrame(60, 72, 77, x, pl, 0, 0, 1, 0);
                            avatars[2] = ResourceLoader.loadFrame(60, 72, 77, x, pl, 0, 0, 2, 0);
                            avatars[3] = ResourceLoader.loadFrame(60, 72, 77, x, pl, 0, 0, 3, 0);
                            avatars[4] = ResourceLoader.loadFrame(60, 72, 77, x, pl, 0, 0, 4, 0);
                            avatars[5] = ResourceLoader.loadFrame(60, 72, 77, x, pl, 0, 0, 5, 0);
                        }
                    }
                }
                // Help text is loaded once, on the first visit.
                if (screenId == 41 && helpLines == null)
                    loadHelpText();
            }
            catch (Exception ex) {}
            frameCounter = 0;
        }
        else if (screenId == 20) {
            try {
                if (logoDark == null) {
                    logoDark = Image.createImage("/Mainlogodark.i");
                }
                if (titleImage == null) {
                    titleImage = Image.createImage("/Title.i");
                }
            }
            catch (Exception e) {}
        }
        screenState = screenId;
        repaint();
        serviceRepaints();
        // Collects garbage after each screen change to free images and forms from the last screen.
        System.gc();
    }
    
    /**
     * Switches all six players together and relabels menu item 3. When menuMusic is muted the
     * label reads "Sound On" and any playing music is stopped.
     */
    private void toggleSound() {
        try {
            if (menuMusic.muted) {
                stopAllMusic();
                menuItems[3] = "Sound On";
            }
            else {
                menuItems[3] = "Sound Off";			
            }
            menuMusic.toggle();
            winMusic.toggle();
            loseMusic.toggle();
            betMusic.toggle();
            cardMusic.toggle();
            loseWavSound.toggle();
        }
        catch (Exception e) {}
    }
    
    private static void stopAllMusic() {
        menuMusic.stop();
        winMusic.stop();
        loseMusic.stop();
        betMusic.stop();
        cardMusic.stop();
        loseWavSound.stop();
    }
    
    /**
     * Plays one sound: 0 menu, 1 win, 2 lose, 3 bet, 4 card, 5 lose (wav). Failures are ignored.
     */
    public static void playSound(int musicSelected) {
        try {
            switch (musicSelected) {
            case 0:
                menuMusic.play();
                break;
            case 1:
                winMusic.play();
                break;
            case 2:
                loseMusic.play();
                break;
            case 3:
                betMusic.play();
                break;
            case 4:
                cardMusic.play();
                break;
            case 5:
                loseWavSound.play();
                break;
            }
        }
        catch (Exception e) {}
    }
    
    /**
     * Builds a form listing every used message slot from slot 9 down to 0, each sender followed by
     * the text chunks. Once slots are full and shifting, this puts the newest message first.
     */
    private void showMessageBox() {
        midlet.form = null;
        midlet.form = new Form("Message Box");
        for (int s = 9; s >= 0; s--) {
            if (messageSenders[s] != "") {
                midlet.form.append(messageSenders[s] + ":\n");
                int maxLen = messageLists[s].size();
                for (int h = 0; h < maxLen; h++) {
                    midlet.form.append(messageLists[s].elementAt(h) + "\n");
                }
            }
        }
        midlet.form.addCommand(midlet.replyCmd);
        midlet.form.addCommand(midlet.cancelCmd);
        midlet.form.setCommandListener(midlet); 
        midlet.display.setCurrent(midlet.form); 
    }
    
    /**
     * Draws the server table list (81) or buddy list (82) page with the cursor bar 18 px per row.
     * Buddies with status 10 show as offline and all others as online. Paging arrows appear only
     * on the table list.
     */
    private void drawTableList(int x, int y, int width, int height) {
        screenGraphics.setColor(0, 0, 0);
        screenGraphics.fillRect(0, 0, 240, 320);
        TextRenderer.drawText(screenGraphics, "Select A Table", 3, 20, 3, 0);
        String head[] = {"Table No", "Player" };
        if (screenState == 82) {
            head = new String[] {"Name", "Table" };
        }
        TextRenderer.drawText(screenGraphics, head[0], 35, 60, 2, 0);
        TextRenderer.drawText(screenGraphics, head[1], 225, 60, 2, 2);
        
        screenGraphics.setColor(255, 255, 255);
        drawButton(screenGraphics, 1, 76, 237, 214, 1);
        screenGraphics.setColor(114, 222, 71);
        // The cursor bar is drawn before the rows, so the text lands on top of it.
        screenGraphics.fillRect(7, 82 + listCursor * 18, 225, 18);
        
        for (int j = 0; j < tableCount; j++) {
            TextRenderer.drawText(screenGraphics, ("" + (tableOffset + j + 1)) + ".", 15, 80 + j * 18 + 8, 1, 0);
            TextRenderer.drawText(screenGraphics, (screenState != 82 ? "Table " + tableIds[j] : "" + buddyNames[j]), 45, 80 + j * 18 + 8, 1, 0);
            if (screenState != 82) {
                TextRenderer.drawText(screenGraphics, ("(" + tablePlayers[j] + "/8)"), 200, 80 + j * 18 + 8, 1, 1);
            }
            else {
                TextRenderer.drawText(screenGraphics, (buddyStatus[j] != 10 ? "Online" : "Offline"), 180, 80 + j * 18 + 8, 1, 0);
            }
        }
        screenGraphics.setColor(114, 222, 71);
        screenGraphics.fillRect(1, 290, 245, 18);
        
        if (screenState != 82) {
            if (tableOffset > 0) {
                screenGraphics.drawImage(arrowButtons[2], 40, 265, 17);
                TextRenderer.drawText(screenGraphics, "Previous", 85, 265, 1, 1);
            }
            if (!lastPage) {
                screenGraphics.drawImage(arrowButtons[3], 190, 265, 17);
                TextRenderer.drawText(screenGraphics, "Next", 160, 265, 1, 1);
            }
        }
        
        TextRenderer.drawText(screenGraphics, ("Selected : " + (screenState != 82 ? "Table " + (tableCount > 0 ? "" + tableIds[listCursor] : "") : (tableCount > 0 ? "" + buddyNames[listCursor] : ""))), 3, 295, 1, 0);
        TextRenderer.drawText(screenGraphics, (screenState != 82 ? "Select" : "Delete"), 3, 309, 1, 0);
        TextRenderer.drawText(screenGraphics, "Back", 237, 309, 1, 2);
    }

    // framed box in one of several colour styles
    private static void drawButton(Graphics g, int x, int y, int w, int h, int type) {
        // Resets the clip of the shared back buffer Graphics, not of g. The two are the same
        // object wherever this class calls drawButton.
        screenGraphics.setClip(0, 0, 240, 320);
        if (type > 1 && type <= 4) {            
            if (type == 2 || type == 4) {
                g.setColor(90, 185, 52);
            }
            else {
                g.setColor(163, 1, 1);
            }
            g.fillRect(x, y, w, h); 
            if (type == 2) {
                g.setColor(0, 0x80, 0xc0);
            }
            else if (type == 4) {
                g.setColor(49, 114, 22);
            }
            else {
                g.setColor(253, 244, 0);
            }
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            switch (type) {
            case 2:
                g.setColor(0, 0, 0);
                break;
            case 3:
                g.setColor(180, 180, 220);
                break;
            case 4:
                g.setColor(114, 222, 71);
                break;
            }
            g.fillRect(x + 2, y + 2, w - 4, h - 4);       	
        }
        else if (type == 10 || type == 1) {
            if (type == 10) {
                g.setColor(255, 154, 53);
            }
            else {
                g.setColor(49, 114, 22);
            }
            g.fillRect(x, y, w, h); 
            if (type == 10) {
                g.setColor(255, 221, 187);
            }
            else {
                g.setColor(90, 185, 52);
            }
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
            if (type == 1) {
                g.setColor(0, 0, 0);
                g.fillRect(x + 2, y + 2, w - 4, h - 4);               	
            }
            g.setColor(49, 114, 22);
            if (type == 10) {
                g.fillRect(x + 2, y + 2, w - 4, h - 4);
            }
            else {
                g.fillRect(x + 3, y + 3, w - 6, h - 6);
            }
            g.setColor(90, 185, 52);
            if (type == 10) {
                g.fillRect(x + 3, y + 3, w - 6, h - 6);
            }
            else {
                g.fillRect(x + 4, y + 4, w - 8, h - 8);
            }
            g.setColor(49, 114, 22);
            if (type == 10) {
                g.fillRect(x + 4, y + 4, w - 8, h - 8);
            }
            else {
                g.fillRect(x + 5, y + 5, w - 10, h - 10);
            }
        }
        else if (type == 20) {
            g.setColor(0, 0, 128);
            g.fillRect(x, y, w, h);
            g.setColor(0, 0x80, 0xc0);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
        else if (type == 30) {
            g.setColor(15, 68, 144);
            g.fillRect(x, y, w, h);
            g.setColor(176, 203, 225);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
    }
    
    /**
     * Shows a row of loadingFrame cards from row 0, one more on each paint. The count goes 0..5
     * and then starts over, placing cards 19 px apart from x = 83.
     */
    private static void drawLoadingScreen() {
        screenGraphics.drawImage(mainLogo, 120, 0, 17);
        TextRenderer.drawText(screenGraphics, (screenState == 32 ? "Connecting" : "Loading"), 120, 130, 2, 1);
        screenGraphics.setColor(255, 255, 255);
        screenGraphics.drawRect(72, 99, 97, 25);
        for (int i = 0; i < loadingFrame; i++)
            screenGraphics.drawImage(cardImages[0][i], 120 + (i * 19) - 42 + 5, 100, 17);
        if (++loadingFrame > 5) loadingFrame = 0;
        if (screenState == 32)
            TextRenderer.drawText(screenGraphics, "Cancel", 237, 307, 1, 2);
    }

    /**
     * Draws the grid of table kinds, the text for the selected kind, its buy-in range and, during
     * entry, the buy-in box. The grid has three tables offline (limitType 0) and six online.
     */
    private void drawLimitSelect() {
        screenGraphics.drawImage(logoDark, 120, 0, 17);
        TextRenderer.drawText(screenGraphics, "Please Select", 120, 20, 3, 1);
        TextRenderer.drawText(screenGraphics, "a Table", 120, 40, 3, 1);
        drawButton(screenGraphics, 30, 210, 180, 80, 10);
        int lineCount = 0;
        String tableChoices[] = new String[] {"2/4", "Pot", "No", "2/4(T)", "Pot(T)", "No(T)"};
        String limitLines[] = new String[] {"Structure limit with", "minima bet of $2 and", "maxima bet of $4.", "With Time Limit"};
        int minbuyin = 50;
        int maxbuyin = 250;
        // Index 0 or 3 is fixed limit (buy-in 50..250), 1 or 4 pot limit (100..2000), 2 or 5 no
        // limit (2000..100000), matching the checks in keyPressed.
        if (subState == 1 || subState == 4) {
            limitLines = new String[] {"Pot Limit with", "minima bet of $6 and", "maxima bet of $12.", "With Time Limit"};
            minbuyin = 100;
            maxbuyin = 2000;
        }
        else if (subState == 2 || subState == 5) {
            limitLines = new String[] {"No limit with ", "minima bet of $50 and", "maxima bet of $100.", "With Time Limit"};
            minbuyin = 2000;
            maxbuyin = 100000;
        }
        int boxShift;
        for (short i = 0; i < (limitType == 0 ? 3 : 6); i++) {
            boxShift = 1;
            if (i == subState) boxShift = 0;
            // smallTable holds two 24 px frames stacked. The clip shows the top one for the
            // selected table (boxShift 0) and the lower one for the rest.
            screenGraphics.setClip(30 + (i % 3) * 66, 80 + (i / 3) * 60, 48, 24);
            screenGraphics.drawImage(smallTable, 30 + (i % 3) * 66, 80 + (i / 3) * 60 + boxShift * -24, 20);
            TextRenderer.drawText(screenGraphics, tableChoices[i], 50 + (i % 3) * 66, 110 + (i / 3) * 60, (i == subState ? 2 : 1), 1);
            TextRenderer.drawText(screenGraphics, "Limit", 50 + (i % 3) * 66, 125 + (i / 3) * 60, (i == subState ? 2 : 1), 1);
        }
        lineCount = limitLines.length;
        // the time limit line only applies to the timed tables
        if (subState < 3) lineCount--;
        for (int li = 0; li < lineCount; li++)
            TextRenderer.drawText(screenGraphics, limitLines[li], 120, 220 + (li * (11 + 1)), 1, 1);
        TextRenderer.drawText(screenGraphics, "Buy In:" + minbuyin, 40, 272, 1, 0);
        TextRenderer.drawText(screenGraphics, "Max:" + maxbuyin, 200, 272, 1, 2);                     
        if (inputState == 1 || inputState == 3) {
            drawButton(screenGraphics, 50, 130, 140, 40, 10);
            if (inputState == 1) {
                drawButton(screenGraphics, 133, 137, 50, 13, 4);
                TextRenderer.drawText(screenGraphics, "Buy In", 59, 139, 1, 0);
                TextRenderer.drawText(screenGraphics, "  $", 110, 139, 1, 0);
                TextRenderer.drawText(screenGraphics, "  $", 110, 153, 1, 0);
                TextRenderer.drawText(screenGraphics, betAmount + "", 182, 139, 1, 2);
                TextRenderer.drawText(screenGraphics, "BankRoll", 59, 153, 1, 0);
                TextRenderer.drawText(screenGraphics, (menuIndex == 0 ? playerData.stats[1] : bankRoll) + "", 182, 153, 1, 2); 
            }
            else {
                TextRenderer.drawText(screenGraphics, "Please enter in", 120, 139, 1, 1);
                TextRenderer.drawText(screenGraphics, "range of the bets", 120, 153, 1, 1);
            }
        }
        TextRenderer.drawText(screenGraphics, "Buy In", 9, 303, 1, 0);
        TextRenderer.drawText(screenGraphics, "Back", 233, 303, 1, 2);
    }
    
    /**
     * Shows either errorText wrapped into lines or five hall of fame rows per page, 44 px apart.
     * Rows come from hallOfFameRows[1..10], and a missing row is only skipped.
     */
    private void drawHallOfFame() {
        screenGraphics.drawImage(logoDark, 120, 0, 17);
        TextRenderer.drawText(screenGraphics, "Hall of Fame", 120, 25, 3, 1);
        if (showingError) {
            TextRenderer.drawText(screenGraphics, "Error Message", 120, 105, 3, 1);
            String text = errorText;
            Graphics g = screenGraphics;
            int len = text.length();
            int lineY = 150;
            int lineWidth = 23;
            int iPos = 0;
            int iEnd;
            // word-wrap the error text at about 23 characters per line
            try {
                while (iPos < len) {
                    if (iPos + lineWidth < len) {
                        // Breaks at the last space at or before 23 characters from the line start.
                        // A 30-character message with a space at 20 prints 20 characters and then
                        // the remaining 9.
                        iEnd = text.lastIndexOf(' ', iPos + lineWidth);
                        TextRenderer.drawText(g, text.substring(iPos, iEnd), 120, lineY, 1, 1);
                        iPos = iEnd + 1;
                    }
                    else {
                        TextRenderer.drawText(g, text.substring(iPos), 120, lineY, 1, 1);
                        iPos = len;
                    }
                    lineY += 18;
                }
                g.setClip(0, 0, 240, 320);
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
        for (int s = 0; s < 10; s++) { 
            try {
                if (s < 5 && rankPage == 1) {
                    TextRenderer.drawText(screenGraphics, ((s + 1) + ". " + hallOfFameRows[s + 1][0]), 40, 68 + s * 44, 2, 0);
                    TextRenderer.drawText(screenGraphics, hallOfFameRows[(s + 1)][1], 70, ((68 + s * 44) + 15 + 7), 2, 0);
                    screenGraphics.drawImage(arrowButtons[1], 120, 303, 17);
                }
                else if (s >= 5 && s < 10 && rankPage == 2) {
                    TextRenderer.drawText(screenGraphics, ((s + 1) + ". " + hallOfFameRows[s + 1][0]), 40, 68 + (s - 5) * 44, 2, 0);
                    TextRenderer.drawText(screenGraphics, hallOfFameRows[(s + 1)][1], 70, ((68 + (s - 5) * 44) + 15 + 7), 2, 0);
                    screenGraphics.drawImage(arrowButtons[0], 120, 303, 17);
                }
            }
            catch (Exception ex) {
            }
        }
        TextRenderer.drawText(screenGraphics, "Back", 233, 303, 1, 2);
    }
    
    /**
     * Draws four seats from seatPage in a 2x2 grid: avatar and name for occupied seats, a crossed
     * box for empty ones (-99), and a yellow frame on seatCursor.
     */
    private void drawUserSelect() {
        screenGraphics.drawImage(logoDark, 120, 0, 17);
        TextRenderer.drawText(screenGraphics, "SELECT USER", 120, 10, 3, 1);
        int pX = 65;
        int pY = 50;
        for (int i = 0; i < 4; i++) {
            screenGraphics.setColor(255, 255, 255);
            pX = (i % 2 == 0 ? 65 : 125);
            pY = (i < 2 ? 50 : 125);
            if (seatAvatars[seatPage + i] != -99) {
                screenGraphics.drawImage(avatars[seatAvatars[seatPage + i]], pX, pY, 20);
                TextRenderer.drawText(screenGraphics, seatNames[seatPage + i], pX, pY + 62, 1, 0);
            }
            else {
                screenGraphics.drawLine(pX, pY, pX + 50, pY + 60);
                screenGraphics.drawLine(pX + 50, pY, pX, pY + 60);
                screenGraphics.drawRect(pX, pY, 50, 60);
                TextRenderer.drawText(screenGraphics, "No Player", pX, pY + 62, 1, 0);
            }
            screenGraphics.setColor(255, 255, 0);
            if (seatCursor == seatPage + i) {
                screenGraphics.drawRect(pX, pY, 50, 60);
            }
        }
        if (seatPage == 0) {
            screenGraphics.drawImage(arrowButtons[1], 120, 310, 17);
        }
        else {
            screenGraphics.drawImage(arrowButtons[0], 120, 35, 17);
        }   
        TextRenderer.drawText(screenGraphics, "Select", 9, 303, 1, 0);
        TextRenderer.drawText(screenGraphics, "Back", 233, 303, 1, 2);
    }
    
    private static void drawHelpScreen() {
        screenGraphics.drawImage(logoDark, 120, 0, 17);
        if (screenState == 42)
            TextRenderer.drawText(screenGraphics, "About", 120, 30, 3, 1);
        int seg = (-scrollY / 15) + 18;
        if (screenState == 41) {
            if (seg > helpLines.length) seg = helpLines.length;
        }
        else {
            if (seg > aboutLines.length) seg = aboutLines.length;
        }
        for (int i = -scrollY / 15; i < seg; i++) {
            if ((screenState == 41 ? (i == 0 || i == 1 || i == 73) && 41 == screenState : i != 0 && aboutLines[i - 1].equals("") && screenState == 42)) {
                TextRenderer.drawText(screenGraphics, (screenState == 41 ? helpLines[i] : aboutLines[i]), 120, ((screenState == 41 ? 22 : 50) + i * 15 + scrollY - 1), 2, 1);
            }
            else {
                TextRenderer.drawText(screenGraphics, (screenState == 41 ? helpLines[i] : aboutLines[i]), (screenState == 41 ? 9 : 120), ((screenState == 41 ? 20 : 52) + i * 15 + scrollY), 1, (screenState == 41 ? 0 : 1));
            }
        }
        if (scrollY < 0) {
            screenGraphics.drawImage(arrowButtons[0], 125, 303, 20); 
        }
        int content = (screenState == 41 ? helpLines.length : aboutLines.length);
        if ((17 - scrollY / 15) < content - 1) {
            screenGraphics.drawImage(arrowButtons[1], 110, 303, 20); 
        }
        TextRenderer.drawText(screenGraphics, "Back", 233, 303, 1, 2);
    }
    
    /**
     * The splash blinks "Press Any Key" for 5 of every 10 frames. The menu lists the items for
     * subState with a highlight that blinkCounter shows on 3 of every 4 paints.
     */
    private void drawMainMenu() {
        if (screenState == 11) screenGraphics.drawImage(mainLogo, 120, 0, 17);
        else screenGraphics.drawImage(logoDark, 120, 0, 17);
        screenGraphics.drawImage(titleImage, 120, 10, 17);    	
        screenGraphics.drawImage(publisherLogo, 120, 306, 17);
        if (screenState == 11) {
            if (frameCounter % 10 < 5)
                TextRenderer.drawText(screenGraphics, "Press Any Key", 120, 280, 2, 1);
        }
        else {
            String items[] = menuItems;
            if (subState == 1) {
                items = new String[] {"Continue", "New Game", "Back" };
            }
            else if (subState == 2) {
                items = new String[] {"Find(Table)", "Find(Buddies)", "Change Info", "Ranking", "Back" };
            }
            screenGraphics.setColor(252, 252, 252);
            if (blinkCounter >= 1)
                screenGraphics.fillRect(120 - TextRenderer.textWidth(items[menuIndex], 2) / 2 - 5, 119 + menuIndex * 20, TextRenderer.textWidth(items[menuIndex], 2) + 10, 15); 
            blinkCounter++;
            if (blinkCounter > 3) blinkCounter = 0;
            for (int i = 0; i < items.length; i++) 
                TextRenderer.drawText(screenGraphics, items[i], 120, 120 + i * 20, 2, 1);
        }
    }
    
    /**
     * Clears the menu and online-session flags and leaves through screen 102. The in-game menu
     * flags are cleared after setScreen because setScreen does not touch them.
     */
    private void resetToMenu() {
        menuIndex = 0;
        inputState = 0;
        limitType = 0;
        subState = 0;
        idleTicks = 0;
        suspended = false;
        roundEnded = false;
        needsRefresh = false;
        setScreen(102);
        menuVisible = false;
        menuPending = false;
    }
    
    /**
     * Restarts the deal animation: 16 face-down segments count down through cardsToDeal.
     */
    private void restartDeal() {
        bettingOpen = false;
        sideShiftX = 0;
        sideShiftY = 0;
        cardsToDeal = 16;
        stepCount = 1;
    }
    
    /**
     * Decodes the text as UTF-8 and cuts it into 30-character pieces. Only the last piece ends
     * with a newline, so 65 characters give 30, 30 and 5 + "\n".
     */
    private Vector wrapText(String text) {
        Vector vv = new Vector();
        String s = decodeUtf8(text);
        Vector v = new Vector();
        int iPos = 0;
        int len = s.length();
        int seed = 30;
        String name;
        // split into chunks of 30 characters
        while (iPos < len) {
            if (iPos + seed < len) {
                name = s.substring(iPos, iPos + seed);
                v.addElement(name);
            }
            else {
                name = s.substring(iPos, len);
                v.addElement(name + "\n");
            }
            iPos += seed;
        }
        int qnt = v.size();
        for (int a = 0; a < qnt; a++) {
            vv.addElement(v.elementAt(a).toString());
        }
        return vv;
    }
    
    /**
     * Makes a field fit the pipe-separated request format: '|' becomes 'l' and ';' becomes ':'.
     * Tab, newline, carriage return and the backslash itself become backslash escapes.
     */
    public static String escapeField(String field) {
        String replaced = "";
        int len = field.length();
        for (int k = 0; k < len; k++) {
            if (field.charAt(k) == '\t') {
                replaced += "\\t";
            } else if (field.charAt(k) == '\n') {
                replaced += "\\n";
            } else if (field.charAt(k) == '\r') {
                replaced += "\\r";
            } else if (field.charAt(k) == '\\') {
                replaced += "\\\\";
            } else if (field.charAt(k) == '|') {
                replaced += "l";
            } else if (field.charAt(k) == ';') {
                replaced += ":";
            } else {
                replaced += field.charAt(k);
            }
        }
        return replaced;
    }
    
    /**
     * The loop adds 2 to k each pass. A matched escape uses both characters, and for a plain
     * character k-- makes the step 1. "a\nb" as the four characters a, \, n, b decodes to a,
     * newline, b.
     */
    private static String unescapeField(String field) {
        String replaced = "";
        int len = field.length();
        for (int k = 0; k < len; k++, k++) {
            if (field.charAt(k) == '\\' && field.charAt(k + 1) == 't') {
                replaced += '\t';
            } else if (field.charAt(k) == '\\' && field.charAt(k + 1) == 'n') {
                replaced += '\n';
            } else if (field.charAt(k) == '\\' && field.charAt(k + 1) == 'r') {
                replaced += '\r';
            } else if (field.charAt(k) == '\\' && field.charAt(k + 1) == '\\') {
                replaced += '\\';
            } else {
                replaced += field.charAt(k);
                k--;
            }
        }
        return replaced;
    }
    
    /**
     * Treats each char of the input as one byte and rebuilds the characters. It expects getBytes
     * to give one byte per char, since the loop runs over the string length.
     */
    private static String decodeUtf8(String utf8) {
        final int size = utf8.length();
        final char[] cbuf = new char[size];
        int numDecoded = 0;
        final byte[] bbuf = utf8.getBytes();
        for (int n = 0; n < size; n++) {
            int b = bbuf[n] & 255;
            if (b >= 128) {
                if (b < 224) {
                    // two-byte encoding
                    n++;
                    // A lead byte below 224 takes 5 bits from itself and 6 from the next byte:
                    // bytes 0xC3 0xA9 give (3 << 6) | 0x29 = 0xE9.
                    b = (b & 31) << 6 | bbuf[n] & 63;
                } else {
                    // three-byte encoding
                    n++;
                    // A lead byte from 224 up carries 4 bits, and the two following bytes carry 6
                    // each.
                    int top = (b & 15) << 12 | (bbuf[n] & 63) << 6;
                    n++;
                    b = top | bbuf[n] & 63;
                    if (b == '\uFEFF') {
                        // ignore the byte order mark
                        continue;
                    }
                }
            }
            cbuf[numDecoded++] = (char) b;
        }
        return new String(cbuf, 0, numDecoded);
    }
    
    /**
     * Blocks the calling thread until the reply to requestCode arrives, then writes it into game
     * state. For polling (200), the third field holds a table event code. Other codes count as
     * successful when the second field is "200", and otherwise the third field is the error shown.
     */
    public final void sendRequest(int requestCode) {
        requesting = true;
        // The polling request (200) and table actions (2000 and up) do not set connecting, so the
        // table keeps drawing normally.
        if (requestCode != 200 && requestCode <= 1999) {
            connecting = true;
        }
        repaint();
        serviceRepaints();
        serverMessage = "";
        hasError = false;
        int k = 0;
        int status = 0;
        // Waits, checking every 2 seconds, until the link has finished its current job.
        while (!serverLink.mFinished) {
            try {
                Thread.sleep(2000);
            } 
            catch (Exception e) {}
            System.gc();
        }
        // Checks status every 2 seconds. -1 is an error, and polling (200) gives up at once with
        // nothing to show. After 21 tries (about 42 seconds) it reports no response.
        while (serverLink.getStatus(requestCode) <= 0) {
            status = serverLink.getStatus(requestCode);
            if (serverLink.getStatus(requestCode) == -1) {
                serverMessage = serverLink.takeError();
                hasError = true;
                status = 1;
                break;
            }
            else if (requestCode == 200) {
                hasError = true;
                break;
            }
            try {
                Thread.sleep(2000); 
            } 
            catch (Exception e) {}
            k++;
            if (k > 20) {
                serverMessage = "No response from server.";
                hasError = true;
                status = 1;
                break;
            }
        }
        if (!hasError) {
            String pResponse[] = null;
            try {
                pResponse = HttpRequestWorker.takeResponse(requestCode);
                // A reply for a different request code is treated as bad data.
                if (Integer.parseInt(pResponse[0]) == requestCode) {
                    if (pResponse[0].equals("200")) {
                        if (pResponse[2].equals("2001")) {
                            // 2001: a seat taken. Fields are 3 name, 4 chips, 5 avatar, 6 seat.
                            k = Integer.parseInt(pResponse[6]);
                            seatNames[k] = pResponse[3];
                            if (seatNames[k].length() > 6)
                                seatNames[k] = "player";
                            seatChips[k] = Integer.parseInt(pResponse[4]);
                            seatAvatars[k] = Integer.parseInt(pResponse[5]);
                        }
                        else if (pResponse[2].equals("2002")) {
                            k = Integer.parseInt(pResponse[3]);
                            seatActive[k] = true;
                        }
                        else if (pResponse[2].equals("2003")) {
                            // 2003: field 4 is the action code, applied through takeAction like an
                            // offline move. Clearing resultSent lets the next turn send.
                            Integer.parseInt(pResponse[3]);
                            takeAction(Integer.parseInt(pResponse[4]));                            
                            resultSent = false;                            
                        }
                        else if (pResponse[2].equals("2004")) {
                            // 2004: a hand starts. Field 5 is the dealer, and fields 6..13 hold 1
                            // for each seat in the hand.
                            choiceCount = 0;
                            dealerSeat = Short.parseShort(pResponse[5]);
                            for (int j = 0; j < 8; j++) {
                                if (Integer.parseInt(pResponse[j + 6]) == 1)
                                    seatActive[j] = true;
                                else 
                                    seatActive[j] = false;
                            }
                            int count = 0;
                            // Asks for the hole cards up to twice. Two identical cards are treated
                            // as a bad deal; a second bad deal sends the player back to the menu.
                            do {
                                count++;
                                errorShown = false;
                                serverLink.submit("q=2006|" + userKey + tableCode + "|");
                                sendRequest(2006);
                                if (holeCards[mySeat][0] == holeCards[mySeat][1]) {
                                    errorShown = true;
                                }
                            } while (errorShown && count <= 1);
                            if (errorShown) {
                                resetToMenu();
                            }
                            else {
                                subState = 3;
                                postBlinds();
                                firstBlindPending = true;
                                advanceActiveSeat();
                                restartDeal();
                                phase = 6;
                                ready = true;
                            }
                        }
                        else if (pResponse[2].equals("2005")) {
                            // 2005: hand result. Fields 3..26 hold payout, card, card for each
                            // seat, 27 the hand name, 28 the result kind (1 all folded, 2 or 3
                            // showdown) and 29 the new table code.
                            roundPayouts = new int[8];
                            for (int j = 0; j < 8; j++) {
                                roundPayouts[j] = Integer.parseInt(pResponse[3 + (j * 3)]);
                                holeCards[j][0] = Short.parseShort(pResponse[3 + (j * 3) + 1]);
                                holeCards[j][1] = Short.parseShort(pResponse[3 + (j * 3) + 2]);                                    
                            }
                            handName = pResponse[27];
                            int r = Short.parseShort(pResponse[28]);
                            tableCode = pResponse[29];
                            if (r == 1) {
                                handStarted = true;
                                awardFoldedPot();
                                phase = 0;
                                bettingOpen = true;
                            }
                            if (r == 2 || r == 3) {                                
                                evaluateShowdown();
                                phase = 0;
                                bettingOpen = true;
                                // Seats with a payout get the winner icon (-2), and all others are
                                // cleared.
                                for (int i = 0; i < 8; i++) {
                                    for (int j = 0; j < 8; j++) {
                                        seatStatus[j] = -1;
                                        if (roundPayouts[j] != 0) {
                                            seatStatus[j] = -2;
                                        }
                                    }
                                }
                                handStarted = true;
                                allInHand = true;
                            }
                            // After a result the link is reset to sequence 1 and polling restarts
                            // with the new table code.
                            requestCounter = 0;
                            serverLink.disconnect();
                            HttpRequestWorker.clearBuffers();
                            HttpRequestWorker.setSequence(1);
                            HttpRequestWorker.resetSequence();
                            serverLink.sendCommand("q=200|" + userKey + tableCode + "|", 10);
                            roundEnded = false;
                            sitInSent = false;
                        }
                        else if (pResponse[2].equals("2006")) {
                            // 2006: board cards. k 0 carries the three flop cards in fields 4..6,
                            // and k 1 or 2 puts field 4 into board slot 3 (turn) or 4 (river).
                            k = Integer.parseInt(pResponse[3]);
                            if (k == 0) {
                                for (int j = 0; j < 3; j++) {
                                    communityCards[j] = Short.parseShort(pResponse[j + 4]);
                                }
                            }
                            else {
                                communityCards[k + 2] = Short.parseShort(pResponse[4]);
                            }
                            phase = 6;
                            nextBettingRound();
                        }
                        else if (pResponse[2].equals("2007")) {
                            // 2007: a seat left. Its seat is cleared, and if it is the player's
                            // own seat the player returns to the menu.
                            k = Integer.parseInt(pResponse[3]);
                            seatNames[k] = "";
                            seatChips[k] = 0;
                            seatAvatars[k] = -99;
                            seatActive[k] = false;
                            if (k == mySeat) {
                                resetToMenu();
                            }
                        }
                        else if (pResponse[2].equals("205")) {
                            // store the message in the first free slot, or shift the oldest out
                            k = 0;
                            while (k < 10) {
                                if (!messageSenders[k].equals("")) {
                                    if (k == 9) {
                                        for (int j = 0; j < 10; j++) {
                                            if (j == 9) {
                                                messageSenders[j] = pResponse[3];
                                                if (messageSenders[k].length() > 6)
                                                    messageSenders[k] = "player";
                                                messageLists[j] = wrapText(unescapeField(pResponse[4]));
                                            }
                                            else {
                                                messageSenders[j] = messageSenders[j + 1];
                                                messageLists[j] = messageLists[j + 1];
                                            }
                                        }
                                    }
                                    k++;
                                }
                                else {
                                    messageSenders[k] = pResponse[3];
                                    if (messageSenders[k].length() > 6)
                                        messageSenders[k] = "player";
                                    messageLists[k] = wrapText(unescapeField(pResponse[4]));
                                    break;
                                }
                            }
                            // The message box opens at once unless messageMode is 1.
                            if (midlet.messageMode != 1) {
                                midlet.messageMode = 0;
                                showMessageBox();
                            }
                        }
                    }
                    else if (pResponse[1].equals("200")) {
                        if (pResponse[0].equals("101") || pResponse[0].equals("102") || pResponse[0].equals("205")) {
                        }
                        else if (pResponse[0].equals("1001")) {
                            // 1001: field 2 is the server bank roll used for online buy-ins.
                            bankRoll = Integer.parseInt(pResponse[2]);
                        }
                        else if (pResponse[0].equals("1002") || pResponse[0].equals("1009")) {
                            // 1002 and 1009: profile fields 2 name, 3 avatar, 4 about text, 5 bank
                            // roll, 6 friend status. Friend status 0 offers the add-buddy command
                            // on another player's info.
                            playerName = unescapeField(pResponse[2]);
                            if (playerName.length() > 6)
                                playerName = "player";
                            avatarIndex = Integer.parseInt(pResponse[3]);
                            aboutMe = decodeUtf8(unescapeField(pResponse[4]));
                            bankRoll = Integer.parseInt(pResponse[5]);
                            friendStatus = Integer.parseInt(pResponse[6]);
                        }
                        else if (pResponse[0].equals("1003") || pResponse[0].equals("1004") || pResponse[0].equals("2003")) {
                        }
                        else if (pResponse[0].equals("1005")) {
                            // 1005: field 2 is the buddy count, followed by name, status and id
                            // for each buddy.
                            tableCount = Integer.parseInt(pResponse[2]);
                            buddyNames = new String[tableCount];
                            buddyStatus = new int[tableCount];
                            buddyIds = new String[tableCount];
                            for (int j = 0; j < tableCount; j++) {
                                buddyNames[j] = pResponse[3 + (j * 3)];
                                if (buddyNames[j].length() > 6)
                                    buddyNames[j] = "player";
                                buddyStatus[j] = Integer.parseInt(pResponse[3 + (j * 3) + 1]);
                                buddyIds[j] = pResponse[3 + (j * 3) + 2];
                            }
                        }
                        else if (pResponse[0].equals("1006")) {                                                      
                            // 1006: removes the row at removedIndex by shifting later rows up,
                            // then blanks the last row and lowers the count. With 3 rows and
                            // removedIndex 1, rows become 0, 2 and the count becomes 2.
                            for (int j = removedIndex; j < tableCount; j++) {
                                if (j + 1 < tableCount) {
                                    buddyNames[j] = buddyNames[j + 1];
                                    if (buddyNames[j].length() > 6)
                                        buddyNames[j] = "player";
                                    buddyStatus[j] = buddyStatus[j + 1];
                                    buddyIds[j] = buddyIds[j + 1];
                                }
                                else {
                                    buddyNames[j] = "";
                                    buddyStatus[j] = 0;
                                    tableCount--;
                                }
                            }
                            // Keeps the cursor on a row that still exists.
                            if (listCursor >= tableCount && tableCount > 0)
                                listCursor = tableCount - 1;
                        }
                        else if (pResponse[0].equals("1007")) {
                            // 1007: a page of tables as (id, players) pairs from field 3. A page
                            // with fewer than 10 tables is the last one.
                            tableCount = Integer.parseInt(pResponse[2]);
                            tableIds = new int[tableCount];
                            tablePlayers = new int[tableCount];
                            if (tableCount == 10) {
                                lastPage = false;
                            }
                            else lastPage = true;
                            for (int j = 0; j < tableCount; j++) {
                                tableIds[j] = Integer.parseInt(pResponse[3 + (j << 1)]);
                                tablePlayers[j] = Integer.parseInt(pResponse[4 + (j << 1)]);
                            }
                        }
                        else if (pResponse[0].equals("1008")) {
                            ranks[0] = Integer.parseInt(pResponse[2]);
                            ranks[1] = Integer.parseInt(pResponse[3]);
                            ranks[2] = Integer.parseInt(pResponse[4]);
                        }
                        else if (pResponse[0].equals("2001")) {
                            // 2001: joined a table. Field 2 is the table code and field 3 the
                            // first event number, which sets the link's sequence.
                            tableCode = pResponse[2];
                            firstEventNumber = Integer.parseInt(pResponse[3]);
                            HttpRequestWorker.setSequence(firstEventNumber);
                            seatAvatars = new int[]{-99, -99, -99, -99, -99, -99, -99, -99};
                            try {
                                // Old messages are cleared. An empty slot with no list yet only
                                // ends the loop early.
                                for (int s = 0; s < 10; s++) {
                                    messageSenders[s] = "";
                                    if (!messageLists[s].isEmpty()) {
                                        messageLists[s].removeAllElements();
                                    }
                                }
                            }
                            catch (Exception ex) {
                            }
                            seatNames = new String[8];
                            seatChips = new int[8];
                            for (int j = 0; j < 8; j++) {
                                // Each seat takes three fields (avatar, name, chips) from field 4,
                                // which ends at field 27. Field 28 is this player's seat.
                                seatAvatars[j] = Integer.parseInt(pResponse[4 + (j * 3)]);
                                seatNames[j] = pResponse[5 + (j * 3)];
                                if (seatNames[j].length() > 6)
                                    seatNames[j] = "player";
                                seatChips[j] = Integer.parseInt(pResponse[6 + (j * 3)]);
                            }
                            // Field 28 is the player's own seat.
                            mySeat = Short.parseShort(pResponse[28]);
                        }
                        else if (pResponse[0].equals("2002")) {
                            // 2002: sit-in accepted, so the Sit In button goes away.
                            actionChoices = null;
                            choiceCount = 0;
                            ready = false;
                        }
                        else if (pResponse[0].equals("2006")) {
                            // 2006: the player's two hole cards in fields 2 and 3.
                            holeCards[mySeat][0] = Short.parseShort(pResponse[2]);
                            holeCards[mySeat][1] = Short.parseShort(pResponse[3]);
                        }
                    }
                    else {
                        // A refused sit-in brings the Sit In button back.
                        if (requestCode == 2002) {
                            sitInSent = false;
                            choiceCount = 1;
                            actionChoices = new String[] {"1.Sit In"};
                        }
                        serverMessage = pResponse[2];
                        errorShown = true;
                        repaint();
                        serviceRepaints();
                    }
                }
                else {
                    if (requestCode == 2002) {
                        sitInSent = false;
                        choiceCount = 1;
                        actionChoices = new String[] {"1.Sit In"};
                    }
                    errorShown = true;
                    serverMessage = "Get wrong data.";
                    repaint();
                    serviceRepaints();
                }
            } 
            catch (Exception ex) {
                errorShown = true;
                serverMessage = "Invalid data.";
                repaint();
                serviceRepaints();
            }
        }
        else if (status == 1) {
            if (requestCode == 2002) {
                sitInSent = false;
                choiceCount = 1;
                actionChoices = new String[] {"1.Sit In"};
            }
            errorShown = hasError;
            repaint();
            serviceRepaints();
        }
        // After a failed action or sit-in, resultSent is cleared so the player can send again.
        if ((hasError || errorShown) && (requestCode == 2003 || requestCode == 2002)) {
            resultSent = false;
        }
        requesting = false;
        connecting = false;
    }
    
    /**
     * Names the hand evaluateHand finds for two hole cards on the given board. The category ranges
     * do not overlap: below 52 high card (the card code), 60 pair, 61..73 two pairs, 74 trips, 75
     * straight, 76..79 flush, 80 full house, 81 quads, 82 straight flush, 83 royal.
     */
    private String describeHand(short[] holeCards, short[] communityCards) {
        String s1 = "";
        int rankValue = 0;
        short[][] result = new short[8][6];
        result[1] = evaluateHand(holeCards, communityCards);
        for (int k1 = 0; k1 < 8; k1++) {
            rankValue = result[1][0];
            if (rankValue == 83) {
                s1 = "Royal Flush"; 
            }
            else if (rankValue == 82) {
                // Straight and flush fields hold a card code, rank * 4 + suit, so dividing by 4
                // gives the rank.
                s1 = "Straight Flush with " + rankLabel(result[1][1] / 4);
            }
            else if (rankValue == 81) {
                s1 = "Four Of A Kind of " + rankLabel(result[1][1]);
            }
            else if (rankValue == 80) {
                s1 = rankLabel(result[1][1]) + " Full of " + rankLabel(result[1][2]);
            }
            else if (rankValue >= 76) {
                s1 = "Flush High Card " + rankLabel(result[1][1] / 4);
            }
            else if (rankValue == 75) {
                s1 = "Straight High Card " + rankLabel(result[1][1] / 4);
            }
            else if (rankValue == 74) {
                s1 = "Three Of A Kind of " + rankLabel(result[1][1]);
            }
            else if (rankValue >= 61) {
                // The first field minus 61 is the higher pair's rank. Ace and king, for example,
                // store 73 and 11.
                s1 = "Two Pairs of " + rankLabel(result[1][0] - 61) + " and " + rankLabel(result[1][1]);
            }
            else if (rankValue == 60) {
                s1 = "Pair of " + rankLabel(result[1][1]);
            }
            else {
                s1 = "High card of " + rankLabel(rankValue / 4);
            }
        }
        return s1;
    }
    
    /**
     * Maps ranks 12 down to 0 to A, K, Q, J, T and 9 down to 2. A negative rank gives an empty
     * string.
     */
    private static String rankLabel(int val) {
        String s1 = "";
        if (val > -1) if (val == 12) s1 = "A";
        else if (val == 11) s1 = "K";
        else if (val == 10) s1 = "Q";
        else if (val == 9) s1 = "J";
        else if (val == 8) s1 = "T";
        else if (val == 7) s1 = "9";
        else if (val == 6) s1 = "8";
        else if (val == 5) s1 = "7";
        else if (val == 4) s1 = "6";
        else if (val == 3) s1 = "5";
        else if (val == 2) s1 = "4";
        else if (val == 1) s1 = "3";
        else s1 = "2";
        return s1;
    }
    
    /**
     * Loads noOfFrames frames of w by h from the resource pair s.p and s.d. Any failure returns
     * null, not a partial set.
     */
    private static Image[] loadImageSet(String s, int w, int h, int noOfFrames, int iframe, int bpp) {
        try {
            byte pl[] = ResourceLoader.readResource(s + ".p");
            byte x[] = ResourceLoader.readResource(s + ".d");
            Image[] imageSet = new Image[noOfFrames];
            for (int k = 0; k < noOfFrames; k++) {
                imageSet[k] = ResourceLoader.loadFrame(w, h, iframe, x, pl, bpp, 0, k, 0);
            }
            return imageSet;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Chooses a computer seat's action code for takeAction from hand strength, a random roll, the
     * seat's style and what it owes. rankHands compares against all five communityCards whatever
     * the roundStage, since dealNewHand deals the board at the start.
     */
    public final int decideAction(short seat, int style, short hands[][], int toCall, int lastAction, short actionPair[], int roundBet) {
        int finalActionIndex;
        short rankings[][] = rankHands(hands);
        // roll is 0..99. The thresholds below split it roughly by percent: before the flop a
        // strong seat raises at roll 40 and up (about 60%).
        int roll = Math.abs(random.nextInt() % 100);
        if (roundStage == 1) {
            // Category code 48 or more means at least an ace-high card (codes 48..51) or any made
            // hand.
            if (rankings[seat][1] >= 48) {
                if (roll >= 40) {
                    finalActionIndex = 1;//raise
                }
                else finalActionIndex = 0;
            }
            else if (roll > 10) {
                finalActionIndex = 0;
            }
            else finalActionIndex = 3;//fold
        }        
        else if (roundStage == 2) {
            // 60 or more is a pair or better: raise about 60%, call about 35%, fold about 5%.
            if (rankings[seat][1] >= 60) {
                if (roll >= 40)
                    finalActionIndex = 1;
                else if (roll >= 5)
                    finalActionIndex = 0;
                else finalActionIndex = 3;
            }
            else {
                if (roll >= 20)
                    finalActionIndex = 0;
                else finalActionIndex = 3;
            }
        }           
        else if (roundStage == 3) {
            // Style 3 plays the turn all or nothing: raise when ranked first, otherwise fold.
            if (style == 3) {
                if (rankings[seat][0] == 1) {
                    finalActionIndex = 1;
                }
                else finalActionIndex = 3;
            }                
            else if (rankings[seat][1] >= 74) {
                if (roll >= 25)
                    finalActionIndex = 1;
                else finalActionIndex = 0;
            }
            else if (rankings[seat][1] <= 60 && (rankings[seat][1] != 60 || rankings[seat][2] < 8)) {
                if (roll >= 65)
                    finalActionIndex = 0;
                else finalActionIndex = 3;
            }
            else {
                if (roll >= 45)
                    finalActionIndex = 1;
                else if (roll >= 10)
                    finalActionIndex = 0;
                else finalActionIndex = 3;
            }
        }
        else {
            // On the river only the seat ranked first raises. Others mostly fold.
            if (rankings[seat][0] == 1) {
                if (roll >= 20)
                    finalActionIndex = 1;
                else finalActionIndex = 0;
            }
            else {
                if (roll >= 80)
                    finalActionIndex = 0;
                else finalActionIndex = 3;
            }
        }
        
        // occasional bluff: swap raise and call/fold
        if (Math.abs(random.nextInt() % 20) < 2 && style >= 2) {
            if (finalActionIndex == 1) {
                finalActionIndex = 0;
            }
            else if (finalActionIndex == 0 || finalActionIndex == 3) {
                finalActionIndex = 1;
            }
        }

        // in pot and no limit games a raise may become a concrete amount
        if (limitType >= 2 && finalActionIndex == 1) {
            // Pot and no-limit raises become a concrete amount only at about a 1-in-5 chance, and
            // only while the seat's round bet is at most a tenth of toCall. Otherwise the raise falls
            // back to a call.
            if (Math.abs(random.nextInt() % 5) < 1 && toCall - roundBet > 0 && roundBet <= toCall / 10) {
                // sizeRoll 0 raises by the whole owed amount, and 1..5 by roundBet + 100 when more
                // than 100 is owed. Otherwise no limit sizes by the owed amount: over 1000 owed
                // becomes owed / 50, so 1200 owed gives 24.
                int sizeRoll = Math.abs(random.nextInt() % 25);
                if (sizeRoll < 1) finalActionIndex = toCall;
                else if (sizeRoll < 6) {
                    if (toCall - roundBet > 100) finalActionIndex = roundBet + 100;
                }
                else if (limitType == 3) {
                    if (toCall - roundBet > 1000) finalActionIndex = ((toCall - roundBet) / 50);
                    else if (toCall - roundBet > 500) finalActionIndex = 20;
                    else if (toCall - roundBet > 100) finalActionIndex = 10;
                    else finalActionIndex = 5; 
                }
                else {
                    // Pot-limit sizing uses the seat's own round bet in place of the owed amount.
                    if (roundBet > 1000) finalActionIndex = (roundBet / 50);
                    else if (roundBet > 500) finalActionIndex = 20; 
                    else if (roundBet > 100) finalActionIndex = 10; 
                    else finalActionIndex = 5; 
                }
            }
            else {
                finalActionIndex = 0;
            }
        }
        
        // When nothing is owed (toCall == 0), the seat checks after no action or a check. After any
        // other action it calls, which costs nothing.
        if (toCall == 0) {
            // With nothing owed and no action or only a check before, the seat checks.
            if (lastAction == -1 || lastAction == 4) {
                finalActionIndex = 4;
            }
            else if (lastAction != 4 && lastAction != 3) {
                finalActionIndex = 0;
            }
        }
        else if (lastAction == 4) {
            if (Math.abs(random.nextInt() % 5) > 2) finalActionIndex = 4;
            else finalActionIndex = 2;
        }
        else if (lastAction == -1 && (finalActionIndex == 0 || finalActionIndex == 1)) {
            // First to act in a round turns a call or raise into a fixed bet (code 2).
            finalActionIndex = 2;
        }
        else if (finalActionIndex == 1) {
            // The raise cap: after more than three raises, or when this seat made the last raise,
            // it calls.
            if (actionPair[0] > 3 || actionPair[1] == seat) {
                finalActionIndex = 0;
            }
        }
        else if (finalActionIndex >= 5) {
            // A sized raise must stay below toCall. Otherwise it drops to a call.
            if (finalActionIndex >= toCall) {
                finalActionIndex = 0;
            }
        }       
        return finalActionIndex;
    }    
    
    /**
     * The betting round is complete when every active seat that is not all-in matches currentBet
     * and, from the flop on, every active seat has acted. Before the flop the matching check alone
     * decides. After the blinds the small blind is still short, so the result is false. Fewer than
     * two active seats always ends the round.
     */
    public final boolean isBettingComplete() {
        boolean r = true; 
        int activeCnt = 0;
        for (int j = 0; j < 8; j++) {
            if (roundBets[j] != currentBet && seatActive[j] && !allIn[j]) {
                r = false;
                break;
            }
            if (!hasActed[j] && seatActive[j] && roundStage != 1) {
                r = false;
                break;
            }
        }
        for (int j2 = 0; j2 < 8; j2++) {
            if (seatActive[j2]) activeCnt++;
        }
        if (activeCnt < 2) {
            r = true;
        }
        return r;
    }
    
    /**
     * Mode 1 (everyone else folded): the first active seat wins. Offline it takes the pot, and
     * online the server's payouts are applied. Otherwise payouts are applied (offline from
     * distributePot) and the result is true for a split.
     */
    private boolean settleRound(int mode) {
        boolean split = true;
        int winCount = 0;
        int shareAmount = 0;
        if (mode == 1) {
            for (int j = 0; j < 8; j++) {
                seatStatus[j] = -1;
                if (seatActive[j]) {
                    winnerSeat = (short) j;
                    seatStatus[j] = -2;
                    break;
                }
            }
            if (screenState == 90)
                seatChips[winnerSeat] += potTotal;
            else {
                for (int i = 0; i < 8; i++) {
                    seatChips[i] += roundPayouts[i];
                }
            }
            return false;
        }
        if (screenState == 90) {
            roundPayouts = distributePot(allIn);
        }
        for (int i = 0; i < 8; i++) {
            seatChips[i] += roundPayouts[i];
            if (roundPayouts[i] != 0) {
                winCount++;
                if (shareAmount == 0) {
                    shareAmount = roundPayouts[i];
                }
                // A split needs two or more winners paid the same amount. Payouts of 50 and 50
                // split, while 60 and 40 do not, and then rankHands names the winner.
                if (shareAmount != 0 && shareAmount != roundPayouts[i]) {
                    split = false;
                }
            }
        }
        if (winCount == 1) split = false;
        if (!split) {
            short[][] scores = rankHands(holeCards);
            for (int i = 0; i < 8; i++) {
                if (scores[i][0] == 1) winnerSeat = (short) i;
            }
        }
        return split;
    }
    
    /**
     * Caps all-in seats, then clears the round's bets, flags and icons and moves to the next
     * roundStage with action starting left of the dealer.
     */
    private void nextBettingRound() {
        int matched = 0;
        int adjustment = 0;
        // cap the pot share of each seat that went all-in this round
        for (int i = 0; i < 8; i++) {
            if ((allIn[i] && potShare[i] == 0)) {
                adjustment = 0;
                matched = 0;
                // adjustment sums, over all seats, what each bet above seat i's bet. With round
                // bets 50, 100, 150 and a pot of 300, seat i (50) gets -150, so potShare = 150.
                for (int j = 0; j < 8; j++) {
                    matched = Math.min(roundBets[i], roundBets[j]);
                    adjustment = (adjustment + matched) - roundBets[j];
                }
                potShare[i] = adjustment + potTotal;
            }
        }
        roundStage++;
        for (int i = 0; i < 8; i++) {
            hasActed[i] = false;
            roundBets[i] = 0;
            seatStatus[i] = -1;
        }
        lastMove = -1;
        lastActionPair[0] = 0;
        lastActionPair[1] = -1;
        currentBet = 0;
        activeSeat = dealerSeat;
        advanceActiveSeat();
    }
    
    /**
     * Moves activeSeat to the next active seat by index, wrapping 7 to 0. With no active seat it
     * ends where it started after eight steps.
     */
    private void advanceActiveSeat() {
        for (int i = 0; i < 8; i++) {
            if (++activeSeat > 7) activeSeat = 0;
            if (seatActive[activeSeat]) return;
        }
    }
    
    /**
     * Posts the blinds: half of betUnit (rounded down) from the first active seat after the dealer
     * that can pay it, then betUnit from the next. The big blind counts as a raise. With betUnit 6
     * the blinds are 3 and 6, the pot 9 and currentBet 6.
     */
    private void postBlinds() {
        short focus = dealerSeat;
        do {
            if (++focus > 7)
                focus = 0;
        }
        while (seatChips[focus] < betUnit / 2 || !seatActive[focus]);
        seatChips[focus] -= (betUnit / 2);
        totalContributed[focus] += (betUnit / 2);
        roundBets[focus] += (betUnit / 2);
        lastActionPair[1] = focus;
        activeSeat = focus;
        seatStatus[activeSeat] = 2;
        focus = activeSeat;
        do {
            if (++focus > 7) focus = 0;
        }
        while (seatChips[focus] < betUnit || !seatActive[focus]);
        seatChips[focus] -= betUnit;
        totalContributed[focus] += betUnit;
        roundBets[focus] += betUnit;
        lastActionPair[1] = focus;
        activeSeat = focus;
        potTotal += betUnit + (betUnit / 2);
        currentBet = betUnit;
        lastMove = 1;
        seatStatus[activeSeat] = 1;
        actionLog = seatNames[activeSeat] + " RAISE $" + betUnit;
        lastActionPair[0] = 2;
    }
    
    /**
     * Lists the codes a seat may choose, with -1 in an unused slot. After a check or no action it
     * gives check, bet and fold ([4, 2, 3], or [4, 3, -1] when short). Otherwise it gives raise,
     * call and fold ([1, 0, 3], or [0, 3, -1] without raise).
     */
    public final short[] getActionOptions(int code, short[] actionPair, short seat) {
        short[] options = new short[3];
        byte i = 0;
        if (code == 4 || code == -1) {
            options[0] = 4;
            i = 1;
            if (seatChips[mySeat] >= (roundStage < 2 ? betUnit : minBet))
                options[i++] = 2;
        }
        else {
            // Fixed tables allow at most four raises a round. The last raiser cannot raise again,
            // and the seat needs the owed amount plus the step (fixed) or plus 1 (others).
            if (actionPair[0] < 4 || (limitType != 1 && limitType != 4)) {
                if (!(seat == actionPair[1]) && 
                    ((seatChips[seat] >= (currentBet - roundBets[seat]) + (roundStage < 2 ? betUnit : minBet) && (limitType == 1 || limitType == 4))
                        || 
                    (seatChips[seat] >= (currentBet - roundBets[seat]) + 1 && limitType != 1 && limitType != 4))
                    ) {
                    options[0] = 1;
                    i++;
                }
            }
            options[i++] = 0;
        }
        options[i] = 3;
        if (i != 2)
            options[2] = -1;
        return options;
    }
    
    /**
     * Scores seven cards, skipping any -1, into five shorts whose first value gives the category
     * (see describeHand) and whose rest break ties. Larger is better when compared field by field,
     * which rankHands relies on.
     */
    private short[] evaluateHand(short[] holeCards, short[] communityCards) {
        int straightFlush = 0;
        int fourKind = 0;
        int flush = 0;
        int straight = 0;
        int threeKind = 0;
        int twoPairs = 0;
        int pair = 0;
        int firstPairFree = 1;
        int secondPairFree = 1;
        short high = 1;
        short low = 1;
        short[] cards = {holeCards[0], holeCards[1], communityCards[0], communityCards[1], communityCards[2], communityCards[3], communityCards[4]};
        short[] heldCodes = new short[52];
        short[] rankCounts = new short[13];
        short[] suitCounts = new short[4];
        int straightCardFound = 0;
        for (short i1 = 0; i1 < 7; i1++) {
            if (cards[i1] != -1) {
                // heldCodes is indexed by the rank-major code, so four steps down in that array is
                // the next lower rank of the same suit.
                heldCodes[toRankValue(cards[i1])]++;
                // rankCounts counts cards per rank (0 = deuce .. 12 = ace), and suitCounts counts
                // cards per suit.
                rankCounts[toRankValue(cards[i1]) / 4]++;
                suitCounts[cards[i1] / 13]++;
            }
        }
        // A same-suit straight shows as codes 4 apart. A wheel (5 down to 2) also checks the ace
        // of that suit, code (i1 % 4) + 48. The scan starts at the top, so the highest straight
        // flush is found first.
        for (short i1 = 51; i1 >= 0; i1--) {
            if (i1 > 15 && heldCodes[i1] == 1 && heldCodes[i1 - 4] == 1 && heldCodes[i1 - 8] == 1 && heldCodes[i1 - 12] == 1 && heldCodes[i1 - 16] == 1) {
                straightFlush = 1;
            }
            else if (i1 <= 15 && i1 > 11 && heldCodes[i1] == 1 && heldCodes[i1 - 4] == 1 && heldCodes[i1 - 8] == 1 && heldCodes[i1 - 12] == 1 && heldCodes[(i1 % 4) + 48] == 1) {
                straightFlush = 1;
            }
            if (straightFlush != 0) {
                short[] evaluated;
                if (i1 == 51) evaluated = new short[]{83, 0, 0, 0, 0};
                else evaluated = new short[]{82, i1, 0, 0, 0};
                return evaluated;
            }
        }
        int flushCardFound = 0;
        // The loop runs ranks 12 down to 0 and also uses i1 0..3 as a suit index for the flush
        // test. low becomes that suit's highest card code.
        for (short i1 = 12; i1 >= 0; i1--) {
            if (i1 < 4 && suitCounts[i1] >= 5) {
                flush = 1;
                high = i1;
                for (int i3 = i1 + 48; i3 >= 0 && flushCardFound == 0; i3 -= 4) {
                    if (heldCodes[i3] == 1) {
                        low = (short) i3;
                        flushCardFound = 1;
                    }
                }
            }
            // Ranks are visited from high to low, so the first pair found is the higher one (low)
            // and the second the lower one (high). A second set of trips counts as the pair of a
            // full house.
            if (rankCounts[i1] == 4) {
                fourKind = 1;
                low = i1;
            }
            else if (rankCounts[i1] == 3) {
                if (threeKind != 0) {
                    pair = 1;
                    low = i1;
                }
                else {
                    high = i1;
                }
                threeKind = 1;
            }
            else if (rankCounts[i1] == 2 && flush == 0 && straight == 0 && fourKind == 0) {
                if (firstPairFree != 0) {
                    firstPairFree = 0;
                    pair = 1;
                    low = i1;
                }
                else if (secondPairFree != 0) {
                    twoPairs = 1;
                    high = i1;
                    secondPairFree = 0;
                }
            }
            // Five ranks in a row down from i1, or 5-4-3-2 with an ace. high keeps the top card
            // code of the first (highest) straight found.
            if (i1 > 3) {
                if (rankCounts[i1] >= 1 && rankCounts[i1 - 1] >= 1 && rankCounts[i1 - 2] >= 1 && rankCounts[i1 - 3] >= 1 && rankCounts[i1 - 4] >= 1) straight = 1;
            }
            else if (i1 == 3 && rankCounts[i1] >= 1 && rankCounts[i1 - 1] >= 1 && rankCounts[i1 - 2] >= 1 && rankCounts[i1 - 3] >= 1 && rankCounts[12] >= 1) straight = 1;
            if (straight != 0) {
                for (short i3 = 51; i3 >= 0 && straightCardFound == 0; i3--) {
                    if (i3 / 4 == i1 && heldCodes[i3] == 1) {
                        high = i3;
                        straightCardFound = 1;
                    }
                }
            }
        }
        short[] evaluated;
        if (fourKind != 0) evaluated = new short[]{81, low, 0, 0, 0};
        else if (threeKind != 0 && pair != 0) evaluated = new short[]{80, high, low, 0, 0};
        else if (flush != 0) evaluated = new short[]{(short) (high + 76), low, 0, 0, 0};
        else if (straight != 0) evaluated = new short[]{75, high, 0, 0, 0};
        else {
            // up to five unpaired cards, highest first
            short[] kickers = new short[5];
            short count = 0;
            // Kickers are unpaired cards, highest code first, up to five.
            for (short i1 = 51; i1 >= 0 && count < 5; i1--) {
                if (heldCodes[i1] == 1 && rankCounts[i1 / 4] == 1) {
                    kickers[count] = i1;
                    count++;
                }
            }
            if (threeKind != 0) {
                evaluated = new short[]{74, high, 0, 0, 0};
                short slot = 2;
                // Three of a kind keeps two kickers, skipping the trips rank.
                for (short i1 = 0; i1 < 5 && slot < 4; i1++) {
                    if (kickers[i1] / 4 != high) {
                        evaluated[slot] = kickers[i1];
                        slot++;
                    }
                }
            }
            else if (twoPairs != 0) {
                evaluated = new short[]{(short) (low + 61), high, kickers[0], 0, 0};
            }
            else if (pair != 0) {
                evaluated = new short[]{60, low, kickers[0], kickers[1], kickers[2]};
            }
            else {
                evaluated = kickers;
            }
        }
        return evaluated;
    }

    /**
     * Turns a card (suit n / 13, slot n % 13) into rank * 4 + suit, with slot 0 as ace (rank 12)
     * and slot k as rank k - 1. Card 13 becomes 12 * 4 + 1 = 49, and card 27 becomes 0 * 4 + 2 =
     * 2.
     */
    private static short toRankValue(short n) {
        int rank = (n % 13) - 1;
        if (rank < 0) rank = 12;
        return (short) ((rank << 2) + ((n) / 13));
    }
    
    /**
     * Ranks every seat against the community cards. Field 0 is the place: 1 plus the number of
     * active seats with a better hand, so ties share a place and inactive seats get 9. Fields 1..5
     * are the evaluated hand. Active hands scored 80, 75, 75 get places 1, 2, 2.
     */
    private short[][] rankHands(short[][] availableHands) {
        short[][] bestHands = new short[8][6];
        short[][] result = new short[8][6];
        for (int i = 0; i < 8; i++) {
            bestHands[i] = evaluateHand(availableHands[i], communityCards);
        }
        for (int j = 0; j < 8; j++) {
            short i;
            if (seatActive[j]) {
                i = 1;
                // Hands are compared field by field, category first, and the first difference
                // decides.
                for (int k = 0; k < 8; k++) {
                    if (j != k && seatActive[k]) {
                        if (bestHands[j][0] < bestHands[k][0]) {
                            i++;
                        }
                        else if (bestHands[j][0] == bestHands[k][0]) {
                            if (bestHands[j][1] < bestHands[k][1]) {
                                i++;
                            }
                            else if (bestHands[j][1] == bestHands[k][1]) {
                                if (bestHands[j][2] < bestHands[k][2]) {
                                    i++;
                                }
                                else if (bestHands[j][2] == bestHands[k][2]) {
                                    if (bestHands[j][3] < bestHands[k][3]) {
                                        i++;
                                    }
                                    else if (bestHands[j][3] == bestHands[k][3] && bestHands[j][4] < bestHands[k][4]) {
                                        i++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                i = 9;
            }
            result[j][0] = i;
            int paraLimit = bestHands[j].length;
            for (int k = 0; k < paraLimit; k++) {
                result[j][k + 1] = bestHands[j][k];
            }
        }
        return result;
    }
    
    /**
     * Splits potTotal between winners place by place. Seats marked in allInSeats (all-in this hand)
     * are capped at the potShare they could win; other tied winners split evenly.
     */
    public final int[] distributePot(boolean[] allInSeats) {
        int seatAwards[] = new int[8];
        int remainder = 0;
        int placeWinnerCount = 0;
        int j = 1;
        short[] placeWinners = new short[8];
        short[] uncappedWinners = new short[8];
        int uncappedCount = 0;
        int winCount = 0;
        short[][] rankings = rankHands(holeCards);
        int potBase;
        int adjustedPot = potBase = potTotal;
        // Pays place 1, then 2 and onward, until the pot is gone or a share would round to zero.
        // Two tied uncapped winners of 300 get 150 each. A lone all-in winner capped at 150 takes
        // 150, and the next place gets the other 150.
        while (adjustedPot > 0) {
            winCount = 0;
            for (int i = 0; i < 8; i++) {
                // Gathers every active seat holding place j. Those not flagged in allInSeats are
                // also listed in uncappedWinners so they can pick up the remainder after capped
                // seats are paid.
                if (rankings[i][0] == j && seatActive[i] && j < 9) {
                    placeWinners[winCount] = (short) i; 
                    if (!allInSeats[i]) {
                        uncappedWinners[winCount] = (short) i;
                        uncappedCount++;
                    }
                    winCount++;
                    placeWinnerCount = winCount;
                }
            }
            for (int k = 0; k < placeWinnerCount; k++) {
                int winPos = placeWinners[k];
                if (!allInSeats[winPos]) {
                    // Uncapped winners share potBase, the pot left at this place, evenly.
                    seatAwards[winPos] += potBase / placeWinnerCount;
                }
                else if (placeWinnerCount > 1) {
                    potBase = Math.min(potShare[winPos], potTotal);
                    seatAwards[winPos] = Math.min(potShare[winPos], potBase / placeWinnerCount);
                }
                else {
                    // A single capped winner takes its cap or what is left, whichever is less, and
                    // its cap is then used up.
                    if (adjustedPot > potShare[winPos])
                        seatAwards[winPos] = potShare[winPos];
                    else seatAwards[winPos] = adjustedPot;
                    potShare[winPos] = 0;
                }
                adjustedPot -= seatAwards[winPos];
            }
            j = j + 1;
            remainder = adjustedPot;
            // Uncapped winners listed so far also split what the capped seats left over.
            for (int k = 0; k < uncappedCount; k++) {
                int winPos = uncappedWinners[k];
                seatAwards[winPos] += (remainder / uncappedCount);
                adjustedPot -= seatAwards[winPos];
            }
            potBase = adjustedPot;
            // With placeWinnerCount winners and a base of, say, 7 chips among 8, 7/8 is 0, so the
            // loop ends and the odd chips stay undistributed.
            if (j <= 8 && (potBase / placeWinnerCount) != 0) {
                continue;
            }
            adjustedPot = 0;
            potBase = 0;
        }
        return seatAwards;
    }
}
