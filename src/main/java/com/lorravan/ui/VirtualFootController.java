/*
 * Builds and shows a black Swing window that works as a MIDI foot controller. It has a top row
 * with the output device, the channel and a three-digit program display. Below are five CC toggle
 * buttons and two CC sliders, each with an editable controller-number field, then ten program
 * buttons and UP/DOWN buttons. main must create the ConfigUtil before the constructor runs on the
 * Swing thread, because every saved setting is read from it. The constructor gives the MIDI and
 * config helpers to listener objects and writes shared state into static fields of
 * AbstractButtonActionListener. It keeps every button listener in one array, which
 * dispatchKeyEvent also fires from the keyboard, and it ends by starting one ControllerUpdate
 * thread per slider.
 */
package com.lorravan.ui;

import com.lorravan.log.Logger;
import com.lorravan.midi.util.ConfigUtil;
import com.lorravan.midi.util.MidiUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * The main UI of the Virtual MIDI Foot Controller. This UI displays the
 * Controller UI and initializes the UI components.
 */
public class VirtualFootController extends JFrame implements
		KeyEventDispatcher {
	private static final long serialVersionUID = 3058116301684022930L;
	/**
	 * Working directory given to ConfigUtil when main receives no argument.
	 */
	private static final String DEFAULT_WORKING_DIRECTORY = ".";
	private static final String APPLICATION_NAME = "Virtual MIDI Foot Controller";
	private static final String VERSION = "1.3";

	/**
	 * Created once when the class loads and shared by the device list query, every button and text
	 * field listener and both ControllerUpdate objects, so all MIDI output goes through this
	 * single instance.
	 */
	private static MidiUtil _midiUtil = new MidiUtil();
	/**
	 * Must be assigned before any VirtualFootController is built, because the constructor calls it
	 * many times without a null check; main sets it before scheduling construction.
	 */
	private static ConfigUtil _configUtil = null;
	/**
	 * Holds 17 listeners in fixed slots: 0 to 9 for program buttons 1 to 10, 10 for DOWN, 11 for
	 * UP and 12 to 16 for CC buttons 1 to 5. dispatchKeyEvent indexes the array with these same
	 * slots, so moving a listener means changing both places.
	 */
	private ButtonActionListener[] _buttonEventListener = null;

	/**
	 * Creates the new VirtualFootController. This constructor will create all
	 * UI components using the JFrame API.
	 */
	private VirtualFootController() {
		// Only main creates this frame, on the Swing event thread, after _configUtil is set; the
		// title is the name plus the version.
		super(APPLICATION_NAME + " " + VERSION);

		// Being a constant false, it keeps the guarded blocks from running: the SysEx ID field,
		// the preset name row and the PresetNameUpdater thread are not built, and SYSEX_ID,
		// PRESET_NAME and PRESET_UPDATER are not assigned here.
		final boolean DISPLAY_PRESETNAME = false;

		// set icon for the frame
		URL frameIconURL = VirtualFootController.class.getResource("icon.gif");
		// getResource looks up icon.gif relative to this class's package on the class path.
		Image frameIcon = Toolkit.getDefaultToolkit().getImage(frameIconURL);
		setIconImage(frameIcon);

		// set size and close operation
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// A placeholder size; pack() near the end of the constructor replaces it with the
		// preferred size of the laid-out panels.
		setSize(10, 10);

		// create main panel
		JPanel backgroundVertical = new JPanel();
		// Stacks the top row panel and the button grid vertically, in the order they are added
		// below.
		backgroundVertical.setLayout(new BoxLayout(backgroundVertical,
				BoxLayout.Y_AXIS));
		backgroundVertical.setOpaque(true);
		backgroundVertical.setBackground(Color.black);

		// create top grid layout panel
		JPanel topGridLayout = new JPanel(new GridBagLayout());
		GridBagConstraints topGridConstraints = new GridBagConstraints();
		// Five-pixel insets apply to the device box, the channel box and the checkbox; the digit
		// labels reset them to zero.
		topGridConstraints.insets = new Insets(5, 5, 5, 5);
		topGridLayout.setOpaque(true);
		topGridLayout.setBackground(Color.black);

		// add device list
		List<String> midiDevices = _midiUtil.getAvailableMidiOutputDevices();
		// The device names from MidiUtil fill a non-editable combo box; an empty list leaves it
		// with no selection.
		JComboBox comboBox = new JComboBox(midiDevices.toArray());

		String selectedDevice = _configUtil.getLastMidiOutputDevice();

		// A saved name missing from the list leaves the selection unchanged, because a
		// non-editable JComboBox ignores setSelectedItem for items it does not hold, so the first
		// listed device stays selected.
		if (selectedDevice != null) {
			comboBox.setSelectedItem(selectedDevice);
		}
		comboBox.setToolTipText("MIDI OUT Device");

		// Read after the saved device is restored so the active device matches the box; it is null
		// when no device is listed.
		AbstractButtonActionListener.ACTIVE_DEVICE = (String) comboBox
				.getSelectedItem();

		// Attached only after the restore above, so restoring the saved device does not reach
		// DeviceBoxActionListener.
		comboBox.addActionListener(new DeviceBoxActionListener(_configUtil));

		topGridConstraints.gridx = 0;
		topGridConstraints.gridy = 0;
		topGridLayout.add(comboBox, topGridConstraints);

		// create MIDI channel combo box
		JComboBox midiChannel = new JComboBox(new String[] { "1", "2", "3", "4",
				"5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
				"16" });
		// Saved channels run 1 to 16 while the box indexes 0 to 15; -1 means nothing was saved and
		// leaves the first item, channel 1, selected.
		int selectedChannel = _configUtil.getLastMidiChannel();

		if (selectedChannel != -1) // if channel was found set as default
		{
			// Example: a saved channel 10 selects index 9, the item "10".
			midiChannel.setSelectedIndex(selectedChannel - 1);
		}
		midiChannel.setToolTipText("MIDI channel");

		// add the action listener for changing the selected channel
		midiChannel.addActionListener(new ChannelBoxActionListener(_configUtil));
		// Converts the index back to 1 to 16, so index 9 gives channel 10; read after the restore
		// so it matches what the box shows.
		AbstractButtonActionListener.ACTIVE_CHANNEL = midiChannel
				.getSelectedIndex() + 1;

		// The channel box goes in column 1 of row 0, right of the device box.
		topGridConstraints.gridx++;
		topGridLayout.add(midiChannel, topGridConstraints);

		// create SysEx ID text field
		if (DISPLAY_PRESETNAME) {
			int sysexID = _configUtil.getLastSysexID();

			JTextField sysexIDText = new JTextField(3); // use a JTextField this
														// is better than a
														// JLabel since we can
														// catch the action
														// listener events
														// when RETURN is
														// pressed within

			if (sysexID == -1) {
				sysexIDText.setText("-");
			} else {
				sysexIDText.setText(sysexID + "");
			}

			sysexIDText.setFont(new Font("Arial", Font.BOLD, 17));
			sysexIDText.setToolTipText("Sysex ID");
			sysexIDText.setHorizontalAlignment(JTextField.CENTER);

			sysexIDText.addActionListener(new SysExTextFieldListener(
					_configUtil, sysexID));
			AbstractButtonActionListener.SYSEX_ID = sysexID;

			topGridConstraints.gridx++;
			topGridLayout.add(sysexIDText, topGridConstraints);

		}

		// add labels for the program change numbers
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT1 = new JLabel();
		// The three digit labels are stored in static fields of AbstractButtonActionListener
		// rather than in this frame, and each starts with the 0.gif image.
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT1
				.setToolTipText("Preset");
		URL digit1URL = VirtualFootController.class.getResource("0.gif");
		ImageIcon digit1Icon = new ImageIcon(digit1URL);
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT1.setIcon(digit1Icon);
		topGridConstraints.gridx++;
		// A height of 2 makes each digit span rows 0 and 1, so the digits stand beside both the
		// combo boxes and the checkbox below them.
		topGridConstraints.gridheight = 2;
		// Zero insets put the three digit images edge to edge; these constraints carry over to the
		// next two digits.
		topGridConstraints.insets = new Insets(0, 0, 0, 0);
		topGridLayout.add(AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT1,
				topGridConstraints);

		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT2 = new JLabel();
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT2
				.setToolTipText("Preset");
		URL digit2URL = VirtualFootController.class.getResource("0.gif");
		ImageIcon digit2Icon = new ImageIcon(digit2URL);
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT2.setIcon(digit2Icon);
		topGridConstraints.gridx++;
		topGridConstraints.gridheight = 2;
		topGridLayout.add(AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT2,
				topGridConstraints);

		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT3 = new JLabel();
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT3
				.setToolTipText("Preset");
		URL digit3URL = VirtualFootController.class.getResource("0.gif");
		ImageIcon digit3Icon = new ImageIcon(digit3URL);
		AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT3.setIcon(digit3Icon);
		topGridConstraints.gridx++;
		topGridConstraints.gridheight = 2;
		topGridLayout.add(AbstractButtonActionListener.PROGRAM_NUMBER_DIGIT3,
				topGridConstraints);

		// add always on top checkbox
		boolean alwaysOnTop = _configUtil.getAlwaysOnTop();
		// The saved flag is applied to both the checkbox and the frame, so the two agree at
		// startup.
		JCheckBox cb = new JCheckBox("Always On Top");
		cb.setFont(new Font("Arial", Font.BOLD, 14));
		cb.setForeground(Color.white);
		cb.setBackground(Color.black);
		cb.setSelected(alwaysOnTop);
		setAlwaysOnTop(alwaysOnTop);

		// The listener gets this frame so it can apply later changes; it is attached after
		// setSelected, so the startup value fires no item event.
		CheckBoxItemListener itemListener = new CheckBoxItemListener(
				_configUtil, this);
		cb.addItemListener(itemListener);
		// Column 0 of row 1 with height 1 places the checkbox under the two combo boxes, while the
		// digits still fill rows 0 and 1 of their own columns.
		topGridConstraints.gridx = 0;
		topGridConstraints.gridheight = 1;
		topGridConstraints.gridy++;
		// Aligns the checkbox along the baseline at the leading edge of its cell.
		topGridConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
		topGridLayout.add(cb, topGridConstraints);

		// add top panel to background panel
		backgroundVertical.add(topGridLayout);

		if (DISPLAY_PRESETNAME) {
			// add one line panel
			JPanel oneLineGridLayout = new JPanel(new GridBagLayout());
			oneLineGridLayout.setOpaque(true);
			oneLineGridLayout.setBackground(Color.black);

			// add currently active preset
			AbstractButtonActionListener.PRESET_NAME = new JLabel("N/A");
			AbstractButtonActionListener.PRESET_NAME
					.setHorizontalTextPosition(JLabel.LEFT);
			AbstractButtonActionListener.PRESET_NAME.setFont(new Font("Arial",
					Font.BOLD, 18));
			AbstractButtonActionListener.PRESET_NAME.setForeground(Color.white);
			oneLineGridLayout.add(AbstractButtonActionListener.PRESET_NAME);

			// add one line panel
			backgroundVertical.add(oneLineGridLayout);
		}

		// Every slot is filled below before any key can reach dispatchKeyEvent, because the key
		// dispatcher is registered only after all buttons exist.
		_buttonEventListener = new ButtonActionListener[17];

		// create a panel for the CC buttons
		JPanel gridLayout = new JPanel(new GridBagLayout());
		GridBagConstraints gridConstraints = new GridBagConstraints();
		// Every cell added before the placeholder gets a horizontal weight of 40, so extra width
		// is shared among the columns.
		gridConstraints.weightx = 40;
		gridLayout.setOpaque(true);
		gridLayout.setBackground(Color.black);

		// create a special list containing all CC buttons and sliders
		List<ButtonActionListener> ccButtons = new ArrayList<ButtonActionListener>(
				5);

		// create CC button 1
		JButton cc1Button = new JButton();
		URL cc1ButtonURL = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon cc1ButtonImage = new ImageIcon(cc1ButtonURL);
		cc1Button.setIcon(cc1ButtonImage);
		cc1Button.setBackground(Color.black);
		cc1Button.setBorder(new CompoundBorder());
		// CC buttons take -1 as the number argument and null lists here; the full ccButtons and
		// ccSliders lists are handed over later with setCCButtons and setCCSliders, once all seven
		// controls exist.
		_buttonEventListener[12] = new ButtonActionListener(-1, _midiUtil,
				cc1Button, AbstractButtonActionListener.BUTTON_TYPE_CC, null,
				null);
		// CC listeners join ccButtons in creation order, so the list holds slots 12 to 16.
		ccButtons.add(_buttonEventListener[12]);
		cc1Button.addActionListener(_buttonEventListener[12]);

		// Saved CC value 1 belongs to this button. A missing value becomes "-", and that same
		// string is shown in the field and given to the listener as the controller number.
		String cc1Number = _configUtil.getLastCCValue(1);

		if (cc1Number == null) {
			cc1Number = "-";
		}
		_buttonEventListener[12].setControllerNumber(cc1Number);

		// create controller number textfield
		JTextField cc1Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		cc1Text.setText(cc1Number);

		// A value starting with "on:" or "off:" gets a Command tooltip; "-" and plain numbers get
		// a Controller # tooltip, for example "Controller #64".
		if (cc1Number.startsWith("on:") || cc1Number.startsWith("off:")) {
			cc1Text.setToolTipText("Command: " + cc1Number);
		} else {
			cc1Text.setToolTipText("Controller #" + cc1Number);
		}
		cc1Text.setHorizontalAlignment(JTextField.CENTER);
		// RETURN in the field is handled by a TextFieldListener holding saved slot 1, this
		// button's listener, the config, the initial text and the MIDI helper.
		cc1Text.addActionListener(new TextFieldListener(1,
				_buttonEventListener[12], _configUtil, cc1Number, _midiUtil));

		// CC controls fill columns 0 to 4, with the text field in row 0 and the button in row 1.
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 0;
		gridLayout.add(cc1Text, gridConstraints);
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 1;
		gridLayout.add(cc1Button, gridConstraints);

		// create CC button 2
		JButton cc2Button = new JButton();
		URL cc2ButtonURL = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon cc2ButtonImage = new ImageIcon(cc2ButtonURL);
		cc2Button.setIcon(cc2ButtonImage);
		cc2Button.setBackground(Color.black);
		cc2Button.setBorder(new CompoundBorder());
		// Same pattern as CC button 1, with slot 13 and saved value 2; the next three blocks
		// repeat it for slots 14 to 16 and values 3 to 5, one column further right each time.
		_buttonEventListener[13] = new ButtonActionListener(-1, _midiUtil,
				cc2Button, AbstractButtonActionListener.BUTTON_TYPE_CC, null,
				null);
		ccButtons.add(_buttonEventListener[13]);
		cc2Button.addActionListener(_buttonEventListener[13]);

		String cc2Number = _configUtil.getLastCCValue(2);

		if (cc2Number == null) {
			cc2Number = "-";
		}
		_buttonEventListener[13].setControllerNumber(cc2Number);

		// create controller number textfield
		JTextField cc2Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		cc2Text.setText(cc2Number);

		if (cc2Number.startsWith("on:") || cc2Number.startsWith("off:")) {
			cc2Text.setToolTipText("Command: " + cc2Number);
		} else {
			cc2Text.setToolTipText("Controller #" + cc2Number);
		}
		cc2Text.setHorizontalAlignment(JTextField.CENTER);
		cc2Text.addActionListener(new TextFieldListener(2,
				_buttonEventListener[13], _configUtil, cc2Number, _midiUtil));

		gridConstraints.gridx = 1;
		gridConstraints.gridy = 0;
		gridLayout.add(cc2Text, gridConstraints);
		gridConstraints.gridx = 1;
		gridConstraints.gridy = 1;
		gridLayout.add(cc2Button, gridConstraints);

		// create CC button 3
		JButton cc3Button = new JButton();
		URL cc3ButtonURL = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon cc3ButtonImage = new ImageIcon(cc3ButtonURL);
		cc3Button.setIcon(cc3ButtonImage);
		cc3Button.setBackground(Color.black);
		cc3Button.setBorder(new CompoundBorder());
		_buttonEventListener[14] = new ButtonActionListener(-1, _midiUtil,
				cc3Button, AbstractButtonActionListener.BUTTON_TYPE_CC, null,
				null);
		ccButtons.add(_buttonEventListener[14]);
		cc3Button.addActionListener(_buttonEventListener[14]);

		String cc3Number = _configUtil.getLastCCValue(3);

		if (cc3Number == null) {
			cc3Number = "-";
		}
		_buttonEventListener[14].setControllerNumber(cc3Number);

		// create controller number textfield
		JTextField cc3Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		cc3Text.setText(cc3Number);

		if (cc3Number.startsWith("on:") || cc3Number.startsWith("off:")) {
			cc3Text.setToolTipText("Command: " + cc3Number);
		} else {
			cc3Text.setToolTipText("Controller #" + cc3Number);
		}
		cc3Text.setHorizontalAlignment(JTextField.CENTER);
		cc3Text.addActionListener(new TextFieldListener(3,
				_buttonEventListener[14], _configUtil, cc3Number, _midiUtil));

		gridConstraints.gridx = 2;
		gridConstraints.gridy = 0;
		gridLayout.add(cc3Text, gridConstraints);
		gridConstraints.gridx = 2;
		gridConstraints.gridy = 1;
		gridLayout.add(cc3Button, gridConstraints);

		// create CC button 4
		JButton cc4Button = new JButton();
		URL cc4ButtonURL = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon cc4ButtonImage = new ImageIcon(cc4ButtonURL);
		cc4Button.setIcon(cc4ButtonImage);
		cc4Button.setBackground(Color.black);
		cc4Button.setBorder(new CompoundBorder());
		_buttonEventListener[15] = new ButtonActionListener(-1, _midiUtil,
				cc4Button, AbstractButtonActionListener.BUTTON_TYPE_CC, null,
				null);
		ccButtons.add(_buttonEventListener[15]);
		cc4Button.addActionListener(_buttonEventListener[15]);

		String cc4Number = _configUtil.getLastCCValue(4);

		if (cc4Number == null) {
			cc4Number = "-";
		}
		_buttonEventListener[15].setControllerNumber(cc4Number);

		// create controller number textfield
		JTextField cc4Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		cc4Text.setText(cc4Number);

		if (cc4Number.startsWith("on:") || cc4Number.startsWith("off:")) {
			cc4Text.setToolTipText("Command: " + cc4Number);
		} else {
			cc4Text.setToolTipText("Controller #" + cc4Number);
		}
		cc4Text.setHorizontalAlignment(JTextField.CENTER);
		cc4Text.addActionListener(new TextFieldListener(4,
				_buttonEventListener[15], _configUtil, cc4Number, _midiUtil));

		gridConstraints.gridx = 3;
		gridConstraints.gridy = 0;
		gridLayout.add(cc4Text, gridConstraints);
		gridConstraints.gridx = 3;
		gridConstraints.gridy = 1;
		gridLayout.add(cc4Button, gridConstraints);

		// create CC button 5
		JButton cc5Button = new JButton();
		URL cc5ButtonURL = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon cc5ButtonImage = new ImageIcon(cc5ButtonURL);
		cc5Button.setIcon(cc5ButtonImage);
		cc5Button.setBackground(Color.black);
		cc5Button.setBorder(new CompoundBorder());
		_buttonEventListener[16] = new ButtonActionListener(-1, _midiUtil,
				cc5Button, AbstractButtonActionListener.BUTTON_TYPE_CC, null,
				null);
		ccButtons.add(_buttonEventListener[16]);
		cc5Button.addActionListener(_buttonEventListener[16]);

		String cc5Number = _configUtil.getLastCCValue(5);

		if (cc5Number == null) {
			cc5Number = "-";
		}
		_buttonEventListener[16].setControllerNumber(cc5Number);

		// create controller number textfield
		JTextField cc5Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		cc5Text.setText(cc5Number);

		if (cc5Number.startsWith("on:") || cc5Number.startsWith("off:")) {
			cc5Text.setToolTipText("Command: " + cc5Number);
		} else {
			cc5Text.setToolTipText("Controller #" + cc5Number);
		}
		cc5Text.setHorizontalAlignment(JTextField.CENTER);
		cc5Text.addActionListener(new TextFieldListener(5,
				_buttonEventListener[16], _configUtil, cc5Number, _midiUtil));

		gridConstraints.gridx = 4;
		gridConstraints.gridy = 0;
		gridLayout.add(cc5Text, gridConstraints);
		gridConstraints.gridx = 4;
		gridConstraints.gridy = 1;
		gridLayout.add(cc5Button, gridConstraints);

		// create CC slider 1
		List<SliderChangeListener> ccSliders = new ArrayList<SliderChangeListener>(
				2);
		// The sliders use saved CC slots 6 and 7, after the slots 1 to 5 used by the buttons.
		String sl1LastCCValue = _configUtil.getLastCCValue(6);

		if (sl1LastCCValue == null) {
			sl1LastCCValue = "-";
		}
		// Vertical, with the 7-bit MIDI controller range 0 to 127, starting at 0.
		JSlider sl1 = new JSlider(JSlider.VERTICAL, 0, 127, 0);
		JLabel sl1Value = new JLabel();
		sl1Value.setForeground(Color.white);

		// The value label starts as "-" when no controller is set, "0" for an all-digit controller
		// number and "0%" for anything else; for example, "7" shows 0 and "on:7" shows 0%.
		if ("-".equals(sl1LastCCValue)) {
			sl1Value.setText("-");
		} else if (isANumber(sl1LastCCValue)) {
			sl1Value.setText("0");
		} else {
			sl1Value.setText("0%");
		}
		// Each slider has its own ControllerUpdate, which runs on its own thread started at the
		// end of the constructor.
		ControllerUpdate cUpdate1 = new ControllerUpdate(_midiUtil);
		// Fixes the slider's preferred size at 15 pixels wide and 97 tall within its grid cell.
		sl1.setPreferredSize(new Dimension(15, 97));

		// The change listener gets the slider, its label and the updater, and it receives the
		// controller number before it is attached to the slider.
		SliderChangeListener _sl1Listener = new SliderChangeListener(sl1,
				sl1Value, cUpdate1);
		_sl1Listener.setControllerNumber(sl1LastCCValue);
		ccSliders.add(_sl1Listener);
		sl1.addChangeListener(_sl1Listener);

		// create controller number textfield
		JTextField sl1Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		sl1Text.setText(sl1LastCCValue);
		// Unlike the CC button fields, the slider tooltip always reads Controller #, even for a
		// command-style value.
		sl1Text.setToolTipText("Controller #" + sl1LastCCValue);
		sl1Text.setHorizontalAlignment(JTextField.CENTER);
		// Saved slot 6; here TextFieldListener receives the slider listener instead of a button
		// listener.
		sl1Text.addActionListener(new TextFieldListener(6, _sl1Listener,
				_configUtil, sl1LastCCValue, _midiUtil));

		// Slider 1 occupies column 5, with the field in row 0, the slider in row 1 and the value
		// label in row 2.
		gridConstraints.gridx = 5;
		gridConstraints.gridy = 0;
		gridLayout.add(sl1Text, gridConstraints);
		gridConstraints.gridx = 5;
		gridConstraints.gridy = 1;
		gridLayout.add(sl1, gridConstraints);
		gridConstraints.gridx = 5;
		gridConstraints.gridy = 2;
		gridLayout.add(sl1Value, gridConstraints);

		// create CC slider 2
		String sl2LastCCValue = _configUtil.getLastCCValue(7);

		if (sl2LastCCValue == null) {
			sl2LastCCValue = "-";
		}
		// Slider 2 mirrors slider 1, using saved slot 7, its own updater and column 6.
		JSlider sl2 = new JSlider(JSlider.VERTICAL, 0, 127, 0);
		JLabel sl2Value = new JLabel();
		sl2Value.setForeground(Color.white);

		if ("-".equals(sl2LastCCValue)) {
			sl2Value.setText("-");
		} else if (isANumber(sl2LastCCValue)) {
			sl2Value.setText("0");
		} else {
			sl2Value.setText("0%");
		}
		sl2.setPreferredSize(new Dimension(15, 97));

		ControllerUpdate cUpdate2 = new ControllerUpdate(_midiUtil);
		SliderChangeListener _sl2Listener = new SliderChangeListener(sl2,
				sl2Value, cUpdate2);
		_sl2Listener.setControllerNumber(sl2LastCCValue);
		ccSliders.add(_sl2Listener);
		sl2.addChangeListener(_sl2Listener);

		// create controller number textfield
		JTextField sl2Text = new JTextField(3); // use a JTextField this is
												// better than a JLabel since we
												// can catch the action
												// listener events when RETURN
												// is pressed within
		sl2Text.setText(sl2LastCCValue);
		sl2Text.setToolTipText("Controller #" + sl2LastCCValue);
		sl2Text.setHorizontalAlignment(JTextField.CENTER);
		sl2Text.addActionListener(new TextFieldListener(7, _sl2Listener,
				_configUtil, sl2LastCCValue, _midiUtil));

		gridConstraints.gridx = 6;
		gridConstraints.gridy = 0;
		gridLayout.add(sl2Text, gridConstraints);
		gridConstraints.gridx = 6;
		gridConstraints.gridy = 1;
		gridLayout.add(sl2, gridConstraints);
		gridConstraints.gridx = 6;
		gridConstraints.gridy = 2;
		gridLayout.add(sl2Value, gridConstraints);

		// set CC slider and buttons
		_buttonEventListener[12].setCCButtons(ccButtons);
		_buttonEventListener[12].setCCSliders(ccSliders);
		_buttonEventListener[13].setCCButtons(ccButtons);
		_buttonEventListener[13].setCCSliders(ccSliders);
		_buttonEventListener[14].setCCButtons(ccButtons);
		_buttonEventListener[14].setCCSliders(ccSliders);
		_buttonEventListener[15].setCCButtons(ccButtons);
		_buttonEventListener[15].setCCSliders(ccSliders);
		_buttonEventListener[16].setCCButtons(ccButtons);
		_buttonEventListener[16].setCCSliders(ccSliders);

		// create button 6
		JButton b6 = new JButton("6");
		URL buttonURL6 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage6 = new ImageIcon(buttonURL6);
		b6.setIcon(buttonImage6);
		b6.setBackground(Color.black);
		b6.setBorder(new CompoundBorder());
		b6.setFont(new Font("Arial", Font.BOLD, 12));
		b6.setForeground(Color.white);
		b6.setHorizontalTextPosition(JButton.CENTER);
		b6.setVerticalTextPosition(JButton.TOP);
		// Program button n goes in slot n-1 and takes n as its number, so button 6 uses slot 5.
		// Unlike the CC buttons, program buttons get the finished ccButtons and ccSliders lists at
		// construction.
		_buttonEventListener[5] = new ButtonActionListener(6, _midiUtil,
				b6, AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b6.addActionListener(_buttonEventListener[5]);
		// Only the ten program buttons are added to ALL_BUTTONS; UP, DOWN and the CC buttons are
		// not.
		AbstractButtonActionListener.ALL_BUTTONS.add(b6);

		// Row 4 holds buttons 6 to 10 in columns 0 to 4; the later buttons in this row change only
		// gridx, so gridy stays 4.
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 4;
		gridLayout.add(b6, gridConstraints);

		// create button 7
		JButton b7 = new JButton("7");
		URL buttonURL7 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage7 = new ImageIcon(buttonURL7);
		b7.setIcon(buttonImage7);
		b7.setBackground(Color.black);
		b7.setBorder(new CompoundBorder());
		b7.setFont(new Font("Arial", Font.BOLD, 12));
		b7.setForeground(Color.white);
		b7.setHorizontalTextPosition(JButton.CENTER);
		b7.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[6] = new ButtonActionListener(7, _midiUtil,
				b7, AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b7.addActionListener(_buttonEventListener[6]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b7);

		gridConstraints.gridx = 1;
		gridLayout.add(b7, gridConstraints);

		// create button 8
		JButton b8 = new JButton("8");
		URL buttonURL8 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage8 = new ImageIcon(buttonURL8);
		b8.setIcon(buttonImage8);
		b8.setBackground(Color.black);
		b8.setBorder(new CompoundBorder());
		b8.setFont(new Font("Arial", Font.BOLD, 12));
		b8.setForeground(Color.white);
		b8.setHorizontalTextPosition(JButton.CENTER);
		b8.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[7] = new ButtonActionListener(8, _midiUtil,
				b8, AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b8.addActionListener(_buttonEventListener[7]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b8);

		gridConstraints.gridx = 2;
		gridLayout.add(b8, gridConstraints);

		// create button 9
		JButton b9 = new JButton("9");
		URL buttonURL9 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage9 = new ImageIcon(buttonURL9);
		b9.setIcon(buttonImage9);
		b9.setBackground(Color.black);
		b9.setBorder(new CompoundBorder());
		b9.setFont(new Font("Arial", Font.BOLD, 12));
		b9.setForeground(Color.white);
		b9.setHorizontalTextPosition(JButton.CENTER);
		b9.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[8] = new ButtonActionListener(9, _midiUtil,
				b9, AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b9.addActionListener(_buttonEventListener[8]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b9);

		gridConstraints.gridx = 3;
		gridLayout.add(b9, gridConstraints);

		// create button 10
		JButton b10 = new JButton("10");
		URL buttonURL10 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage10 = new ImageIcon(buttonURL10);
		b10.setIcon(buttonImage10);
		b10.setBackground(Color.black);
		b10.setBorder(new CompoundBorder());
		b10.setFont(new Font("Arial", Font.BOLD, 12));
		b10.setForeground(Color.white);
		b10.setHorizontalTextPosition(JButton.CENTER);
		b10.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[9] = new ButtonActionListener(10, _midiUtil,
				b10, AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b10.addActionListener(_buttonEventListener[9]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b10);

		gridConstraints.gridx = 4;
		gridLayout.add(b10, gridConstraints);

		// create button UP
		JButton up = new JButton("UP");
		// UP and DOWN use switch_small.png instead of the off image, take -1 as their number and
		// show +10 and -10 as tooltips.
		up.setToolTipText("+10");
		URL buttonURLup = VirtualFootController.class
				.getResource("switch_small.png");
		ImageIcon buttonImageup = new ImageIcon(buttonURLup);
		up.setIcon(buttonImageup);
		up.setBackground(Color.black);
		up.setBorder(new CompoundBorder());
		up.setFont(new Font("Arial", Font.BOLD, 12));
		up.setForeground(Color.white);
		up.setHorizontalTextPosition(JButton.CENTER);
		up.setVerticalTextPosition(JButton.TOP);
		// Slot 11, which Page Up also fires through dispatchKeyEvent.
		_buttonEventListener[11] = new ButtonActionListener(-1, _midiUtil,
				up, AbstractButtonActionListener.BUTTON_TYPE_UP, ccButtons,
				ccSliders);
		up.addActionListener(_buttonEventListener[11]);

		// Column 6 places UP in the slider 2 column, at the right end of row 4.
		gridConstraints.gridx = 6;
		gridLayout.add(up, gridConstraints);

		// create button 1
		JButton b1 = new JButton("1");
		URL buttonURL1 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage1 = new ImageIcon(buttonURL1);
		b1.setIcon(buttonImage1);
		b1.setBackground(Color.black);
		b1.setBorder(new CompoundBorder());
		b1.setFont(new Font("Arial", Font.BOLD, 12));
		b1.setForeground(Color.white);
		b1.setHorizontalTextPosition(JButton.CENTER);
		b1.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[0] = new ButtonActionListener(1, _midiUtil, b1,
				AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b1.addActionListener(_buttonEventListener[0]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b1);

		// Row 5 holds buttons 1 to 5 directly below buttons 6 to 10.
		gridConstraints.gridx = 0;
		gridConstraints.gridy = 5;
		gridLayout.add(b1, gridConstraints);

		// create button 2
		JButton b2 = new JButton("2");
		URL buttonURL2 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage2 = new ImageIcon(buttonURL2);
		b2.setIcon(buttonImage2);
		b2.setBackground(Color.black);
		b2.setBorder(new CompoundBorder());
		b2.setFont(new Font("Arial", Font.BOLD, 12));
		b2.setForeground(Color.white);
		b2.setHorizontalTextPosition(JButton.CENTER);
		b2.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[1] = new ButtonActionListener(2, _midiUtil, b2,
				AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b2.addActionListener(_buttonEventListener[1]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b2);

		gridConstraints.gridx = 1;
		gridLayout.add(b2, gridConstraints);

		// create button 3
		JButton b3 = new JButton("3");
		URL buttonURL3 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage3 = new ImageIcon(buttonURL3);
		b3.setIcon(buttonImage3);
		b3.setBackground(Color.black);
		b3.setBorder(new CompoundBorder());
		b3.setFont(new Font("Arial", Font.BOLD, 12));
		b3.setForeground(Color.white);
		b3.setHorizontalTextPosition(JButton.CENTER);
		b3.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[2] = new ButtonActionListener(3, _midiUtil, b3,
				AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b3.addActionListener(_buttonEventListener[2]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b3);

		gridConstraints.gridx = 2;
		gridLayout.add(b3, gridConstraints);

		// create button 4
		JButton b4 = new JButton("4");
		URL buttonURL4 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage4 = new ImageIcon(buttonURL4);
		b4.setIcon(buttonImage4);
		b4.setBackground(Color.black);
		b4.setBorder(new CompoundBorder());
		b4.setFont(new Font("Arial", Font.BOLD, 12));
		b4.setForeground(Color.white);
		b4.setHorizontalTextPosition(JButton.CENTER);
		b4.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[3] = new ButtonActionListener(4, _midiUtil, b4,
				AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b4.addActionListener(_buttonEventListener[3]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b4);

		gridConstraints.gridx = 3;
		gridLayout.add(b4, gridConstraints);

		// create button 5
		JButton b5 = new JButton("5");
		URL buttonURL5 = VirtualFootController.class
				.getResource("switch_off_small.png");
		ImageIcon buttonImage5 = new ImageIcon(buttonURL5);
		b5.setIcon(buttonImage5);
		b5.setBackground(Color.black);
		b5.setBorder(new CompoundBorder());
		b5.setFont(new Font("Arial", Font.BOLD, 12));
		b5.setForeground(Color.white);
		b5.setHorizontalTextPosition(JButton.CENTER);
		b5.setVerticalTextPosition(JButton.TOP);
		_buttonEventListener[4] = new ButtonActionListener(5, _midiUtil, b5,
				AbstractButtonActionListener.BUTTON_TYPE_PC, ccButtons,
				ccSliders);
		b5.addActionListener(_buttonEventListener[4]);
		AbstractButtonActionListener.ALL_BUTTONS.add(b5);

		gridConstraints.gridx = 4;
		gridLayout.add(b5, gridConstraints);

		// create button DOWN
		JButton down = new JButton("DOWN");
		down.setToolTipText("-10");
		URL buttonURLdown = VirtualFootController.class
				.getResource("switch_small.png");
		ImageIcon buttonImagedown = new ImageIcon(buttonURLdown);
		down.setIcon(buttonImagedown);
		down.setBackground(Color.black);
		down.setBorder(new CompoundBorder());
		down.setFont(new Font("Arial", Font.BOLD, 12));
		down.setForeground(Color.white);
		down.setHorizontalTextPosition(JButton.CENTER);
		down.setVerticalTextPosition(JButton.TOP);
		// Slot 10, which Page Down also fires through dispatchKeyEvent.
		_buttonEventListener[10] = new ButtonActionListener(-1, _midiUtil,
				down, AbstractButtonActionListener.BUTTON_TYPE_DN, ccButtons,
				ccSliders);
		down.addActionListener(_buttonEventListener[10]);

		gridConstraints.gridx = 6;
		gridLayout.add(down, gridConstraints);

		// add a place holder panel
		gridConstraints.gridx = 5;
		gridConstraints.gridy = 3;
		gridConstraints.weightx = 20;
		gridConstraints.weighty = 20;
		JPanel placeHolder = new JPanel();
		placeHolder.setOpaque(true);
		placeHolder.setBackground(Color.black);
		gridLayout.add(placeHolder, gridConstraints);

		backgroundVertical.add(gridLayout);

		// create the UI
		Container cp = getContentPane();
		cp.add(backgroundVertical);
		// Sizes the frame to the preferred size of the panels, replacing the 10 by 10 size set
		// earlier.
		pack();

		// Registered with the current KeyboardFocusManager only after all 17 slots are filled, so
		// a key press never finds an empty slot; no code here removes the dispatcher.
		KeyboardFocusManager manager = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		manager.addKeyEventDispatcher(this);

		if (DISPLAY_PRESETNAME) {
			// start the thread to monitor the active preset
			AbstractButtonActionListener.PRESET_UPDATER = new PresetNameUpdater(
					_midiUtil);
			Thread updateThread = new Thread(
					AbstractButtonActionListener.PRESET_UPDATER);
			updateThread.start();
		}

		// start the threads to change the controllers
		Thread c1Thread = new Thread(cUpdate1);
		// The updater threads start after the frame is built. They are created on the event thread
		// and so are not daemon threads; EXIT_ON_CLOSE stops them through System.exit when the
		// window closes.
		c1Thread.start();

		Thread c2Thread = new Thread(cUpdate2);
		c2Thread.start();
	}

	/**
	 * Displays the UI
	 */
	private void makeUI() {
		// main calls this right after the constructor on the event thread; the frame becomes
		// visible only here, after pack has sized it.
		this.setVisible(true);
	}

	/**
	 * The Program's main method
	 * 
	 * @param args
	 *            optional working directory as first argument
	 */
	public static void main(String[] args) {
		// Only the ConfigUtil construction and the invokeLater call sit inside this try. An
		// exception thrown later, while the constructor runs on the event thread, is neither
		// caught nor logged here.
		try {
			// The first argument, if given, is the working directory; any further arguments are
			// ignored.
			if (args.length > 0) {
				_configUtil = new ConfigUtil(args[0]);
			} else {
				_configUtil = new ConfigUtil(DEFAULT_WORKING_DIRECTORY);
			}

			// show GUI on Swing thread
			SwingUtilities.invokeLater(new Runnable() {
				// Builds and shows the frame on the Swing event thread, where Swing components are
				// meant to be created.
				public void run() {
					// create UI
					VirtualFootController fc = new VirtualFootController();

					// display UI
					fc.makeUI();
				}
			});
		} catch (Exception e) {
			// Logged as an error through the shared Logger; when this runs, no window has been
			// scheduled and main simply returns.
			Logger.getInstance().log(Logger.SEVERITY_ERROR,
					"Error while initializing Virtual Foot Controller.", null,
					e);
		}

	}

	/**
	 * Handles the keys the user has pressed while the UI is active.
	 * 
	 * @param e
	 *            the key event
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		// a key acts once, when it is pressed
		if (e.getID() != KeyEvent.KEY_PRESSED) {
			// KEY_RELEASED and KEY_TYPED events return false and continue through normal dispatch.
			return false;
		}
		// handle the keys
		int keyCode = e.getKeyCode();
		// The dispatcher sees key events for the whole window, whichever component holds focus.
		// Every handled key press returns true, which keeps it from the focused component. So a numpad
		// digit or F1 to F5 pressed in a controller text field triggers the button and leaves the
		// text unchanged.
		switch (keyCode) {
		// Numpad 0 fires button 10 in slot 9, and numpad 1 to 9 fire buttons 1 to 9 in slots 0 to
		// 8. Each call passes null in place of an ActionEvent, so these listeners must accept a
		// null event.
		case KeyEvent.VK_NUMPAD0: // activate button 10
			_buttonEventListener[9].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD1: // activate button 1
			_buttonEventListener[0].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD2: // activate button 2
			_buttonEventListener[1].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD3: // activate button 3
			_buttonEventListener[2].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD4: // activate button 4
			_buttonEventListener[3].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD5: // activate button 5
			_buttonEventListener[4].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD6: // activate button 6
			_buttonEventListener[5].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD7: // activate button 7
			_buttonEventListener[6].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD8: // activate button 8
			_buttonEventListener[7].actionPerformed(null);
			break;
		case KeyEvent.VK_NUMPAD9: // activate button 9
			_buttonEventListener[8].actionPerformed(null);
			break;
		// Page Up and Page Down fire slots 11 and 10, the UP and DOWN buttons.
		case KeyEvent.VK_PAGE_UP: // activate preset up
			_buttonEventListener[11].actionPerformed(null);
			break;
		case KeyEvent.VK_PAGE_DOWN: // activate preset down
			_buttonEventListener[10].actionPerformed(null);
			break;
		// F1 to F5 fire CC buttons 1 to 5 in slots 12 to 16.
		case KeyEvent.VK_F1: // CC button 1
			_buttonEventListener[12].actionPerformed(null);
			break;
		case KeyEvent.VK_F2: // CC button 2
			_buttonEventListener[13].actionPerformed(null);
			break;
		case KeyEvent.VK_F3: // CC button 3
			_buttonEventListener[14].actionPerformed(null);
			break;
		case KeyEvent.VK_F4: // CC button 4
			_buttonEventListener[15].actionPerformed(null);
			break;
		case KeyEvent.VK_F5: // CC button 5
			_buttonEventListener[16].actionPerformed(null);
			break;
		default:
			// Unmapped keys return false so the focused component still receives them; for
			// example, top-row digits typed into a controller field reach the field.
			return false;
		}

		// Returning true tells the focus manager that this event needs no further dispatch.
		return true;
	}

	/**
	 * Checks if the String consists of only digits and no other characters.
	 * 
	 * @param text
	 *            the text to check
	 * @return true if text consists of digits only
	 */
	private boolean isANumber(String text) {
		// Tests each character against the range '0' to '9', so "127" yields true and "12a"
		// returns false at its third character; a null text would throw here, and the callers
		// replace null with "-" first.
		for (int i = 0; i < text.length(); i++) {
			// A sign, a decimal point, "-" or an "on:"/"off:" command all fail. An empty string has
			// no character to reject and yields true.
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
