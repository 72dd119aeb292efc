package com.lorravan.ui;

import com.lorravan.midi.util.MidiUtil;

/**
 * This class can be used to modify the value of a CC number via a separate Thread without blocking the UI.
 * 
 * 
 */
public class ControllerUpdate implements Runnable {

	/** the util class */
	private MidiUtil _midiUtil;

	/** the controller number or command to update */
	private volatile String _controllerNumber;

	/** the value to distribute via the controller number or command */
	private volatile int _value;

	/** flag that signals an update is necessary */
	volatile boolean _update;

	/**
	 * Constructor.
	 * 
	 * @param midiUtil
	 *            the util class
	 */
	public ControllerUpdate(final MidiUtil midiUtil) {

		_midiUtil = midiUtil;
		_update = false;
	}

	/**
	 * Sets the new values to be distributes via the given controller number or command.
	 * 
	 * @param controllerNumber
	 *            the controller number or command to update
	 * @param value
	 *            the value to distribute via the controller number or command
	 */
	public void setValue(final String controllerNumber, final int value) {

		_controllerNumber = controllerNumber;
		_value = value;
	}

	/**
	 * Indicates that the value has to be send. Causes the message to be sent on the next loop.
	 */
	public void update() {

		_update = true;
	}

	@Override
	public void run() {

		// Polls every 50 ms for as long as the thread lives. The loop has no exit, and interrupts
		// are ignored.
		while (true) {
			if (_update) {
				_update = false;
				int lastValue = -1;
				// Sends again whenever setValue changed the value during a send, so the last value
				// set is the one sent last. Values in between may be skipped.
				do {
					lastValue = _value;
					// All-digit text is a CC number and gets the raw value. Anything else is
					// passed on as a command with the value.
					if (isANumber(_controllerNumber)) {
						_midiUtil.sendCC(AbstractButtonActionListener.ACTIVE_DEVICE,
								AbstractButtonActionListener.ACTIVE_CHANNEL, Integer.parseInt(_controllerNumber),
								_value);
					} else {
						_midiUtil.sendCommand(AbstractButtonActionListener.ACTIVE_DEVICE,
								AbstractButtonActionListener.ACTIVE_CHANNEL, _controllerNumber, _value);
					}
				} while (lastValue != _value);
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
				// ignore
			}
		}
	}

	/**
	 * Checks if the string contains only digits.
	 * 
	 * @param text
	 *            the text to check
	 * 
	 * @return true, if the text contains only digits
	 */
	private boolean isANumber(final String text) {

		// An empty string counts as a number here.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
