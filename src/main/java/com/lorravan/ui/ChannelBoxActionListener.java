package com.lorravan.ui;

import com.lorravan.midi.util.ConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Listener for the MIDI channel box.
 * 
 * 
 */
public class ChannelBoxActionListener implements ActionListener {

    private ConfigUtil _configUtil = null;

    /**
     * Constructor
     * 
     * @param configUtil the util class
     */
    public ChannelBoxActionListener(final ConfigUtil configUtil) {

        _configUtil = configUtil;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        JComboBox comboBox = (JComboBox) e.getSource();

        // apply the selected channel; the box lists channels 1 to 16 at indexes 0 to 15
        AbstractButtonActionListener.ACTIVE_CHANNEL = comboBox.getSelectedIndex() + 1;

        // store the selected channel
        _configUtil.setLastMidiChannel(AbstractButtonActionListener.ACTIVE_CHANNEL);
    }
}
