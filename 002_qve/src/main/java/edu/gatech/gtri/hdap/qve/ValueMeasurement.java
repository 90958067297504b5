package edu.gatech.gtri.hdap.qve;

/**
 * One measurement found by ValueMeasurementFinder: its type, its condition, up to two numbers
 * (-1 when unset) and the matched text with its character span [start, end) in the sentence.
 */
public class ValueMeasurement
{
        public enum ValueType { LVEF, TEMPERATURE, HEART_RATE, BLOOD_PRESSURE, RESPIRATION_RATE, O2_SAT }

        public enum ConditionType { EQUAL, RANGE, LESS_THAN, GREATER_THAN, VARIABLE }

        public ValueType valueType;
        public ConditionType conditionType;
        public String text;
        public int start;
        public int end;
        public float num1;
        public float num2;

        public ValueMeasurement(ValueType valueType, ConditionType conditionType, String text, int start, int end, float num1, float num2)
        {
                this.valueType = valueType;
                this.conditionType = conditionType;
                this.text = text;
                this.start = start;
                this.end = end;
                this.num1 = num1;
                this.num2 = num2;
        }

        /**
         * Writes the measurement on one line of standard output.
         */
        public void print()
        {
                System.out.println(this.valueType + " " + this.conditionType + " " + this.num1 + " " + this.num2
                                + " ->" + this.text + "<- [" + this.start + ".." + this.end + ")");
        }
}
