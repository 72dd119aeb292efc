// Stand-in for a MIDI interface: a plain MIDI output device for machines without MIDI hardware.
// It prints every message it is sent on standard output, e.g. "Stand-in MIDI Out: C0 02".
package standin;

import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Offers the one output-only device "Stand-in MIDI Out" to javax.sound.midi.MidiSystem.
 */
public class StandInMidiDeviceProvider extends MidiDeviceProvider {

    private static final MidiDevice.Info INFO = new MidiDevice.Info("Stand-in MIDI Out", "stand-in",
            "Prints the MIDI messages it receives", "1.0") {
    };

    private static final StandInMidiOut DEVICE = new StandInMidiOut();

    @Override
    public MidiDevice.Info[] getDeviceInfo() {

        return new MidiDevice.Info[] { INFO };
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {

        if (!INFO.equals(info)) {
            throw new IllegalArgumentException("Not a stand-in device: " + info);
        }
        return DEVICE;
    }

    private static class StandInMidiOut implements MidiDevice, Receiver {

        private boolean _open = false;

        public MidiDevice.Info getDeviceInfo() {

            return INFO;
        }

        public void open() {

            _open = true;
        }

        public void close() {

            _open = false;
        }

        public boolean isOpen() {

            return _open;
        }

        public long getMicrosecondPosition() {

            return -1;
        }

        public int getMaxReceivers() {

            return -1;
        }

        public int getMaxTransmitters() {

            return 0;
        }

        public Receiver getReceiver() {

            return this;
        }

        /**
         * Unlike javax.sound.midi devices, whose getReceivers lists the open receivers handed out,
         * this stub returns an empty list although getReceiver hands out the device itself.
         */
        public List<Receiver> getReceivers() {

            return Collections.emptyList();
        }

        public Transmitter getTransmitter() throws MidiUnavailableException {

            throw new MidiUnavailableException("Stand-in MIDI Out has no transmitters");
        }

        public List<Transmitter> getTransmitters() {

            return Collections.emptyList();
        }

        /**
         * Ignores the time stamp and prints even when closed, where the Receiver contract throws
         * IllegalStateException.
         */
        public void send(MidiMessage message, long timeStamp) {

            StringBuilder line = new StringBuilder(INFO.getName()).append(":");
            byte[] bytes = message.getMessage();
            for (int i = 0; i < message.getLength(); i++) {
                line.append(String.format(" %02X", bytes[i] & 0xFF));
            }
            System.out.println(line);
        }
    }
}
