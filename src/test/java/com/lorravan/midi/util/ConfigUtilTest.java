/*
 * Checks that ConfigUtil keeps its settings in virtual_foot_controller.properties inside the
 * directory it is given, so a second instance on that directory reads back what the first wrote,
 * and what it returns for keys that were never set.
 */
package com.lorravan.midi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUtilTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void settingsSurviveANewInstance() throws Exception {

        // The nested directory does not exist yet, so the test passes only if the settings can
        // still be written there.
        String dir = new File(_folder.getRoot(), "new/dir").getPath();
        ConfigUtil configUtil = new ConfigUtil(dir);
        configUtil.setLastMidiOutputDevice("Stand-in MIDI Out");
        configUtil.setLastMidiChannel(10);
        // A full on/off command with colons, commas and equals signs must come back unchanged.
        configUtil.setLastCCValue(1, "on:cc7=1,off:cc7=0");
        configUtil.setLastCCValue(7, "9");
        configUtil.setAlwaysOnTop(true);

        ConfigUtil again = new ConfigUtil(dir);
        assertEquals("Stand-in MIDI Out", again.getLastMidiOutputDevice());
        assertEquals(10, again.getLastMidiChannel());
        assertEquals("on:cc7=1,off:cc7=0", again.getLastCCValue(1));
        assertEquals("9", again.getLastCCValue(7));
        assertTrue(again.getAlwaysOnTop());
    }

    @Test
    public void missingKeysGiveMinusOneOrNull() throws Exception {

        ConfigUtil configUtil = new ConfigUtil(_folder.getRoot().getPath());
        assertTrue(new File(_folder.getRoot(), "virtual_foot_controller.properties").isFile());
        assertNull(configUtil.getLastMidiOutputDevice());
        assertEquals(-1, configUtil.getLastMidiChannel());
        assertEquals(-1, configUtil.getLastSysexID());
        assertNull(configUtil.getLastCCValue(1));
        assertFalse(configUtil.getAlwaysOnTop());

        // only buttons 1 to 7 have a setting
        configUtil.setLastCCValue(8, "5");
        // readSetting reads the raw key, so null here shows that no midi_cc_8 line was written.
        assertNull(configUtil.readSetting("midi_cc_8"));
    }
}
