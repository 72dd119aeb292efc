/*
 * Checks the window as a whole: start-up from the settings Window.start writes, the always-on-top
 * box, the device and channel boxes, and the keys that act as buttons. The boxes change static
 * fields in AbstractButtonActionListener that every later send reads, so the test that changes
 * them puts StandInOutput.DEVICE and channel 1 back in a finally block.
 */
package com.lorravan.ui;

import static com.lorravan.ui.Window.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorravan.StandInOutput;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class VirtualFootControllerTest {

    @BeforeClass
    public static void startProgram() throws Exception {

        Window.start();
    }

    @Test
    public void startOpensTheWindowWithTheStoredDevice() {

        assertEquals("Virtual MIDI Foot Controller 1.3", frame.getTitle());
        assertTrue(frame.isShowing());
        assertTrue(new File(dir, "virtual_foot_controller.properties").isFile());
        // Window.start wrote only midi_device_name before main ran, so the first box showing that
        // device means the stored name was applied.
        assertEquals(StandInOutput.DEVICE, all(JComboBox.class).get(0).getSelectedItem());
    }

    @Test
    public void alwaysOnTopBoxSetsAndStoresTheFlag() throws Exception {

        JCheckBox cb = all(JCheckBox.class).get(0);
        onEdt(cb::doClick);
        assertEquals("true", setting("always_on_top"));
        assertTrue(frame.isAlwaysOnTop());
        onEdt(cb::doClick);
        assertEquals("false", setting("always_on_top"));
        assertFalse(frame.isAlwaysOnTop());
    }

    @Test
    public void deviceAndChannelBoxesPickWhereMessagesGo() throws Exception {

        final JComboBox<?> device = all(JComboBox.class).get(0);
        final JComboBox<?> channel = all(JComboBox.class).get(1);
        // Any item other than StandInOutput.DEVICE: item 1 if that device is first, else item 0.
        final Object other = device.getItemAt(StandInOutput.DEVICE.equals(device.getItemAt(0)) ? 1 : 0);
        try {
            onEdt(() -> device.setSelectedItem(other));
            assertEquals(other, AbstractButtonActionListener.ACTIVE_DEVICE);
            assertEquals(other, setting("midi_device_name"));

            onEdt(() -> {
                device.setSelectedItem(StandInOutput.DEVICE);
                // Channel 10 sits at index 9, so the next program change has status byte C9.
                channel.setSelectedItem("10");
            });
            assertEquals(StandInOutput.DEVICE, setting("midi_device_name"));
            assertEquals("10", setting("midi_channel"));
            AbstractButtonActionListener.ACTIVE_LAYER = 0;
            assertEquals("C9 02", sent(button("3")).get(0));
        } finally {
            onEdt(() -> {
                device.setSelectedItem(StandInOutput.DEVICE);
                // Index 0 is channel 1, the channel the other tests expect.
                channel.setSelectedIndex(0);
            });
        }
    }

    @Test
    public void keysActAsPresetUpAndControllerButtons() throws Exception {

        AbstractButtonActionListener.ACTIVE_LAYER = 0;
        // Controller 9 for button 1, so F1 below can be checked as B0 09 7F.
        enter(field(1), "9");
        try {
            int mark = StandInOutput.mark();
            // Numpad 3 acts like preset button 3: program byte 02.
            key(KeyEvent.VK_NUMPAD3);
            assertEquals("C0 02", StandInOutput.since(mark, 1).get(0));

            mark = StandInOutput.mark();
            // Page Up acts like UP, resending button 3 on layer 1: byte 0C.
            key(KeyEvent.VK_PAGE_UP);
            assertEquals("C0 0C", StandInOutput.since(mark, 1).get(0));

            mark = StandInOutput.mark();
            key(KeyEvent.VK_F1);
            // releasing the key does not switch the controller off again
            assertEquals(Arrays.asList("B0 09 7F"), StandInOutput.since(mark, 1));
        } finally {
            AbstractButtonActionListener.ACTIVE_LAYER = 0;
        }
    }
}
