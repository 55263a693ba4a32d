/*
 * Shows the whole source image in its own window as a reference. It draws the image 25 px down and
 * sizes the window 50 px taller than the image to make room for the window border. Closing the
 * window hides it and hands keyboard focus back to the game, so setGame must be called before the
 * window is closed.
 */
package game15;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Рамка, в которой отображается исходное изображение (для новой игры)
 *
 */
class ImgFrame extends Frame {

    private Image img;
    private Game15 game;

    public ImgFrame(Image img, String s) {
        super(s);
        setImage(img);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                game.requestFocusInWindow();
                Game15Applet.gameController.requestFocus = true;
            }
        });
        setResizable(false);
    }

    /**
     * Установка изображения на рамку  
     */
    public void setImage(Image img) {
        this.img = img;
        // Width and height may be −1 if the image has not finished loading. The callers in this
        // program wait on the tracker first.
        setSize(img.getWidth(null), img.getHeight(null) + 50);
    }

    public void setGame(Game15 g) {
        game = g;
    }

    /**
     * Отрисовка
     */
    @Override
    public void paint(Graphics g) {
        g.drawImage(img, 0, 25, null);
    }
}
