/*
 * Checks what the fields of controller button 4 and slider 2 do with an empty, dash, rejected or
 * valid entry, through the stored setting, the field text and the messages sent.
 */
package com.lorravan.ui;

import static com.lorravan.ui.Window.*;
import static org.junit.Assert.assertEquals;

import com.lorravan.StandInOutput;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextFieldListenerTest {

    @BeforeClass
    public static void startProgram() throws Exception {

        Window.start();
    }

    @Test
    public void emptyOrDashFieldClearsTheAssignment() throws Exception {

        // Clearing first leaves button 4 off whatever earlier tests did, so the next press
        // switches it on.
        enter(field(4), "");
        enter(field(4), "12");
        assertEquals("B0 0C 7F", sent(ccButton(4)).get(0));
        enter(field(4), "");
        assertEquals("-", setting("midi_cc_4"));
        assertEquals("-", field(4).getText());
        assertEquals(Collections.emptyList(), sent(ccButton(4)));
        // clearing switched the button off, so it is switched on again
        enter(field(4), "12");
        assertEquals("B0 0C 7F", sent(ccButton(4)).get(0));

        enter(field(7), "5");
        int mark = StandInOutput.mark();
        onEdt(() -> slider(2).setValue(30));
        assertEquals("B0 05 1E", StandInOutput.since(mark, 1).get(0));
        enter(field(7), "-");
        assertEquals("-", setting("midi_cc_7"));
        // Clearing the slider's assignment also moves slider 2 back to 0.
        assertEquals(0, slider(2).getValue());
        mark = StandInOutput.mark();
        onEdt(() -> slider(2).setValue(40));
        // Nothing is expected, so the test waits a fixed 300 ms and checks that the count did not
        // grow.
        Thread.sleep(300);
        assertEquals(mark, StandInOutput.mark());
    }

    @Test
    public void rejectedNumberOrCommandKeepsTheLastValue() throws Exception {

        enter(field(4), "");
        enter(field(4), "12");
        for (String wrong : new String[] { "200", "abc", "on:xx1=5,off:cc7=0" }) {
            enter(field(4), wrong);
            // 200 is above 127, abc is not a number and xx is not a known token; each leaves
            // setting and field at 12.
            assertEquals(wrong, "12", setting("midi_cc_4"));
            assertEquals(wrong, "12", field(4).getText());
        }
        assertEquals("B0 0C 7F", sent(ccButton(4)).get(0));
    }
}
