/*
 * Reacts to clicks on the foot-controller buttons, reading and changing the shared static state of
 * AbstractButtonActionListener. Up and down buttons shift ACTIVE_LAYER and a program button
 * records its number. All three then build a program change from layer and button, add the current
 * CC button and slider commands, send them, and refresh the digit display and preset-name updater.
 * A CC button instead toggles its on state and sends a plain controller value or its on:/off:
 * command. It rebroadcasts the other controls only when that command yields a program number.
 */
package com.lorravan.ui;

import com.lorravan.log.Logger;
import com.lorravan.midi.util.MidiUtil;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Action Listener
 * 
 * Handles all actions necessary by the buttons.
 * 
 */
public class ButtonActionListener extends AbstractButtonActionListener {

    /**
     * Combined with ACTIVE_LAYER into the program number; when negative, a program click leaves
     * the button icons unchanged.
     */
    private int _buttonNumber = -1;

    private JButton _button = null;

    private int _buttonType = -1;

    /**
     * Toggle state of a CC button; it picks the on or off part of a command and the 127 or 0
     * value.
     */
    private boolean _on = false;

    /**
     * Holds "-" for an unassigned control, a digits-only CC number, or an on:/off: command text.
     */
    private String _controllerNumber = "0";

    private MidiUtil _midiUtil = null;

    /**
     * Time of the last accepted click, used for the 250 ms debounce.
     */
    private long _lastPressed = 0;

    /**
     * The program path and the program-changing CC path iterate both lists, so they must be set
     * before such a click.
     */
    private List<ButtonActionListener> _ccButtons = null;

    private List<SliderChangeListener> _ccSliders = null;

    /**
     * Constructor
     * 
     * @param buttonNumber the button number
     * @param midiUtil the util class
     * @param button the reference to the button itself
     * @param buttonType one of: BUTTON_TYPE_PC, BUTTON_TYPE_CC,
     * BUTTON_TYPE_UP, BUTTON_TYPE_DN
     * @param ccButtons list of all other controller-change buttons
     * @param ccSliders list of all other controller-change sliders
     */
    public ButtonActionListener(int buttonNumber, MidiUtil midiUtil,
            JButton button, int buttonType, List<ButtonActionListener> ccButtons,
            List<SliderChangeListener> ccSliders) {

        _buttonNumber = buttonNumber;
        _midiUtil = midiUtil;
        _button = button;
        _buttonType = buttonType;
        _ccButtons = ccButtons;
        _ccSliders = ccSliders;
    }

    /**
     * Sets all CC buttons (to be used at a later point in time)
     * 
     * @param ccButtons list of all controller-change buttons
     */
    public void setCCButtons(List<ButtonActionListener> ccButtons) {

        _ccButtons = ccButtons;
    }

    /**
     * Sets all CC sliders (to be used at a later point in time)
     * 
     * @param ccSliders list of all controller-change sliders
     */
    public void setCCSliders(List<SliderChangeListener> ccSliders) {

        _ccSliders = ccSliders;
    }

    /**
     * Sets the controller number for this button
     * 
     * @param controllerNumber the controller number
     */
    public void setControllerNumber(String controllerNumber) {

        _controllerNumber = controllerNumber;
    }

