package com.lorravan.ui;

import com.lorravan.log.Logger;

import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener for a Controller Slider.
 * 
 * 
 */
public class SliderChangeListener implements ChangeListener {

    /**
     * "-" means no controller is assigned, and nothing is sent.
     */
    private String _controllerNumber = "-";

    /**
     * Last value handed to ControllerUpdate. For an all-digit controller, getCommand reports this
     * value, not the slider position.
     */
    private int _previousValue = 0;

    private JSlider _sl = null;

    private JLabel _slValue = null;

    private ControllerUpdate _contUpd = null;

    /**
     * Constructor
     * 
     * @param sl the slider bar
     * @param slValue the display label
     * @param contUpd the controller update class
     */
    public SliderChangeListener(final JSlider sl, final JLabel slValue,
            final ControllerUpdate contUpd) {

        _sl = sl;
        _slValue = slValue;
        _contUpd = contUpd;
    }

    @Override
    public void stateChanged(ChangeEvent e) {

        JSlider sl = (JSlider) e.getSource();
        int value = sl.getValue();

        // Events with an unchanged value are ignored, so each value is queued once.
        if (value != _previousValue) {

            // With no controller assigned, the label shows "-" and _previousValue stays as it was.
            if (!"-".equals(_controllerNumber)) {
                _contUpd.setValue(_controllerNumber, value);
                _contUpd.update();

                // send controller update on change only; store current value
                _previousValue = value;
                _slValue.setText(String.valueOf(sl.getValue()));
            } else {
                _slValue.setText("-");
            }
        }
    }

    /**
     * Sets the tool tip text.
     * 
     * @param text the tool tip text to display
     */
    public void setTooltipText(final String text) {

        if (text != null) {
            _slValue.setText(text);
            if ("-".equals(text)) {
                // Resetting the slider to 0 fires stateChanged again.
                _sl.setValue(0);
            }
        } else {
            // null shows the slider's current position.
            _slValue.setText(String.valueOf(_sl.getValue()));
        }
    }

    /**
     * Returns the controller command to send. Used for controller sliders.
     * 
     * @return a controller string, e.g. CC10=22 or CC1=1,CC2=12
     */
    public String getCommand() {

        if ("-".equals(_controllerNumber)) {
            return "";
        }

        // use controller number only: CCxx=0..127 takes slider range into
        // account
        if (isANumber(_controllerNumber)) {
            return "CC" + _controllerNumber + "=" + _previousValue;
        }

        StringBuffer result = new StringBuffer();
        boolean firstSet = false;

        // Parts are comma-separated "ccN=v" or "ccN=min-max", matched in any case. One malformed
        // part or unparsable number makes the whole result "".
        StringTokenizer strt = new StringTokenizer(_controllerNumber.toLowerCase(), ",", false);
        while (strt.hasMoreTokens()) {
            String shortCommand = strt.nextToken();

            int index = shortCommand.indexOf('=');
            // need at least one character for the CC number
            if (index <= 2) {
                return "";
            }

            // must start with "CC"
            if (!shortCommand.startsWith("cc")) {
                return "";
            }

            String controllerNumber = shortCommand.substring(2, index);
            String range = shortCommand.substring(index + 1);

            try {
                int controller = Integer.parseInt(controllerNumber);
                int minValue = -1;
                int maxValue = -1;

                int indexOfDash = range.indexOf('-');
                // Without "-" the part is a fixed value. "-" separates min and max, so negative
                // numbers cannot be written.
                if (indexOfDash == -1) {
                    minValue = Integer.parseInt(range);
                    maxValue = minValue;
                } else {
                    minValue = Integer.parseInt(range.substring(0, indexOfDash));
                    maxValue = Integer.parseInt(range.substring(indexOfDash + 1));
                }

                // A part with a number outside 0..127 is dropped, and the other parts are kept.
                if ((controller < 0) || (controller > 127) || (minValue < 0) || (minValue > 127) || (maxValue < 0)
                        || (maxValue > 127)) {
                    continue;
                }

                // Maps slider 0..127 onto min..max: cc7=20-100 at 64 gives round(20 + 80/127 * 64)
                // = 60. A min above max reverses the direction.
                int value = Math.round(minValue + (((maxValue - minValue) / 127f) * _sl.getValue()));
                if (firstSet) {
                    result.append(",");
                }
                result.append("CC").append(controller).append("=").append(value);
                firstSet = true;
            } catch (NumberFormatException nfe) {
                Logger.getInstance().log(
                        Logger.SEVERITY_INFO,
                        "Invalid number entered in command: {0}",
                        new Object[] { _controllerNumber }, nfe);
                return "";
            }
        }

        // Empty when every part was dropped.
        return result.toString();
    }

    /**
     * Sets the controller number for this slider.
     * 
     * @param controllerNumber the controller number
     */
    public void setControllerNumber(final String controllerNumber) {

        _controllerNumber = controllerNumber;
    }

    /**
     * Checks if the string contains only digits.
     * 
     * @param text the text to check
     * 
     * @return true, if the text contains only digits
     */
    private boolean isANumber(final String text) {

        for (int i = 0; i < text.length(); i++) {
            if ((text.charAt(i) < '0') || (text.charAt(i) > '9')) {
                return false;
            }
        }
        return true;
    }
}
