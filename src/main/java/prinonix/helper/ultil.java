package prinonix.helper;

/**
 * Helpers for the cards.
 */
public class ultil {

    private static final String[] SUFFIXES = {"", "K", "M", "G"};

    /**
     * A count as short text: 999 gives "999", 1500 gives "1.5K", 2000000 gives "2M". One decimal
     * is kept and the rest cut off, so 999999 gives "999.9K".
     */
    public static String format(int count) {
        int suffix = 0;
        long unit = 1;
        while (count / unit >= 1000 && suffix < SUFFIXES.length - 1) {
            unit *= 1000;
            suffix++;
        }
        long tenths = count * 10L / unit;
        String number = tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
        return number + SUFFIXES[suffix];
    }
}
