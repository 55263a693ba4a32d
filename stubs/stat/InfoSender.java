package stat;

/**
 * Stand-in for the game site's statistics service: writes each statistic to standard output.
 */
public class InfoSender {

    public static void sendInfo(String game, int result) {
        System.out.println(game + " " + result);
    }
}
