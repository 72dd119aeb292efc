package com.lorravan.ui;

import com.lorravan.StandInOutput;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, through main, in a new working directory whose settings
 * name the stand-in MIDI device, and hands the tests the window's components.
 */
final class Window {

    static File dir;

    static VirtualFootController frame;

    static synchronized void start() throws Exception {

        if (frame != null) {
            return;
        }
        StandInOutput.install();
        dir = Files.createTempDirectory("vfc").toFile();
        try (Writer w = new FileWriter(new File(dir, "virtual_foot_controller.properties"))) {
            w.write("midi_device_name=" + StandInOutput.DEVICE + "\n");
        }
        VirtualFootController.main(new String[] { dir.getPath() });
        for (int i = 0; (i < 100) && (frame == null); i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) {
                if ((f instanceof VirtualFootController) && f.isShowing()) {
                    frame = (VirtualFootController) f;
                }
            }
        }
    }

    /** The window's components of one type, in the order in which they were added. */
    static <T extends Component> List<T> all(Class<T> type) {

        List<T> result = new ArrayList<T>();
        collect(frame.getContentPane(), type, result);
        return result;
    }

    private static <T extends Component> void collect(Container c, Class<T> type, List<T> result) {

        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, result);
            }
        }
    }

    static JButton button(String text) {

        for (JButton b : all(JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Controller button 1 to 5: the buttons with an image and no text. */
    static JButton ccButton(int n) {

        List<JButton> result = new ArrayList<JButton>();
        for (JButton b : all(JButton.class)) {
            if ("".equals(b.getText()) && (b.getIcon() instanceof ImageIcon)) {
                result.add(b);
            }
        }
        return result.get(n - 1);
    }

    /** The text field of controller button 1 to 5, or of slider 1 (6) or 2 (7). */
    static JTextField field(int n) {

        return all(JTextField.class).get(n - 1);
    }

    static JSlider slider(int n) {

        return all(JSlider.class).get(n - 1);
    }

    /** The file names of the three preset digits' images, e.g. "0.gif 0.gif 3.gif". */
    static String digits() {

        StringBuilder result = new StringBuilder();
        for (JLabel l : all(JLabel.class)) {
            if ("Preset".equals(l.getToolTipText())) {
                result.append(result.length() > 0 ? " " : "").append(image(l.getIcon()));
            }
        }
        return result.toString();
    }

    static String image(Icon icon) {

        String url = ((ImageIcon) icon).getDescription();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static String image(AbstractButton b) {

        return image(b.getIcon());
    }

    static void onEdt(Runnable r) throws Exception {

        SwingUtilities.invokeAndWait(r);
    }

    /** Waits out the 250 ms in which a listener drops a second press, then clicks. */
    static void press(final JButton b) throws Exception {

        Thread.sleep(300);
        onEdt(b::doClick);
    }

    /** Presses the button and returns the messages it sent. */
    static List<String> sent(JButton b) throws Exception {

        int mark = StandInOutput.mark();
        press(b);
        return StandInOutput.since(mark, 0);
    }

    /** Presses the key and holds it for 300 ms, longer than a listener drops a second press. */
    static void key(final int keyCode) throws Exception {

        Thread.sleep(300);
        for (final int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
            onEdt(() -> frame.dispatchKeyEvent(new KeyEvent(frame, id,
                    System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
            Thread.sleep(id == KeyEvent.KEY_PRESSED ? 300 : 0);
        }
    }

    /** Types the text into the field and presses Enter. */
    static void enter(final JTextField f, final String text) throws Exception {

        onEdt(() -> {
            f.setText(text);
            f.postActionEvent();
        });
    }

    static String setting(String key) throws Exception {

        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "virtual_foot_controller.properties"))) {
            p.load(in);
        }
        return p.getProperty(key);
    }
}
