package game15;

/**
 * Контроллер игрового процесса
 *
 */
class GameController implements Runnable {

    private Game15 game;
    private volatile boolean startGame = false;
    public volatile boolean requestFocus = false;

    GameController(Game15 g) {
        game = g;
    }

    /**
     * Система проверяет нужно ли запустить новую игру
     * нужно ли получить фокус клавиатуры
     * запускает новую игру
     * получает фокус клавиатуры
     */
    public void run() {
        // Polls every 100 ms. Menu actions and listeners only set flags, and this thread does the
        // game restart and the focus request.
        while (true) {
            try {
                if (isStartGame()) {
                    game.startNewGame();
                    // Waits again for everything queued in the tracker, including an image picked
                    // from the menu, before taking focus.
                    Game15Applet.tracker.waitForAll();
                    game.requestFocusInWindow();
                    // The flag is cleared only after the restart, so a request that arrives during
                    // the restart is lost.
                    setStartGame(false);
                }
                if (requestFocus) {
                    game.requestFocusInWindow();
                    requestFocus = false;
                }
                Thread.sleep(100);

            } catch (InterruptedException ex) {
                // The applet is destroyed.
                return;
            }


        }
    }

    public boolean isStartGame() {
        return startGame;
    }

    public void setStartGame(boolean startGame) {
        this.startGame = startGame;
    }
}
