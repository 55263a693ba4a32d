/*
 * Hosts Game15Applet in a JFrame, taking the code base folder and name=value parameters from the
 * command-line arguments.
 */
package viewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import game15.Game15Applet;

/**
 * Stand-in for the applet host (a browser's applet tag): shows Game15Applet in a window.
 * Arguments: the code base folder (web when none is given), then applet parameters as name=value.
 */
public class AppletViewer implements AppletStub, AppletContext {

    private final URL codeBase;
    private final Map<String, String> params = new HashMap<>();

    public AppletViewer(String[] args) throws MalformedURLException {
        codeBase = new File(args.length > 0 ? args[0] : "web").getAbsoluteFile().toURI().toURL();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
    }

    public static void main(String[] args) throws Exception {
        Game15Applet applet = new Game15Applet();
        applet.setPreferredSize(new Dimension(600, 500));
        JFrame frame = new JFrame("Game 15");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.setStub(new AppletViewer(args));
        applet.init();
        applet.start();
        frame.validate();
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Returns the code base folder, whereas a browser gives the URL of the page holding the
     * applet.
     */
    public URL getDocumentBase() {
        return codeBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void showDocument(URL url) {
    }

    public void showDocument(URL url, String target) {
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
