/*
 * Drives MidiUtil against the device named StandInOutput.DEVICE and reads back the bytes it
 * printed. Each test takes a mark before sending and compares only the messages after it, so
 * output from earlier tests does not interfere. The boolean form picks the on or off part of a
 * button command, while the int form takes a slider value for a cc=low-high command.
 */
package com.lorravan.midi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorravan.StandInOutput;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidiUtilTest {

    private final MidiUtil _midiUtil = new MidiUtil();

    @BeforeClass
    public static void recordOutput() {

        // Installed once per class before anything is sent, because lines printed before install
        // are not recorded.
        StandInOutput.install();
    }

    @Test
    public void programInCommandIsOneBasedAndReturnedOnEveryChannel() throws Exception {

        int mark = StandInOutput.mark();
        // pc1 goes out as program byte 00 and pc128 as 7F; on channel 10 the status byte is C0
        // plus 9, so C9.
        assertEquals(1, _midiUtil.sendCommand(StandInOutput.DEVICE, 10, "on:pc1=0,off:pc128=0", true));
        assertEquals(128, _midiUtil.sendCommand(StandInOutput.DEVICE, 10, "on:pc1=0,off:pc128=0", false));
        assertEquals(Arrays.asList("C9 00", "C9 7F"), StandInOutput.since(mark, 2));
        // pc0 is refused because program numbers start at 1.
        assertFalse(_midiUtil.isCommandValid("on:pc0=0,off:cc7=0", true));
    }

    @Test
    public void aMissingDeviceIsSentNothing() throws Exception {

        int mark = StandInOutput.mark();
        _midiUtil.sendCC("No such device", 1, 7, 127);
        assertEquals(-1, _midiUtil.sendCommand("No such device", 1, "on:pc3=0,off:cc7=0", true));
        _midiUtil.sendCommand("No such device", 1, "cc7=0-100", 64);
        // With a count of 0, since returns at once, so this sees only what the calls above printed
        // before returning.
        assertEquals(Collections.emptyList(), StandInOutput.since(mark, 0));
    }

    @Test
    public void badTokenRejectsTheWholeCommand() throws Exception {

        assertFalse(_midiUtil.isCommandValid("on:cc7=1,cc=5,off:cc7=0", true));
        assertFalse(_midiUtil.isCommandValid("on:cc7=1,xx7=5,off:cc7=0", true));
        assertFalse(_midiUtil.isCommandValid("on:cc7=1", true));
        assertFalse(_midiUtil.isCommandValid("cc7=1,pc5=0", 50));

        int mark = StandInOutput.mark();
        assertEquals(-1, _midiUtil.sendCommand(StandInOutput.DEVICE, 1, "on:cc7=1,xx7=5,off:cc7=0", true));
        _midiUtil.sendCommand(StandInOutput.DEVICE, 1, "cc7=1,cc=5", 64);
        assertEquals(Collections.emptyList(), StandInOutput.since(mark, 0));
    }

    @Test
    public void valuesOutside0To127AreRefused() {

        assertFalse(_midiUtil.isCommandValid("on:cc128=0,off:cc7=0", true));
        assertFalse(_midiUtil.isCommandValid("on:cc7=128,off:cc7=0", true));
        assertFalse(_midiUtil.isCommandValid("on:pc129=0,off:cc7=0", true));
        assertFalse(_midiUtil.isCommandValid("cc7=0-128", 50));
        assertTrue(_midiUtil.isCommandValid("on:cc127=127,pc128=127,off:cc0=0", true));
    }

    @Test
    public void offPartMayComeBeforeOnPart() throws Exception {

        String command = "off:cc7=0,on:cc7=127";
        assertTrue(_midiUtil.isCommandValid(command, true));
        int mark = StandInOutput.mark();
        // With no program change in the command, -1 is returned; on channel 1, controller 7 at 127
        // prints as B0 07 7F.
        assertEquals(-1, _midiUtil.sendCommand(StandInOutput.DEVICE, 1, command, true));
        assertEquals(-1, _midiUtil.sendCommand(StandInOutput.DEVICE, 1, command, false));
        assertEquals(Arrays.asList("B0 07 7F", "B0 07 00"), StandInOutput.since(mark, 2));
    }
}
