/*
 * Checks ValueMeasurementFinder.processSentence on lowercase clinical sentences by turning each
 * returned measurement into type, condition, both numbers and matched text, then comparing the
 * whole list, in order, with the expected one. Reports written to the Log go to a buffer nobody
 * reads, so only the returned measurements count. runTests is checked separately by capturing
 * standard output, where ValueMeasurement.print writes.
 */
package edu.gatech.gtri.hdap.qve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ValueMeasurementFinderTest {

    private ValueMeasurementFinder finder = new ValueMeasurementFinder();
    /**
     * The buffer is never read; it only keeps the finder's reports off the console.
     */
    private Log log = new Log(new PrintStream(new ByteArrayOutputStream()));

    /**
     * Each measurement as "TYPE CONDITION num1 num2 ->text<-".
     */
    private List<String> find(String sentence) {
        List<String> result = new ArrayList<String>();
        for (ValueMeasurement m : this.finder.processSentence(sentence, this.log)) {
            // Start and end are left out so expectations depend only on numbers and text; a num2
            // of -1.0 means no second number was set.
            result.add(m.valueType + " " + m.conditionType + " " + m.num1 + " " + m.num2 + " ->" + m.text + "<-");
        }
        return result;
    }

    @Test
    public void vitalSigns() {
        // The expected order is not the order in the text (bp comes before hr in the sentence), so
        // the list follows the finder's own ordering.
        assertEquals(Arrays.asList(
                "TEMPERATURE EQUAL 98.5 -1.0 ->t 98.5<-",
                "HEART_RATE EQUAL 88.0 -1.0 ->hr 88<-",
                "BLOOD_PRESSURE EQUAL 120.0 50.0 ->bp 120/50<-",
                "RESPIRATION_RATE EQUAL 24.0 -1.0 ->rr 24<-",
                "O2_SAT EQUAL 94.0 -1.0 ->spo2 94%<-"),
                find("vs: t 98.5 bp 120/50 hr 88 rr 24 spo2 94% on 4l"));
        // a pulse range, and an O2 reading before its context
        assertEquals(Arrays.asList(
                "HEART_RATE EQUAL 60.0 80.0 ->hr 60-80<-",
                "O2_SAT EQUAL 98.0 98.0 ->98% ra<-"),
                find("hr 60-80 98% ra"));
    }

    @Test
    public void threeDigitDiastolicPressure() {
        // A three-digit number after the slash is kept whole as the second number, 120.
        assertEquals(Arrays.asList("BLOOD_PRESSURE EQUAL 210.0 120.0 ->bp 210/120<-"), find("bp 210/120"));
    }

    @Test
    public void lvef() {
        assertEquals(Arrays.asList("LVEF EQUAL 40.0 -1.0 ->lvef is 40%<-"), find("the lvef is 40%."));
        // A hyphenated range gives RANGE with num1 50 and num2 55; the parenthesis and final
        // period stay outside the matched text.
        assertEquals(Arrays.asList("LVEF RANGE 50.0 55.0 ->lvef 50-55%<-"), find("normal (lvef 50-55%)."));
        assertEquals(Arrays.asList("LVEF LESS_THAN 45.0 -1.0 ->ef slightly less than 45%<-"),
                find("ef slightly less than 45%"));
        // "60 to 70" is read as a range too, with the hedge word inside the matched text.
        assertEquals(Arrays.asList("LVEF RANGE 60.0 70.0 ->ejection fraction of approximately 60 to 70%<-"),
                find("an ejection fraction of approximately 60 to 70%"));
        // VARIABLE carries 0.0 in both numbers, not the -1.0 used for an unset number.
        assertEquals(Arrays.asList("LVEF VARIABLE 0.0 0.0 ->variability of the left ventricular ejection fraction<-"),
                find("beat-to-beat variability of the left ventricular ejection fraction"));
    }

    @Test
    public void lvefComparisonFromEitherOperator() {
        // An "=" before "<" still yields LESS_THAN, and the matched text keeps the space before
        // "%".
        assertEquals(Arrays.asList("LVEF LESS_THAN 30.0 -1.0 ->lvef= < 30 %<-"), find("depressed (lvef= < 30 %)."));
        assertEquals(Arrays.asList("LVEF LESS_THAN 30.0 -1.0 ->lvef < 30%<-"), find("lvef < 30%"));
        assertEquals(Arrays.asList("LVEF GREATER_THAN 55.0 -1.0 ->ef of >55%<-"), find("an ef of >55%"));
        // words before the operator
        assertEquals(Arrays.asList("LVEF LESS_THAN 50.0 -1.0 ->lvef was estimated at < 50%<-"),
                find("the lvef was estimated at < 50%."));
    }

    /**
     * The timeout makes the test fail instead of hanging if the search on this sentence does not
     * end.
     */
    @Test(timeout = 10000)
    public void variabilityWithoutEjectionFractionEnds() {
        assertTrue(find("there is considerable beat-to-beat variability due to an irregular rhythm and frequent premature ventricular beats.").isEmpty());
    }

    @Test
    public void spanFoundTwiceIsKeptOnce() {
        // both the first LVEF pattern and the narrative one match this span
        assertEquals(Arrays.asList("LVEF EQUAL 60.0 -1.0 ->ejection fraction 60%<-"), find("ejection fraction 60%"));
    }

    @Test
    public void runTestsPrintsEverySampleSentence() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // runTests must return true; its printed lines go to the buffer until the finally
            // restores the console.
            assertTrue(this.finder.runTests(this.log));
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        // With limit -1, split keeps trailing pieces, so the piece count minus one is the number
        // of "SENTENCE: " headers, which must equal the number of sample sentences.
        assertEquals(ValueMeasurementFinder.TEST_SENTENCES.length, printed.split("SENTENCE: ", -1).length - 1);
        // A sample's header is followed by a blank line and then the measurement in print's
        // format, span included.
        assertTrue(printed.contains("SENTENCE: the lvef is 40%.\n\nLVEF EQUAL 40.0 -1.0 ->lvef is 40%<- [4..15)\n"));
    }
}
