/*
 * Sets up the puzzle applet and the state its classes share: the MediaTracker, the controller and
 * the flag that decides whether statistics are sent. init loads the image named by the "image"
 * parameter, or the default, and waits for it. It then places the Game15 panel in the centre with
 * an ad panel below and starts a daemon controller thread, asking it for the first game. The
 * tracker is created before Game15, whose constructor already uses it.
 */
package game15;

import adv.AdvPanel;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.JApplet;
import javax.swing.JMenuBar;

import stat.InfoSender;

/**
 * Апплет игры "Игра 15"
 * 
 */
public class Game15Applet extends JApplet {

    /**
     * Название игры для статистики
     */
    public static final String gameName = "15puzzle";
    /**
     * Признак локального запуска
     */
    public static boolean localRun = true;
    /**
     * Имя загружаемого изображения по умолчанию
     */
    public static final String defaultImage = "daffodils";
    /**
     * Расширение загружаемых изображений
     */
    public static final String imgExt = ".jpg";

    /**
     * Посылка игровой статистики
     */
    public static void sendStat(String game, int result) {
        // Statistics are sent only outside a local run, and runtime errors from sending are
        // swallowed so the game goes on.
        if (!localRun) {
            try {
                InfoSender.sendInfo(game, result);
            } catch (RuntimeException e) {
            }
        }
    }
    static GameController gameController = null;
    /**
     * Игра 15
     */
    private Game15 game;
    /**
     * Медиа трекер
     */
    static MediaTracker tracker;
    /**
     * Поток контроллера игры
     */
    private Thread gameThread;

    @Override
    public void init() {

        // Only these two code-base hosts count as a non-local run, and the check ignores case.
        if (getCodeBase().getHost().equalsIgnoreCase("game-site.example") || getCodeBase().getHost().equalsIgnoreCase("www.game-site.example")) {
            localRun = false;
        }
        JMenuBar mainMenu = new JMenuBar();
        setJMenuBar(mainMenu);
        tracker = new MediaTracker(this);
        String imgName = getParameter("image");
        // A missing or empty parameter falls back to the default image.
        if (imgName == null || imgName.length() == 0) {
            imgName = defaultImage;
        }
        Image img = getImage(getCodeBase(), imgName + imgExt);
        tracker.addImage(img, 0);
        try {
            tracker.waitForAll();
        } catch (InterruptedException e) {
        }
        setLayout(new BorderLayout());
        game = new Game15(this, mainMenu, img);
        game.setImgName(imgName);
        add(game, BorderLayout.CENTER);
        game.init();
        add(new AdvPanel(this).getPanel(), BorderLayout.SOUTH);
        // The controller is created after the game, and its thread is a daemon so it does not keep
        // the JVM alive. The start flag makes that thread shuffle the first board.
        gameController = new GameController(game);
        gameThread = new Thread(gameController);
        gameThread.setDaemon(true);
        gameThread.start();
        gameController.setStartGame(true);
    }

    @Override
    public void start() {
        game.requestFocusInWindow();
        // Also asks the controller thread for focus, in case the direct request comes too early to
        // take effect.
        gameController.requestFocus = true;
    }

    @Override
    public void destroy() {
        // The interrupt breaks the controller's sleep or wait, and its loop returns.
        gameThread.interrupt();
    }
}
