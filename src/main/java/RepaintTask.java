import java.util.TimerTask;

/**
 * The game's tick, every 83 ms: counts frames, deals the cards one at a time, runs the hand at the
 * offline table (90) and hands the pushed records of the online table (91 to 94) on, closes the MIDlet
 * on the exit screen (20), and repaints.
 */
public final class RepaintTask extends TimerTask {
    private static final String[] ACTION_NAMES = {"Call", "Raise", "Bet", "Fold", "Check"};
    private final GameScreen game;
    private int exitTicks;
    private int seatTicks;
    private int secondTicks;
    private volatile boolean handingOn;

    public RepaintTask(GameScreen game) {
        this.game = game;
    }

    public void run() {
        GameScreen g = game;
        g.frameCounter++;
        if (GameScreen.screenState == 20) {
            // 24 ticks of 83 ms, about 2 s on the exit screen before the MIDlet is destroyed.
            if (++exitTicks == 24) g.midlet.destroyApp(true);
        } else if (GameScreen.screenState >= 90 && GameScreen.screenState <= 94) {
            // 92 to 94 are the online table's message box and player screens: its events go on
            if (g.cardsToDeal > 0) {
                dealStep(g);
            } else if (GameScreen.screenState == 90) {
                playOffline(g);
            } else {
                playOnline(g);
            }
        }
        g.repaint();
    }

    /** Moves the flying card from the deck toward the hands; each landing shows one more card. */
    private static void dealStep(GameScreen g) {
        if (g.stepCount == 1) {
            g.stepCount = 2;
            // The first tick puts the card halfway. The target row drops 45 px per card: with 8
            // left, (7 % 4) = 3 gives row 0; with 5 left, row 3, that is handY + 135.
            g.sideShiftX = (short) ((g.handX - g.deckX) / 2);
            g.sideShiftY = (short) ((g.handY + (3 - (g.cardsToDeal - 1) % 4) * 45 - g.deckY) / 2);
            return;
        }
        // The second tick lands it, so each card takes two ticks.
        g.stepCount = 1;
        g.sideShiftX = 0;
        g.sideShiftY = 0;
        g.cardsToDeal--;
        GameScreen.playSound(4);
        // Betting opens only once the last card has landed.
        if (g.cardsToDeal == 0) GameScreen.bettingOpen = true;
    }

    private void playOffline(GameScreen g) {
        if (g.phase != 6 || !GameScreen.bettingOpen || !g.waiting) return;
        int live = 0;
        for (int i = 0; i < 8; i++) {
            if (g.seatActive[i]) live++;
        }
        // With fewer than two live seats the pot is awarded without a showdown.
        if (live < 2) {
            g.awardFoldedPot();
            endHand(g);
        } else if (g.isBettingComplete()) {
            g.advanceRound();
            // Once roundStage passes 4 the hand goes to showdown.
            if (GameScreen.roundStage > 4) {
                g.evaluateShowdown();
                endHand(g);
            }
        } else {
            short seat = g.activeSeat;
            // A seat with no chips left is handled like an all-in one.
            if (g.allIn[seat] || g.seatChips[seat] == 0) {
                // an all-in seat has nothing left to decide
                g.takeAction(GameScreen.lastMove == 4 || GameScreen.lastMove == -1 ? 4 : 0);
            } else if (seat == g.mySeat) {
                offerActions(g);
            } else if (++seatTicks >= 6) {
                seatTicks = 0;
                g.takeAction(g.decideAction(seat, g.opponentStyles[seat], g.holeCards, GameScreen.currentBet - g.roundBets[seat],
                        GameScreen.lastMove, g.lastActionPair, g.roundBets[seat]));
            }
        }
    }

    private static void endHand(GameScreen g) {
        g.handStarted = true;
        g.phase = 0;
    }

    private void playOnline(final GameScreen g) {
        // one pushed record at a time, on its own thread, so a reply that sends a request never stalls the tick
        if (!g.requesting && !handingOn && ++g.requestCounter >= 3) {
            g.requestCounter = 0;
            // Only one record thread runs at a time, at most one try every third tick. The flag is
            // volatile because the thread clears it.
            handingOn = true;
            new Thread() {
                public void run() {
                    try {
                        g.sendRequest(200);
                    } finally {
                        // Cleared in finally so a failing request does not stop later records.
                        handingOn = false;
                    }
                }
            }.start();
        }
        if (GameScreen.subState == 3 && g.phase == 6 && g.activeSeat == g.mySeat && GameScreen.turnActive
                && g.seatActive[g.mySeat] && g.seatChips[g.mySeat] > 0) {
            offerActions(g);
            // The 30-second countdown restarts each time the player's options are offered.
            GameScreen.countdownSeconds = 30;
            secondTicks = 0;
        } else if (g.phase == 0 && GameScreen.countdownSeconds > 0 && ++secondTicks >= 12) {
            secondTicks = 0;
            GameScreen.countdownSeconds--;
        }
    }

    /** Offers the player's options as the numbered labels keyPressed answers to. */
    private static void offerActions(GameScreen g) {
        short[] options = g.getActionOptions(GameScreen.lastMove, g.lastActionPair, g.mySeat);
        // A -1 third option means only two choices.
        int count = options[2] == -1 ? 2 : 3;
        String[] choices = new String[count];
        for (int i = 0; i < count; i++) {
            choices[i] = (i + 1) + "." + ACTION_NAMES[options[i]];
        }
        g.actionSet = options;
        g.actionChoices = choices;
        g.choiceCount = (short) count;
        // Leaving phase 6 keeps the options from being rebuilt on every tick.
        g.phase = 0;
    }
}
