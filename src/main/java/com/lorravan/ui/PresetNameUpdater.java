package com.lorravan.ui;

import com.lorravan.midi.util.MidiUtil;

/**
 * This class can be used to read the value of a PC number via SYSEX via a separate Thread without blocking the UI.
 * 
 * 
 */
public class PresetNameUpdater implements Runnable {

    /** the util class */
    private MidiUtil _midiUtil;

    /** the program number */
    private volatile int _program;

    /** flag that signals an update is necessary */
    volatile boolean _update;

    /**
     * Constructor.
     * 
     * @param midiUtil the util class
     */
    public PresetNameUpdater(final MidiUtil midiUtil) {

        _midiUtil = midiUtil;
        _update = false;
    }

    /**
     * Sets the program number whose preset name is to be fetched.
     * 
     * @param program the program number
     */
    public void setProgram(final int program) {

        _program = program;
    }

    /**
     * Indicates that the value has to be fetched. Causes the message to be sent on the next loop.
     */
    public void update() {

        _update = true;
    }

    @Override
    public void run() {

        while (true) {
            // While SYSEX_ID is -1 the request stays pending, so the name is fetched once an ID is
            // set.
            if (_update && (AbstractButtonActionListener.SYSEX_ID != -1)) {
                _update = false;
                String presetName = null;
                int lastSent = -1;
                // Fetches again if setProgram changed the program during a fetch, so the label
                // ends with the latest program's name.
                do {
                    lastSent = _program;
                    presetName = _midiUtil.getCurrentPresetName(AbstractButtonActionListener.ACTIVE_DEVICE,
                            AbstractButtonActionListener.SYSEX_ID, _program);
                } while (lastSent != _program);

                if (presetName != null) {
                    // An empty name is shown as a single space. A null result shows "N/A".
                    if ("".equals(presetName)) {
                        presetName = " ";
                    }
                    AbstractButtonActionListener.PRESET_NAME.setText(presetName);
                } else {
                    AbstractButtonActionListener.PRESET_NAME.setText("N/A");
                }
            }

            try {
                // Polls every 50 ms. The loop has no exit, and interrupts are ignored.
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                // ignore
            }
        }
    }
}
