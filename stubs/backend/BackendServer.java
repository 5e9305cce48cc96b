// Stand-in for the app's backend: answers the api/... form posts on loopback with {code, msg, obj}.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final int OK = 200;
    private static final int EXISTS = 1;
    private static final int REFUSED = 2;

    private final int port;
    private final Data data;
    private final Map<String, User> users = new HashMap<>();
    private HttpServer server;

    public BackendServer(int port) {
        this.port = port;
        try (Reader reader = new InputStreamReader(BackendServer.class
                .getResourceAsStream("/backend/backend-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(8765).start();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] reply = GSON.toJson(answer(endpoint, form)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized Reply answer(String endpoint, Map<String, String> form) {
        User user = users.get(form.get("username"));
        switch (endpoint) {
            case "queryConfigByKey":
                return new Reply(OK, "成功", data.config.getOrDefault(form.get("key"), new HashMap<>()));
            case "queryVipPriceByKey":
                return new Reply(OK, "成功", data.vipPrices);
            case "doRegister":
                if (user != null) {
                    return new Reply(EXISTS, "账号已存在", null);
                }
                user = new User();
                user.username = form.get("username");
                user.password = form.get("pwd");
                user.nickName = form.get("nickName");
                user.loginType = form.get("loginType");
                users.put(user.username, user);
                return new Reply(OK, "注册成功", user);
            case "dologin":
                if (user == null || !Objects.equals(user.password, form.get("pwd"))) {
                    return new Reply(REFUSED, "账号或密码错误", null);
                }
                return new Reply(OK, "登录成功", user);
            case "updatePsw":
                if (user == null || !Objects.equals(user.password, form.get("oldPsw"))) {
                    return new Reply(REFUSED, "原密码错误", null);
                }
                user.password = form.get("newPsw");
                return new Reply(OK, "密码修改成功", user);
            case "delAccount":
                if (user == null || !Objects.equals(user.password, form.get("password"))) {
                    return new Reply(REFUSED, "账号或密码错误", null);
                }
                users.remove(user.username);
                return new Reply(OK, "注销成功", null);
            case "updateVip":
                if (user == null) {
                    return new Reply(REFUSED, "账号不存在", null);
                }
                user.isVip = 1;
                user.vipType = form.get("vipType");
                user.vipDay = null;
                // the plan named by the VIP type gives the days; a plan of 0 days never ends
                for (Plan plan : data.vipPrices) {
                    boolean named = plan.vipType.equals(user.vipType) || plan.productName.equals(user.vipType);
                    if (named && plan.days > 0) {
                        user.vipDay = String.valueOf(plan.days);
                    }
                }
                return new Reply(OK, "会员开通成功", user);
            default:
                return new Reply(404, "接口不存在", null);
        }
    }

    private static class Reply {
        final int code;
        final String msg;
        final Object obj;

        Reply(int code, String msg, Object obj) {
            this.code = code;
            this.msg = msg;
            this.obj = obj;
        }
    }

    private static class User {
        String username;
        String password;
        String nickName;
        String loginType;
        int isVip;
        String vipType;
        String vipDay;
    }

    private static class Plan {
        String productName;
        String productPrice;
        String productOriginalPrice;
        String vipType;
        int days;
    }

    private static class Data {
        Map<String, Map<String, String>> config;
        List<Plan> vipPrices;
    }
}
