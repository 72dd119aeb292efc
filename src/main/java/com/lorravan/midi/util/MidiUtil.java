/*
 * Wraps the Java Sound API to list MIDI devices by name, send control and program changes to a
 * named output, and ask a connected unit for a preset name over SysEx. Text commands such as
 * "cc7=0-127" or "on:pc5=0,off:cc7=0" are parsed into ShortMessage lists, and then a private
 * sendMessage overload opens the device, sends them and closes it. Each send looks the device up
 * again by name. The preset name query sends a SysEx request on the output device and attaches a
 * MidiReceiver to the input device of the same name. It then polls that receiver until a matching
 * reply arrives or the wait ends.
 */
package com.lorravan.midi.util;

import com.lorravan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

public class MidiUtil {
	/**
	 * SysEx header used both to build requests and to match replies; the byte at index 3 is never
	 * compared and is replaced by the caller's sysexID when a request is built.
	 */
	public static final int[] FRACTAL_AUDIO_SYSEX_HEADER = { 0xF0, 0, 0, 0x7D, 0 };

	// **************************************************************************
	// *** Private Classes
	// *****************************************
	// **************************************************************************

	private class MidiReceiver implements Receiver {

		/**
		 * Written by send and polled by the wait loop in getCurrentPresetName, so it is volatile
		 * to make the write visible to the polling thread.
		 */
		private volatile boolean _received = false;

		private volatile MidiMessage _message = null;

		public void close() {
			// nothing
		}

		/**
		 * Keeps only SysEx messages longer than the header whose bytes match it at every index
		 * except 3; each accepted message replaces the previous one, and all other messages are
		 * dropped.
		 */
		public void send(MidiMessage message, long timeStamp) {
			if (message instanceof SysexMessage) {
				byte[] bytes = message.getMessage();
				boolean isFASMessage = (bytes.length > FRACTAL_AUDIO_SYSEX_HEADER.length);
				if (bytes.length > FRACTAL_AUDIO_SYSEX_HEADER.length) {
					for (int i = 0; i < FRACTAL_AUDIO_SYSEX_HEADER.length; i++) {
						byte headerByte = (byte) FRACTAL_AUDIO_SYSEX_HEADER[i];
						// Index 3 is skipped so replies match whatever sysexID was used in the
						// request.
						if (i != 3) {
							if (bytes[i] != headerByte) {
								isFASMessage = false;
							}
						}
					}
				}
				if (isFASMessage) {
					_message = message;
					// _message is set before _received, so a reader that sees _received as true
					// also sees the message.
					_received = true;
				}
			}
		}

	}

	// **************************************************************************
	// *** Public Methods ********************************************
	// **************************************************************************

	public List<String> getAvailableMidiOutputDevices() {
		// Collects the names of devices that accept at least one receiver; devices that cannot be
		// opened for inspection are logged and skipped, so the list may be empty.
		List<String> result = new ArrayList<String>();

		MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
		for (int i = 0; i < aInfos.length; i++) {
			try {
				MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);

				// getMaxReceivers returns -1 for an unlimited count, so "not zero" accepts both
				// unlimited and positive counts.
				boolean allowsOutput = (device.getMaxReceivers() != 0);

				if (allowsOutput) {
					result.add(aInfos[i].getName());
				}
			} catch (MidiUnavailableException e) {
				Logger.getInstance().log(Logger.SEVERITY_INFO, "MIDI device {0} is not available.", new Object[] { aInfos[i].getName() }, e);
			}
		}

		// Logs only when the system reports no devices at all, not when devices exist but none
		// allow output.
		if (aInfos.length == 0) {
			Logger.getInstance().log(Logger.SEVERITY_INFO, "No MIDI devices available.", null);
		}

