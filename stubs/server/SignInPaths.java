/*
 * Part of the backend stand-in (see StandinServer): the Google, Facebook, Kakao and Naver logins.
 * No provider can be asked here, so a non-empty token stands for the provider's user: the first
 * login with it makes an account (no password), later ones find it; a login answers as
 * AccountPaths' logins do.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class SignInPaths {
    private static final Map<String, AccountPaths.Account> USERS = new HashMap<>();

    private SignInPaths() {
    }

    static void register() {
        path("/v5/user/googlelogin", "google", 6, "id", "id_token");
        path("/v5/user/fblogin", "facebook", 5, "token");
        path("/v5/user/kakaologin", "kakao", 4, "token");
        path("/v5/user/naverlogin", "naver", 4, "token", "refresh_token");
    }

    private static void path(String path, String provider, int type, String... needs) {
        StandinServer.add(path, form -> AccountPaths.call(form, () -> {
            String user = provider + ":" + form.get(needs[0]);
            AccountPaths.Account a = USERS.get(user);
            if (a == null) {
                a = AccountPaths.create(provider + "-" + (USERS.size() + 1), "", type);
                USERS.put(user, a);
            }
            return AccountPaths.loggedIn(a, false);
        }, needs));
    }
}
