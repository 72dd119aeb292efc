package com.lorravan;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the messages that the stand-in MIDI device prints on standard output, without its
 * name: "C0 02" for a program change.
 */
public final class StandInOutput {

    public static final String DEVICE = "Stand-in MIDI Out";

    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());

    private static boolean _installed = false;

    public static synchronized void install() {

        if (_installed) {
            return;
        }
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {

            private final StringBuilder _line = new StringBuilder();

            @Override
            public synchronized void write(int b) {

                out.write(b);
                if (b != '\n') {
                    _line.append((char) b);
                    return;
                }
                if (_line.indexOf(DEVICE + ": ") == 0) {
                    LINES.add(_line.substring(DEVICE.length() + 2).trim());
                }
                _line.setLength(0);
            }
        }, true));
        _installed = true;
    }

    public static int mark() {

        return LINES.size();
    }

    /**
     * Waits up to five seconds for count messages after mark, then returns all messages sent
     * since mark.
     */
    public static List<String> since(int mark, int count) throws InterruptedException {

        for (int i = 0; (i < 100) && (LINES.size() < mark + count); i++) {
            Thread.sleep(50);
        }
        synchronized (LINES) {
            return new ArrayList<String>(LINES.subList(mark, LINES.size()));
        }
    }
}
