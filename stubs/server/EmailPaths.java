/*
 * Part of the backend stand-in (see StandinServer): the email paths of the account layer, on the
 * accounts of AccountPaths. No mail leaves this machine: each code "sent" is logged and kept, per
 * email and type (1 login, 2 register, 3 reset, 4 bind), and tests read it with code(). A code is
 * good once, for ten minutes, until a newer one of the same type replaces it.
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class EmailPaths {
    static final int TYPE_EMAIL = 4;
    /** email -> the account it is bound to. */
    static final Map<String, AccountPaths.Account> EMAILS = new HashMap<>();
    /** email + "|" + type -> {code, time sent}. */
    private static final Map<String, String[]> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private EmailPaths() {
    }

    static void register() {
        StandinServer.add("/V5/email/send", form -> AccountPaths.call(form, () -> send(form), "email", "type"));
        StandinServer.add("/v5/user/login_email", form -> AccountPaths.call(form, () -> login(form), "email", "code"));
        StandinServer.add("/V5/user/register_email", form -> AccountPaths.call(form, () -> register(form), "email", "code", "password"));
        StandinServer.add("/v5/user/bind", form -> AccountPaths.call(form, () -> bind(form), "email", "code", "union_uid", "login_token"));
        StandinServer.add("/v5/user/forget_email", form -> AccountPaths.call(form, () -> reset(form), "email", "code", "password"));
    }

    /** The code last sent to the email for the type and not used yet, or null. */
    public static String code(String email, String type) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (EmailPaths.class.getClassLoader() != system) {
            try {
                return (String) Class.forName(EmailPaths.class.getName(), true, system)
                        .getMethod("code", String.class, String.class).invoke(null, email, type);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        synchronized (AccountPaths.class) {
            String[] sent = CODES.get(email + "|" + type);
            return sent == null ? null : sent[0];
        }
    }

    private static JsonObject send(Map<String, String> form) {
        if (!form.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !form.get("type").matches("[0-4]")) {
            return StandinServer.refuse(1010, "email or code type is not valid");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(form.get("email") + "|" + form.get("type"), new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[stand-in server] email code for " + form.get("email") + " (type " + form.get("type") + "): " + code);
        return StandinServer.ok(new JsonObject());
    }

    /** Takes the form's code for its email and the type: true when it is the live one. */
    private static boolean used(Map<String, String> form, String type) {
        String key = form.get("email") + "|" + type;
        String[] sent = CODES.get(key);
        if (sent == null || !sent[0].equals(form.get("code")) || System.currentTimeMillis() - Long.parseLong(sent[1]) > 600000) {
            return false;
        }
        CODES.remove(key);
        return true;
    }

    private static JsonObject wrongCode() {
        return StandinServer.refuse(1011, "the verification code is wrong or has expired");
    }

    private static JsonObject login(Map<String, String> form) {
        if (!used(form, "1")) {
            return wrongCode();
        }
        AccountPaths.Account a = EMAILS.get(form.get("email"));
        if (a == null) {
            a = AccountPaths.create(form.get("email"), UUID.randomUUID().toString(), TYPE_EMAIL);
            a.bound = true;
            EMAILS.put(a.account, a);
        }
        return AccountPaths.loggedIn(a, false);
    }

    private static JsonObject register(Map<String, String> form) {
        if (!form.get("password").matches(AccountPaths.PASSWORD)) {
            return StandinServer.refuse(1004, "account or password format is not valid");
        }
        if (EMAILS.containsKey(form.get("email"))) {
            return StandinServer.refuse(1012, "this email is already in use");
        }
        if (!used(form, "2")) {
            return wrongCode();
        }
        AccountPaths.Account a = AccountPaths.create(form.get("email"), form.get("password"), TYPE_EMAIL);
        a.bound = true;
        EMAILS.put(a.account, a);
        return StandinServer.ok(new JsonObject());
    }

    private static JsonObject bind(Map<String, String> form) {
        AccountPaths.Account a = AccountPaths.byToken(form);
        if (a == null) {
            return AccountPaths.expired();
        }
        if (EMAILS.containsKey(form.get("email"))) {
            return StandinServer.refuse(1012, "this email is already in use");
        }
        if (!used(form, "4")) {
            return wrongCode();
        }
        a.bound = true;
        EMAILS.put(form.get("email"), a);
        return StandinServer.ok(new JsonObject());
    }

    private static JsonObject reset(Map<String, String> form) {
        AccountPaths.Account a = EMAILS.get(form.get("email"));
        if (a == null) {
            return StandinServer.refuse(1013, "no account uses this email");
        }
        if (!form.get("password").matches(AccountPaths.PASSWORD)) {
            return StandinServer.refuse(1004, "account or password format is not valid");
        }
        if (!used(form, "3")) {
            return wrongCode();
        }
        a.password = form.get("password");
        return StandinServer.ok(new JsonObject());
    }
}
