/*
 * Drives Game15Applet end to end through AWT and Swing. Each test starts the applet with an
 * AppletViewer on the web folder and waits until the game controller finishes starting. It then
 * uses reflection on Game15's private fields to lay out a solved board and to read the gap
 * position. Keys go straight to the game's key listeners, menu dialogs are opened off the event
 * thread and answered on it, and windows are located by scanning Window.getWindows().
 */
package game15;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import viewer.AppletViewer;

public class Game15Test {

    /**
     * The labels come from the current look and feel, so looking up buttons by text matches
     * whatever JOptionPane actually shows.
     */
    private static final String OK = UIManager.getString("OptionPane.okButtonText");
    private static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");

    private Game15Applet applet;
    private Game15 game;

    @Before
    public void startApplet() throws Exception {
        game = start("web");
    }

    @After
    public void closeWindows() {
        // localRun is static and statisticsOfAGame changes it, so it is put back to true here to
        // keep one test from leaking into the next.
        Game15Applet.localRun = true;
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void startLoadsTheDefaultPictureAndShufflesTheFirstGame() throws Exception {
        assertEquals("daffodils", game.getImgName());
        // AppletViewer turns "image=" into an empty parameter value, and an empty value must still
        // give the default picture.
        game = start("web", "image=");
        assertEquals("daffodils", game.getImgName());
        JMenuBar bar = applet.getJMenuBar();
        assertEquals(3, bar.getMenuCount());
        assertEquals("Game Options Help", bar.getMenu(0).getText() + " " + bar.getMenu(1).getText()
                + " " + bar.getMenu(2).getText());
        assertFalse(solved());
        assertEquals(0, moves());
    }

    @Test
    public void arrowKeysMoveTheGapAndCountOnlyRealMoves() throws Exception {
        // solve() leaves the gap at 3,3 on the default 4 by 4 board. RIGHT moves the gap to 3,2
        // (one move), and UP has no tile below row 3, so nothing changes. DOWN moves the gap to
        // 2,2 (two moves). The first LEFT moves it to 2,3 (three moves), and the second LEFT is
        // ignored at the right edge.
        solve();
        keys(VK_RIGHT);
        assertEquals("3,2 1", state());
        keys(VK_UP);
        assertEquals("3,2 1", state());
        keys(VK_DOWN);
        assertEquals("2,2 2", state());
        keys(VK_LEFT, VK_LEFT);
        assertEquals("2,3 3", state());
    }

    @Test
    public void completingThePictureShowsItAndTheVictoryDialogAndStopsInput() throws Exception {
        solve();
        // DOWN moves the gap to 2,3 and UP brings it back to 3,3, so the second move restores the
        // solved order and triggers the win.
        keys(VK_DOWN, VK_UP);
        assertNotNull(showing(ImgFrame.class));
        ImgDialog dialog = showing(ImgDialog.class);
        assertNotNull(dialog);
        // After the victory a move key must change neither the gap nor the counter.
        keys(VK_RIGHT);
        assertEquals("3,3 2", state());
        // The dialog's first AWT Button closes both the dialog and the picture frame.
        press(find(dialog, Button.class, b -> true));
        assertNull(showing(ImgFrame.class));
        assertNull(showing(ImgDialog.class));
    }

    @Test
    public void newGameShufflesAFreshBoard() throws Exception {
        solve();
        keys(VK_RIGHT);
        // invokeAndWait runs the click on the event thread and returns once it has finished.
        SwingUtilities.invokeAndWait(item(0, 0)::doClick);
        waitForRestart();
        assertEquals(0, moves());
        assertFalse(solved());
    }

    @Test
    public void fieldSizeRestartsOnlyOnANewSize() throws Exception {
        // The default size is 4, so choosing 3 restarts; choosing 3 again does not, and Cancel
        // with 5 selected keeps 3.
        assertTrue(restartedAfter(item(1, 0), "3", OK));
        assertEquals(3, get(game, "gameFieldSize"));
        assertFalse(restartedAfter(item(1, 0), "3", OK));
        assertFalse(restartedAfter(item(1, 0), "5", CANCEL));
        assertEquals(3, get(game, "gameFieldSize"));
    }

    @Test
    public void imageChoiceLoadsTheNewPictureAndRestarts() throws Exception {
        assertTrue(restartedAfter(item(1, 1), "sea", OK));
        assertEquals("sea", game.getImgName());
        // Toolkit.getImage caches images by URL, so getting the same instance shows that the frame
        // holds web/sea.jpg.
        assertSame(Toolkit.getDefaultToolkit().getImage(new File("web/sea.jpg").toURI().toURL()),
                get(get(game, "frm"), "img"));
        assertFalse(restartedAfter(item(1, 1), "sea", OK));
    }

    @Test
    public void showImageButtonAndRightClickShowTheWholePicture() throws Exception {
        // The first AWT Button in the applet is the one that shows the picture.
        press(find(applet, Button.class, b -> true));
        ImgFrame frame = showing(ImgFrame.class);
        assertNotNull(frame);
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        assertNull(showing(ImgFrame.class));
        // A right-button press inside the board must reopen the picture frame.
        game.dispatchEvent(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                50, 50, 1, false, MouseEvent.BUTTON3));
        assertNotNull(showing(ImgFrame.class));
    }

    @Test
    public void helpMenuShowsTheRulesAndAbout() throws Exception {
        JOptionPane rules = open(item(2, 0));
        // Each of helpLine1 to helpLine5 from the bundle must appear in the rules text.
        for (int i = 1; i <= 5; i++) {
            String line = Game15.resourceBundle.getString("helpLine" + i);
            assertTrue(rules.getMessage().toString().contains(line));
        }
        answer(rules, null, OK);
        JOptionPane about = open(item(2, 1));
        assertEquals("Game 15\nGame 15 developers\n", about.getMessage());
        answer(about, null, OK);
    }

