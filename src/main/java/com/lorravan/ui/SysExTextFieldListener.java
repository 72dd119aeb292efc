/*
 * Handles Enter in the SysEx ID field. A blank or "-" disables the ID as -1, and a number from 0
 * to 127 becomes the shared SYSEX_ID and is stored in the configuration. Any other input leaves
 * the previous value, which is written back into the field.
 */
package com.lorravan.ui;

import com.lorravan.log.Logger;
import com.lorravan.midi.util.ConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * TextField listener used for the SysEx ID.
 * 
 * 
 */
public class SysExTextFieldListener implements ActionListener {

    private ConfigUtil _configUtil = null;

    /**
     * Last accepted ID, -1 when disabled; shown again when input is rejected.
     */
    private int _lastValue;

    /**
     * Constructor
     * 
     * @param configUtil
     *            the util class
     * @param lastValue
     *            the value last set
     */
    public SysExTextFieldListener(final ConfigUtil configUtil, final int lastValue) {

        _configUtil = configUtil;
        _lastValue = lastValue;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        JTextField tf = (JTextField) e.getSource();
        String text = tf.getText().trim();
        // Blank input is treated like "-" and disables the ID.
        if ("".equals(text)) {
            text = "-";
        }

        if ("-".equals(text)) {
            AbstractButtonActionListener.SYSEX_ID = -1;
            _lastValue = -1;
            tf.setText("-");

            _configUtil.setLastSysexID(-1);

            // Lookups stop while SYSEX_ID is -1, so the preset name is replaced by "N/A".
            AbstractButtonActionListener.PRESET_NAME.setText("N/A");
            return;
        }

        try {
            int newNumber = Integer.parseInt(text);

            // Out-of-range numbers, e.g. 200, change nothing, and the field reverts to the last
            // value.
            if ((newNumber >= 0) && (newNumber <= 127)) {
                _configUtil.setLastSysexID(newNumber);
                AbstractButtonActionListener.SYSEX_ID = newNumber;
                _lastValue = newNumber;
            }
        } catch (NumberFormatException ex) {
            Logger.getInstance().log(Logger.SEVERITY_INFO,
                    "Invalid number entered as controller number: {0}",
                    new Object[] { text }, ex);
        }

        // Rewrites the field after every numeric attempt, so it shows the accepted ID or "-".
        if (_lastValue != -1) {
            tf.setText(String.valueOf(_lastValue));
        } else {
            tf.setText("-");
        }
    }
}
