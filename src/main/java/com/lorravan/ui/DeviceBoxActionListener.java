package com.lorravan.ui;

import com.lorravan.midi.util.ConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Listener for the MIDI OUT device box.
 * 
 * 
 */
public class DeviceBoxActionListener implements ActionListener {

    private ConfigUtil _configUtil = null;

    /**
     * Constructor
     * 
     * @param configUtil the util class
     */
    public DeviceBoxActionListener(final ConfigUtil configUtil) {

        _configUtil = configUtil;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        JComboBox comboBox = (JComboBox) e.getSource();

        // apply the selected device
        AbstractButtonActionListener.ACTIVE_DEVICE = (String) comboBox.getSelectedItem();

        // store the selected device
        _configUtil.setLastMidiOutputDevice(AbstractButtonActionListener.ACTIVE_DEVICE);
    }
}