    /**
     * Returns the controller command to send. Used for controller buttons.
     * 
     * @return a controller string, e.g. CC10=22 or CC1=1,CC2=12
     */
    public String getCommand() {

        // An unassigned button contributes an empty string, which callers skip.
        if ("-".equals(_controllerNumber)) {
            return "";
        }

        if (!isANumber(_controllerNumber)) {
            // Splits an on:/off: command by whichever keyword comes first. For
            // "on:CC1=127off:CC1=0", indexOn is 0 and indexOff is 10, so the on state yields
            // substring(3, 10) "CC1=127" and the off state yields substring(14) "CC1=0". A missing
            // keyword for the current state gives an empty string.
            int indexOn = _controllerNumber.indexOf("on:");
            int indexOff = _controllerNumber.indexOf("off:");
            if (_on) {
                if (indexOn == -1) {
                    return "";
                }

                if (indexOff > indexOn) {
                    return _controllerNumber.substring(indexOn + 3, indexOff);
                }

                return _controllerNumber.substring(indexOn + 3);
            }

            if (indexOff == -1) {
                return "";
            }

            if (indexOff > indexOn) {
                return _controllerNumber.substring(indexOff + 4);
            }

            // Off part precedes the on part, e.g. "off:CC1=0on:CC1=127" yields substring(4, 9)
            // "CC1=0".
            return _controllerNumber.substring(indexOff + 4, indexOn);
        } else {
            // A plain number maps to full on or off, e.g. "10" gives "CC10=127" when on.
            return "CC" + _controllerNumber + "=" + (_on ? "127" : "0");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // prevent double clicks
        long now = System.currentTimeMillis();
        // A click at 1200 ms after one accepted at 1000 ms is ignored, and ignored clicks do not
        // move the timestamp, so the next accepted click must come after 1250 ms.
        if ((_lastPressed + 250) < now) {
            _lastPressed = now;
        } else {
            return;
        }

        if (_buttonType == AbstractButtonActionListener.BUTTON_TYPE_UP) {
            // The layer is clamped to 0..12. There is no return, so up and down buttons also
            // resend the program for the new layer with LAST_BUTTON.
            ACTIVE_LAYER += 1;
            if (ACTIVE_LAYER > 12) {
                ACTIVE_LAYER = 12;
            }
        } else if (_buttonType == AbstractButtonActionListener.BUTTON_TYPE_DN) {
            ACTIVE_LAYER -= 1;
            if (ACTIVE_LAYER < 0) {
                ACTIVE_LAYER = 0;
            }
        } else if (_buttonType == AbstractButtonActionListener.BUTTON_TYPE_PC) {
            // Remembered so later layer changes reuse this button's slot.
            LAST_BUTTON = _buttonNumber;
        } else if (_buttonType == AbstractButtonActionListener.BUTTON_TYPE_CC) {
            if ("-".equals(_controllerNumber)) {
                // An unassigned CC button does nothing, though the click still counts for
                // debouncing.
                return;
            }

            // use commando from button
            if (!isANumber(_controllerNumber)) {
                int programChange = -1;
                if (_on) {
                    // Passes false when switching off and true when switching on; a result other
                    // than -1 is used as a program number below.
                    programChange = _midiUtil.sendCommand(ACTIVE_DEVICE,
                            ACTIVE_CHANNEL, _controllerNumber, false);
                    _on = false;

                    URL buttonURL = VirtualFootController.class
                            .getResource("switch_off_small.png");
                    ImageIcon buttonImage = new ImageIcon(buttonURL);
                    _button.setIcon(buttonImage);
                } else {
                    programChange = _midiUtil.sendCommand(ACTIVE_DEVICE,
                            ACTIVE_CHANNEL, _controllerNumber, true);
                    _on = true;

                    URL buttonURL = VirtualFootController.class
                            .getResource("switch_on_small.png");
                    ImageIcon buttonImage = new ImageIcon(buttonURL);
                    _button.setIcon(buttonImage);
                }

                if (programChange != -1) {
                    updateDisplay(programChange);

                    if (PRESET_UPDATER != null) {
                        PRESET_UPDATER.setProgram(programChange);
                        PRESET_UPDATER.update();
                    }

                    StringBuilder command = new StringBuilder();
                    // The combined command starts with "on:" and gathers the other controls'
                    // current values. It skips empty ones and any containing "pc" in any case, so
                    // no further program change is embedded.
                    command.append("on:");

                    // also send the commands of all controller buttons
                    for (ButtonActionListener bal : _ccButtons) {
                        String tempCommand = bal.getCommand();
                        if (tempCommand.toLowerCase().indexOf("pc") == -1
                                && !"".equals(tempCommand)) {
                            command.append(",").append(tempCommand);
                        }
                    }

                    // also send all sliders with value set
                    for (SliderChangeListener scl : _ccSliders) {
                        String tempCommand = scl.getCommand();
                        if (tempCommand.toLowerCase().indexOf("pc") == -1
                                && !"".equals(tempCommand)) {
                            command.append(",").append(tempCommand);
                        }
                    }

                    // Sent only when at least one control added something.
                    if (!"on:".equals(command.toString())) {
                        _midiUtil.sendCommand(ACTIVE_DEVICE, ACTIVE_CHANNEL,
                                command.toString(), true);
                    }
                }
                return;
            }

            // send controller number and value based on button instead
            int number = -1;
            try {
                // Digits-only text can still fail to parse when empty or larger than int allows;
                // the catch logs that and returns.
                number = Integer.parseInt(_controllerNumber);

                if ((number < 0) || (number > 127)) {
                    Logger.getInstance().log(Logger.SEVERITY_INFO,
                            "Entered controller number {0} is out of range [0..127].",
                            new Object[] { _controllerNumber });
                    return;
                }
            } catch (NumberFormatException nfe) {
                Logger.getInstance().log(
                        Logger.SEVERITY_INFO,
                        "Invalid controller number {0} entered.",
                        new Object[] { _controllerNumber }, nfe);
                return;
            }

            // Flips the state: an on button sends value 0 and turns off, an off button sends 127
            // and turns on.
            if (_on) {
                _midiUtil.sendCC(ACTIVE_DEVICE, ACTIVE_CHANNEL, number, 0);
                _on = false;

                URL buttonURL = VirtualFootController.class
                        .getResource("switch_off_small.png");
                ImageIcon buttonImage = new ImageIcon(buttonURL);
                _button.setIcon(buttonImage);
            } else {
                _midiUtil.sendCC(ACTIVE_DEVICE, ACTIVE_CHANNEL, number, 127);
                _on = true;

                URL buttonURL = VirtualFootController.class
                        .getResource("switch_on_small.png");
                ImageIcon buttonImage = new ImageIcon(buttonURL);
                _button.setIcon(buttonImage);
            }
            return;
        }

        // Program from layer and button, e.g. layer 2 and button 5 give 25. Layer 12 with button 9
        // gives 129, and nothing is sent; the same holds for 0.
        int program = ACTIVE_LAYER * 10 + LAST_BUTTON;
        if ((program > 128) || (program <= 0)) {
            return;
        }

        StringBuilder command = new StringBuilder();
        command.append("on:");
        // Starts the command with the program change, e.g. "on:PC25=0", followed by the same
        // filtered CC button and slider values as the CC path.
        command.append("PC").append(program).append("=").append("0");

        // also send all controller start command
        for (ButtonActionListener bal : _ccButtons) {
            String tempCommand = bal.getCommand();
            if (tempCommand.toLowerCase().indexOf("pc") == -1
                    && !"".equals(tempCommand)) {
                command.append(",").append(tempCommand);
            }
        }

        // also send all sliders with value set
        for (SliderChangeListener scl : _ccSliders) {
            String tempCommand = scl.getCommand();
            if (tempCommand.toLowerCase().indexOf("pc") == -1
                    && !"".equals(tempCommand)) {
                command.append(",").append(tempCommand);
            }
        }
        _midiUtil.sendCommand(ACTIVE_DEVICE, ACTIVE_CHANNEL, command.toString(),
                true);

        // update display
        updateDisplay(program);
        if (PRESET_UPDATER != null) {
            PRESET_UPDATER.setProgram(program);
            PRESET_UPDATER.update();
        }

        // remove all on-icons and set on-icon for pressed button
        if (_buttonNumber > -1) {
            URL buttonURL = VirtualFootController.class
                    .getResource("switch_off_small.png");
            ImageIcon buttonImage = new ImageIcon(buttonURL);

            // Every listed button is switched off first so that this one, set afterwards, is the
            // only one lit.
            for (JButton btn : ALL_BUTTONS) {
                btn.setIcon(buttonImage);
            }

            buttonURL = VirtualFootController.class
                    .getResource("switch_on_small.png");
            buttonImage = new ImageIcon(buttonURL);
            _button.setIcon(buttonImage);
        }
    }

    /**
     * Updates the display. Needed for program change commands only.
     * 
     * @param program the program number to set
     */
    private void updateDisplay(final int program) {

        // Splits the decimal program into three digit images with leading zeros, e.g. 25 shows 0,
        // 2, 5 and 7 shows 0, 0, 7. Each digit loads "<digit>.gif", and the three label fields
        // must be set before the first call.
        String number = String.valueOf(program);
        String digit1 = "0", digit2 = "0", digit3 = "0";
        if (number.length() == 3) {
            digit1 = number.substring(0, 1);
            digit2 = number.substring(1, 2);
            digit3 = number.substring(2, 3);
        } else if (number.length() == 2) {
            digit2 = number.substring(0, 1);
            digit3 = number.substring(1, 2);
        } else {
            digit3 = number;
        }

        URL digit1URL = VirtualFootController.class
                .getResource(digit1 + ".gif");
        ImageIcon digit1Icon = new ImageIcon(digit1URL);
        PROGRAM_NUMBER_DIGIT1.setIcon(digit1Icon);

        URL digit2URL = VirtualFootController.class
                .getResource(digit2 + ".gif");
        ImageIcon digit2Icon = new ImageIcon(digit2URL);
        PROGRAM_NUMBER_DIGIT2.setIcon(digit2Icon);

        URL digit3URL = VirtualFootController.class
                .getResource(digit3 + ".gif");
        ImageIcon digit3Icon = new ImageIcon(digit3URL);
        PROGRAM_NUMBER_DIGIT3.setIcon(digit3Icon);
    }

    /**
     * Switches the controller-change button off.
     */
    public void switchOff() {

        // Resets state and icon without sending any MIDI message, so the next click switches the
        // button on.
        _on = false;
        URL buttonURL = VirtualFootController.class
                .getResource("switch_off_small.png");
        ImageIcon buttonImage = new ImageIcon(buttonURL);
        _button.setIcon(buttonImage);
    }

    /**
     * Checks if the string contains only digits.
     * 
     * @param text the text to check
     * 
     * @return true, if the text contains only digits
     */
    private boolean isANumber(final String text) {

        // An empty string has no non-digit character and so counts as a number.
        for (int i = 0; i < text.length(); i++) {
            if ((text.charAt(i) < '0') || (text.charAt(i) > '9')) {
                return false;
            }
        }
        return true;
    }
}
