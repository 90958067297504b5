/*
 * Scans one sentence of clinical text for ejection fraction, temperature, heart rate, blood
 * pressure, respiratory rate and oxygen saturation values, using static regular expressions built
 * from shared string fragments. processSentence runs the patterns one after another in a fixed
 * order. It turns the named groups of each hit into numbers and a ConditionType, then appends a
 * ValueMeasurement holding the matched text and its start and end offsets. Before each add,
 * isNewMeasurement rejects a hit whose exact span is already listed, so when two patterns match
 * the same text the earlier pattern's result is kept. Every pattern uses only lowercase letters
 * and is compiled without flags, so text must be lowercased first, as runTests does for its
 * samples.
 */
package edu.gatech.gtri.hdap.qve;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import edu.gatech.gtri.hdap.qve.ValueMeasurement.ConditionType;
import edu.gatech.gtri.hdap.qve.ValueMeasurement.ValueType;

/**
 * Holds no instance state, because every pattern is a static final field. Each call to
 * processSentence builds its own result list, so one instance can process many sentences in turn.
 */
public class ValueMeasurementFinder
{
        /**
         * Returns true and does nothing else; the patterns need no setup because they are compiled
         * when the class is loaded.
         */
        public static boolean init() {return(true);}
        
        /**
         * Returns a new list, empty when nothing matches. Hits are ordered first by pattern, in
         * the order of the loops below (LVEF patterns, then temperature, heart rate, blood
         * pressure, respiratory rate and O2 saturation), then left to right within each pattern.
         * sentence must be lowercase, and a null sentence throws NullPointerException at the first
         * call on it. logfile gets two lines per accepted hit, or one line for the variability
         * pattern.
         */
        public ArrayList<ValueMeasurement> processSentence(String sentence, Log logfile)
        {
                ArrayList<ValueMeasurement> results = new ArrayList<ValueMeasurement>();
                
                // Each parenthesis becomes exactly one space, so the length and every character
                // offset stay the same, and the start and end stored below still index the
                // caller's text.
                sentence = sentence.replaceAll("[\\(\\)]", " ");
        
                // LVEF #1 - LVEF followed by some numbers
                Matcher m = regexLVEF1.matcher(sentence);
        
                // LVEF #2 - LVEF is followed by a few words, then a percent or range of percentages
                Matcher m2 = regexLVEF2.matcher(sentence);
                
                // LVEF #3 - 'ejection fraction' followed by some numbers
                Matcher m3 = regexLVEFNarrative1.matcher(sentence);
                // LVEF #4 - beat-to-beat variability of left ventricular ejection fraction due to xxx
                Matcher m4 = regexLVEFVar.matcher(sentence);

                // Shared by all loops and overwritten by each find, so they only ever hold the
                // current hit's span.
                int start = -1;
                int end = -1;
                String strMatch = null;
                
                // find() walks non-overlapping matches from left to right, and after a hit the
                // search resumes at its end.
                while (m.find())
                {
                        ValueType valType = ValueType.LVEF;
                        start = m.start();
                        end = m.end();                        

                        // In this first loop the list holds only earlier hits of the same pattern,
                        // and those non-empty, non-overlapping spans all differ. The check only
                        // starts rejecting hits in the later loops.
                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        strMatch = m.group();
                        String strNum1 = m.group("num1");
                        String strNum2 = m.group("num2");
                        String strOp1 = m.group("op1");
                        String strOp2 = m.group("op2");
                        
                        // -1 marks a missing number; parsed digits are never negative, so it
                        // cannot collide with a real value. num1 is a required group in
                        // strNumRange and is set on every hit, while num2 is null unless a '-' or
                        // 'to' range follows. A digit run too long for an int makes parseInt throw
                        // NumberFormatException out of this method.
                        int num1 = -1;
                        int num2 = -1;
                        if(null != strNum1)
                                num1 = Integer.parseInt(strNum1);
                        if(null != strNum2)
                                num2 = Integer.parseInt(strNum2);
                
                        ConditionType condType = ConditionType.EQUAL;
                        // Two numbers always make a RANGE, and any operator is then ignored.
                        // Otherwise a '<' or '>' in op1 or op2 picks LESS_THAN or GREATER_THAN;
                        // other operators (e.g. "~" or "approx") are logged but never change the
                        // type. For example, "lvef= < 30" sets op1 "=" and op2 "<", so it is
                        // LESS_THAN 30.
                        String ops = (null == strOp1 ? "" : strOp1) + (null == strOp2 ? "" : strOp2);
                        // For example 'lvef~25-30 %' gives op1 '~', num1 25 and num2 30. It
                        // becomes RANGE 25 to 30, and the '~' shows up only in the log line.
                        if((-1 != num1) && (-1 != num2))
                                condType = ConditionType.RANGE;
                        else if(-1 != ops.indexOf('<'))
                                condType = ConditionType.LESS_THAN;
                        else if(-1 != ops.indexOf('>'))
                                condType = ConditionType.GREATER_THAN;
                        
                        // Storing start and end lets isNewMeasurement compare hits from the later
                        // patterns against this one.
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, num1, num2);
                        results.add(vm);
                        
                        logfile.write("\tLVEF 1: ->" + strMatch + "<-");
                        logfile.write("\t" + "Num1: " + strNum1 + ", op1: '" + strOp1 + "', op2: '" + strOp2 + "', num2: " + strNum2);
                }