    @Test
    public void statisticsAreSentOnlyFromTheGameSite() throws Exception {
        // With localRun false, nothing is printed after four moves, "15puzzle 1" is printed by the
        // fifth, and "15puzzle 0" follows once the victory dialog is closed. With localRun true,
        // nothing is printed at all.
        assertEquals("|15puzzle 1\n|15puzzle 1\n15puzzle 0\n", statisticsOfAGame(false));
        assertEquals("||", statisticsOfAGame(true));
    }

    /** Plays a game won in six moves; returns what was sent after key 4, key 5 and the victory. */
    private String statisticsOfAGame(boolean localRun) throws Exception {
        // A fresh applet makes the move counter start from 0 for the six-move trace.
        game = start("web");
        Game15Applet.localRun = localRun;
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The print stream flushes automatically, so sent reflects each println as soon as it
        // happens.
        System.setOut(new PrintStream(sent, true));
        try {
            solve();
            keys(VK_RIGHT, VK_RIGHT, VK_RIGHT, VK_LEFT);
            String afterFour = sent + "|";
            keys(VK_LEFT);
            String afterFive = sent + "|";
            keys(VK_LEFT);
            press(find(showing(ImgDialog.class), Button.class, b -> true));
            return afterFour + afterFive + sent;
        } finally {
            System.setOut(out);
        }
    }

    private Game15 start(String... args) throws Exception {
        applet = new Game15Applet();
        // The first argument is the code base folder; the rest become applet parameters as
        // name=value.
        applet.setStub(new AppletViewer(args));
        applet.init();
        waitForRestart();
        // The game is the first Game15 component found anywhere in the applet's component tree.
        return find(applet, Game15.class, g -> true);
    }

    private static void waitForRestart() throws Exception {
        // The empty task waits for events queued before it; the loop then polls every 20 ms with
        // no time limit.
        SwingUtilities.invokeAndWait(() -> { });
        while (Game15Applet.gameController.isStartGame()) {
            Thread.sleep(20);
        }
    }

    /** Puts the board in the solved order, with the gap in the bottom-right cell. */
    private void solve() throws Exception {
        int n = (int) get(game, "gameFieldSize");
        int[][] table = (int[][]) get(game, "table");
        // Fills the board row by row with 0 to n*n-1; for example, on a 4 by 4 board c=6 goes to
        // table[1][2].
        for (int c = 0; c < n * n; c++) {
            table[c / n][c % n] = c;
        }
        set(game, "emptyI", n - 1);
        set(game, "emptyJ", n - 1);
    }

    private boolean solved() throws Exception {
        // isEnd is private, so it is called by reflection.
        Method isEnd = Game15.class.getDeclaredMethod("isEnd");
        isEnd.setAccessible(true);
        return (boolean) isEnd.invoke(game);
    }

    private void keys(int... codes) {
        for (int code : codes) {
            // Only keyReleased is called, directly on each listener, so neither keyboard focus nor
            // the event queue takes part.
            KeyEvent released = new KeyEvent(game, KeyEvent.KEY_RELEASED, 0, 0,
                    code, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener listener : game.getKeyListeners()) {
                listener.keyReleased(released);
            }
        }
    }

    private int moves() {
        // The counter is the first Label whose text is all digits; if there is none, find returns
        // null and this throws NullPointerException.
        return Integer.parseInt(find(applet, Label.class, l -> l.getText().matches("\\d+")).getText());
    }

    /** The gap's row and column, then the move counter. */
    private String state() throws Exception {
        return get(game, "emptyI") + "," + get(game, "emptyJ") + " " + moves();
    }

    private JMenuItem item(int menu, int index) {
        // Menu 0 is Game, 1 is Options and 2 is Help.
        return applet.getJMenuBar().getMenu(menu).getItem(index);
    }

    /** Makes one move, answers the item's dialog, and tells whether the counter went back to 0. */
    private boolean restartedAfter(JMenuItem item, String choice, String button) throws Exception {
        // After solve and one move the counter reads 1, so reading 0 afterwards means the game
        // restarted.
        solve();
        keys(VK_RIGHT);
        answer(open(item), choice, button);
        return moves() == 0;
    }

    private static JOptionPane open(JMenuItem item) throws Exception {
        // invokeLater is used because a modal dialog would block doClick until it closed. The loop
        // then polls 250 times at 20 ms, about five seconds in all.
        SwingUtilities.invokeLater(item::doClick);
        for (int tries = 0; tries < 250; tries++) {
            JDialog dialog = showing(JDialog.class);
            if (dialog != null) {
                return find(dialog, JOptionPane.class, p -> true);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog opened");
    }

    private static void answer(JOptionPane pane, Object choice, String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Message dialogs have no combo box, so a null choice skips the selection.
            if (choice != null) {
                find(pane, JComboBox.class, c -> true).setSelectedItem(choice);
            }
            find(pane, JButton.class, b -> button.equals(b.getText())).doClick();
        });
        waitForRestart();
    }

    private static void press(Button button) {
        // Delivers ACTION_PERFORMED straight to the button, with its label as the action command.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    private static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Only windows that are showing count, so windows already disposed are skipped; the
            // first match in getWindows order wins.
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    private static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        // The search is depth-first: each component is tested before its children, and null is
        // returned when nothing matches.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
