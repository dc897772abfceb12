/*
 * Part of the backend stand-in (see StandinServer): the account paths of the account layer.
 * Accounts, passwords, login tokens and guest devices are kept in memory. Every call needs the
 * access token that init gave the app; a login answers the user with a new login token and the
 * float ball settings that come with it.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountPaths {
    static final int TYPE_ACCOUNT = 1;
    static final int TYPE_GUEST = 2;
    static final String PASSWORD = "[\\x21-\\x7e]{6,20}";

    static final class Account {
        String account;
        String password;
        String uid;
        String token;
        int type;
        boolean bound;
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<>();
    private static final Map<String, Account> GUESTS = new HashMap<>();
    private static int nextUid = 100001;

    private AccountPaths() {
    }

    static void register() {
        StandinServer.add("/v5/user/guest", form -> call(form, () -> guest(form), "device_id"));
        StandinServer.add("/v5/user/login", form -> call(form, () -> login(form), "account", "password"));
        StandinServer.add("/v5/user/autologin", form -> call(form, () -> autoLogin(form), "account", "login_token"));
        StandinServer.add("/V5/user/register_account", form -> call(form, () -> registerAccount(form), "account", "password"));
        StandinServer.add("/V5/user/certification", form -> call(form, () -> certify(form), "union_uid", "login_token"));
        StandinServer.add("/V5/role/collect", form -> call(form, () -> RolePaths.owned(form), "union_uid", "roleid"));
    }

    interface Answer {
        JsonObject get();
    }

    static JsonObject call(Map<String, String> form, Answer answer, String... needs) {
        JsonObject refused = StandinServer.require(form, needs);
        if (refused == null && StandinServer.appOf(form) == null) {
            refused = StandinServer.refuse(2, "invalid access token");
        }
        if (refused != null) {
            return refused;
        }
        synchronized (AccountPaths.class) {
            return answer.get();
        }
    }

    static Account create(String name, String password, int type) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.uid = String.valueOf(nextUid++);
        a.type = type;
        ACCOUNTS.put(name, a);
        return a;
    }

    /** The user as a login answers it: a new login token each time. */
    static JsonObject loggedIn(Account a, boolean withPassword) {
        a.token = StandinServer.md5(a.uid + ":" + UUID.randomUUID());
        JsonObject user = new JsonObject();
        user.addProperty("account", a.account);
        if (withPassword) {
            user.addProperty("password", a.password);
        }
        user.addProperty("union_uid", a.uid);
        user.addProperty("login_token", a.token);
        user.addProperty("account_type", a.type);
        user.addProperty("is_bind_email", a.bound ? "1" : "0");
        user.addProperty("floatUrl", StandinServer.BASE_URL + "/Web/FloatCenter/index?union_uid=" + a.uid);
        user.addProperty("isFullOpen", "0");
        user.addProperty("is_show_yf", "0");
        return StandinServer.ok(user);
    }

    static JsonObject expired() {
        return StandinServer.refuse(1003, "login expired, please log in again");
    }

    /** The account whose login token the form holds, or null. */
    static Account byToken(Map<String, String> form) {
        for (Account a : ACCOUNTS.values()) {
            if (a.token != null && a.token.equals(form.get("login_token"))
                    && (a.uid.equals(form.get("union_uid")) || a.account.equals(form.get("account")))) {
                return a;
            }
        }
        return null;
    }

    static Account byUid(String uid) {
        for (Account a : ACCOUNTS.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject guest(Map<String, String> form) {
        Account a = GUESTS.get(form.get("device_id"));
        if (a == null) {
            String name = "guest" + nextUid;
            a = create(name, UUID.randomUUID().toString().substring(0, 8), TYPE_GUEST);
            GUESTS.put(form.get("device_id"), a);
        }
        return loggedIn(a, true);
    }

    private static JsonObject login(Map<String, String> form) {
        Account a = ACCOUNTS.getOrDefault(form.get("account"), EmailPaths.EMAILS.get(form.get("account")));
        if (a == null) {
            return StandinServer.refuse(1001, "account does not exist");
        }
        if (!a.password.equals(form.get("password"))) {
            return StandinServer.refuse(1002, "wrong password");
        }
        return loggedIn(a, a.type == TYPE_GUEST);
    }

    private static JsonObject autoLogin(Map<String, String> form) {
        Account a = byToken(form);
        return a == null ? expired() : loggedIn(a, a.type == TYPE_GUEST);
    }

    private static JsonObject registerAccount(Map<String, String> form) {
        String name = form.get("account");
        if (!name.matches("[A-Za-z0-9_]{4,20}") || !form.get("password").matches(PASSWORD)) {
            return StandinServer.refuse(1004, "account or password format is not valid");
        }
        if (ACCOUNTS.containsKey(name)) {
            return StandinServer.refuse(1005, "account already exists");
        }
        create(name, form.get("password"), TYPE_ACCOUNT);
        return StandinServer.ok(new JsonObject());
    }

    private static JsonObject certify(Map<String, String> form) {
        if (byToken(form) == null) {
            return expired();
        }
        String name = form.get("real_name");
        String id = form.get("id_card");
        if (name == null || name.trim().isEmpty() || id == null || !id.matches("\\d{17}[\\dXx]")) {
            return StandinServer.refuse(1006, "name or ID card number is not valid");
        }
        return StandinServer.ok(new JsonObject());
    }
}
