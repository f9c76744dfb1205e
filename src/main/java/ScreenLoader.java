/**
 * Carries out one setScreen code on its own thread: the request behind the code, if there is one,
 * then the screen it leads to through onScreenEnter, then the zoom back to the full 320 pixels.
 * Input stays locked until the end, so the Cancel key only reaches NetworkClient meanwhile.
 */
public final class ScreenLoader extends Thread {
    private final GameScreen game;
    private final int code;

    public ScreenLoader(GameScreen game, int code) {
        this.game = game;
        this.code = code;
    }

    public void run() {
        try {
            // The zoom and unlock sit in finally so input never stays locked when the work throws.
            game.onScreenEnter(carryOut());
        } finally {
            while (game.viewSize < 320) {
                // 40-pixel steps 30 ms apart; from 0 that is 8 steps, about 240 ms, capped at 320.
                game.viewSize = Math.min(320, game.viewSize + 40);
                game.repaint();
                pause(30);
            }
            // Input is unlocked only after the zoom has finished.
            game.inputLocked = false;
            game.repaint();
        }
    }

    /** Does the code's work and returns the screen to enter. */
    private int carryOut() {
        GameScreen g = game;
        String key = g.userKey;
        switch (code) {
        case 101:
            request("q=101|" + key, 101);
            GameScreen.subState = GameScreen.errorShown ? 0 : 2;
            return 12;
        case 102:
            // The server link is dropped before request 102 is sent.
            GameScreen.serverLink.disconnect();
            request("q=102|" + key, 102);
            GameScreen.subState = 0;
            return 12;
        case 80:
            // the online buy-in is checked against the bank roll
            if (g.limitType == 1) request("q=1001|" + key, 1001);
            return 80;
        case 1002:
            return account("q=1002|" + key, 1002, 60);
        case 1003:
            return account("q=1003|" + key + GameScreen.escapeField(g.playerName) + "|" + g.avatarIndex + "|"
                    + GameScreen.escapeField(g.aboutMe) + "|" + g.oldPassword + "|" + g.newPassword + "|", 1003, 60);
        case 1004:
            request("q=1004|" + key + g.tableCode + "|" + g.seatCursor + "|", 1004);
            return 93;
        case 1005:
            return account("q=1005|" + key, 1005, 82);
        case 1006:
            request("q=1006|" + key + g.buddyIds[g.removedIndex] + "|", 1006);
            return 82;
        case 1007:
            request("q=1007|" + key + (GameScreen.subState + 1) + "|" + g.tableOffset + "|", 1007);
            return 81;
        case 1008:
            return account("q=1008|" + key, 1008, 51);
        case 1009:
            request("q=1009|" + key + g.tableCode + "|" + g.seatCursor + "|", 1009);
            // On an error the player stays on screen 93 instead of moving to 94.
            return GameScreen.errorShown ? 93 : 94;
        case 2001:
            return 87;
        case 96:
            return hallOfFame();
        default:
            return code;
        }
    }

    private void request(String query, int requestCode) {
        GameScreen.serverLink.submit(query);
        game.sendRequest(requestCode);
    }

    /** A request of the online menu: on a refusal the menu shows the server's message instead. */
    private int account(String query, int requestCode, int screen) {
        request(query, requestCode);
        if (!GameScreen.errorShown) return screen;
        GameScreen.subState = 2;
        return 12;
    }

    /** Sends the best total and waits on the Connecting screen, whose Cancel ends the wait. */
    private int hallOfFame() {
        GameScreen g = game;
        NetworkClient client = g.netClient;
        client.send(g.playerName, g.playerData.stats[0]);
        while (client.busy) pause(100);
        String[][] response = client.response;
        // Only a status of exactly "true" counts as success; anything else shows the row's
        // message.
        if ("true".equals(response[0][0])) {
            g.hallOfFameRows = response;
            g.showingError = false;
        } else {
            g.errorText = response[0][1];
            g.showingError = true;
        }
        return 97;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {}
    }
}
