/*
 * Holds the state that every button listener shares as static fields: button type codes, the
 * active layer, device, channel and SysEx ID, the program-number digit labels, the preset-name
 * label and updater, and the buttons whose icons are reset together.
 */
package com.lorravan.ui;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Abstract basic Action Listener
 * 
 * All fields used by the sub-classes are defined here.
 * 
 */
public abstract class AbstractButtonActionListener implements
        ActionListener {

    public static int BUTTON_TYPE_PC = 0;

    public static int BUTTON_TYPE_CC = 1;

    public static int BUTTON_TYPE_UP = 2;

    public static int BUTTON_TYPE_DN = 3;

    /**
     * Set to -1 by the SysEx text field, which stops the preset-name lookups.
     */
    public static int SYSEX_ID = 125;

    public static int LAST_BUTTON = 0;

    public static int ACTIVE_LAYER = 0;

    public static String ACTIVE_DEVICE;

    public static int ACTIVE_CHANNEL;

    public static int ACTIVE_BANK;

    public static JLabel PROGRAM_NUMBER_DIGIT1 = null;

    public static JLabel PROGRAM_NUMBER_DIGIT2 = null;

    public static JLabel PROGRAM_NUMBER_DIGIT3 = null;

    public static JLabel PRESET_NAME = null;

    public static PresetNameUpdater PRESET_UPDATER = null;

    public static ArrayList<JButton> ALL_BUTTONS = new ArrayList<JButton>(8);

    /**
     * Constructor
     */
    public AbstractButtonActionListener() {
    }
}
