/*
 * StandInServer: a stand-in for the game's server. The game server is not rebuilt here; this is a
 * plain in-memory replacement, written from the client's callers and shared/PROTOCOL.md, that
 * lets the MIDlet run its online menus, an online table (one computer opponent per table) and
 * the hall of fame. Nothing is persisted; all state is lost when it stops.
 *
 * Start:  java stubs/server/StandInServer.java [port]        (default port 8642)
 * Then point the JAD at it:  url: http://127.0.0.1:8642/game   score: http://127.0.0.1:8642/score
 * From code (tests):  StandInServer s = StandInServer.start(port); ... s.stop();
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInServer {
    static final String[] HAND_NAMES = {"High Card", "One Pair", "Two Pair", "Three of a Kind", "Straight",
            "Flush", "Full House", "Four of a Kind", "Straight Flush", "Royal Flush"};
    static final long BOT_DELAY_MS = 800, HUMAN_TIMEOUT_MS = 40000, START_DELAY_MS = 3000;

    /** A player account (by phone); the table opponents are accounts too (bot = true). */
    static class Account {
        final int id;
        final String phone;
        String password, name, about = "";
        int avatar, bankRoll = 10000;
        boolean loggedIn, bot;
        final LinkedHashSet<Integer> buddies = new LinkedHashSet<>();
        Table table;
        int seat = -1;
        final ArrayDeque<String> queue = new ArrayDeque<>();
        int counter;

        Account(int id, String phone, String password, String name) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.name = name;
        }

        void enqueue(String event) {
            queue.add(counter + "|" + event + "#");
            counter = event.startsWith("2005|") ? 0 : counter + 1;
        }
    }

    /** One table and the hand running on it; the hand fields mirror the client's canvas fields. */
    static class Table {
        final int id, level, betUnit, minBet;
        final String code;
        final Account[] seats = new Account[8];
        final int[] chips = new int[8];
        final boolean[] satIn = new boolean[8];
        Account bot;
        boolean running;
        int dealer = -1, pot, currentBet, lastMove, roundStage, activeSeat;
        final int[] lastActionPair = new int[2];
        final boolean[] dealt = new boolean[8], seatActive = new boolean[8], allIn = new boolean[8],
                hasActed = new boolean[8];
        final int[] roundBets = new int[8], contributed = new int[8];
        final int[][] hole = new int[8][2];
        final int[] board = new int[5];
        long turnStart, startAt;

        Table(int id, int level) {
            this.id = id;
            this.level = level;
            this.code = "T" + id;
            int l = (level - 1) % 3;
            betUnit = l == 0 ? 2 : l == 1 ? 6 : 50;
            minBet = betUnit * 2;
        }

        int seated() {
            int n = 0;
            for (Account a : seats) if (a != null) n++;
            return n;
        }

        boolean hasHuman() {
            for (Account a : seats) if (a != null && !a.bot) return true;
            return false;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private final Map<Integer, Table> tables = new LinkedHashMap<>();
    private final Map<String, Table> tablesByCode = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    private final Random random = new Random();
    private int nextAccountId = 1;
    private HttpServer http;
    private ExecutorService httpPool;
    private ScheduledExecutorService scheduler;

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        for (int level = 1; level <= 6; level++) {
            for (int i = 1; i <= 12; i++) {
                Table t = new Table(level * 100 + i, level);
                s.tables.put(t.id, t);
                s.tablesByCode.put(t.code, t);
            }
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/game", ex -> s.reply(ex, "<HTML><BODY>" + s.handleGame(body(ex)) + "</BODY></HTML>"));
        s.http.createContext("/score", ex -> s.reply(ex, s.handleScore(body(ex))));
        s.httpPool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.httpPool);
        s.http.start();
        s.scheduler = Executors.newSingleThreadScheduledExecutor();
        s.scheduler.scheduleAtFixedRate(() -> {
            try {
                s.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
        return s;
    }

    public void stop() {
        http.stop(0);
        httpPool.shutdownNow();
        scheduler.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8642;
        start(port);
        System.out.println("StandInServer listening on http://127.0.0.1:" + port + " (/game, /score)");
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void reply(HttpExchange ex, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- game protocol

    private static String ok(Object... fields) {
        StringBuilder sb = new StringBuilder("200|");
        for (Object f : fields) sb.append(f).append('|');
        return sb.toString();
    }

    private static String refuse(String message) {
        return "400|" + message + "|";
    }

    synchronized String handleGame(String body) {
        int q = body.indexOf("q=");
        if (q < 0) return refuse("Bad request");
        String[] f = body.substring(q + 2).split("\\|", -1);
        try {
            return request(f);
        } catch (RuntimeException e) {
            return refuse("Bad request");
        }
    }

    private static String arg(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private String request(String[] f) {
        int code = Integer.parseInt(f[0].trim());
        String phone = arg(f, 1);
        Account me = accounts.get(phone);
        if (code == 101) {
            if (phone.isEmpty()) return refuse("Enter phone number");
            String password = arg(f, 4);
            if (me == null) {
                me = new Account(nextAccountId++, phone, password, arg(f, 3).isEmpty() ? "Guest" : arg(f, 3));
                accounts.put(phone, me);
                accountsById.put(me.id, me);
            } else if (!me.password.equals(password)) {
                return refuse("Wrong password");
            }
            me.loggedIn = true;
            return ok();
        }
        if (me == null || !me.loggedIn) return refuse("Please login");
        switch (code) {
            case 102:
                leave(me);
                me.loggedIn = false;
                return ok();
            case 1001:
                return ok(me.bankRoll);
            case 1002:
                return ok(me.name, me.avatar, me.about, me.bankRoll, 0);
            case 1003: {
                String newPassword = arg(f, 11);
                if (!newPassword.isEmpty()) {
                    if (!arg(f, 10).equals(me.password)) return refuse("Wrong old password");
                    me.password = newPassword;
                }
                me.name = arg(f, 7);
                int avatar = Integer.parseInt(arg(f, 8).trim());
                if (avatar >= 0 && avatar <= 5) me.avatar = avatar;
                me.about = arg(f, 9);
                return ok();
            }
            case 1004: {
                Account other = seatAccount(arg(f, 7), arg(f, 8));
                if (other == null) return refuse("Empty seat");
                if (other == me) return refuse("That is you");
                me.buddies.add(other.id);
                return ok();
            }
            case 1005: {
                List<Object> out = new ArrayList<>();
                int n = 0;
                for (int id : me.buddies) {
                    if (n == 9) break;
                    Account b = accountsById.get(id);
                    out.add(b.name);
                    out.add(b.loggedIn || b.bot ? 1 : 10);
                    out.add(b.id);
                    n++;
                }
                out.add(0, n);
                return ok(out.toArray());
            }
            case 1006:
                me.buddies.remove(Integer.parseInt(arg(f, 7).trim()));
                return ok();
            case 1007: {
                int level = Integer.parseInt(arg(f, 7).trim());
                int offset = Math.max(0, Integer.parseInt(arg(f, 8).trim()));
                List<Object> out = new ArrayList<>();
                int n = 0;
                for (int i = offset; i < 12 && n < 10; i++, n++) {
                    Table lt = tables.get(level * 100 + i + 1);
                    if (lt == null) break;
                    out.add(lt.id);
                    out.add(lt.seated());
                }
                out.add(0, out.size() / 2);
                return ok(out.toArray());
            }
            case 1008: {
                int rank = 1;
                for (Account a : accounts.values()) if (!a.bot && a.bankRoll > me.bankRoll) rank++;
                return ok(rank, rank, rank);
            }
            case 1009: {
                Account other = seatAccount(arg(f, 7), arg(f, 8));
                if (other == null) return refuse("Empty seat");
                return ok(other.name, other.avatar, other.about, other.bankRoll, me.buddies.contains(other.id) ? 1 : 0);
            }
            case 2001:
                return join(me, Integer.parseInt(arg(f, 7).trim()), Integer.parseInt(arg(f, 8).trim()));
            case 200: {
                StringBuilder sb = new StringBuilder("200|");
                for (int n = 0; n < 10 && !me.queue.isEmpty(); n++) {
                    String r = me.queue.poll();
                    sb.append(r);
                    if (r.substring(r.indexOf('|') + 1).startsWith("2005|")) break;
                }
                return sb.toString();
            }
            default:
                break;
        }
        // the rest act at the requester's own table
        Table t = me.table;
        if (t == null || !t.code.equals(arg(f, 7))) return refuse("Not at table");
        int seat = me.seat;
        switch (code) {
            case 2002:
                if (t.chips[seat] < t.betUnit) return refuse("Not enough chips");
                if (t.running) return refuse("Wait next hand");
                t.satIn[seat] = true;
                push(t, "2002|" + seat + "|");
                // the hand starts a little later, once the client has finished its sit-in key
                t.startAt = System.currentTimeMillis() + START_DELAY_MS;
                return ok();
            case 2003:
                if (!t.running || t.activeSeat != seat) return refuse("Not your turn");
                act(t, Integer.parseInt(arg(f, 8).trim()));
                proceed(t);
                return ok();
            case 2006:
                if (!t.running || !t.dealt[seat]) return refuse("Not in hand");
                return ok(t.hole[seat][0], t.hole[seat][1]);
            case 205:
                push(t, "205|" + me.name + "|" + arg(f, 8) + "|");
                return ok();
            default:
                return refuse("Unknown request");
        }
    }

    private Account seatAccount(String tableCode, String seat) {
        Table t = tablesByCode.get(tableCode);
        int s = Integer.parseInt(seat.trim());
        return t == null || s < 0 || s > 7 ? null : t.seats[s];
    }

    private void push(Table t, String event) {
        for (Account a : t.seats) if (a != null && !a.bot) a.enqueue(event);
    }

    private String join(Account me, int tableNo, int buyIn) {
        Table t = tables.get(tableNo);
        if (t == null) return refuse("Table not found");
        leave(me);
        if (buyIn > me.bankRoll) return refuse("Not enough bank roll");
        int seat = -1;
        for (int i = 0; i < 8 && seat < 0; i++) if (t.seats[i] == null) seat = i;
        if (seat < 0) return refuse("Table full");
        me.bankRoll -= buyIn;
        me.queue.clear();
        me.counter = 0;
        push(t, "2001|" + me.name + "|" + buyIn + "|" + me.avatar + "|" + seat + "|");
        t.seats[seat] = me;
        t.chips[seat] = buyIn;
        t.satIn[seat] = false;
        me.table = t;
        me.seat = seat;
        if (t.bot == null) {
            String botPhone = "bot" + t.id;
            Account bot = accounts.get(botPhone);
            if (bot == null) {
                bot = new Account(nextAccountId++, botPhone, "", "Bot" + t.id);
                bot.bot = true;
                bot.avatar = 1;
                bot.bankRoll = 1000000;
                accounts.put(botPhone, bot);
                accountsById.put(bot.id, bot);
            }
            for (int i = 0; i < 8; i++) {
                if (t.seats[i] == null) {
                    t.seats[i] = bot;
                    t.chips[i] = 1000000;
                    t.satIn[i] = true;
                    bot.table = t;
                    bot.seat = i;
                    t.bot = bot;
                    break;
                }
            }
        }
        List<Object> out = new ArrayList<>();
        out.add(t.code);
        out.add(me.counter);
        for (int i = 0; i < 8; i++) {
            Account a = t.seats[i];
            out.add(a == null ? -99 : a.avatar);
            out.add(a == null ? "" : a.name);
            out.add(a == null ? 0 : t.chips[i]);
        }
        out.add(seat);
        return ok(out.toArray());
    }

    /** Takes a player off its table: a fold for a running hand, chips back to the bank roll, 2007. */
    private void leave(Account me) {
        Table t = me.table;
        if (t == null) return;
        int seat = me.seat;
        if (t.running && t.seatActive[seat]) {
            if (t.activeSeat == seat) act(t, 3); // the clients apply 2003 to their own activeSeat
            else t.seatActive[seat] = false;       // the clients drop the seat on 2007
        }
        me.bankRoll += t.chips[seat];
        t.seats[seat] = null;
        t.chips[seat] = 0;
        t.satIn[seat] = false;
        me.table = null;
        me.seat = -1;
        me.queue.clear();
        push(t, "2007|" + seat + "|");
        if (!t.hasHuman()) {
            if (t.bot != null) {
                t.seats[t.bot.seat] = null;
                t.chips[t.bot.seat] = 0;
                t.satIn[t.bot.seat] = false;
                t.bot.table = null;
                t.bot.seat = -1;
                t.bot = null;
            }
            t.running = false;
            t.dealer = -1;
        } else if (t.running) {
            proceed(t);
        }
    }

    // ---------------------------------------------------------------- the hand

    private boolean eligible(Table t, int i) {
        return t.seats[i] != null && t.satIn[i] && t.chips[i] >= t.betUnit;
    }

    private void maybeStartHand(Table t) {
        if (t.running) return;
        int n = 0;
        for (int i = 0; i < 8; i++) if (eligible(t, i)) n++;
        if (n < 2) return;
        int from = t.dealer < 0 ? random.nextInt(8) : t.dealer;
        int dealer = from;
        for (int k = 1; k <= 8; k++) {
            dealer = (from + k) % 8;
            if (eligible(t, dealer)) break;
        }
        t.dealer = dealer;
        t.running = true;
        t.pot = 0;
        t.roundStage = 1;
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            boolean in = eligible(t, i);
            t.dealt[i] = t.seatActive[i] = in;
            t.allIn[i] = t.hasActed[i] = false;
            t.roundBets[i] = t.contributed[i] = 0;
            flags.append(in ? 1 : 0).append('|');
        }
        push(t, "2004|0|0|" + t.dealer + "|" + flags);
        List<Integer> deck = new ArrayList<>();
        for (int c = 0; c < 52; c++) deck.add(c);
        Collections.shuffle(deck, random);
        int d = 0;
        for (int i = 0; i < 8; i++) {
            if (t.dealt[i]) {
                t.hole[i][0] = deck.get(d++);
                t.hole[i][1] = deck.get(d++);
            } else {
                t.hole[i][0] = t.hole[i][1] = 0;
            }
        }
        for (int i = 0; i < 5; i++) t.board[i] = deck.get(d++);
        // the client's postBlinds
        int half = t.betUnit / 2;
        int focus = t.dealer;
        do {
            if (++focus > 7) focus = 0;
        } while (t.chips[focus] < half || !t.seatActive[focus]);
        t.chips[focus] -= half;
        t.contributed[focus] += half;
        t.roundBets[focus] += half;
        do {
            if (++focus > 7) focus = 0;
        } while (t.chips[focus] < t.betUnit || !t.seatActive[focus]);
        t.chips[focus] -= t.betUnit;
        t.contributed[focus] += t.betUnit;
        t.roundBets[focus] += t.betUnit;
        t.pot += t.betUnit + half;
        t.currentBet = t.betUnit;
        t.lastMove = 1;
        t.lastActionPair[0] = 2;
        t.lastActionPair[1] = focus;
        t.activeSeat = focus;
        advance(t);
        proceed(t);
    }

    /** The client's advanceActiveSeat. */
    private void advance(Table t) {
        for (int i = 0; i < 8; i++) {
            if (++t.activeSeat > 7) t.activeSeat = 0;
            if (t.seatActive[t.activeSeat]) break;
        }
        t.turnStart = System.currentTimeMillis();
    }

    /** The client's takeAction for activeSeat, pushed as a 2003 event. */
    private void act(Table t, int a) {
        int s = t.activeSeat;
        t.hasActed[s] = true;
        if (a == 1 || a == 2 || a >= 5 || a < 0) {
            t.lastActionPair[1] = s;
            t.lastActionPair[0]++;
            if (a == 1 || a == 2) t.currentBet += t.roundStage <= 2 ? t.betUnit : t.minBet;
            else if (a < 0) t.currentBet -= a;
            else t.currentBet += a;
            int pay = t.currentBet - t.roundBets[s];
            t.contributed[s] += pay;
            t.chips[s] -= pay;
            t.pot += pay;
            t.roundBets[s] = t.currentBet;
        } else if (a == 0) {
            int owe = t.currentBet - t.roundBets[s];
            int pay = Math.min(owe, t.chips[s]);
            if (t.chips[s] < owe) t.allIn[s] = true; // all-in call
            t.contributed[s] += pay;
            t.pot += pay;
            t.roundBets[s] += pay;
            t.chips[s] -= pay;
        } else if (a == 3) {
            t.seatActive[s] = false;
        }
        if (a != 3) t.lastMove = a;
        push(t, "2003|" + s + "|" + a + "|");
        advance(t);
    }

    /** The client's isBettingComplete. */
    private static boolean bettingComplete(Table t) {
        int live = 0;
        boolean r = true;
        for (int j = 0; j < 8; j++) {
            if (!t.seatActive[j]) continue;
            live++;
            if (t.roundBets[j] != t.currentBet && !t.allIn[j]) r = false;
            if (!t.hasActed[j] && t.roundStage != 1) r = false;
        }
        return r || live < 2;
    }

    /** After an action: end the hand, move to the next street, act for all-in seats, or wait. */
    private void proceed(Table t) {
        while (t.running) {
            int live = 0, last = -1;
            for (int i = 0; i < 8; i++) if (t.seatActive[i]) { live++; last = i; }
            if (live <= 1) {
                int[] pay = new int[8];
                if (last >= 0) pay[last] = t.pot;
                endHand(t, pay, "", 1);
                return;
            }
            if (bettingComplete(t)) {
                if (t.roundStage >= 4) {
                    showdown(t);
                    return;
                }
                if (t.roundStage == 1) push(t, "2006|0|" + t.board[0] + "|" + t.board[1] + "|" + t.board[2] + "|");
                else push(t, "2006|" + (t.roundStage - 1) + "|" + t.board[t.roundStage + 1] + "|");
                // the client's nextBettingRound
                t.roundStage++;
                for (int i = 0; i < 8; i++) {
                    t.hasActed[i] = false;
                    t.roundBets[i] = 0;
                }
                t.lastMove = -1;
                t.lastActionPair[0] = 0;
                t.lastActionPair[1] = -1;
                t.currentBet = 0;
                t.activeSeat = t.dealer;
                advance(t);
                continue;
            }
            int s = t.activeSeat;
            if (t.allIn[s] || t.chips[s] == 0) {
                act(t, t.lastMove == 4 || t.lastMove == -1 ? 4 : 0); // an all-in seat has nothing to decide
                continue;
            }
            return;
        }
    }

    private synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Table t : tables.values()) {
            if (!t.running && t.startAt != 0 && now >= t.startAt) {
                t.startAt = 0;
                maybeStartHand(t);
            }
            if (!t.running) continue;
            Account a = t.seats[t.activeSeat];
            if (a == null) continue;
            boolean nothingOwed = t.lastMove == 4 || t.lastMove == -1;
            if (a.bot && now - t.turnStart >= BOT_DELAY_MS) {
                act(t, nothingOwed ? 4 : 0);
                proceed(t);
            } else if (!a.bot && now - t.turnStart >= HUMAN_TIMEOUT_MS) {
                act(t, nothingOwed ? 4 : 3);
                proceed(t);
            }
        }
    }

    private void showdown(Table t) {
        long[] score = new long[8];
        List<Integer> live = new ArrayList<>();
        for (int k = 1; k <= 8; k++) { // seats in order from the one after the dealer
            int i = (t.dealer + k) % 8;
            if (t.seatActive[i]) {
                live.add(i);
                score[i] = best7(t.hole[i][0], t.hole[i][1], t.board);
            }
        }
        List<Integer> levels = new ArrayList<>();
        for (int i : live) if (!levels.contains(t.contributed[i])) levels.add(t.contributed[i]);
        Collections.sort(levels);
        int[] pay = new int[8];
        int prev = 0, paid = 0, lastWinner = live.get(0);
        String name = "";
        boolean split = false;
        for (int li = 0; li < levels.size(); li++) {
            int level = levels.get(li);
            int amount = 0;
            for (int i = 0; i < 8; i++) amount += Math.min(t.contributed[i], level) - Math.min(t.contributed[i], prev);
            prev = level;
            long best = -1;
            for (int i : live) if (t.contributed[i] >= level) best = Math.max(best, score[i]);
            List<Integer> winners = new ArrayList<>();
            for (int i : live) if (t.contributed[i] >= level && score[i] == best) winners.add(i);
            if (amount == 0) continue;
            for (int w : winners) pay[w] += amount / winners.size();
            pay[winners.get(0)] += amount % winners.size();
            paid += amount;
            lastWinner = winners.get(0);
            if (name.isEmpty()) {
                int cat = (int) (best >> 20);
                name = HAND_NAMES[cat == 8 && ((best >> 16) & 15) == 14 ? 9 : cat];
                split = winners.size() > 1;
            }
        }
        pay[lastWinner] += t.pot - paid; // chips folded seats put in above every live seat's total
        endHand(t, pay, name, split ? 3 : 2);
    }

    private void endHand(Table t, int[] pay, String handName, int result) {
        StringBuilder sb = new StringBuilder("2005|");
        for (int i = 0; i < 8; i++) {
            t.chips[i] += pay[i];
            boolean show = t.seatActive[i] && t.seats[i] != null;
            sb.append(pay[i]).append('|').append(show ? t.hole[i][0] : 0).append('|').append(show ? t.hole[i][1] : 0).append('|');
        }
        sb.append(handName).append('|').append(result).append('|').append(t.code).append('|');
        push(t, sb.toString());
        t.running = false;
        for (int i = 0; i < 8; i++) if (t.seats[i] != null && !t.seats[i].bot) t.satIn[i] = false;
    }

    // ---------------------------------------------------------------- hand evaluation

    /** Best five of seven: category << 20 then five 4-bit rank slots (ace = 14). */
    static long best7(int h0, int h1, int[] board) {
        int[] seven = {h0, h1, board[0], board[1], board[2], board[3], board[4]};
        long best = 0;
        int[] five = new int[5];
        for (int a = 0; a < 7; a++) {
            for (int b = a + 1; b < 7; b++) {
                int n = 0;
                for (int i = 0; i < 7; i++) if (i != a && i != b) five[n++] = seven[i];
                best = Math.max(best, score5(five));
            }
        }
        return best;
    }

    static long score5(int[] c) {
        Integer[] r = new Integer[5];
        int[] count = new int[15];
        boolean flush = true;
        for (int i = 0; i < 5; i++) {
            r[i] = c[i] % 13 == 0 ? 14 : c[i] % 13 + 1;
            count[r[i]]++;
            flush &= c[i] / 13 == c[0] / 13;
        }
        java.util.Arrays.sort(r, (x, y) -> count[x] != count[y] ? count[y] - count[x] : y - x);
        boolean distinct = count[r[0]] == 1;
        boolean wheel = distinct && r[0] == 14 && r[1] == 5;
        boolean straight = distinct && (r[0] - r[4] == 4 || wheel);
        int cat;
        if (straight && flush) cat = 8;
        else if (count[r[0]] == 4) cat = 7;
        else if (count[r[0]] == 3 && count[r[3]] == 2) cat = 6;
        else if (flush) cat = 5;
        else if (straight) cat = 4;
        else if (count[r[0]] == 3) cat = 3;
        else if (count[r[0]] == 2 && count[r[2]] == 2) cat = 2;
        else if (count[r[0]] == 2) cat = 1;
        else cat = 0;
        long s = cat;
        for (int i = 0; i < 5; i++) s = s * 16 + (straight ? (i == 0 ? (wheel ? 5 : r[0]) : 0) : r[i]);
        return s;
    }

    // ---------------------------------------------------------------- hall of fame

    synchronized String handleScore(String body) {
        int amp = body.indexOf("&name=");
        int score;
        try {
            if (!body.startsWith("score=") || amp < 0) throw new NumberFormatException();
            score = Integer.parseInt(body.substring(6, amp).trim());
        } catch (NumberFormatException e) {
            return "false|Bad request|\n";
        }
        String name = body.substring(amp + 6);
        if (name.isEmpty()) name = "Player";
        scores.merge(name, score, Math::max);
        int mine = scores.get(name);
        int rank = 1;
        for (int v : scores.values()) if (v > mine) rank++;
        List<Map.Entry<String, Integer>> all = new ArrayList<>(scores.entrySet());
        all.sort((x, y) -> y.getValue() - x.getValue());
        StringBuilder sb = new StringBuilder("true|Your rank is " + rank + "|\n");
        for (int i = 0; i < all.size() && i < 10; i++) sb.append(all.get(i).getKey()).append('|').append(all.get(i).getValue()).append("|\n");
        return sb.toString();
    }
}
