/*
 * Shows a fixed-size victory dialog owned by the full-image frame. Its button reports result 0 to
 * statistics and hides both the dialog and the owner frame.
 */
package game15;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Диалоговое окно для поздравления с победой
 * 
 */
class ImgDialog extends Dialog {

    public ImgDialog(Frame pw, String s) {
        super(pw, s);

        setSize(300, 100);
        setResizable(false);
        Label l = new Label(Game15.resourceBundle.getString("congratulation"), Label.CENTER);
        Button b = new Button(Game15.resourceBundle.getString("ok"));
        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Result 0 is sent when the win is confirmed, while Game15 sends 1 early in each
                // game.
                Game15Applet.sendStat(Game15Applet.gameName, 0);
                setVisible(false);
                pw.setVisible(false);
            }
        });
        setLayout(new FlowLayout());
        add(l);

        add(b);
    }
}
