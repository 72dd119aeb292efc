/*
 * Checks that slider 1 sends on the controller set in its field, field 6, scaling its value into a
 * cc=low-high range when one is given, and that a preset press resends that scaled value.
 */
package com.lorravan.ui;

import static com.lorravan.ui.Window.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorravan.StandInOutput;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SliderChangeListenerTest {

    @BeforeClass
    public static void startProgram() throws Exception {

        Window.start();
    }

    @Test
    public void sliderSendsItsControllerOrMappedRange() throws Exception {

        enter(field(6), "cc7=20-100");
        assertEquals("cc7=20-100", setting("midi_cc_6"));
        int mark = StandInOutput.mark();
        // The scaled 76.7 goes out as 77, 4D hex, so the value is rounded.
        onEdt(() -> slider(1).setValue(90));
        // 20 + 80 / 127 * 90 = 76.7
        assertEquals("B0 07 4D", StandInOutput.since(mark, 1).get(0));

        // a program change sends the slider's state with the same mapping
        AbstractButtonActionListener.ACTIVE_LAYER = 0;
        List<String> lines = sent(button("4"));
        assertEquals("C0 03", lines.get(0));
        assertTrue(lines.toString(), lines.contains("B0 07 4D"));

        enter(field(6), "9");
        assertEquals("9", setting("midi_cc_6"));
        mark = StandInOutput.mark();
        onEdt(() -> slider(1).setValue(100));
        // With a plain controller number the slider value goes out unscaled: 100 is 64 hex.
        assertEquals("B0 09 64", StandInOutput.since(mark, 1).get(0));
    }
}
