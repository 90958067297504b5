/*
 * Runs Example.main on one real sentence and one empty sentence with standard output captured,
 * then checks the chunk line, the dependency line, the measurement line and the output for the
 * empty sentence.
 */
package edu.gatech.gtri.hdap.qve;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest {

    @Test
    public void mainAnalysesEachSentence() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // main builds its Log on System.out after this swap, and ValueMeasurement.print writes
        // there too, so both land in the buffer; the finally puts the console back even if main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            Example.main(new String[] { "The LVEF is 40%.", "" });
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        assertTrue(printed.contains("NP [The LVEF]\n"));
        assertTrue(printed.contains("[The LVEF]\n\t\t\t\t\t  <=\t                 [is] [40 %] \n"));
        // The finder is given the lowercased sentence, so the text is lowercase and the span
        // counts from "the ": "lvef" starts at 4 and "40%" ends before 15.
        assertTrue(printed.contains("LVEF EQUAL 40.0 -1.0 ->lvef is 40%<- [4..15)\n"));
        assertTrue(printed.endsWith("SENTENCE: \n[DEPENDENCIES]: \n[SUBJECT]:   [DEPENDENTS]: \n"));
    }
}
