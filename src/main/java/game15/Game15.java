/*
 * Runs a sliding-tile puzzle in which the source image is cut into an N×N grid of tiles. A table
 * maps each board cell to a tile index, and the cell holding the last index is the empty one,
 * which is never drawn. Released arrow keys slide the neighbouring tile into the empty cell, count
 * the move and, once the board is solved again, show the full image with the victory dialog. A new
 * game runs through startNewGame: the old tiles are dropped from the shared tracker, new tiles are
 * cut for the current size, and the board is shuffled by legal moves. Menu actions only set flags
 * on the shared controller, whose thread then calls startNewGame.
 */
package game15;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Основной класс игры, организует отрисовку, обработку событий и пр.
 *
 */
public class Game15 extends JPanel {

    /**
     * Loaded once when the class loads, for the default locale, and shared with ImgDialog and the
     * status labels.
     */
    public static ResourceBundle resourceBundle = ResourceBundle.getBundle("game15/res/strings", Locale.getDefault());
    /**
     * Текущий счет игры
     */
    private int score;
    /**
     * Статистика текущей игры уже отправлена
     */
    private boolean statSent;
    /**
     * Простая константа для перемешивания фишек
     */
    private final int MIX = 2000;
    /**
    * Смещение кометки на экране по оси абсцисс
    */
    private int x = 10;
    /**
     * Смещение кометки на экране по оси ординат
     */
    private final int y = 10;
    /**
     * Индекс по оси ординат пустой фишки
     */
    private int emptyI;
    /**
     * Индекс по оси абсцисс пустой фишки
     */
    private int emptyJ;
    /**
     * Состояние игры - старт
     */
    private boolean start;
    /**
     * Размерность игрового поля 
     */
    private int gameFieldSize = 4;
    /**
     * Предыдущий размер игрового поля, необходим для запоминания размерности на текущем
     * и для последующего удаления фишек
     */
    private int oldSize = gameFieldSize;
    /**
     * Максимальная размерность игрового поля
     */
    private int maxSize = 6;
    /**
     * Исходное изображение
     */
    private Image img;
    /**
     * Имя файла исходного изображения 
     */
    private String imgName = null;
    /**
     * Таблица с текущим расположением фишек
     */
    private int[][] table = new int[maxSize][maxSize];
    /**
     * Коллекция с фишками головоломки
     */
    private Image[] frags = new Image[maxSize * maxSize];
    /**
     * Ширина фишек
     */
    private int fragsWidth;
    /**
     * Высота фишек
     */
    private int fragsHeight;
    /**
     * Рамка для отрисовки картинки
     */
    private ImgFrame frm;
    /**
     * Диалог информирующий пользователя о завершении игры
     */
    private ImgDialog dlg;
    /**
     *Отображение текущего счета игры 
     */
    private final Label scoreStatus = new Label();
    /**
     *Статусная строка с наименованием значения текущего счета игры 
     */
    private final Label scoreLabel = new Label(Game15.resourceBundle.getString("numberOfMoves"));
    /**
     * Кнопка "Отобразить исходное изображение"
     */
    private final Button showImage = new Button(Game15.resourceBundle.getString("showImage"));
    /**
     * Ссылка на аплет
     */
    private JApplet applet;
    /**
     * Ссылка на главное меню аплета
     */
    private JMenuBar mainMenu;
    /**
     * Панель отображения дополнительного статуса игры
     */
    private JPanel statusPanel = new JPanel();