                // LVEF2 catches labels separated from the number by plain words, which LVEF1
                // cannot span. For 'lvef was estimated at 55%', LVEF1 fails at 'estimated', but
                // here words takes 'was estimated at ' and num1 is 55. For 'the lvef is 40%', both
                // patterns match 'lvef is 40%' at the same offsets, so this loop skips it.
                while (m2.find())
                {
                        start = m2.start();
                        end = m2.end();                        
                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.LVEF;

                        strMatch = m2.group();
                        String strNum1 = m2.group("num1");
                        String strNum2 = m2.group("num2");
                        // words is a required group in LVEF2, so it is never null here.
                        String words = m2.group("words");
                        
                        int num1 = -1;
                        int num2 = -1;
                        if(null != strNum1)
                                num1 = Integer.parseInt(strNum1);
                        if(null != strNum2)
                                num2 = Integer.parseInt(strNum2);
                        
                        // Determine type of measurement
                        ConditionType condType = ConditionType.EQUAL;
                        // The checks run in this order, so a '<' in op1 or op2 or "less" in the
                        // words wins over '>' or "greater" when both appear. The words hold only
                        // letters and spaces, so the symbols come from the operators.
                        String ops = (null == m2.group("op1") ? "" : m2.group("op1")) + (null == m2.group("op2") ? "" : m2.group("op2"));
                        // For 'lvef is less than 40%', LVEF1 finds nothing. Here words becomes 'is
                        // less than ' and num1 is 40, so the result is LESS_THAN 40.
                        if((-1 != num1) && (-1 != num2))
                                condType = ConditionType.RANGE;
                        else if(-1 != ops.indexOf('<'))
                                condType = ConditionType.LESS_THAN;
                        else if(-1 != words.indexOf("less"))
                                condType = ConditionType.LESS_THAN;
                        else if(-1 != ops.indexOf('>'))
                                condType = ConditionType.GREATER_THAN;
                        else if(-1 != words.indexOf("greater"))
                                condType = ConditionType.GREATER_THAN;
                        
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, num1, num2);
                        results.add(vm);
                        
