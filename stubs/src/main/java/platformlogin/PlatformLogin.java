// Stand-in for the platform login (a sign-in service, not rebuilt; see README): holds the
// signed-in account, its MAC token and its real-name identity, and the one-time codes the open
// service hands out for it.
package platformlogin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlatformLogin {
    public static final class Account {
        public final String kid = random();
        public final String accessToken = random();
        public final String macKey = random();
        public final String name;
        public final String idCard;

        Account(String name, String idCard) {
            this.name = name;
            this.idCard = idCard;
        }
    }

    private static volatile Account current;
    private static final Map<String, Account> codes = new ConcurrentHashMap<>();

    /** Signs in an account whose real-name identity is the given name and ID number. */
    public static Account signIn(String name, String idCard) {
        current = new Account(name, idCard);
        return current;
    }

    public static void signOut() {
        current = null;
    }

    /** The signed-in account, or null. */
    public static Account currentAccount() {
        return current;
    }

    static String issueCode(Account account) {
        String code = random();
        codes.put(code, account);
        return code;
    }

    /** The account a code was issued for, once; null for an unknown or used code. */
    public static Account redeemCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "") + Integer.toHexString(new SecureRandom().nextInt());
    }
}
