package app2;

/**
 * STAND-IN for the operator's SMS billing SDK, which can't be had here.
 * It answers unpaid: sendMessages sends nothing and its result is a failure,
 * nothing was ever sent (sentCount 0) and nothing is written to the device.
 * Only a test's own call of {@link #succeedNextSend()} makes the next send
 * report success (result 0). unlockLevels is the game's real rule.
 */
public class GameData {

    /** Messages sent and not yet spent: none. */
    public static int sentCount = 0;

    private static boolean succeedNext = false;
    private static int sendResult = -1;
    private static boolean levelsBought = false;

    public GameData() {
    }

    /** Test hook: the next sendMessages call reports success (0). */
    public static void succeedNextSend() {
        succeedNext = true;
    }

    /** Sends nothing; done at once, failed unless a test called succeedNextSend(). */
    public void sendMessages(int count, String number, String text) {
        sendResult = succeedNext ? 0 : -1;
        succeedNext = false;
    }

    public static boolean isSending() {
        return false;
    }

    /** 0 = sent; anything else = failed. */
    public static int getSendResult() {
        return sendResult;
    }

    public static int loadSentCount() {
        return 0;
    }

    /** Kept in memory only. */
    public static void saveSentCount(int count) {
        sentCount = count;
    }

    /** Every difficulty already started (entry >= 0) gets all chapters (5). */
    public static void unlockLevels(byte[] levels) {
        if (levels != null) {
            for (int i = 0; i < levels.length; i++) {
                if (levels[i] >= 0) {
                    levels[i] = 5;
                }
            }
        }
        levelsBought = true;
    }

    /** True only after unlockLevels, i.e. after a test-made successful send. */
    public static boolean isPurchased() {
        return levelsBought;
    }

    public static boolean isReady() {
        return levelsBought;
    }
}