                        logfile.write("\tLVEF 2: ->" + strMatch + "<-");
                        logfile.write("\t" + "Num1: " + strNum1 + ", num2: " + strNum2 + ", words: " + words);
                }
        
                // The narrative pattern needs 'ejection fraction' followed by whitespace.
                // 'ejection fraction of 46%' is found by both LVEF1 and this pattern with the same
                // start and end, so this loop skips it.
                while (m3.find())
                {
                        start = m3.start();
                        end = m3.end();                        

                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.LVEF;
                        
                        strMatch = m3.group();
                        String strNum1 = m3.group("num1");
                        String strNum2 = m3.group("num2");
                        String strOp1 = m3.group("op1");
                        String strOp2 = m3.group("op2");
                        
                        int num1 = -1;
                        int num2 = -1;
                        if(null != strNum1)
                                num1 = Integer.parseInt(strNum1);
                        if(null != strNum2)
                                num2 = Integer.parseInt(strNum2);
                        
                        // Determine type of measurement
                        ConditionType condType = ConditionType.EQUAL;
                        // Same rule as the first LVEF loop: two numbers give RANGE, otherwise a
                        // '<' or '>' in op1 or op2 sets the comparison.
                        String ops = (null == strOp1 ? "" : strOp1) + (null == strOp2 ? "" : strOp2);
                        if((-1 != num1) && (-1 != num2))
                                condType = ConditionType.RANGE;
                        else if(-1 != ops.indexOf('<'))
                                condType = ConditionType.LESS_THAN;
                        else if(-1 != ops.indexOf('>'))
                                condType = ConditionType.GREATER_THAN;

                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, num1, num2);
                        results.add(vm);
                        
                        logfile.write("       LVEF N1: ->" + strMatch + "<-");
                        logfile.write("\t\t\t\t" + "Num1: " + strNum1 + ", op1: '" + strOp1 + "', op2: '" + strOp2 + "', num2: " + strNum2);
                }
        
                // Records that the text reports variability of ejection fraction rather than a
                // value, e.g. 'variability of the left ventricular ejection fraction'. No number
                // is read, so both values are passed as 0.
                while (m4.find())
                {
                        start = m4.start();
                        end = m4.end();                        

                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.LVEF;
                        strMatch = m4.group();
                        ConditionType condType = ConditionType.VARIABLE;

                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, 0.0f, 0.0f);
                        results.add(vm);
                        
                        logfile.write("      LVEF VAR: ->" + m4.group() + "<-");
                }
        
                // temperature
                Matcher matcherTemp = regexTemp.matcher(sentence);
                // Temperature takes one value from 70 to 199 with optional decimals. 't 95.6'
                // gives 95.6 and 'temp. 98.5f' gives 98.5, while 't 20' is not a match because 20
                // is outside the accepted range.
                while (matcherTemp.find())
                {
                        start = matcherTemp.start();
                        end = matcherTemp.end();                        
                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.TEMPERATURE;
                        ConditionType condType = ConditionType.EQUAL;
                        strMatch = matcherTemp.group();
                        
                        String strTemp = matcherTemp.group("temp");
                        float temp = -1.0f;
                        if(null != strTemp)
                                temp = Float.parseFloat(strTemp);
                        
                        // There is no second temperature, so the second value gets the -1 missing
                        // marker.
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, temp, -1);
                        results.add(vm);
                        
                        logfile.write("      TEMP: ->" + matcherTemp.group() + "<-");
                        
                        logfile.write("\t\t\t\t" + "Value: " + matcherTemp.group("temp"));
                }
        
                // pulse
                Matcher matcherPulse = regexPulse.matcher(sentence);
                // Reads one heart rate or a range of two. 'hr 60-80s' gives 60 and 80, 'p84' gives
                // 84, and 'hr= 7' gives nothing because a single digit is too short. The condition
                // stays EQUAL even when a range is read.
                while (matcherPulse.find())
                {
                        start = matcherPulse.start();
                        end = matcherPulse.end();                        

                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.HEART_RATE;
                        ConditionType condType = ConditionType.EQUAL;
                        
                        strMatch = matcherPulse.group();
                        String strNum1 = matcherPulse.group("num1");
                        String strNum2 = matcherPulse.group("num2");
                        
                        float hr1 = -1.0f;
                        float hr2 = -1.0f;
                        if(null != strNum1)
                                hr1 = Float.parseFloat(strNum1);
                        if(null != strNum2)
                                hr2 = Float.parseFloat(strNum2);
                        
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, hr1, hr2);
                        results.add(vm);
                        
                        logfile.write("        HR: ->" + matcherPulse.group() + "<-");
                        logfile.write("\t\t\t\t" + "num1: " + matcherPulse.group("num1") + ", num2: " + matcherPulse.group("num2"));
                }
        
                // blood pressure
                Matcher matcherBP = regexBP.matcher(sentence);
                // Both numbers are required. 'bp 75/30' gives 75 and 30, and 'bp120/56' gives 120
                // and 56; the condition is always EQUAL.
                while (matcherBP.find())
                {
                        start = matcherBP.start();
                        end = matcherBP.end();                        
                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.BLOOD_PRESSURE;
                        ConditionType condType = ConditionType.EQUAL;
                        
                        strMatch = matcherBP.group();
                        String strNum1 = matcherBP.group("systolic");
                        String strNum2 = matcherBP.group("diastolic");
                        
                        float systolic = -1.0f;
                        float diastolic = -1.0f;
                        if(null != strNum1)
                                systolic = Float.parseFloat(strNum1);
                        if(null != strNum2)
                                diastolic = Float.parseFloat(strNum2);
                        
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, systolic, diastolic);
                        results.add(vm);
                        
                        logfile.write("        BP: ->" + matcherBP.group() + "<-");
                        logfile.write("\t\t\t\t" + "Systolic: " + matcherBP.group("systolic") + ", diastolic: " + matcherBP.group("diastolic"));
                }
        
                // respiratory rate
                Matcher matcherRR = regexRR.matcher(sentence);
                // 'r:21' gives 21 and 'rr16' gives 16. 'rr  sao2 96%' gives no rate here because
                // letters, not digits, follow the label.
                while (matcherRR.find())
                {
                        start = matcherRR.start();
                        end = matcherRR.end();                        

                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.RESPIRATION_RATE;
                        ConditionType condType = ConditionType.EQUAL;
                        strMatch = matcherRR.group();
                        
                        String strRR = matcherRR.group("rr");
                        float rate = -1.0f;
                        if(null != strRR)
                                rate = Float.parseFloat(strRR);
                        
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, rate, -1);
                        results.add(vm);
                        
                        logfile.write("        RR: ->" + matcherRR.group() + "<-");
                        logfile.write("\t\t\t\t" + "Value: " + matcherRR.group("rr"));
                }
                
                // O2 sat
                Matcher matcherO2 = regexO2.matcher(sentence);
                // Either form of the O2 pattern can hit. A label before the number fills num1
                // ('o2sat98' gives 98). A number followed by 'ra', by a digit plus 'l', or by
                // 'o2-sat' fills num2 ('98% 3l' gives 98).
                while (matcherO2.find())
                {
                        start = matcherO2.start();
                        end = matcherO2.end();                        

                        if(!isNewMeasurement(start, end, results))  continue;
                        
                        ValueType valType = ValueType.O2_SAT;
                        ConditionType condType = ConditionType.EQUAL;
                        strMatch = matcherO2.group();
                        
                        String strNum1 = matcherO2.group("num1");
                        String strNum2 = matcherO2.group("num2");
                        
                        float num1 = -1.0f;
                        float num2 = -1.0f;
                        if(null != strNum1)
                                num1 = Float.parseFloat(strNum1);
                        if(null != strNum2)
                                num2 = Float.parseFloat(strNum2);
                        // When only the value-first form matched, num1 copies num2, so num1 holds
                        // the reading for either form. '98% 3l' yields 98 and 98, while 'spo2 98%'
                        // yields 98 and -1.
                        if((null == strNum1) && (null != strNum2))
                                num1 = num2;
                        
                        ValueMeasurement vm = new ValueMeasurement(valType, condType, strMatch, start, end, num1, num2);
                        results.add(vm);
                        
                        logfile.write("        O2: ->" + matcherO2.group() + "<-");
                        logfile.write("\t\t\t\t" + "num1: " + matcherO2.group("num1") + ", num2: " + matcherO2.group("num2"));
                }
                
                return(results);
        }

    	/**
    	 * Lowercases each sample before processing because the patterns hold only lowercase
    	 * letters. Prints the sentence and each measurement's print() output to standard output,
    	 * sends match details to logfile, and returns true once every sample is done.
    	 */
    	public boolean runTests(Log logfile)
        {
                for(String s : TEST_SENTENCES)
                {
                        s = s.toLowerCase();

                        System.out.println("SENTENCE: " + s);
                        ArrayList<ValueMeasurement> measurements = processSentence(s, logfile);
                        System.out.println();
                        for(ValueMeasurement m : measurements)
                                m.print();
                        System.out.println();
                }
                return(true);
        }

    	/**
    	 * Linear scan that compares spans exactly. A hit that overlaps or contains an earlier one
    	 * but differs in start or end still counts as new, so one stretch of text can yield
    	 * several measurements.
    	 */
    	private boolean isNewMeasurement(int start, int end, ArrayList<ValueMeasurement> measurements)
        {
                for(int i = 0; i < measurements.size(); ++i)
                {
                        ValueMeasurement vm = measurements.get(i);
                        if(start == vm.start && end == vm.end)    return(false);
                }
                
                return(true);
        }
    	
    	// Strings for building regular expressions.
    	// Numeric range, with any accompanying '?' or '%' ignored.
        private static final String strNumRange = "\\??(?<num1>\\d+)%?\\s*((-|to)\\s*(?<num2>\\d+)\\s*)?%?";
        
        // LVEF operators, e.g. 'is', 'of', '<', '~' or 'approximately'
        private static final String strLVEFOps = "(?<op1>(is|of|was|[<>=~])\\s*)?(?<op2>(approx|approximately|[<>=~])\\s*)?";
        
        // beginning of an LVEF measurement
        private static final String strLVEFStart = "\\b((lv)?ef\\s*|ejection\\s+fraction:?\\s*)";
        
        // number range at the end
        private static final String strLVEFEnd = strLVEFOps + strNumRange;
    	
        // LVEF measurement
        //      e.g.; LVEF >75%, EF=20%
        private static final String strLVEF1        = strLVEFStart + strLVEFEnd;
        /**
         * For 'lvef 50-55%' this reads the start 'lvef ', no operator, num1 50, '-', num2 55 and
         * the percent sign. The percent and a leading '?' are optional, so 'ef >55' and 'ejection
         * fraction ?50%' also match.
         */
        private static final Pattern regexLVEF1  = Pattern.compile(strLVEF1);

        // LVEF with a few words interspersed before the value
        private static final String strLVEF2 = strLVEFStart + "(?<words>([a-z]+\\s+)+)" + strLVEFEnd;
        /**
         * words repeats runs of letters, each ended by whitespace, and needs at least one. Commas,
         * digits or other symbols between the label and the number therefore stop this pattern.
         */
        private static final Pattern regexLVEF2 = Pattern.compile(strLVEF2);

        // LVEF measurement that starts as a longer string
        private static final String strLVEFNarrative1 = "\\bejection\\s+fraction:?\\s+" + strLVEFEnd;
        /**
         * Unlike LVEF1's ejection-fraction branch, this pattern needs at least one whitespace
         * character after the label and has no 'ef' or 'lvef' start.
         */
        private static final Pattern regexLVEFNarrative1 = Pattern.compile(strLVEFNarrative1);

        // variability of LVEF
        private static final String strLVEFVar = "\\bvariabili?ty\\s+(?<words>([a-z]+\\s+)+?)\\bejection\\s+fraction";
        /**
         * The lazy '+?' makes words stop at the first 'ejection fraction' after 'variability', and
         * 'variabili?ty' also accepts 'variabilty'. For 'variability of the left ventricular
         * ejection fraction', the words are 'of the left ventricular '.
         */
        private static final Pattern regexLVEFVar = Pattern.compile(strLVEFVar);

        // possible numeric temperature values
        // will match 100-199, 70-99
        private static final String strTempVal = "(1\\d\\d|[7-9]\\d)(\\.\\d+)?";
        
        // temperature
        private static final String strTemp = "\\b(t|tmep\\.?|temp\\.?|temperature)\\s*([-:=\\s]\\s*)?(?<temp>" + strTempVal + ")";
        /**
         * 't' is tried first, so for 'temp 100.2' the engine backtracks from 't' to 'temp' when no
         * value follows the single letter. The separator may be '-', ':', '=' or whitespace, as in
         * 't-100.6'.
         */
        private static final Pattern regexTemp = Pattern.compile(strTemp);
        
        // heart rate
        private static final String strPulseRange = "(?<num1>[1]?\\d\\d)(-(?<num2>[1]?\\d\\d))?";
        /**
         * Accepts two digits, or three with a leading 1, so values run from 00 to 199. An optional
         * '-' and a second value make a range such as '60-80'.
         */
        private static final String strPulse = "\\b(hr|p|pulse)\\s*([-:=\\s]\\s*)?" + strPulseRange;
        /**
         * The label may be 'hr', 'p' or 'pulse'. '\b' keeps the 'p' of 'bp' from starting a match,
         * since no word boundary lies between 'b' and 'p'.
         */
        private static final Pattern regexPulse = Pattern.compile(strPulse);
        
        // blood pressure
        private static final String strSystolicBP = "([3-9]\\d|[1-3]\\d\\d)";
        /**
         * Diastolic accepts 10 to 199, trying three digits before two.
         */
        private static final String strDiastolicBP = "(1\\d\\d|[1-9]\\d)";
        /**
         * Systolic accepts 30 to 399. Whitespace may surround the slash, and the label may be
         * followed by ':', '=', '-' or spaces, as in 'bp: 115/68'.
         */
        private static final String strBP = "\\bbp\\s*([-:=\\s]\\s*)?(?<systolic>" + strSystolicBP + ")\\s*/\\s*(?<diastolic>" + strDiastolicBP + ")";
        private static final Pattern regexBP = Pattern.compile(strBP);
        
        // respiratory rate
        private static final String strRRVal = "\\d\\d";
        /**
         * 'rr?' allows 'r' or 'rr', and the value is exactly two digits, so a lone digit after the
         * label gives no match.
         */
        private static final String strRR = "\\brr?\\s*([-:=\\s]\\s*)?(?<rr>" + strRRVal + ")";
        private static final Pattern regexRR = Pattern.compile(strRR);
        
        // O2 saturation
        private static final String strO2Val = "(100|\\d\\d)";
        /**
         * In the label-first form, 'o2' is tried before 'o2sats?'. For 'o2sats: 94%', the engine
         * therefore backtracks to the longer label when no number follows 'o2'.
         */
        private static final String strO2a = "\\b(o2|o2sats?|spo2|o2\\s+sats?|sats?|pox|sao2)%?\\s*([-:=\\s]\\s*)?(?<num1>" + strO2Val + ")%?";
        /**
         * In the value-first form, a number and optional '%' are followed by 'ra', a digit plus
         * 'l' (as in '3l'), or 'o2-sat' with an optional percent (as in '96o2-sat %').
         */
        private static final String strO2b = "(?<num2>" + strO2Val + ")%?\\s*(ra|\\dl|o2-sat\\s*%?)";
        /**
         * At each start position, the label-first form is tried before the value-first form.
         */
        private static final String strO2 = "(" + strO2a + "|" + strO2b + ")";
        private static final Pattern regexO2 = Pattern.compile(strO2);

             
        /**
         * Mixed-case sample sentences for runTests. They cover LVEF written with operators,
         * ranges, words and narrative phrasing, variability remarks, and lines of vital signs.
         */
        public static final String TEST_SENTENCES[] =
        {
                "The LVEF is 40%.",
                "Hyperdynamic LVEF >75%.",
                "Overall normal LVEF (>55%).",
                "Overall left ventricular systolic function is normal (LVEF 60%).",
                "Overall left ventricular systolic function is normal (LVEF>55%).",
                "Overall left ventricular systolic function is low normal (LVEF 50-55%).",
                "LVEF was estimated at 55% and ascending aorta measured 5.1 centimeters.",
                "Overall left ventricular systolic function is severely depressed (LVEF= 20 %).",
                "Overall left ventricular systolic function is severely depressed (LVEF= < 30 %).",
                "Overall left ventricular systolic function is severely depressed (LVEF= 15-20 %).",
                "Conclusions: There is moderate global left ventricular hypokinesis (LVEF 35-40%).",
                "Overall left ventricular systolic function is moderately depressed (LVEF~25-30 %).",
                "Normal LV wall thickness, cavity size and regional/global systolic function (LVEF >55%).",
                "Overall left ventricular systolic function is mildly depressed (LVEF= 40-45 %) with inferior akinesis.",
                "Left ventricular wall thickness, cavity size and regional/global systolic function are normal (LVEF >55%).",
                "There is mild symmetric left ventricular hypertrophy with normal cavity size and regional/global systolic function (LVEF>55%).",
                "LEFT VENTRICLE: Overall normal LVEF (>55%). Beat-to-beat variability on LVEF due to irregular rhythm/premature beats.",
                "Overall left ventricular systolic function is moderately depressed (LVEF= 30 % with relative preservation of the lateral, inferolateral and inferior walls).",
                "An echo showed an EF of 40%.",
                "EF was 50%, with 4+ TR and AVR gradient 30mmHG.",
                "Echo showed preseved systolic function with EF >55.",
                "Congestive heart failure (EF 30% as of [**9-/3389**])",
                "Left ventricular systolic function is hyperdynamic (EF>75%).",
                "Congestive Heart Failure, chronic: TTE in the ICU showed an EF 30%.",
                "Last EF slightly improved to 45% with inferior akinesis, mild AR and severe AS.",
                "UNDERLYING MEDICAL CONDITION: 60 year old man with hx of CHF, intubated, EF 20%, fevers and rash and elevated LFTs",
                "Dilated cardiomyopathy with EF of 10% secondary to chemotherapy(Hodgkins) in [**3003**], last ECHO [**8-/3023**], EF 10-15% .",
                "UNDERLYING MEDICAL CONDITION: 73 year old woman with recent MI s/p revasc, intubated with VAP and EF 40% s/p trach    now in respiratory distress",
                "UNDERLYING MEDICAL CONDITION: 53 year old man with crack lung, CHF (EF=20%), ate raw chicken p/w abdominal pain, fever, failed antibiotic monotherapy.",
                "84M Russian-speaking with h/o severe 3-vessel CAD unamenable to PCI s/p CABG x4 ([**2746**]) and MI x3, chronic angina, DM, CHF (EF 30-35%) presented from clinic with progressive dyspnea x 2 days.",
                "CARDIAC HISTORY: -Dilated Cardiomyopathy [**3-4**] chemo and xrt 20 years ago (EF 10-15%) -atrial flutter s/p ablation [**7-/3018**] -atrial fibrillation prev controlled on amio (stopped in [**9-8**] [**3-4**] amio lung toxicity)",
                "87 yo wheelchair bound male with CAD s/p PCI [**3381**], CVA in [**3377**], HTN, dementia, and recurrent [**Year (4 digits) **] PNA, with recent admission for acute on chronic systolic CHF exacerbation with EF=30% in [**9-18**] who presented with respiratory distress from [**Hospital3 2520**] nursing home.",
                "Left Ventricle - Ejection Fraction:  60%  >= 55%",
                "Left Ventricle - Ejection Fraction: 55% (nl >=55%)",
                "Left Ventricle - Ejection Fraction:  50% to 55%  >= 55%",
                "There is considerable beat-to-beat variability of the left ventricular ejection fraction due to an irregular rhythm/premature beats.",
                "53-year-old male with crack lung, CHF and ejection fraction of 20%, with abdominal pain and fever, who has failed antibiotic monotherapy.",
                "His most recent echocardiogram was in [**2648-8-10**], which showed an ejection fraction of approximately 60 to 70% and a mildly dilated left atrium.",
                "He underwent cardiac catheterization on [**7-30**], which revealed severe aortic stenosis with an aortic valve area of 0.8 centimeters squared, an ejection fraction of 46%.",
                "The echocardiogram was done on [**2-15**], and per telemetry, showed inferior hypokinesis with an ejection fraction of 50%, and an aortic valve area of 0.7 cm2 with trace mitral regurgitation.",
                "Echocardiogram in [**3103-2-6**] showed a large left atrium, ejection fraction 60 to 65% with mild symmetric left ventricular hypertrophy, trace aortic regurgitation, mild mitral regurgitation.",
                "Myocardium:  The patient's ejection fraction at the outside hospital showed a 60% preserved ejection fraction and his ACE inhibitors were titrated up throughout this hospital stay as tolerated.",
                "Overall left ventricular systolic function is probably borderline depressed (not fully assessed; estimated ejection fraction ?50%); intrinsic function may be more depressed given the severity of the regurgitation.",
                "Mildly dilated left ventricular cavity size with normal wall thickness and mild to moderate global left ventricular systolic dysfunction in the setting of considerable beat to beat variabilty in ejection fraction secondary to pacing/LBBB.",
                "VS: T 95.6 HR 45 BP 75/30 RR 17 98% RA.",
                "VS T97.3 P84 BP120/56 RR16 O2Sat98 2LNC",
                "VS: T 97.7, BP 134/73, HR 74, 22, 98% 3L",
                "Vitals: T: 99 BP: 115/68 P: 79 R:21 O2: 97",
                "Vitals - T 95.5 BP 132/65 HR 78 RR 20 SpO2 98%/3L",
                "VS: T=98 BP= 122/58  HR= 7 RR= 20  O2 sat= 100% 2L NC",
                "VS:  T-100.6, HR-105, BP-93/46, RR-16, Sats-98% 3L/NC",
                "VS: T: 95.9 BP: 154/56 HR: 69 RR: 16 O2sats: 94% 2L NC",
                "VS - Temp. 98.5F, BP115/65 , HR103 , R16 , 96O2-sat % RA",
                "Vitals: Temp 100.2 HR 72 BP 184/56 RR 16 sats 96% on RA",
                "PHYSICAL EXAM: O: T: 98.8 BP: 123/60   HR:97    R 16  O2Sats100%",
                "VS before transfer were 85 BP 99/34 RR 20 SpO2% 99/bipap 10/5 50%.",
                "In the ED, initial vs were: T 98 P 91 BP 122/63 R 20 O2 sat 95%RA.",
                "In the ED initial vitals were HR 106, BP 88/56, RR 20, O2 Sat 85% 3L.",
                "In the ED, initial vs were: T=99.3, P=120, BP=111/57, RR=24, POx=100%.",
                "Upon transfer her vitals were HR=120, BP=109/44, RR=29, POx=93% on 8L FM.",
                "Vitals in PACU post-op as follows: BP 120/80 HR 60-80s RR  SaO2 96% 6L NC.",
                "In the ED, initial vital signs were T 97.5, HR 62, BP 168/60, RR 18, 95% RA.",
                "T 99.4 P 160 R 56 BP 60/36 mean 44 O2 sat 97% Wt 3025 grams Lt 18.5 inches HC 35 cm",
                "In the ED, initial vital signs were T 97.0, BP 85/44, HR 107, RR 28, and SpO2 91% on NRB.",
                "Prior to transfer, his vitals were BP 119/53 (105/43 sleeping), HR 103, RR 15, and SpO2 97% on NRB.",
                "T 99.4 P 140 R 84 BP 57/30 mean 40 O2 sat 92% in RA, dropped to 89-90% Wt 2800 grams Lt 18.5 inches HC 34 cm",
                "VS: T 98.5 BP 120/50 (110-128/50-56) HR 88 (88-107) ....RR 24 (22-26), SpO2 94% on 4L NC(89-90% on 3L, 92-97% on 4L)",
                "In the ED inital vitals were, Temperature 100.8, Pulse: 103, RR: 28, BP: 84/43, O2Sat: 88, O2 Flow: 100 (Non-Rebreather).",
                "At clinic, he was noted to have increased peripheral edema and was sent to the ED where his vitals were T 97.1 HR 76 BP 148/80 RR 25 SpO2 92%/RA."
        };        
}
