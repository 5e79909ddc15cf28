package update;

/**
 * Stand-in for the app's update server, which can't be reached here. It answers "no newer version"
 * unless a release has been published to it by publish() (only tests call that).
 */
public class UpdateServer {
    private static String version;
    private static String text;
    private static String url;

    public static void publish(String newVersion, String newText, String newUrl) {
        version = newVersion;
        text = newText;
        url = newUrl;
    }

    /** {version, text, download url} of a release newer than current, or null. */
    public static String[] check(String current) {
        if (version == null || compare(version, current) <= 0) return null;
        return new String[]{version, text, url};
    }

    public static String downloadUrl() {
        return url;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
