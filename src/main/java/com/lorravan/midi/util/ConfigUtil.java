/*
 * Stores last-used MIDI settings and window options as string properties in one file inside a
 * working directory. The constructor creates the directory and an empty file when they are
 * missing. The typed getters and setters map onto fixed keys through readSetting and writeSetting.
 * Each read loads the whole file, and each write loads it, changes one key and stores it all
 * again. The directory path is the only state held between calls. File errors are logged at ERROR
 * level and not thrown to callers.
 */
package com.lorravan.midi.util;

import com.lorravan.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigUtil {
	private static final String CONFIG_FILE = "virtual_foot_controller.properties";
	private static final String LAST_MIDI_DEVICE_NAME = "midi_device_name";
	private static final String LAST_MIDI_CHANNEL = "midi_channel";
	private static final String LAST_MIDI_CC_1 = "midi_cc_1";
	private static final String LAST_MIDI_CC_2 = "midi_cc_2";
	private static final String LAST_MIDI_CC_3 = "midi_cc_3";
	private static final String LAST_MIDI_CC_4 = "midi_cc_4";
	private static final String LAST_MIDI_CC_5 = "midi_cc_5";
	private static final String LAST_MIDI_CC_6 = "midi_cc_6";
	private static final String LAST_MIDI_CC_7 = "midi_cc_7";
	private static final String SYSEX_ID = "sysex_id";
	private static final String ALWAYS_ON_TOP = "always_on_top";
	
	private String _workingDirectory = null;
	
	/**
	 * Only one trailing separator is removed, e.g. "cfg/" becomes "cfg", because paths are later
	 * built by appending a separator. The results of mkdirs and createNewFile are ignored, but
	 * createNewFile can throw IOException out of the constructor.
	 */
	public ConfigUtil(String workingDirectory) throws IOException {
		if (workingDirectory.endsWith(File.separator)) {
			_workingDirectory = workingDirectory.substring(0, workingDirectory.length()-1);
		} else {
			_workingDirectory = workingDirectory;
		}

		File f = new File(_workingDirectory);
		if (!f.exists()) {
			f.mkdirs();
		}
		
		f = new File(_workingDirectory + File.separator + CONFIG_FILE);
		if (!f.exists()) {
			f.createNewFile();
		}

	}

	public void setLastMidiOutputDevice(String name) {
		writeSetting(LAST_MIDI_DEVICE_NAME, name);
	}
	
	public String getLastMidiOutputDevice() {
		return readSetting(LAST_MIDI_DEVICE_NAME);
	}

	public void setLastMidiChannel(int channel) {
		writeSetting(LAST_MIDI_CHANNEL, String.valueOf(channel));
	}
	
	/**
	 * Returns -1 when the key is absent or the file cannot be read; a non-numeric stored value
	 * makes parseInt throw NumberFormatException to the caller.
	 */
	public int getLastMidiChannel() {
		String channel = readSetting(LAST_MIDI_CHANNEL);
		if (channel != null) {
			return Integer.parseInt(channel);
		} else {
			return -1;
		}		
	}

	public void setAlwaysOnTop(boolean onTop) {
		writeSetting(ALWAYS_ON_TOP, String.valueOf(onTop));
	}

	/**
	 * An absent key gives false, and Boolean.parseBoolean treats anything other than "true",
	 * ignoring case, as false.
	 */
	public boolean getAlwaysOnTop() {
		String alwaysOnTop = readSetting(ALWAYS_ON_TOP);
		if (alwaysOnTop != null) {
			return Boolean.parseBoolean(alwaysOnTop);
		} else {
			return false;
		}
	}

	public void setLastSysexID(int sysexid) {
		writeSetting(SYSEX_ID, String.valueOf(sysexid));
	}

	/**
	 * Returns -1 when the key is absent or the read fails; a stored value that is not a number
	 * throws NumberFormatException.
	 */
	public int getLastSysexID() {
		String sysexid = readSetting(SYSEX_ID);
		if (sysexid != null) {
			return Integer.parseInt(sysexid);
		} else {
			return -1;
		}
	}
	
	/**
	 * Buttons 1 to 7 map to the keys midi_cc_1 through midi_cc_7; any other number returns without
	 * touching the file.
	 */
	public void setLastCCValue(int button, String value) {
		String key = null;
		switch(button) {
		case 1:
			key = LAST_MIDI_CC_1;
			break;
		case 2:
			key = LAST_MIDI_CC_2;
			break;
		case 3:
			key = LAST_MIDI_CC_3;
			break;
		case 4:
			key = LAST_MIDI_CC_4;
			break;
		case 5:
			key = LAST_MIDI_CC_5;
			break;
		case 6:
			key = LAST_MIDI_CC_6;
			break;
		case 7:
			key = LAST_MIDI_CC_7;
			break;
		default:
			return;
		}
		
		writeSetting(key, value);
		return;
	}

	/**
	 * Uses the same 1 to 7 mapping as setLastCCValue; other button numbers and absent keys both
	 * return null.
	 */
	public String getLastCCValue(int button) {
		String key = null;
		switch(button) {
		case 1:
			key = LAST_MIDI_CC_1;
			break;
		case 2:
			key = LAST_MIDI_CC_2;
			break;
		case 3:
			key = LAST_MIDI_CC_3;
			break;
		case 4:
			key = LAST_MIDI_CC_4;
			break;
		case 5:
			key = LAST_MIDI_CC_5;
			break;
		case 6:
			key = LAST_MIDI_CC_6;
			break;
		case 7:
			key = LAST_MIDI_CC_7;
			break;
		default:
			return null;
		}
		
		return readSetting(key);
	}
	
	/**
	 * Reads a setting from the config properties file. 
	 * @param key String The key to get the value for
	 * @return String The key's value on success or null on error
	 */
	public String readSetting(String key) {
		// getProperty returns null for a missing key, the same as after a read error, so callers
		// cannot tell the two apart.
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(_workingDirectory + File.separator + CONFIG_FILE);
			Properties p = new Properties();
			p.load(fis);
			fis.close();
			// Setting the stream to null after closing keeps the finally block from closing it a
			// second time.
			fis = null;		
			return p.getProperty(key);
		} catch (Exception e) {
			Logger.getInstance().log(Logger.SEVERITY_ERROR, "Error while opening configuration file {0} in working directory {1}.", new Object[]{CONFIG_FILE, _workingDirectory}, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.getInstance().log(Logger.SEVERITY_ERROR, "Error while closing configuration file {0} in working directory {1}.", new Object[]{CONFIG_FILE, _workingDirectory}, e);
				}
			}
		}
		
		// Only reached after an error
		return null;
	}
	
	/**
	 * Writes a setting to the config properties file.
	 * @param key String Key of the property (eg midi_cc_1)
	 * @param value String Value of the property (eg 24)
	 */
	public void writeSetting(String key, String value) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			// The existing file is loaded first, so the other keys are kept when the whole set is
			// stored again.
			fis = new FileInputStream(_workingDirectory + File.separator + CONFIG_FILE);
			Properties p = new Properties();
			p.load(fis);
			fis.close();
			fis = null;

			// A null key or value makes setProperty throw before the output stream is opened, so
			// the file keeps its previous contents.
			p.setProperty(key, value);

			fos = new FileOutputStream(_workingDirectory + File.separator + CONFIG_FILE);
			// Properties.store writes this comment line and a timestamp line, then every key with
			// the escaping the properties format needs.
			p.store(fos, "Virtual Foot Controlller Configuration");
			fos.close();
			fos = null;
		
		} catch (Exception e) {
			// The failure is logged with its stack trace and not rethrown, so every setter returns
			// normally even when nothing was saved.
			Logger.getInstance().log(Logger.SEVERITY_ERROR, "Error while opening configuration file {0} in working directory {1}.", new Object[]{CONFIG_FILE, _workingDirectory}, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Logger.getInstance().log(Logger.SEVERITY_ERROR, "Error while closing configuration file {0} in working directory {1}.", new Object[]{CONFIG_FILE, _workingDirectory}, e);
				}
			}
			// This is non-null only when store or close threw before the normal close had
			// finished.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Logger.getInstance().log(Logger.SEVERITY_ERROR, "Error while closing configuration file {0} in working directory {1}.", new Object[]{CONFIG_FILE, _workingDirectory}, e);
				}
			}
		}
		
	}
}
