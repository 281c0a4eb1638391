// Stand-in for the app maker's account system behind its servers (the cloud members API, the
// legacy backup server's login and the app API's access tokens), kept in memory: members, their
// passwords, access tokens, points and subscription.
package server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class MemberStore {

    public static final class Member {
        public final String userId;
        public final String email;
        String password;
        public int points;
        public int expiredPoints;
        /** Epoch seconds when the points expire, 0 when none are held. */
        public long expiredTime;
        /** Last day of the VIP subscription, "yyyy/MM/dd", or null. */
        public String vipUntil;
        public final Set<String> bonuses = new HashSet<>();
        public String familyGroup;

        Member(String userId, String email, String password) {
            this.userId = userId;
            this.email = email;
            this.password = password;
        }
    }

    private static final Map<String, Member> BY_EMAIL = new HashMap<>();
    private static final Map<String, Member> BY_TOKEN = new HashMap<>();
    private static int nextId = 1;

    private MemberStore() {
    }

    /** Null when registered, else the reason. */
    public static synchronized String register(String email, String password) {
        if (Http.isEmpty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Email is not valid";
        }
        if (Http.isEmpty(password)) {
            return "Password is required";
        }
        String key = email.trim().toLowerCase();
        if (BY_EMAIL.containsKey(key)) {
            return "Email already exists";
        }
        BY_EMAIL.put(key, new Member(String.valueOf(nextId++), email.trim(), password));
        return null;
    }

    /** A new access token for the member with that e-mail and password, or null. */
    public static synchronized String login(String email, String password) {
        Member m = email == null ? null : BY_EMAIL.get(email.trim().toLowerCase());
        if (m == null || !m.password.equals(password)) {
            return null;
        }
        return issue(m);
    }

    /** Signs in with a Google id token or Facebook access token: the account of that identity, made on first use. */
    public static synchronized String social(String appId, String authToken) {
        if (Http.isEmpty(appId) || Http.isEmpty(authToken)) {
            return null;
        }
        String key = "social:" + appId + ":" + authToken;
        Member m = BY_EMAIL.get(key);
        if (m == null) {
            m = new Member(String.valueOf(nextId++), key, UUID.randomUUID().toString());
            BY_EMAIL.put(key, m);
        }
        return issue(m);
    }

    private static String issue(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        BY_TOKEN.put(token, m);
        return token;
    }

    public static synchronized Member byToken(String token) {
        return token == null ? null : BY_TOKEN.get(token);
    }

    public static synchronized Member byEmail(String email) {
        return email == null ? null : BY_EMAIL.get(email.trim().toLowerCase());
    }

    /** Adds points that expire at the end of next year. */
    public static synchronized void addPoints(Member m, int points) {
        m.points += points;
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.set(end.get(java.util.Calendar.YEAR) + 1, java.util.Calendar.DECEMBER, 31, 23, 59, 59);
        m.expiredTime = end.getTimeInMillis() / 1000L;
        m.expiredPoints = m.points;
    }

    public static synchronized void reset() {
        BY_EMAIL.clear();
        BY_TOKEN.clear();
        nextId = 1;
    }
}
