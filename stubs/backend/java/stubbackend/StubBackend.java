/*
 * Stand-in for the app's server, which can't be had (see shared BACKEND.md). One program serves the
 * HTTP API (POST /app/<name>, form in, JSON out) and the socket.io chat on loopback, and keeps users,
 * codes, rooms, pictures, favourites and reports in memory only. Every answer is computed from what
 * was sent and stored. No SMS is sent: a code is logged and tests read it with lastCode. No media
 * flows: rtmp_url and replay_url only name this machine.
 */
package stubbackend;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubBackend {
    private static final int PAGE_SIZE = 10;

    static class User {
        String id, phone, password, nickname, name = "", gender = "", address = "", icon = "";
    }

    static class Room {
        String id, userId, title, content, password, preTime, state, pic = "";
        boolean openPassword, openPre, del, released;
        int views;
        List<String> reports = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, List<String>> favourites = new HashMap<>();
    private final Map<String, byte[]> pics = new HashMap<>();
    private int nextId = 1000;
    private HttpServer http;
    private SocketIOServer chat;
    private int chatPort;

    public static StubBackend start(int httpPort, int chatPort) throws IOException {
        StubBackend b = new StubBackend();
        b.startHttp(httpPort);
        b.startChat(chatPort);
        return b;
    }

    public static void main(String[] args) throws IOException {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Stub backend: HTTP on http://localhost:" + b.httpPort()
                + "/ , chat on http://localhost:" + b.chatPort() + " (Ctrl-C stops it)");
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int chatPort() {
        return chatPort;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized List<String> reports(String roomId) {
        Room r = rooms.get(roomId);
        return r == null ? new ArrayList<String>() : new ArrayList<>(r.reports);
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    private void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "localhost:" + httpPort();
        }
        if (path.startsWith("/app/") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Map<String, Object> answer;
            synchronized (this) {
                answer = call(path.substring(5), form, host);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] pic;
        Room room;
        synchronized (this) {
            pic = pics.get(path);
            room = path.startsWith("/share/") ? rooms.get(path.substring(7)) : null;
        }
        if (pic != null) {
            send(ex, 200, "image/jpeg", pic);
        } else if (room != null) {
            send(ex, 200, "text/plain; charset=utf-8", (room.title + "\n" + room.content).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> call(String name, Map<String, String> p, String host) {
        String base = "http://" + host;
        User user = usersById.get(p.get("user_id"));
        Room room = rooms.get(p.get("room_id"));
        String phone = p.get("phoneNo");
        switch (name) {
            case "getVerifiCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return ok();
            }
            case "register": {
                if (codes.get(phone) == null || !codes.get(phone).equals(p.get("verificode"))) {
                    return error("验证码错误");
                }
                if (usersByPhone.containsKey(phone)) {
                    return error("该手机号已注册");
                }
                User u = new User();
                u.id = String.valueOf(nextId++);
                u.phone = phone;
                u.nickname = phone;
                u.password = p.get("password");
                usersByPhone.put(phone, u);
                usersById.put(u.id, u);
                codes.remove(phone);
                return ok();
            }
            case "login": {
                User u = usersByPhone.get(phone);
                if (u == null) {
                    return error("用户不存在");
                }
                if (!u.password.equals(p.get("password"))) {
                    return error("密码错误");
                }
                Map<String, Object> m = ok();
                m.put("user_id", u.id);
                return m;
            }
            case "resetPassword": {
                if (codes.get(phone) == null || !codes.get(phone).equals(p.get("verificode"))) {
                    return error("验证码错误");
                }
                User u = usersByPhone.get(phone);
                if (u == null) {
                    return error("用户不存在");
                }
                u.password = p.get("password");
                codes.remove(phone);
                return ok();
            }
            case "roomList":
                return page("roomList", p, base, null, false);
            case "getPreRoomInfo":
            case "getRoomInfo": {
                if (room == null || room.del) {
                    return error("房间不存在");
                }
                if (name.equals("getRoomInfo")) {
                    room.views++;
                }
                return roomJson(room, ok(), base);
            }
            case "report": {
                if (room == null) {
                    return error("房间不存在");
                }
                room.reports.add(p.get("alternative"));
                return ok();
            }
            case "saveRoomStatus": {
                if (room == null) {
                    return error("房间不存在");
                }
                room.state = p.get("state");
                return ok();
            }
        }
        if (user == null) {
            return error("用户不存在");
        }
        List<String> favs = favourites.get(user.id);
        if (favs == null) {
            favs = new ArrayList<>();
            favourites.put(user.id, favs);
        }
        switch (name) {
            case "getUserInfo": {
                Map<String, Object> m = ok();
                m.put("icon_url", user.icon.isEmpty() ? "" : base + user.icon);
                m.put("nickname", user.nickname);
                m.put("name", user.name);
                m.put("gender", user.gender);
                m.put("address", user.address);
                return m;
            }
            case "updateUserInfo": {
                user.nickname = p.get("nickname");
                user.name = p.get("name");
                user.gender = p.get("gender");
                user.address = p.get("address");
                user.icon = savePic(p.get("icon_update"), user.icon);
                return ok();
            }
            case "createRoom": {
                Room r = new Room();
                r.id = String.valueOf(nextId++);
                r.userId = user.id;
                fill(r, p);
                r.state = r.openPre ? "0" : "4";
                rooms.put(r.id, r);
                Map<String, Object> full = roomJson(r, ok(), base);
                Map<String, Object> m = ok();
                for (String key : new String[]{"room_id", "rtmp_url", "share_url", "pic_url"}) {
                    m.put(key, full.get(key));
                }
                return m;
            }
            case "myLive":
                return page("myLive", p, base, user.id, false);
            case "myFavorite":
                return page("favorite", p, base, user.id, true);
        }
        if (room == null) {
            return error("房间不存在");
        }
        switch (name) {
            case "isFavorite": {
                Map<String, Object> m = ok();
                m.put("isFavorite", favs.contains(room.id));
                return m;
            }
            case "favorite":
                if (favs.contains(room.id)) {
                    return error("该房间已收藏");
                }
                favs.add(0, room.id);
                return ok();
            case "cancelFavorite":
                if (!favs.remove(room.id)) {
                    return error("该房间未收藏");
                }
                return ok();
        }
        if (room.del) {
            return error("房间不存在");
        }
        if (!room.userId.equals(user.id)) {
            return error("不是您的房间");
        }
        switch (name) {
            case "setPreRoomInfo":
                fill(room, p);
                return ok();
            case "removeRoom":
                room.del = true;
                return ok();
            case "saveAndRelease":
                room.state = "2";
                room.released = true;
                return ok();
        }
        return error("未知接口: " + name);
    }

    private void fill(Room r, Map<String, String> p) {
        r.title = p.get("title");
        r.content = p.get("content");
        r.openPassword = isTrue(p.get("openPassword"));
        r.password = r.openPassword ? p.get("password") : "";
        r.openPre = isTrue(p.get("openPre"));
        r.preTime = r.openPre ? p.get("preTime") : "";
        r.pic = savePic(p.get("pic_update"), r.pic);
    }

    private static boolean isTrue(String s) {
        return "1".equals(s) || "true".equals(s);
    }

    private String savePic(String base64, String old) {
        if (base64 == null || base64.isEmpty()) {
            return old;
        }
        String path = "/pic/" + (nextId++) + ".jpg";
        pics.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    private Map<String, Object> page(String key, Map<String, String> p, String base, String userId, boolean favs) {
        List<Room> all = new ArrayList<>();
        if (favs) {
            for (String id : favourites.get(userId)) {
                all.add(rooms.get(id));
            }
        } else {
            for (Room r : rooms.values()) {
                if (!r.del && (userId == null || r.userId.equals(userId))) {
                    all.add(0, r);
                }
            }
        }
        int index = p.get("pageIndex") == null ? 1 : Integer.parseInt(p.get("pageIndex"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = (index - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < index * PAGE_SIZE; i++) {
            list.add(roomJson(all.get(i), new LinkedHashMap<String, Object>(), base));
        }
        Map<String, Object> m = ok();
        m.put(key, list);
        return m;
    }

    private Map<String, Object> roomJson(Room r, Map<String, Object> m, String base) {
        User u = usersById.get(r.userId);
        m.put("room_id", r.id);
        m.put("user_id", r.userId);
        m.put("title", r.title);
        m.put("content", r.content);
        m.put("openPassword", r.openPassword);
        m.put("password", r.password);
        m.put("openPre", r.openPre);
        m.put("preTime", r.preTime);
        m.put("state", r.state);
        m.put("pic_url", r.pic.isEmpty() ? "" : base + r.pic);
        m.put("rtmp_url", "rtmp://" + base.substring(7).replaceFirst(":\\d+$", "") + "/live/" + r.id);
        m.put("share_url", base + "/share/" + r.id);
        m.put("replay_url", r.released ? base + "/replay/" + r.id + ".mp4" : "");
        m.put("roomViews", String.valueOf(r.views));
        m.put("del", r.del);
        Map<String, Object> creator = new LinkedHashMap<>();
        creator.put("nickname", u.nickname);
        creator.put("icon_url", u.icon.isEmpty() ? "" : base + u.icon);
        m.put("creator", creator);
        return m;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", "0");
        return m;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", "1");
        m.put("errmsg", message);
        return m;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void startChat(int port) throws IOException {
        if (port == 0) {
            ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            port = s.getLocalPort();
            s.close();
        }
        chatPort = port;
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(port);
        chat = new SocketIOServer(config);
        chat.addEventListener("joinroom", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                String room = String.valueOf(data.get("rmid"));
                Map<String, Object> status = new HashMap<>();
                status.put("rmid", room);
                status.put("userid", data.get("userid"));
                synchronized (chat) {
                    String old = client.get("rmid");
                    if (old != null && !old.equals(room)) {
                        client.leaveRoom(old);
                        sendCount(old);
                    }
                    client.joinRoom(room);
                    client.set("rmid", room);
                    client.sendEvent("joinroom", status);
                    sendCount(room);
                }
            }
        });
        chat.addEventListener("message", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                String room = client.get("rmid");
                if (room != null) {
                    Map<String, Object> message = new HashMap<>();
                    message.put("text", data.get("text"));
                    message.put("nickname", data.get("nickname"));
                    chat.getRoomOperations(room).sendEvent("pushmessage", message);
                }
            }
        });
        chat.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (chat) {
                    String room = client.get("rmid");
                    if (room != null) {
                        client.leaveRoom(room);
                        sendCount(room);
                    }
                }
            }
        });
        chat.start();
    }

    private void sendCount(String room) {
        Map<String, Object> count = new HashMap<>();
        count.put("number", chat.getRoomOperations(room).getClients().size());
        chat.getRoomOperations(room).sendEvent("usernum", count);
    }
}
