package edu.gatech.gtri.hdap.qve;

import java.io.PrintStream;

/**
 * Line-oriented log that the chunker and the measurement finder write their reports to.
 */
public class Log {

    private PrintStream out;

    /**
     * @param out the stream every line is printed on
     */
    public Log(PrintStream out) {
        this.out = out;
    }

    /**
     * Prints the line followed by a line break, so writing "\n" leaves a blank line.
     */
    public void write(String line) {
        this.out.println(line);
    }
}
