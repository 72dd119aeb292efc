/*
 * Presses the window's buttons through Window and checks the bytes they print and the images they
 * leave. The tests share one window and the static layer, so each sets ACTIVE_LAYER first. A
 * preset button on layer L sends program L * 10 + button, one less as a byte, then the controller
 * states; UP and DOWN move the layer and send the last button again.
 */
package com.lorravan.ui;

import static com.lorravan.ui.Window.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class ButtonActionListenerTest {

    @BeforeClass
    public static void startProgram() throws Exception {

        Window.start();
    }

    @Test
    public void presetButtonSendsItsProgramThenTheControllerStates() throws Exception {

        AbstractButtonActionListener.ACTIVE_LAYER = 0;
        // Controller 22 (16 hex) goes to controller button 5 and 21 (15 hex) to slider 2, so both
        // appear among the states sent after the program change; only slider 2's value is unknown.
        enter(field(5), "22");
        enter(field(7), "21");
        // Preset 3 on layer 0 is program 3, sent as byte 02.
        List<String> lines = sent(button("3"));

        assertEquals("C0 02", lines.get(0));
        assertTrue(lines.toString(), lines.contains("B0 16 00"));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("B0 15 ")));
        assertEquals("0.gif 0.gif 3.gif", digits());
        for (JButton b : AbstractButtonActionListener.ALL_BUTTONS) {
            assertEquals(b.getText(), b == button("3") ? "switch_on_small.png" : "switch_off_small.png", image(b));
        }
    }

    @Test
    public void upAndDownMoveTheLayerWithin0To12() throws Exception {

        try {
            AbstractButtonActionListener.ACTIVE_LAYER = 0;
            assertEquals("C0 02", sent(button("3")).get(0));
            // UP from layer 0 to 1 resends button 3: 1 * 10 + 3 = 13, byte 0C.
            assertEquals("C0 0C", sent(button("UP")).get(0));
            assertEquals("C0 02", sent(button("DOWN")).get(0));
            assertEquals("C0 02", sent(button("DOWN")).get(0));
            assertEquals(0, AbstractButtonActionListener.ACTIVE_LAYER);
            assertEquals("0.gif 0.gif 3.gif", digits());

            AbstractButtonActionListener.ACTIVE_LAYER = 12;
            // At layer 12, UP stays at 12 and resends button 3: 123, byte 7A.
            assertEquals("C0 7A", sent(button("UP")).get(0));
            assertEquals(12, AbstractButtonActionListener.ACTIVE_LAYER);
            assertEquals("1.gif 2.gif 3.gif", digits());
            // 12 * 10 + 9 = 129 is above 128
            assertEquals(Arrays.asList(), sent(button("9")));
        } finally {
            AbstractButtonActionListener.ACTIVE_LAYER = 0;
        }
    }

    @Test
    public void controllerButtonTogglesItsController() throws Exception {

        enter(field(3), "7");
        assertEquals("7", setting("midi_cc_3"));

        // Button 3 holds a plain number, so its presses alternate between value 127 (7F) and 0 on
        // controller 7.
        assertEquals(Arrays.asList("B0 07 7F"), sent(ccButton(3)));
        assertEquals("switch_on_small.png", image(ccButton(3)));
        assertEquals(Arrays.asList("B0 07 00"), sent(ccButton(3)));
        assertEquals("switch_off_small.png", image(ccButton(3)));
    }

    @Test
    public void controllerButtonSendsTheOnThenTheOffPartOfItsCommand() throws Exception {

        String command = "on:cc20=127,pc5=0,off:cc20=0";
        enter(field(5), "22");
        enter(field(2), command);
        assertEquals(command, setting("midi_cc_2"));

        List<String> lines = sent(ccButton(2));
        // cc20 is 14 hex and pc5 is byte 04; the off part cc20=0 is not sent on this press.
        assertEquals(Arrays.asList("B0 14 7F", "C0 04"), lines.subList(0, 2));
        // the program change is followed by the controller states
        assertTrue(lines.toString(), lines.subList(2, lines.size()).contains("B0 16 00"));
        assertEquals("0.gif 0.gif 5.gif", digits());
        assertEquals("switch_on_small.png", image(ccButton(2)));

        assertEquals(Arrays.asList("B0 14 00"), sent(ccButton(2)));
        assertEquals("switch_off_small.png", image(ccButton(2)));
    }
}
