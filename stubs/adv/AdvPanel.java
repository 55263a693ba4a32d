package adv;

import javax.swing.JApplet;
import javax.swing.JPanel;

/**
 * Stand-in for the advertising service's panel: no ads are served here, so the panel is empty.
 */
public class AdvPanel {

    private final JPanel panel = new JPanel();

    public AdvPanel(JApplet applet) {
    }

    public JPanel getPanel() {
        return panel;
    }
}
