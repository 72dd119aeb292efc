package com.lorravan.ui;

import com.lorravan.log.Logger;
import com.lorravan.midi.util.ConfigUtil;
import com.lorravan.midi.util.MidiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * TextField listener used for the controller numbers of the buttons and for the sliders.
 * 
 * 
 */
public class TextFieldListener implements ActionListener {

    /**
     * The chosen constructor sets one of _bal and _scl; the other stays null.
     */
    private int _number = -1;

    private ButtonActionListener _bal = null;

    private SliderChangeListener _scl = null;

    private ConfigUtil _configUtil = null;

    private MidiUtil _midiUtil = null;

    private String _lastValue = "0";

    /**
     * Constructor
     * 
     * @param number the number of the button or slider
     * @param bal the button action listener
     * @param configUtil the util class
     * @param midiUtil the midi util class
     * @param lastValue the last value set
     */
    public TextFieldListener(final int number, final ButtonActionListener bal,
            final ConfigUtil configUtil, final String lastValue, final MidiUtil midiUtil) {

        _number = number;
        _bal = bal;
        _configUtil = configUtil;
        _lastValue = lastValue;
        _midiUtil = midiUtil;
    }

    /**
     * Constructor
     * 
     * @param number the number of the button or slider
     * @param scl the slider change listener
     * @param configUtil the util class
     * @param midiUtil the midi util class
     * @param lastValue the last value set
     */
    public TextFieldListener(final int number, final SliderChangeListener scl,
            final ConfigUtil configUtil, final String lastValue, final MidiUtil midiUtil) {

        _number = number;
        _scl = scl;
        _configUtil = configUtil;
        _lastValue = lastValue;
        _midiUtil = midiUtil;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        JTextField tf = (JTextField) e.getSource();
        String text = tf.getText().trim();
        // An empty field counts as "-". The assignment is removed and stored, a button is switched
        // off, and a slider is reset to 0.
        if ("".equals(text)) {
            text = "-";
        }

        if (text.equals("-")) {
            // store configuration
            _configUtil.setLastCCValue(_number, text);

            if (_bal != null) {
                _bal.setControllerNumber("-");
                _bal.switchOff();
            }

            if (_scl != null) {
                _scl.setControllerNumber("-");
                _scl.setTooltipText("-");
            }

            tf.setToolTipText("-");
            tf.setText("-");
            return;
        }

        // if on:/off: is found, just verify the command
        if (_bal != null
                && (text.startsWith("on:") || text.startsWith("off:"))) {
            // Only buttons take on:/off: commands. An invalid one falls through to the number
            // parse below, which logs it and restores the field.
            if (_midiUtil.isCommandValid(text, true)) {
                // store configuration
                _configUtil.setLastCCValue(_number, text);

                _bal.setControllerNumber(text);

                tf.setToolTipText("Command: " + text);
                // _lastValue is not updated, so a later rejected entry restores the last plain
                // number rather than this command.
                return;
            }
        } else if (_scl != null) {
            // For a slider, any other text is first tried as a command. If it is not valid, it is
            // tried as a plain controller number.
            if (_midiUtil.isCommandValid(text, 50)) {
                // store configuration
                _configUtil.setLastCCValue(_number, text);

                _scl.setControllerNumber(text);

                tf.setToolTipText("Command: " + text);
                return;
            }
        }

        try {
            int newNumber = Integer.parseInt(text);

            // Numbers outside 0..127 are not stored; the field falls back to _lastValue.
            if ((newNumber >= 0) && (newNumber <= 127)) {
                // store configuration
                _configUtil.setLastCCValue(_number, String.valueOf(newNumber));

                if (_bal != null) {
                    _bal.setControllerNumber(String.valueOf(newNumber));
                }

                if (_scl != null) {
                    _scl.setControllerNumber(String.valueOf(newNumber));
                    _scl.setTooltipText(null);
                }

                _lastValue = String.valueOf(newNumber);
            }
        } catch (NumberFormatException ex) {
            Logger.getInstance().log(Logger.SEVERITY_INFO,
                    "Invalid number entered as controller number: {0}",
                    new Object[] { text }, ex);
        }

        // Shows the value in effect in normalised form, e.g. "007" becomes "7", and sets the
        // tooltip to match.
        tf.setText(_lastValue);
        tf.setToolTipText("Controller #" + _lastValue);
    }
}
