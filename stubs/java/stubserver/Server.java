/*
 * Stand-in for MapChat's server (the real one is not available). It speaks the app's TCP line
 * protocol as the app's clients use it: UTF-8 lines, each request "<cmd> <args>\r\n".
 * On connect it sends "hello"; each request gets one reply line followed by "bye" (the clients skip
 * "hello", "bye" and empty lines and take the first other line as the reply). A "bye" from the
 * client is answered with "bye" and the connection is closed; otherwise the client closes it.
 * The work is done for real, in memory: users are created, looked up and changed.
 * cha_upIMG, soc_follow and soc_like are sent by the tests only, to give the server data (the app sends none).
 *
 *   regis {json}  -> "ok <newId>" | "Phone Number alreadly Existed" | "fail <message>"
 *   login {json}  -> {"result":"ok","IDUser":..,"Name":..,"Type":..,"Type2":..,"Email":..,"currCode":..}
 *                    | {"result":"fail"} (unknown login / wrong password)
 *                    | {"result":"fail","error":"<message>"} (malformed request)
 *   logfb {json}  -> as login; finds or creates the user of fb_id (Facebook) or goo_id (Google)
 *   edit  {json}  -> "ok" | "fail <message>"   ({"ID","name":"Email"|"Name"|"Password","value"})
 *   cha_upIMG <uid>_<time> <Base64>  -> "ok"   (tests only: keeps the picture of chat <uid>_<time>)
 *   cha_downIMG <uid>_<time>_<UID>   -> the picture in Base64 on one line | "fail no picture <uid>_<time>"
 *   soc_share {json}  -> "soc_share ok"   (keeps a post: uid, time, cat, data, lat, lng, user (TUser JSON),
 *                    img = its picture in Base64; the rest of the JSON is kept as sent; idpriv 0 = public,
 *                    shareTo "[owner,id,...]" = who else sees it. A post shared again under the same uid/time
 *                    takes the fields sent, adds to shareTo and keeps its picture when none is sent)
 *   soc_getShare <uid>_<time>        -> "soc_getShare {the post as shared, without img}" | "fail no post <uid>_<time>"
 *   soc_getIcon2 <uid>_<time>_<x>    -> "soc_getIcon2 <uid>_<time>_<x> <Base64 picture>" | "fail no picture <key>"
 *   soc_getIdl <user>  -> "soc_getIdl {pair}" | "soc_getIdl none": the next pair of pictures of one category
 *                    that user has not picked from, after the one last offered (keys as db.model.Ideal, strings:
 *                    time, iid1/iid2 "<uid>/<time>", win "0", curr "1", cat, fid1/fid2 picture ids, n1/n2 names)
 *   soc_idlWin {json}  -> "soc_idlWin ok"  (Ideal.hashString: uid picks win, one of fid1/fid2; once per pair)
 *   soc_getRnk <cat>   -> "soc_getRnk [{iid,cat,wins,uid,time,name,rnk}...]" pictures of cat (all when < 0) by wins
 *   soc_getTrans ["<uid>_<time>","<lang>","<text>"] -> the translation given through translation(..) on one
 *                    line | "fail no translation <text>"
 *   soc_ugc {json} -> the reporter's blocked user ids, e.g. [42] (report and choice kept, see socUgc)
 *   soc_follow <puid>_<ptid>_<uid>   -> "soc_follow ok"   (tests only: user uid follows post puid/ptid; once)
 *   soc_getFlw flw_<uid>_<time>      -> "soc_getFlw <args> [{id,name,time}...]" the posts uid follows older than
 *                    time (0: the newest), by post time: owner id and name, post time; 10 at a time
 *   soc_getFlw flr_<uid>_<page>      -> the same for who follows uid's posts, newest follow first: follower, follow
 *                    time; page from 1, 10 a page
 *   soc_like <puid>_<ptid>_<uid>     -> "soc_like ok"   (tests only: user uid likes post puid/ptid; once)
 *   soc_getAvt <id>                  -> "soc_getAvt <id> <Base64 avatar>" (the avatar sent with regis) | "fail no avatar <id>"
 *   soc_getLikes <puid>_<ptid>       -> "soc_getLikes <puid>_<ptid> [{IDUser,Name,Type,Type2,GCMKey}...]" the likers
 *                    (GCMKey: the country)
 *   soc_getByLoc {uid,lat,lng,cansee} -> "soc_getByLoc [{IDUser,Name,time,distance}...]" keeps uid's position, answers
 *                    the other users' last positions by distance (metres) with the time each was sent, leaving out
 *                    those whose last position came with cansee 0 (not visible to others)
 *   soc_frd {IDF,IDT,status}         -> "soc_frd {IDF,IDT,date,Name,status,user}" status 1: IDT accepts IDF's request,
 *                    both become friends ("fail no request" without one); other status: IDF asks IDT; Name and
 *                    user (as in soc_getLikes) are IDF's
 *   soc_getNews {query}_<before>  -> "soc_getNews <before> [post...]": up to 10 posts the user uid may see, newest
 *                    first, older than before (0 = newest); query: uid, own (1: own posts and those shared with uid
 *                    in private), by (that user's posts, 0 = anyone), type2, cat (-1 = any), txt (in data or
 *                    pname), days (0 = any age)
 *   soc_getMemBy <uid>_<time>_<x>     -> "soc_getMemBy {puid,ptid,list:[{uid,user,IDFrom}]}": who the post was shared
 *                    with in private (x = 0: everyone, else only user x)
 *   soc_getMems <uid>_<time>_0,<id>,...  -> "soc_getMems {as soc_getMemBy}": those not in the list
 *   get userByID <id>  -> "get userByID {IDUser,Login,Name,Email,Type,Type2}" | "fail unknown user <id>"
 *   soc2_img_last <uid>_<time>_<lastUpdate>  -> "soc2_img_last {puid,ptid,lastUpdate,list:[{uid,time,data,fuser,
 *                    name,otime,alive}]}": the post's picture when it changed after lastUpdate (-1 = never)
 *   soc2_get_img <uid>_<time>         -> "soc2_get_img <uid>_<time> <Base64 picture>" | "fail no picture <key>"
 *   other         -> "fail unknown command <cmd>"
 *
 * Start: Server.start(port) (0 = a free port), or main [port] (default 8888). Binds 127.0.0.1 only.
 * New commands: add a line to the command table in the constructor.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class Server {

    /** Longest request line accepted (regis carries Base64 avatars). */
    static final int MAX_LINE = 16 * 1024 * 1024;
    /** An idle connection is closed after this many milliseconds. */
    static final int IDLE_MS = 5 * 60 * 1000;
    static final long FIRST_ID = 1001;
    static final String PHONE_EXISTS = "Phone Number alreadly Existed"; // spelling as SignUp checks it

    /** Prints one line per request (command and reply, never the arguments) to System.out. */
    public static volatile boolean verbose = false;

    /** A user as the server keeps it. Fields are only changed under {@link #lock}. */
    static final class User {
        final long id;
        String login, email = "", name = "", password, currCode, nameC, country, fbId, gooId;
        int type, type2;
        final Map<String, byte[]> images = new ConcurrentHashMap<>(); // "avt", "avts"

        User(long id) { this.id = id; }
    }

    /** A command handler: gets the text after "<cmd> ", returns the single reply line. */
    interface Handler { String handle(String args); }

    /** jsonReply: failures are answered as {"result":"fail","error":..} instead of "fail ..". */
    record Command(Handler handler, boolean jsonReply) { }

    /** A malformed or refused request; the message goes back to the client. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refused(String message) { super(message); }
    }

    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> byLogin = new ConcurrentHashMap<>();
    private final Map<String, User> byFb = new ConcurrentHashMap<>();
    private final Map<String, User> byGoo = new ConcurrentHashMap<>();
    private final Map<String, byte[]> chatImages = new ConcurrentHashMap<>(); // "<uid>_<time>"
    private final AtomicLong nextId = new AtomicLong(FIRST_ID);
    private final Object lock = new Object(); // handlers run one at a time
    private final Gson gson = new Gson();

    private final ServerSocket serverSocket;
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;
    private volatile boolean running = true;

    private Server(int port) throws IOException {
        commands.put("regis", new Command(this::regis, false));
        commands.put("login", new Command(this::login, true));
        commands.put("logfb", new Command(this::logfb, true));
        commands.put("edit", new Command(this::edit, false));
        commands.put("cha_upIMG", new Command(this::chaUpImg, false));
        commands.put("cha_downIMG", new Command(this::chaDownImg, false));
        commands.put("soc_share", new Command(this::socShare, false));
        commands.put("soc_getShare", new Command(this::socGetShare, false));
        commands.put("soc_getIcon2", new Command(a -> picture("soc_getIcon2", a.trim().replaceFirst("_[^_]*$", ""), a), false));
        commands.put("soc_getIdl", new Command(this::socGetIdl, false));
        commands.put("soc_idlWin", new Command(this::socIdlWin, false));
        commands.put("soc_getRnk", new Command(this::socGetRnk, false));
        commands.put("soc_getNews", new Command(this::socGetNews, false));
        commands.put("soc_getMemBy", new Command(a -> "soc_getMemBy " + members(a, false), false));
        commands.put("soc_getMems", new Command(a -> "soc_getMems " + members(a, true), false));
        commands.put("get", new Command(this::get, false));
        commands.put("soc2_img_last", new Command(this::soc2ImgLast, false));
        commands.put("soc2_get_img", new Command(a -> picture("soc2_get_img", a.trim(), a), false));
        commands.put("soc_getTrans", new Command(this::socGetTrans, false));
        commands.put("soc_ugc", new Command(this::socUgc, false));
        commands.put("soc_follow", new Command(this::socFollow, false));
        commands.put("soc_getFlw", new Command(this::socGetFlw, false));
        commands.put("soc_like", new Command(this::socLike, false));
        commands.put("soc_getLikes", new Command(this::socGetLikes, false));
        commands.put("soc_getAvt", new Command(this::socGetAvt, false));
        commands.put("soc_getByLoc", new Command(this::socGetByLoc, false));
        commands.put("soc_frd", new Command(this::socFrd, false));

        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-conn");
            t.setDaemon(true);
            return t;
        });
        acceptor = new Thread(this::acceptLoop, "stubserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) and returns it, already accepting. */
    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() { return serverSocket.getLocalPort(); }

    public int userCount() { return users.size(); }

    /** Image bytes a user sent with regis under key "avt" or "avts"; null when none. */
    public byte[] image(long userId, String key) {
        User u = users.get(userId);
        return u == null ? null : u.images.get(key);
    }

    /** Closes the listening socket and every open connection. */
    public void stop() {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        for (Socket s : open) closeQuietly(s);
        pool.shutdownNow();
        try { acceptor.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        verbose = true;
        Server s = start(port);
        System.out.println("listening on 127.0.0.1:" + s.port());
        s.acceptor.join();
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (running) {
            Socket s = null;
            try {
                s = serverSocket.accept();
                open.add(s);
                Socket conn = s;
                pool.execute(() -> serve(conn));
            } catch (IOException | RuntimeException e) { // RuntimeException: pool shut down by stop()
                if (s != null) { open.remove(s); closeQuietly(s); }
                if (running) System.err.println("stubserver accept: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(IDLE_MS);
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            send(out, "hello");
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                if (line.equals("bye")) {
                    send(out, "bye");
                    break;
                }
                send(out, answer(line), "bye");
            }
        } catch (LineTooLong e) {
            try { send(s.getOutputStream(), "fail request line too long", "bye"); } catch (IOException ignored) { }
        } catch (SocketException | SocketTimeoutException e) {
            // the client went away, stayed idle too long, or stop() closed the socket
        } catch (IOException e) {
            if (running) System.err.println("stubserver connection: " + e);
        } finally {
            open.remove(s);
            closeQuietly(s);
        }
    }

    /** Runs one request line through its command handler and returns the reply line. */
    String answer(String line) {
        int sp = line.indexOf(' ');
        String cmd = sp < 0 ? line : line.substring(0, sp);
        String args = sp < 0 ? "" : line.substring(sp + 1);
        Command c = commands.get(cmd);
        String reply;
        if (c == null) {
            reply = "fail unknown command " + cmd;
        } else {
            try {
                synchronized (lock) {
                    reply = c.handler().handle(args);
                }
            } catch (RuntimeException e) {
                String msg = e instanceof Refused ? e.getMessage() : "bad request (" + e.getClass().getSimpleName() + ")";
                if (c.jsonReply()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("result", "fail");
                    o.addProperty("error", msg);
                    reply = gson.toJson(o);
                } else {
                    reply = "fail " + msg;
                }
            }
        }
        reply = reply.replace('\r', ' ').replace('\n', ' '); // one reply, one line
        if (verbose) System.out.println(cmd + " -> " + (reply.length() > 200 ? reply.substring(0, 200) + "…" : reply));
        return reply;
    }

    private static final class LineTooLong extends IOException {
        private static final long serialVersionUID = 1L;
    }

    /** Reads one line (ended by "\n", an optional "\r" before it removed); null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') break;
            if (buf.size() >= MAX_LINE) throw new LineTooLong();
            buf.write(b);
        }
        if (b == -1 && buf.size() == 0) return null;
        byte[] bytes = buf.toByteArray();
        int n = bytes.length;
        if (n > 0 && bytes[n - 1] == '\r') n--;
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, String... lines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) sb.append(l).append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void closeQuietly(Socket s) {
        try { s.close(); } catch (IOException ignored) { }
    }

    // ---------------------------------------------------------------- commands

    /** regis: creates a user; "ok <id>", or PHONE_EXISTS when the Login is taken. */
    private String regis(String args) {
        JsonObject o = json(args);
        String login = required(o, "Login").trim();
        String password = required(o, "Password");
        if (login.isEmpty() || password.isEmpty()) throw new Refused("Login and Password are required");
        if (byLogin.containsKey(login)) return PHONE_EXISTS;
        byte[] avt = imageOf(o, "avt"), avts = imageOf(o, "avts");

        User u = new User(nextId.getAndIncrement());
        u.login = login;
        u.password = password;
        u.email = orEmpty(str(o, "Email")).trim();
        u.name = orEmpty(str(o, "Name"));
        u.type = intOf(o, "Type", 0);
        u.type2 = intOf(o, "Type2", 0);
        u.currCode = str(o, "currCode");
        u.nameC = str(o, "name_c");
        if (avt != null) u.images.put("avt", avt);
        if (avts != null) u.images.put("avts", avts);
        add(u);
        return "ok " + u.id;
    }

    /** login: Login + Password; {"result":"fail"} when unknown or wrong. */
    private String login(String args) {
        JsonObject o = json(args);
        String login = required(o, "Login").trim();
        String password = required(o, "Password");
        User u = byLogin.get(login);
        if (u == null || u.password == null || !u.password.equals(password)) {
            JsonObject r = new JsonObject();
            r.addProperty("result", "fail");
            return gson.toJson(r);
        }
        return loginReply(u);
    }

    /** logfb: the user of fb_id or goo_id, created on first sight; answered as login. */
    private String logfb(String args) {
        JsonObject o = json(args);
        String fb = orEmpty(str(o, "fb_id")).trim(), goo = orEmpty(str(o, "goo_id")).trim();
        if (fb.isEmpty() && goo.isEmpty()) throw new Refused("fb_id or goo_id is required");
        boolean isFb = !fb.isEmpty();
        User u = isFb ? byFb.get(fb) : byGoo.get(goo);
        if (u == null) {
            String login = isFb ? "fb:" + fb : "goo:" + goo;
            if (byLogin.containsKey(login)) throw new Refused("Login " + login + " is taken");
            u = new User(nextId.getAndIncrement());
            u.login = login;
            if (isFb) u.fbId = fb; else u.gooId = goo;
            u.name = orEmpty(str(o, "name"));
            u.email = orEmpty(str(o, "email")).trim();
            u.type = intOf(o, "type", 5);
            u.type2 = intOf(o, "type2", 0);
            u.country = str(o, "country");
            add(u);
        }
        return loginReply(u);
    }

    /** edit: sets Email, Name or Password of user ID; "ok" or "fail <message>". */
    private String edit(String args) {
        JsonObject o = json(args);
        long id;
        try {
            id = Long.parseLong(required(o, "ID").trim());
        } catch (NumberFormatException e) {
            throw new Refused("bad ID");
        }
        String field = required(o, "name");
        String value = required(o, "value");
        User u = users.get(id);
        if (u == null) throw new Refused("unknown user " + id);
        if (value.isBlank()) throw new Refused(field + " is empty");
        switch (field) {
            case "Email" -> {
                String email = value.trim();
                for (User other : users.values())
                    if (other != u && other.email.equalsIgnoreCase(email))
                        throw new Refused("Email already used by another user");
                u.email = email;
            }
            case "Name" -> u.name = value;
            case "Password" -> u.password = value;
            default -> throw new Refused("cannot edit " + field);
        }
        return "ok";
    }

    /** cha_upIMG: "<uid>_<time> <Base64>" keeps the picture of that chat. */
    private String chaUpImg(String args) {
        String[] a = args.trim().split(" ", 2);
        if (a.length < 2 || !a[0].matches("\\d+_\\d+")) throw new Refused("expected <uid>_<time> <Base64>");
        JsonObject o = new JsonObject();
        o.addProperty("img", a[1]);
        chatImages.put(a[0], imageOf(o, "img"));
        return "ok";
    }

    /** cha_downIMG: "<uid>_<time>_<UID>" answers the picture of chat <uid>_<time> in Base64. */
    private String chaDownImg(String args) {
        String key = args.trim().replaceFirst("_[^_]*$", "");
        byte[] img = chatImages.get(key);
        if (img == null) return "fail no picture " + key;
        return Base64.getEncoder().encodeToString(img);
    }

    // ---------------------------------------------------------------- shared posts, pick one of two

    /** A shared post: its JSON as sent (without "img"), its picture (null when none), its wins. */
    static final class Share {
        final long id, uid, time;
        final int cat;
        final JsonObject post;
        final byte[] pic;
        long wins, updated = System.currentTimeMillis();

        Share(long id, long uid, long time, int cat, JsonObject post, byte[] pic) {
            this.id = id; this.uid = uid; this.time = time; this.cat = cat; this.post = post; this.pic = pic;
        }
    }

    private final Map<String, Share> shares = new LinkedHashMap<>(); // "<uid>/<time>", in the order shared
    private final Set<String> picked = new HashSet<>();               // "<user> <fid1>_<fid2>"
    private final Map<Long, String> lastPair = new HashMap<>();       // user -> "<fid1>_<fid2>" last offered

    /**
     * soc_share: keeps a post with its picture. A post shared again under the same uid/time takes the fields
     * sent, adds the people of shareTo to its own and keeps its picture when none is sent.
     */
    private String socShare(String args) {
        JsonObject o = json(args);
        long uid = longOf(o, "uid"), time = longOf(o, "time");
        byte[] pic = imageOf(o, "img");
        o.remove("img");
        Share old = shares.get(uid + "/" + time);
        if (old != null) {
            Set<Long> to = sharedWith(old);
            to.addAll(sharedWith(o));
            old.post.entrySet().forEach(e -> { if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue()); });
            o.addProperty("shareTo", gson.toJson(to));
            if (pic == null) pic = old.pic;
        }
        Share s = new Share(old != null ? old.id : shares.size() + 1L, uid, time, intOf(o, "cat", 0), o, pic);
        if (old != null) s.wins = old.wins;
        shares.put(uid + "/" + time, s);
        return "soc_share ok";
    }

    /** soc_getShare: the post <uid>_<time> as it was shared. */
    private String socGetShare(String args) {
        Share s = shares.get(args.trim().replace('_', '/'));
        if (s == null) return "fail no post " + args.trim();
        return "soc_getShare " + gson.toJson(s.post);
    }

    /** soc_getIcon2 / soc2_get_img: "<cmd> <key asked> <Base64>", the picture of post "<uid>_<time>". */
    private String picture(String cmd, String post, String args) {
        String key = args.trim();
        Share s = shares.get(post.replace('_', '/'));
        if (s == null || s.pic == null) return "fail no picture " + key;
        return cmd + " " + key + " " + Base64.getEncoder().encodeToString(s.pic);
    }

    /** Every pair of pictures of one category, by category, then in the order shared. */
    private List<Share[]> pairs() {
        List<Share> pics = shares.values().stream().filter(s -> s.pic != null)
                .sorted(Comparator.comparingInt(s -> s.cat)).toList();
        List<Share[]> re = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++)
            for (int j = i + 1; j < pics.size() && pics.get(j).cat == pics.get(i).cat; j++)
                re.add(new Share[]{pics.get(i), pics.get(j)});
        return re;
    }

    /** soc_getIdl: the next pair the user has not picked from, after the one last offered. */
    private String socGetIdl(String args) {
        long user = longOf(args);
        List<Share[]> all = pairs();
        int start = 0;
        for (int i = 0; i < all.size(); i++)
            if (pairKey(all.get(i)).equals(lastPair.get(user))) start = i + 1;
        for (int k = 0; k < all.size(); k++) {
            Share[] p = all.get((start + k) % all.size());
            if (picked.contains(user + " " + pairKey(p))) continue;
            lastPair.put(user, pairKey(p));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("time", "" + System.currentTimeMillis());
            m.put("iid1", p[0].uid + "/" + p[0].time);
            m.put("iid2", p[1].uid + "/" + p[1].time);
            m.put("win", "0");
            m.put("curr", "1");
            m.put("cat", "" + p[0].cat);
            m.put("fid1", "" + p[0].id);
            m.put("fid2", "" + p[1].id);
            m.put("n1", nameOf(p[0]));
            m.put("n2", nameOf(p[1]));
            return "soc_getIdl " + gson.toJson(m);
        }
        return "soc_getIdl none";
    }

    /** soc_idlWin: uid picked win (fid1 or fid2); a pair counts once per user. */
    private String socIdlWin(String args) {
        JsonObject o = json(args);
        long user = longOf(o, "uid"), f1 = longOf(o, "fid1"), f2 = longOf(o, "fid2"), win = longOf(o, "win");
        Share w = shares.values().stream().filter(s -> s.id == win).findFirst().orElse(null);
        if (w == null || (win != f1 && win != f2)) throw new Refused("win must be fid1 or fid2");
        if (picked.add(user + " " + f1 + "_" + f2)) w.wins++;
        return "soc_idlWin ok";
    }

    /** soc_getRnk: the pictures of a category (all when cat &lt; 0), most wins first, ranked from 1. */
    private String socGetRnk(String args) {
        long cat = longOf(args);
        List<Share> pics = shares.values().stream().filter(s -> s.pic != null && (cat < 0 || s.cat == cat))
                .sorted((a, b) -> Long.compare(b.wins, a.wins)).toList();
        JsonArray a = new JsonArray();
        for (Share s : pics) {
            JsonObject r = new JsonObject();
            r.addProperty("iid", s.id);
            r.addProperty("cat", s.cat);
            r.addProperty("wins", s.wins);
            r.addProperty("uid", s.uid);
            r.addProperty("time", s.time);
            r.addProperty("name", nameOf(s));
            r.addProperty("rnk", a.size() + 1);
            a.add(r);
        }
        return "soc_getRnk " + gson.toJson(a);
    }

    // ---------------------------------------------------------------- the feed, who sees a post, its pictures

    /** The people a post was shared with (shareTo "[owner,id,...]"), the owner left out. */
    private Set<Long> sharedWith(JsonObject post) {
        Set<Long> to = new java.util.LinkedHashSet<>();
        String s = str(post, "shareTo");
        if (s != null && !s.isBlank())
            for (long id : gson.fromJson(s, long[].class)) to.add(id);
        to.remove(longOf(post, "uid"));
        return to;
    }

    private Set<Long> sharedWith(Share s) { return sharedWith(s.post); }

    private static boolean isPublic(Share s) { return intOf(s.post, "idpriv", 0) == 0; }

    /** soc_getNews: a page of the posts the user may see, narrowed by the query. */
    private String socGetNews(String args) {
        int cut = args.lastIndexOf('_');
        if (cut < 0) throw new Refused("expected {query}_<before>");
        JsonObject q = json(args.substring(0, cut));
        long before = longOf(args.substring(cut + 1));
        long me = longOf(q, "uid"), by = intOf(q, "by", 0);
        boolean own = intOf(q, "own", 0) == 1;
        int type2 = intOf(q, "type2", 0), cat = intOf(q, "cat", -1), days = intOf(q, "days", 0);
        String txt = orEmpty(str(q, "txt")).trim().toLowerCase(Locale.ROOT);
        long since = days > 0 ? System.currentTimeMillis() - days * 86400000L : 0;
        JsonArray a = new JsonArray();
        shares.values().stream()
                .filter(s -> s.uid == me || isPublic(s) || sharedWith(s).contains(me))
                .filter(s -> !own || s.uid == me || (!isPublic(s) && sharedWith(s).contains(me)))
                .filter(s -> by == 0 || s.uid == by)
                .filter(s -> intOf(s.post, "type2", 0) == type2 && (cat < 0 || s.cat == cat))
                .filter(s -> txt.isEmpty() || (orEmpty(str(s.post, "data")) + " " + orEmpty(str(s.post, "pname")))
                        .toLowerCase(Locale.ROOT).contains(txt))
                .filter(s -> s.time >= since && (before <= 0 || s.time < before))
                .sorted((x, y) -> Long.compare(y.time, x.time)).limit(10)
                .forEach(s -> a.add(s.post));
        return "soc_getNews " + before + " " + gson.toJson(a);
    }

    /** soc_getMemBy / soc_getMems: who the post was shared with (one user, or those not in a list), with names. */
    private String members(String args, boolean notIn) {
        String[] k = args.trim().split("_", 3);
        if (k.length < 3) throw new Refused("expected <uid>_<time>_<x>");
        Share s = shares.get(k[0] + "/" + k[1]);
        if (s == null) throw new Refused("no post " + k[0] + "_" + k[1]);
        Set<Long> skip = new HashSet<>();
        for (String id : k[2].split(",")) skip.add(longOf(id));
        long only = notIn ? 0 : longOf(k[2]);
        JsonArray list = new JsonArray();
        for (long m : sharedWith(s)) {
            if (notIn ? skip.contains(m) : only != 0 && m != only) continue;
            JsonObject r = new JsonObject();
            r.addProperty("uid", m);
            r.addProperty("user", gson.toJson(userJson(m)));
            r.addProperty("IDFrom", s.uid);
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("puid", s.uid);
        o.addProperty("ptid", s.time);
        o.add("list", list);
        return gson.toJson(o);
    }

    /**
     * Adds user id to r as the app reads users: IDUser, then the keys asked, in that order (Login, Name,
     * Email, Type, Type2; currCode when set; GCMKey = the country, when set). Unknown users: the id only.
     */
    private JsonObject userJson(JsonObject r, long id, String... keys) {
        r.addProperty("IDUser", id);
        User u = users.get(id);
        if (u == null) return r;
        String country = u.nameC != null ? u.nameC : u.country;
        for (String k : keys) {
            switch (k) {
                case "Login" -> r.addProperty(k, u.login);
                case "Name" -> r.addProperty(k, u.name);
                case "Email" -> r.addProperty(k, u.email);
                case "Type" -> r.addProperty(k, u.type);
                case "Type2" -> r.addProperty(k, u.type2);
                case "currCode" -> { if (u.currCode != null) r.addProperty(k, u.currCode); } // Main reads it with getString
                case "GCMKey" -> { if (country != null) r.addProperty(k, country.replaceFirst("^\\d+_", "")); }
            }
        }
        return r;
    }

    /** A user as get userByID / soc_getMemBy answer it. */
    private JsonObject userJson(long id) {
        return userJson(new JsonObject(), id, "Login", "Name", "Email", "Type", "Type2");
    }

    /** get userByID <id>: that user. */
    private String get(String args) {
        String[] a = args.trim().split(" ");
        if (a.length != 2 || !a[0].equals("userByID")) throw new Refused("expected userByID <id>");
        long id = longOf(a[1]);
        if (!users.containsKey(id)) return "fail unknown user " + id;
        return "get userByID " + gson.toJson(userJson(id));
    }

    /** soc2_img_last: the post's picture, listed when it changed after lastUpdate. */
    private String soc2ImgLast(String args) {
        String[] k = args.trim().split("_");
        if (k.length != 3) throw new Refused("expected <uid>_<time>_<lastUpdate>");
        Share s = shares.get(k[0] + "/" + k[1]);
        if (s == null) throw new Refused("no post " + k[0] + "_" + k[1]);
        JsonArray list = new JsonArray();
        if (s.pic != null && longOf(k[2]) < s.updated) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("uid", "" + s.uid);
            m.put("time", "" + s.time);
            m.put("data", orEmpty(str(s.post, "data")));
            m.put("fuser", orEmpty(str(s.post, "user")));
            m.put("name", nameOf(s));
            m.put("otime", "" + s.time);
            m.put("alive", "1");
            list.add(gson.toJsonTree(m));
        }
        JsonObject o = new JsonObject();
        o.addProperty("puid", s.uid);
        o.addProperty("ptid", s.time);
        o.addProperty("lastUpdate", s.updated);
        o.add("list", list);
        return "soc2_img_last " + gson.toJson(o);
    }

    private static String pairKey(Share[] p) { return p[0].id + "_" + p[1].id; }

    /** The poster's name: Name of the post's user JSON, else of the registered user, else "". */
    private String nameOf(Share s) {
        try {
            String n = str(JsonParser.parseString(str(s.post, "user")).getAsJsonObject(), "Name");
            if (n != null) return n;
        } catch (RuntimeException ignored) {
        }
        User u = users.get(s.uid);
        return u == null ? "" : u.name;
    }

    private static long longOf(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("expected a number");
        }
    }

    private static long longOf(JsonObject o, String key) { return longOf(required(o, key)); }

    // ---------------------------------------------------------------- chats: translate, report / block

    private final Map<String, String> translations = new ConcurrentHashMap<>(); // "<lang>\t<text>"
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final Map<Long, Set<Long>> blocked = new ConcurrentHashMap<>();

    /** Gives the server the translation of text into lang, which soc_getTrans then answers. */
    public void translation(String lang, String text, String translated) {
        translations.put(lang + "\t" + text.trim(), translated);
    }

    /** The soc_ugc requests received, as sent (JSON). */
    public List<String> reports() {
        return reports;
    }

    /**
     * soc_getTrans: ["<uid>_<time>","<lang>","<text>"]. No translator here: only a translation given
     * through translation(..) is answered. (A translation that is exactly "hello" or "bye" is skipped
     * by the clients as a protocol line.)
     */
    private String socGetTrans(String args) {
        String[] a = gson.fromJson(args, String[].class);
        if (a == null || a.length < 3) throw new Refused("expected [\"<uid>_<time>\",\"<lang>\",\"<text>\"]");
        String t = translations.get(a[1] + "\t" + a[2].trim());
        return t != null ? t : "fail no translation " + a[2];
    }

    /**
     * soc_ugc: {ME, UID, TID, cb1 report post, cb2 report user, cb3 block user, cb4 block post,
     * reason, desc}. The request is kept; cb3 "1" adds UID to ME's blocked users, and the answer is
     * ME's blocked user ids as a JSON array.
     */
    private String socUgc(String args) {
        JsonObject o = json(args);
        long me = (long) Double.parseDouble(required(o, "ME"));
        reports.add(args);
        Set<Long> b = blocked.computeIfAbsent(me, k -> new TreeSet<>());
        if ("1".equals(str(o, "cb3")))
            b.add((long) Double.parseDouble(required(o, "UID")));
        return gson.toJson(b);
    }

    // ---------------------------------------------------------------- people: follows, likes, positions, friends

    /** Rows of a page of the following / followers lists. */
    static final int FLW_PAGE = 10;

    record Follow(long uid, Share post, long time) { }

    private final List<Follow> follows = new ArrayList<>();                 // in the order followed
    private final Map<String, List<Long>> likes = new HashMap<>();           // "<puid>/<ptid>" -> likers in order
    private final Map<Long, double[]> positions = new LinkedHashMap<>();    // uid -> {lat, lng, time, cansee}
    private final Set<String> friendReqs = new HashSet<>(), friends = new HashSet<>(); // "<from>_<to>", both ways

    /** Friends on the server: true when a and b are (tests read it). */
    public boolean friends(long a, long b) {
        synchronized (lock) {
            return friends.contains(a + "_" + b) && friends.contains(b + "_" + a);
        }
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Refused("unknown user " + id);
        return u;
    }

    /** "<puid>_<ptid>[_<uid>]": the post and, with three parts, a user; both must exist. */
    private Object[] postAndUser(String args) {
        String[] a = args.trim().split("_");
        Share s = shares.get(longOf(a[0]) + "/" + longOf(a.length > 1 ? a[1] : ""));
        if (s == null) throw new Refused("no post " + args.trim());
        return new Object[]{s, a.length > 2 ? user(longOf(a[2])) : null};
    }

    /** A user as the app's TUser: IDUser, Name, Type, Type2, GCMKey = the country. */
    private JsonObject tUser(User u) {
        return userJson(new JsonObject(), u.id, "Name", "Type", "Type2", "GCMKey");
    }

    private String socFollow(String args) {
        Object[] pu = postAndUser(args);
        User u = (User) pu[1];
        if (u == null) throw new Refused("expected <puid>_<ptid>_<uid>");
        if (follows.stream().noneMatch(f -> f.uid == u.id && f.post == pu[0]))
            follows.add(new Follow(u.id, (Share) pu[0], System.currentTimeMillis()));
        return "soc_follow ok";
    }

    private String socGetFlw(String args) {
        String[] a = args.trim().split("_");
        if (a.length != 3) throw new Refused("expected flw_<uid>_<time> or flr_<uid>_<page>");
        long uid = longOf(a[1]), n = longOf(a[2]);
        JsonArray rows = new JsonArray();
        if (a[0].equals("flw")) {
            follows.stream().filter(f -> f.uid == uid && (n == 0 || f.post.time < n))
                    .sorted((x, y) -> Long.compare(y.post.time, x.post.time)).limit(FLW_PAGE)
                    .forEach(f -> rows.add(flwRow(f.post.uid, f.post.time)));
        } else if (a[0].equals("flr")) {
            List<Follow> mine = new ArrayList<>(); // newest first
            for (int i = follows.size() - 1; i >= 0; i--)
                if (follows.get(i).post.uid == uid) mine.add(follows.get(i));
            mine.stream().skip((Math.max(n, 1) - 1) * FLW_PAGE).limit(FLW_PAGE)
                    .forEach(f -> rows.add(flwRow(f.uid, f.time)));
        } else {
            throw new Refused("unknown list " + a[0]);
        }
        return "soc_getFlw " + args.trim() + " " + gson.toJson(rows);
    }

    private JsonObject flwRow(long id, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        User u = users.get(id);
        o.addProperty("name", u == null ? "" : u.name);
        o.addProperty("time", time);
        return o;
    }

    private String socLike(String args) {
        Object[] pu = postAndUser(args);
        Share s = (Share) pu[0];
        if (pu[1] == null) throw new Refused("expected <puid>_<ptid>_<uid>");
        List<Long> l = likes.computeIfAbsent(s.uid + "/" + s.time, k -> new ArrayList<>());
        if (!l.contains(((User) pu[1]).id)) l.add(((User) pu[1]).id);
        return "soc_like ok";
    }

    private String socGetLikes(String args) {
        Share s = (Share) postAndUser(args)[0];
        JsonArray a = new JsonArray();
        for (long id : likes.getOrDefault(s.uid + "/" + s.time, List.of()))
            a.add(tUser(users.get(id)));
        return "soc_getLikes " + s.uid + "_" + s.time + " " + gson.toJson(a);
    }

    private String socGetAvt(String args) {
        long id = longOf(args);
        byte[] avt = image(id, "avt");
        return avt == null ? "fail no avatar " + id : "soc_getAvt " + id + " " + Base64.getEncoder().encodeToString(avt);
    }

    private String socGetByLoc(String args) {
        JsonObject o = json(args);
        User me = user(longOf(o, "uid"));
        double lat = Double.parseDouble(required(o, "lat")), lng = Double.parseDouble(required(o, "lng"));
        positions.put(me.id, new double[]{lat, lng, System.currentTimeMillis(), intOf(o, "cansee", 1)});
        List<JsonObject> near = new ArrayList<>();
        positions.forEach((id, p) -> {
            if (id == me.id || p[3] == 0) return;
            JsonObject r = userJson(new JsonObject(), id, "Name");
            r.addProperty("time", (long) p[2]);
            r.addProperty("distance", metres(lat, lng, p[0], p[1]));
            near.add(r);
        });
        near.sort(Comparator.comparingDouble(r -> r.get("distance").getAsDouble()));
        return "soc_getByLoc " + gson.toJson(near);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private String socFrd(String args) {
        JsonObject o = json(args);
        User from = user(longOf(o, "IDF")), to = user(longOf(o, "IDT"));
        int status = intOf(o, "status", 0);
        String key = from.id + "_" + to.id;
        if (status == 1) {
            if (!friendReqs.remove(key) && !friends.contains(key)) throw new Refused("no request " + key);
            friends.add(key);
            friends.add(to.id + "_" + from.id);
        } else {
            friendReqs.add(key);
        }
        JsonObject r = new JsonObject();
        r.addProperty("IDF", from.id);
        r.addProperty("IDT", to.id);
        r.addProperty("date", System.currentTimeMillis());
        r.addProperty("Name", from.name);
        r.addProperty("status", status);
        r.add("user", tUser(from));
        return "soc_frd " + gson.toJson(r);
    }


    // ---------------------------------------------------------------- helpers

    private void add(User u) {
        users.put(u.id, u);
        byLogin.put(u.login, u);
        if (u.fbId != null) byFb.put(u.fbId, u);
        if (u.gooId != null) byGoo.put(u.gooId, u);
    }

    private String loginReply(User u) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "ok");
        return gson.toJson(userJson(r, u.id, "Name", "Type", "Type2", "Email", "currCode"));
    }

    private static JsonObject json(String args) {
        try {
            JsonElement e = JsonParser.parseString(args);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw new Refused("request is not a JSON object");
    }

    /** The value as a string (numbers included); null when absent or JSON null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new Refused(key + " must be a string");
        return e.getAsString();
    }

    private static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null) throw new Refused(key + " is missing");
        return v;
    }

    /** An int sent as a number or a numeric string; def when absent or empty. */
    private static int intOf(JsonObject o, String key, int def) {
        String v = str(o, key);
        if (v == null || v.isBlank()) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused(key + " must be a number");
        }
    }

    /** Base64 file bytes; null when absent or empty. */
    private static byte[] imageOf(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.isBlank()) return null;
        try {
            return Base64.getDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            throw new Refused(key + " is not Base64");
        }
    }

    private static String orEmpty(String s) { return s == null ? "" : s; }
}