		return result;
	}

	/**
	 * Returns the first output-capable device whose name matches exactly, or null; with duplicate
	 * names the earliest one in the system list wins.
	 */
	public MidiDevice getMidiOutputDevice(String name) {
		MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
		for (int i = 0; i < aInfos.length; i++) {
			try {
				MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);

				boolean allowsOutput = (device.getMaxReceivers() != 0);

				if (allowsOutput) {
					if (name.equals(aInfos[i].getName())) {
						return device;
					}
				}
			} catch (MidiUnavailableException e) {
				Logger.getInstance().log(Logger.SEVERITY_INFO, "MIDI output device {0} is not available.", new Object[] { aInfos[i].getName() }, e);
			}
		}

		return null;
	}

	/**
	 * Same lookup as getMidiOutputDevice but tests for transmitters, so a device with both roles
	 * can be returned by both methods for one name.
	 */
	public MidiDevice getMidiInputDevice(String name) {

		MidiDevice.Info[] aInfos = MidiSystem.getMidiDeviceInfo();
		for (int i = 0; i < aInfos.length; i++) {
			try {
				MidiDevice device = MidiSystem.getMidiDevice(aInfos[i]);

				boolean allowsInput = (device.getMaxTransmitters() != 0);

				if (allowsInput) {
					if (name.equals(aInfos[i].getName())) {
						return device;
					}
				}
			} catch (MidiUnavailableException e) {
				Logger.getInstance().log(Logger.SEVERITY_INFO, "MIDI input device {0} is not available.", new Object[] { aInfos[i].getName() }, e);
			}
		}

		return null;
	}

	// **************************************************************************
	// *** Public Methods ********************************************
	// **************************************************************************

	public void sendProgramChange(String name, int channel, int bank, int program) {
		try {
			ShortMessage sm = new ShortMessage();
			// Channel and program are 1-based here and are shifted to MIDI's 0-based values; for
			// example, channel 1 and program 10 become channel 0 and data byte 9, and the bank
			// goes in as the second data byte.
			sm.setMessage(ShortMessage.PROGRAM_CHANGE, channel - 1, program - 1, bank);
			sendMessage(name, sm);
		} catch (InvalidMidiDataException e) {
			Logger.getInstance().log(
					Logger.SEVERITY_INFO,
					"Error while sending program change {0} on bank {1} on channel {2} to device {3}.",
					new Object[] { new Integer(program), new Integer(bank), new Integer(channel), name }, e);
		}

	}

	/**
	 * Accepts "on:" and "off:" sections in either order and returns true only when both are
	 * present and each parses into at least one message; channel 1 is used only so the messages
	 * can be built.
	 */
	public boolean isCommandValid(String command, boolean on) {
		// this method will return true if we have a valid command to
		// switch on / off.
		command = command.toLowerCase();
		int indexOn = command.indexOf("on:");
		int indexOff = command.indexOf("off:");
		boolean onOK = false;
		boolean offOK = false;
		if (indexOn != -1) {
			String onCommand;
			// When "off:" is missing its index is -1, which is less than indexOn, so the on
			// section runs to the end of the string.
			if (indexOff > indexOn) {
				onCommand = command.substring(indexOn + 3, indexOff);
			} else {
				onCommand = command.substring(indexOn + 3);
			}
			List<ShortMessage> smgs = getMessagesFromCommand(1, onCommand);
			onOK = (smgs != null);
		}

		if (indexOff != -1) {
			String offCommand;
			// When "on:" is missing, indexOn is -1, so indexOff is larger and the off section runs
			// to the end of the string.
			if (indexOff > indexOn) {
				offCommand = command.substring(indexOff + 4);
			} else {
				offCommand = command.substring(indexOff + 4, indexOn);
			}
			List<ShortMessage> smgs = getMessagesFromCommand(1, offCommand);
			offOK = (smgs != null);
		}

		if (onOK && offOK) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The parser returns null instead of an empty list, so this returns true exactly when parsing
	 * succeeds.
	 */
	public boolean isCommandValid(String command, int percentage) {
		// this method will return true if the command yields at least one
		// controller change for the given percentage.
		command = command.toLowerCase();
		List<ShortMessage> smgs = getMessagesFromCommand(1, command, percentage);
		if (smgs != null && !smgs.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public void sendCommand(String name, int channel, String command, int percentage) {
		command = command.toLowerCase();
		// An unparsable command or one out of range yields null and nothing is sent; the errors
		// are only logged by the parser.
		List<ShortMessage> smgs = getMessagesFromCommand(channel, command, percentage);
		if ((smgs != null) && !smgs.isEmpty()) {
			sendMessage(name, smgs);
		}

	}

	/**
	 * Parses comma-separated "ccN=V" or "ccN=MIN-MAX" tokens into control changes, scaling each
	 * range by percentage; any other token, a bad number or a value out of range makes the whole
	 * command null.
	 */
	private List<ShortMessage> getMessagesFromCommand(int channel, String command, int percentage) {
		List<ShortMessage> result = new ArrayList<ShortMessage>();
		StringTokenizer strt = new StringTokenizer(command, ",", false);
		while (strt.hasMoreTokens()) {
			String shortCommand = strt.nextToken();
			int index = shortCommand.indexOf('=');
			// A result of -1 means there is no '='; 0 to 2 means nothing stands between the
			// two-letter prefix and '='.
			if (index <= 2) {
				return null;
			}
			if (shortCommand.startsWith("cc")) {
				String controllerNumber = shortCommand.substring(2, index);
				String range = shortCommand.substring(index + 1);
				try {
					int controller = Integer.parseInt(controllerNumber);
					int minValue = -1;
					int maxValue = -1;
					int indexOfDash = range.indexOf('-');
					if (indexOfDash == -1) {
						minValue = Integer.parseInt(range);
						maxValue = minValue;
					} else {
						minValue = Integer.parseInt(range.substring(0, indexOfDash));
						maxValue = Integer.parseInt(range.substring(indexOfDash + 1));
					}
					if (controller >= 0 && controller <= 127 && minValue >= 0 && minValue <= 127 && maxValue >= 0 && maxValue <= 127) {
						// The value reaches maxValue when percentage is 127; for example,
						// cc11=20-40 at percentage 64 gives round(20 + 20/127*64) = 30. If MIN is
						// greater than MAX the value falls as percentage rises.
						int value = Math.round((minValue) + ((maxValue - minValue) / 127f * percentage));
						try {
							ShortMessage sm = new ShortMessage();
							// The percentage is not clamped, so a scaled value outside 0..127
							// makes setMessage throw, and the command yields null.
							sm.setMessage(ShortMessage.CONTROL_CHANGE, channel - 1, controller, value);
							result.add(sm);
						} catch (InvalidMidiDataException e) {
							Logger.getInstance().log(Logger.SEVERITY_INFO, "Invalid Midi data contained in command {0}.", new Object[] { command }, e);
							return null;
						}
					} else {
						Logger.getInstance().log(Logger.SEVERITY_INFO, "At least one number entered in command is out of valid range [0..127]: {0}",
								new Object[] { command });
						return null;
					}

				} catch (NumberFormatException nfe) {
					Logger.getInstance().log(Logger.SEVERITY_INFO, "Invalid number entered in command: {0}", new Object[] { command }, nfe);
					return null;
				}
			} else {
				return null;
			}
		}
		// A command with no tokens, such as "" or ",", leaves the list empty and returns null.
		if (!result.isEmpty()) {
			return result;
		}

		return null;
	}

	/**
	 * Sends the on or off section chosen by the flag and returns the 1-based number of the last
	 * program change sent. It returns -1 if that section is absent, does not parse, holds no
	 * program change, or names no available device.
	 */
	public int sendCommand(String name, int channel, String command, boolean on) {
		command = command.toLowerCase();
		int indexOn = command.indexOf("on:");
		int indexOff = command.indexOf("off:");
		if (on) {
			// we want to send the "on" command
			if (indexOn != -1) {
				if (indexOff > indexOn) {
					command = command.substring(indexOn + 3, indexOff);
				} else {
					command = command.substring(indexOn + 3);
				}
				List<ShortMessage> smgs = getMessagesFromCommand(channel, command);
				if ((smgs != null) && !smgs.isEmpty()) {
					return sendMessage(name, smgs);
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			if (indexOff != -1) {
				if (indexOff > indexOn) {
					command = command.substring(indexOff + 4);
				} else {
					command = command.substring(indexOff + 4, indexOn);
				}
				List<ShortMessage> smgs = getMessagesFromCommand(channel, command);
				if ((smgs != null) && !smgs.isEmpty()) {
					return sendMessage(name, smgs);
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}
	}

	/**
	 * Parses comma-separated "ccN=V" (controller, value) and "pcP=B" (1-based program, bank)
	 * tokens; the first invalid token makes the whole result null.
	 */
	private List<ShortMessage> getMessagesFromCommand(int channel, String command) {
		List<ShortMessage> result = new ArrayList<ShortMessage>();
		StringTokenizer strt = new StringTokenizer(command, ",", false);
		while (strt.hasMoreTokens()) {
			String shortCommand = strt.nextToken();
			int index = shortCommand.indexOf('=');
			if (index <= 2) {
				return null;
			}
			int type = -1;
			if (shortCommand.startsWith("cc")) {
				type = ShortMessage.CONTROL_CHANGE;
			} else {
				if (shortCommand.startsWith("pc")) {
					type = ShortMessage.PROGRAM_CHANGE;
				} else {
					return null;
				}
			}
			String controllerNumberOrProgram = shortCommand.substring(2, index);
			String valueOrBank = shortCommand.substring(index + 1);
			try {
				int cNoP = Integer.parseInt(controllerNumberOrProgram);
				if (type == ShortMessage.PROGRAM_CHANGE) {
					// Program numbers are 1-based in commands: "pc5=0" becomes data bytes 4 and 0,
					// while "pc0" becomes -1 and fails the range check.
					cNoP = cNoP - 1;
				}
				int voB = Integer.parseInt(valueOrBank);
				if (cNoP >= 0 && cNoP <= 127 && voB >= 0 && voB <= 127) {
					try {
						ShortMessage sm = new ShortMessage();
						sm.setMessage(type, channel - 1, cNoP, voB);
						result.add(sm);
					} catch (InvalidMidiDataException e) {
						Logger.getInstance().log(Logger.SEVERITY_INFO, "Invalid Midi data contained in command {0}.", new Object[] { command }, e);
						return null;
					}
				} else {
					Logger.getInstance().log(Logger.SEVERITY_INFO, "At least one number entered in command is out of valid range [0..127]: {0}",
							new Object[] { command });
					return null;
				}

			} catch (NumberFormatException nfe) {
				Logger.getInstance().log(Logger.SEVERITY_INFO, "Invalid number entered in command: {0}", new Object[] { command }, nfe);
				return null;
			}
		}
		if (!result.isEmpty()) {
			return result;
		}

		return null;
	}

	public void sendCC(String name, int channel, int controller, int value) {
		try {
			ShortMessage sm = new ShortMessage();
			// The channel is 1-based; controller and value must each be 0..127 or setMessage
			// throws, and that exception is logged here.
			sm.setMessage(ShortMessage.CONTROL_CHANGE, channel - 1, controller, value);
			sendMessage(name, sm);
		} catch (InvalidMidiDataException e) {
			Logger.getInstance().log(Logger.SEVERITY_INFO,
					"Error while sending controller change {0} to controller {1} on channel {2} to device {3}.",
					new Object[] { new Integer(value), new Integer(controller), new Integer(channel), name }, e);
		}
	}

	/**
	 * Opens the device for this one message and closes it in the finally block; failures are
	 * logged, not thrown to the caller.
	 */
	private void sendMessage(String name, ShortMessage sm) {
		MidiDevice device = getMidiOutputDevice(name);
		if (device == null) {
			Logger.getInstance().log(Logger.SEVERITY_INFO, "MIDI output device {0} is not available.", new Object[] { name });
			return;
		}

		// send the ShortMessage
		try {
			device.open();
			Receiver r = device.getReceiver();
			r.send(sm, System.currentTimeMillis());
		} catch (MidiUnavailableException e) {
			Logger.getInstance().log(Logger.SEVERITY_INFO, "Error while sending message {0} to device {1}.", new Object[] { sm, name }, e);
		} finally {
			device.close();
		}
	}

	/**
	 * Sends every message over one open receiver and returns the last program change converted
	 * back to 1-based, or -1 when the list holds none or the device is missing.
	 */
	private int sendMessage(String name, List<ShortMessage> smgs) {
		MidiDevice device = getMidiOutputDevice(name);
		if (device == null) {
			Logger.getInstance().log(Logger.SEVERITY_INFO, "MIDI output device {0} is not available.", new Object[] { name });
			return -1;
		}

		// send the ShortMessages, remembering the last program change (1-based)
		int lastProgramChange = -1;
		try {
			device.open();
			Receiver r = device.getReceiver();
			for (ShortMessage sm : smgs) {
				if (sm.getCommand() == ShortMessage.PROGRAM_CHANGE) {
					lastProgramChange = sm.getData1();
				}
				r.send(sm, System.currentTimeMillis());
			}
			if (lastProgramChange != -1) {
				// Undoes the 0-based shift made during parsing, so for example "pc5=0" is sent as
				// data byte 4 and reported as 5.
				lastProgramChange++;
			}
		} catch (MidiUnavailableException e) {
			Logger.getInstance().log(Logger.SEVERITY_INFO, "Error while sending messages {0} to device {1}.", new Object[] { smgs, name }, e);
			return lastProgramChange;
		} finally {
			device.close();
		}
		return lastProgramChange;
	}

	/**
	 * Unlike MidiReceiver, this accepts a message whose length equals the header length, because
	 * it rejects only messages shorter than the header.
	 */
	public static boolean isFractalAudioSysEx(SysexMessage sysex) {
		boolean result = true;

		byte[] message = sysex.getMessage();

		if (message.length < FRACTAL_AUDIO_SYSEX_HEADER.length) {
			return false;
		}

		for (int i = 0; i < FRACTAL_AUDIO_SYSEX_HEADER.length; i++) {
			byte headerByte = (byte) FRACTAL_AUDIO_SYSEX_HEADER[i];
			if (i != 3) {
				if (message[i] != headerByte) {
					// unequal - not a Fractal Audio SysEx Message
					result = false;
				}
			}
		}
		return result;
	}

	public String getCurrentPresetName(String name, int sysexID, int program) {
		// The 1-based program becomes 0-based; only its low 8 bits are sent, split into two 4-bit
		// bytes, so for example program 130 becomes 129 (0x81) and is sent as 1 and then 8.
		program -= 1;
		String result = null;

		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			for (int i = 0; i < FRACTAL_AUDIO_SYSEX_HEADER.length; i++) {
				if (i == 3) {
					byteStream.write(sysexID);
				} else {
					byteStream.write(FRACTAL_AUDIO_SYSEX_HEADER[i]);
				}
			}
			// device, model
			byteStream.write(0x03);
			byteStream.write(0x00);
			int lsb = getLower4Bits(program);
			int msb = getHigher4Bits(program);
			byteStream.write(lsb);
			byteStream.write(msb);
			// 0xF7 is the MIDI end-of-SysEx byte.
			byteStream.write(0xF7);

			byte[] message = byteStream.toByteArray();

			SysexMessage sysexMessage = new SysexMessage();
			sysexMessage.setMessage(message, message.length);

			MidiDevice outputDevice = getMidiOutputDevice(name);
			// If either lookup returns null, the calls below throw. The outer handler logs the
			// error and the method returns null.
			MidiDevice inputDevice = getMidiInputDevice(name);

			try {
				outputDevice.open();
				inputDevice.open();

				Receiver r = outputDevice.getReceiver();
				// A new receiver for each request starts with no message, so replies to earlier
				// requests cannot be read here.
				MidiReceiver myReceiver = new MidiReceiver();

				Transmitter t = inputDevice.getTransmitter();
				t.setReceiver(myReceiver);

				long now = System.currentTimeMillis();
				r.send(sysexMessage, now);

				// wait for sysex response
				while ((!myReceiver._received) && (System.currentTimeMillis() - now < 2000)) {
					Thread.sleep(50);
				}

				// Detaching stops later traffic from reaching the receiver after the wait ends.
				t.setReceiver(null);

				// Tests _message rather than _received, so a reply that arrives between the
				// timeout and the detach is still used.
				if (myReceiver._message != null) {
					byte[] sysexData = myReceiver._message.getMessage();
					// assemble bytes from pairs of 4-bit values
					int dataSize = sysexData.length;
					// The payload starts at byte 9 and stops before the final byte; each pair is
					// low nibble then high nibble, and an odd leftover byte is dropped by the
					// integer division.
					int offset = 9;
					// skip the trailing byte
					int convertedDataSize = (dataSize - offset - 1) / 2;
					byte[] convertedSysexData = new byte[convertedDataSize];
					for (int i = 0; i < convertedDataSize; i++) {
						int datalo = sysexData[offset + (i * 2)];
						int datahi = sysexData[offset + (i * 2) + 1];
						int dataByte = assembleIntLowToHigh(datalo, datahi);
						convertedSysexData[i] = (byte) dataByte;
					}

					// Reads 20 decoded bytes from decoded index 2 using the platform's default
					// charset. A reply shorter than 54 bytes decodes to fewer than 22 bytes, so
					// this throws and the method returns null.
					result = new String(convertedSysexData, 2, 20).trim();
				}

			} catch (MidiUnavailableException e) {
				Logger.getInstance().log(Logger.SEVERITY_INFO, "Error while sending messages {0} to device {1}.", new Object[] { sysexMessage, name }, e);
				return result;
			} finally {
				inputDevice.close();
				outputDevice.close();
			}

		} catch (Exception e) {
			Logger.getInstance().log(Logger.SEVERITY_INFO, "Error while reading preset name.", null, e);
		}

		return result;
	}

	// **************************************************************************
	// *** Private Methods ********************************************
	// **************************************************************************

	private int getLower4Bits(int value) {
		// Keeps bits 0 to 3; for example, 0x81 gives 1.
		return (value & 0x0F);
	}

	private int getHigher4Bits(int value) {
		// Keeps bits 4 to 7 and discards anything above them; for example, 0x81 gives 8.
		return (value >> 4) & 0x0F;
	}

	private int assembleIntLowToHigh(int byte1, int byte2) {
		// Reverses the nibble split, so low 1 and high 8 give 1 + 128 = 129; the inputs are not
		// masked, so each must already be within 0..15.
		int value = 0;
		value += byte1;
		value += (byte2 << 4);
		return value;
	}
}