    /**
     * Order matters here: createImg reads the applet's content pane width, img and gameFieldSize,
     * so applet and img must be set first. The status panel goes to the owner's NORTH region, so
     * the owner must already use a BorderLayout.
     */
    public Game15(final JApplet owner, JMenuBar menu, Image newImg) {
        super();
        this.applet = owner;
        this.mainMenu = menu;
        this.img = newImg;
        createImg();
        setFont(new Font("Sans", Font.BOLD, 12));
        frm = new ImgFrame(img, resourceBundle.getString("fullImage"));
        frm.setGame(this);
        dlg = new ImgDialog(frm, resourceBundle.getString("victory"));
        scoreStatus.setSize(60, 20);
        scoreStatus.setMinimumSize(scoreStatus.getSize());
        scoreStatus.setMaximumSize(scoreStatus.getSize());
        scoreStatus.setPreferredSize(scoreStatus.getSize());
        scoreStatus.setAlignment(Label.RIGHT);
        scoreStatus.setBackground(Color.WHITE);
        scoreLabel.setSize(120, 20);
        // The board has no child components; paint places every tile by pixel offset.
        setLayout(null);
        scoreStatus.setFocusable(false);
        scoreLabel.setFocusable(false);
        statusPanel.add(scoreLabel);
        statusPanel.add(scoreStatus);
        showImage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                showImg();
            }
        });
        statusPanel.add(showImage);
        owner.add(statusPanel, BorderLayout.NORTH);

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // The right button opens the full-image frame. The left button asks the controller
                // thread to give this panel keyboard focus on its next pass, which comes about
                // every 100 ms.
                if ((e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
                    showImg();
                }
                if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
                    Game15Applet.gameController.requestFocus = true;
                }
            }
        });
        addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Keys do nothing until newGame sets start after shuffling, and again after stop
                // at victory.
                if (start) {
                    // The statistic is sent once per game, on the first key released while the
                    // counter reads exactly 4.
                    if (score == 4 && !statSent) {
                        statSent = true;
                        Game15Applet.sendStat(Game15Applet.gameName, 1);
                    }
                    // Each arrow names the direction the tile moves, so VK_LEFT moves the tile to
                    // the right of the gap leftwards. A move against an edge changes nothing, and
                    // any other key is ignored.
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_LEFT:
                            goLeft();
                            if (isEnd()) {
                                frm.setVisible(true);
                                dlg.setVisible(true);
                                // Clearing start here keeps further key releases from moving tiles
                                // on a solved board until a new game begins.
                                stop();
                            }
                            break;
                        case KeyEvent.VK_RIGHT:
                            goRight();
                            if (isEnd()) {
                                frm.setVisible(true);
                                dlg.setVisible(true);
                                stop();
                            }
                            break;
                        case KeyEvent.VK_UP:
                            goUp();
                            if (isEnd()) {
                                frm.setVisible(true);
                                dlg.setVisible(true);
                                stop();
                            }
                            break;
                        case KeyEvent.VK_DOWN:
                            goDown();
                            if (isEnd()) {
                                frm.setVisible(true);
                                dlg.setVisible(true);
                                stop();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Инициализация главного меню приложения
     */
    public void init() {
        initMenu();
    }

    /**
     * Создание новой игры, забирание нужного количества фишек и их перемешивание
     */
    public void startNewGame() {
        // removeImg must run before createImg, because createImg overwrites frags and removeImg
        // relies on oldSize to remove exactly the tiles made last time. For example, after a
        // change from 4 to 5, 16 tiles are removed and 25 are created.
        removeImg();
        createImg();
        newGame();
        requestFocusInWindow();
    }

    /**
     * Инициализация типового набора игрового меню
     */
    public void initMenu() {
        // Heavyweight popups make the menus draw above the AWT Button and Labels in the status
        // panel instead of behind them.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        JMenu game = new JMenu(resourceBundle.getString("Game"));
        mainMenu.add(game);
        JMenuItem newGame = new JMenuItem(resourceBundle.getString("NewGame"));
        game.add(newGame);
        newGame.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The restart runs on the controller thread, which calls startNewGame and then
                // clears the flag.
                Game15Applet.gameController.setStartGame(true);
            }
        });
        JMenu parametr = new JMenu(resourceBundle.getString("Options"));
        mainMenu.add(parametr);
        JMenuItem numField = new JMenuItem(resourceBundle.getString("FieldSize"));
        parametr.add(numField);
        numField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String[] vars = {"3", "4", "5", "6"};
                String s = (String) JOptionPane.showInputDialog(applet,
                        resourceBundle.getString("ChooseFieldSize"),
                        resourceBundle.getString("FieldSize"),
                        JOptionPane.QUESTION_MESSAGE, null,
                        vars, String.valueOf(gameFieldSize));
                // A null result means the dialog was cancelled, and choosing the current size
                // restarts nothing.
                if (s != null) {
                    oldSize = gameFieldSize;
                    gameFieldSize = Integer.parseInt(s);
                    if (gameFieldSize != oldSize) {
                        Game15Applet.gameController.setStartGame(true);
                        Game15Applet.gameController.requestFocus = true;
                    }
                }
            }
        });
        JMenuItem imgSelect = new JMenuItem(resourceBundle.getString("ImageList"));
        parametr.add(imgSelect);
        imgSelect.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String[] vars = {"bridge", "city", "daffodils", "sea"};
                String s = (String) JOptionPane.showInputDialog(applet,
                        resourceBundle.getString("ChooseImage"),
                        resourceBundle.getString("ImageList"),
                        JOptionPane.QUESTION_MESSAGE, null,
                        vars, getImgName());
                // Picking the image already in use does nothing. Otherwise the new JPEG is loaded
                // from the code base, and the tiles are cut from it when the controller restarts
                // the game.
                if (s != null && !getImgName().equals(s)) {
                    setImgName(s);
                    img = applet.getImage(applet.getCodeBase(), getImgName() + Game15Applet.imgExt);
                    Game15Applet.tracker.addImage(img, 0);
                    try {
                        Game15Applet.tracker.waitForAll();
                    } catch (InterruptedException ex) {
                    }
                    // Resizes the full-image frame to fit the new picture.
                    frm.setImage(img);
                    Game15Applet.gameController.setStartGame(true);
                }
            }
        });
        JMenu help = new JMenu(resourceBundle.getString("Help"));
        mainMenu.add(help);
        JMenuItem aboutRule = new JMenuItem(resourceBundle.getString("RulesOfPlay"));
        help.add(aboutRule);
        aboutRule.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String mes = resourceBundle.getString("helpLine1");
                String mes2 = resourceBundle.getString("helpLine2");
                String mes3 = resourceBundle.getString("helpLine3");
                String mes4 = resourceBundle.getString("helpLine4");
                String mes5 = resourceBundle.getString("helpLine5");
                String mesTitle = resourceBundle.getString("GameRules");
                JOptionPane.showMessageDialog(applet,
                        mes + "\n" + mes2 + "\n" + mes3 + "\n" + mes4 + "\n"
                        + mes5, mesTitle, JOptionPane.PLAIN_MESSAGE);
            }
        });
        JMenuItem aboutAuthor = new JMenuItem(resourceBundle.getString("AboutProgram"));
        help.add(aboutAuthor);
        aboutAuthor.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String mes = resourceBundle.getString("GameTitle") + "\n"
                        + resourceBundle.getString("Author");
                String mesTitle = resourceBundle.getString("AboutProgram");
                JOptionPane.showMessageDialog(applet,
                        mes + "\n", mesTitle, JOptionPane.PLAIN_MESSAGE);
            }
        });
    }

    /**
     * Удаление текущего набора фишек 
     */
    public void removeImg() {
        // Removes frags[0] up to frags[oldSize² − 1], the count cut at the previous size. It then
        // syncs oldSize so the next removal matches the tiles createImg is about to make.
        for (int c = 0; c < oldSize * oldSize; c++) {
            Game15Applet.tracker.removeImage(frags[c], 0);
        }
        oldSize = gameFieldSize;
    }

    /**
     * Создание новых фишек с учетом текущей размерности игрового поля
     */
    public void createImg() {
        // Centres the image horizontally: a pane 500 px wide with a 400 px image gives x = 50. An
        // image wider than the pane makes x negative. Tile sizes use integer division, so a
        // 400×300 image at size 3 gives 133×100 tiles and drops the last pixel column.
        x = (applet.getContentPane().getWidth() - img.getWidth(null)) / 2;
        fragsWidth = img.getWidth(null) / gameFieldSize;
        fragsHeight = img.getHeight(null) / gameFieldSize;
        for (int c = 0; c < gameFieldSize * gameFieldSize; c++) {
            // Cuts tiles in row-major order: at size 4, c = 6 gives row 1, column 2, cropped from
            // (2·width, 1·height).
            int i = c / gameFieldSize;
            int j = c % gameFieldSize;
            frags[c] = createImage(new FilteredImageSource(img.getSource(),
                    new CropImageFilter(j * fragsWidth, i * fragsHeight, fragsWidth, fragsHeight)));
            Game15Applet.tracker.addImage(frags[c], 0);
        }
        // Waits until every tile is ready so the first paint does not draw incomplete images. An
        // interrupt just ends the wait.
        try {
            Game15Applet.tracker.waitForAll();
        } catch (InterruptedException e) {
        }

    }

    /**
     * Создание новой игровой грани, перемешивание фиток и отрисовка игрового поля с фишками
     */
    private void newGame() {

        // Builds the solved board, table[i][j] = i·size + j. The bottom-right cell holds size² −
        // 1, the tile that serves as the empty cell.
        int c = 0;
        for (int i = 0; i < gameFieldSize; i++) {
            for (int j = 0; j < gameFieldSize; j++) {
                table[i][j] = c++;
            }
        }
        emptyI = gameFieldSize - 1;
        emptyJ = gameFieldSize - 1;
        score = 0;
        // Resets the flag so this game can send its early statistic once.
        statSent = false;
        // Shuffles only with legal moves from the solved state, so every mix can be solved. A move
        // that hits the edge does nothing and does not count, so the loop runs until MIX moves
        // have really been made, and on while the board is still solved.
        while (true) {
            if (score < MIX || isEnd()) {
                // Rounding a value in [0, 3) yields 0 and 3 about 1/6 of the time each, and 1 and
                // 2 about 1/3 each. Every result maps to a move.
                switch (Math.round((float) (Math.random() * 3))) {
                    case 0:
                        goLeft();
                        break;
                    case 1:
                        goRight();
                        break;
                    case 2:
                        goUp();
                        break;
                    case 3:
                        goDown();
                        break;
                }
                scoreStatus.setText(String.valueOf(score));
            } else {
                // Shuffle moves raised score to reach MIX, so the counter is reset before the
                // player's moves count.
                score = 0;
                scoreStatus.setText(String.valueOf(score));
                start = true;
                revalidate();
                repaint();
                applet.invalidate();
                applet.repaint();
                break;
            }
        }
    }

    private void stop() {
        start = false;
        repaint();
    }

    private void goLeft() {
        // Slides the tile to the right of the gap leftwards. After ++emptyJ the old gap sits at
        // emptyJ − 1, so the repaint covers both cells: from that column, two tiles wide and one
        // tile high.
        if (emptyJ < gameFieldSize - 1) {
            int buf = table[emptyI][emptyJ];
            table[emptyI][emptyJ] = table[emptyI][++emptyJ];
            table[emptyI][emptyJ] = buf;
            score++;
            scoreStatus.setText(String.valueOf(score));
            applet.repaint();
            repaint(x + (emptyJ - 1) * fragsWidth, y + emptyI
                    * fragsHeight, 2 * fragsWidth, fragsHeight);
        }
    }

    private void goRight() {
        // Slides the tile to the left of the gap rightwards. The repaint starts at the new gap
        // column and spans it and the tile's new cell.
        if (emptyJ != 0) {
            int buf = table[emptyI][emptyJ];
            table[emptyI][emptyJ] = table[emptyI][--emptyJ];
            table[emptyI][emptyJ] = buf;
            score++;
            scoreStatus.setText(String.valueOf(score));
            applet.repaint();
            repaint(x + emptyJ * fragsWidth, y + emptyI
                    * fragsHeight, 2 * fragsWidth, fragsHeight);
        }
    }

    private void goUp() {
        // Slides the tile below the gap upwards. The repaint covers the old gap row (emptyI − 1)
        // and the row below it.
        if (emptyI != gameFieldSize - 1) {
            int buf = table[emptyI][emptyJ];
            table[emptyI][emptyJ] = table[++emptyI][emptyJ];
            table[emptyI][emptyJ] = buf;
            score++;
            scoreStatus.setText(String.valueOf(score));
            applet.repaint();
            repaint(x + emptyJ * fragsWidth, y + (emptyI - 1)
                    * fragsHeight, fragsWidth, 2 * fragsHeight);
        }
    }

    private void goDown() {
        // Slides the tile above the gap downwards. The repaint covers the new gap row and the
        // tile's new cell below.
        if (emptyI != 0) {
            int buf = table[emptyI][emptyJ];
            table[emptyI][emptyJ] = table[--emptyI][emptyJ];
            table[emptyI][emptyJ] = buf;
            score++;
            scoreStatus.setText(String.valueOf(score));
            applet.repaint();
            repaint(x + emptyJ * fragsWidth, y + emptyI
                    * fragsHeight, fragsWidth, 2 * fragsHeight);
        }
    }

    /**
     * Завершенность игры
     * @return состояние игрового поля - в собранном виде или нет
     */
    private boolean isEnd() {
        // Fails at once unless the gap is in the bottom-right cell, then scans row by row and
        // expects 0, 1, 2, and so on. At size 3 the cells must read 0 to 8. The scan stops at the
        // first mismatch.
        boolean ret = emptyI == gameFieldSize - 1 && emptyJ == gameFieldSize - 1;
        int i = 0, j = 0;
        int c = 0;
        while (ret && i < gameFieldSize) {
            if (table[i][j] != c++) {
                ret = false;
            } else if (j == gameFieldSize - 1) {
                i++;
                j = 0;
            } else {
                j++;
            }
        }
        return ret;
    }

    /**
     * Отрисовка игрового поля с фишками
     */
    @Override
    public void paint(Graphics g) {
        // The gap cell is skipped, so the tile showing the image's bottom-right corner is never
        // drawn. Each other tile is drawn at (x + j·width, y + i·height).
        for (int i = 0; i < gameFieldSize; i++) {
            for (int j = 0; j < gameFieldSize; j++) {
                if (i != emptyI || j != emptyJ) {
                    g.drawImage(frags[table[i][j]], x + j * fragsWidth,
                            y + i * fragsHeight, null);
                }
            }
        }
    }

    /**
     * Hides the full-image reference frame.
     */
    public void hideImg() {
        frm.setVisible(false);

    }

    /**
     * Shows the full-image reference frame without changing the game.
     */
    public void showImg() {
        frm.setVisible(true);
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
}
