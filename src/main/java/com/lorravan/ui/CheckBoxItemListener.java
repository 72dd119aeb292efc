package com.lorravan.ui;

import com.lorravan.midi.util.ConfigUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

/**
 * Listener for the Always On Top check box.
 * 
 * 
 */
public class CheckBoxItemListener implements ItemListener {

    private ConfigUtil _configUtil = null;

    private JFrame _frame;

    /**
     * Constructor
     * 
     * @param configUtil the util class
     * @param frame the VirtualFootController frame
     */
    public CheckBoxItemListener(final ConfigUtil configUtil, final JFrame frame) {

        _configUtil = configUtil;
        _frame = frame;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        // Only valid for JCheckBox sources. Both selecting and deselecting arrive here, and the
        // stored flag and the frame both take the current selection.
        JCheckBox cb = (JCheckBox) e.getSource();

        // store always on top flag
        _configUtil.setAlwaysOnTop(cb.isSelected());

        // apply always on top flag
        _frame.setAlwaysOnTop(cb.isSelected());
    }
}
