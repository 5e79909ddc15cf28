package shared.text.format.helper;

public class IntentFactory {
    public static String concat(String first, String second) {
        return first + second;
    }
}
