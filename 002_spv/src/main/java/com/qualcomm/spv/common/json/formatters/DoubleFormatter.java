package com.qualcomm.spv.common.json.formatters;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 *
 * This class is an internal class used for number to string formatting.
 *
 */
public class DoubleFormatter {

	/**
	 * This stores objects capable of performing the specialized number to string
	 * formatting to keep the overhead down.
	 */
    private DecimalFormat[] doubleFormatters = new DecimalFormat[] { new DecimalFormat("0") }; // Indexed by precision: "0." followed by that many '#'s.


    /**
     * This method interfaces the formatter classes and formats the number into
     * a string.
     * @param value is the value to convert.
     * @param precision is the number of decimal places to round the value to.
     * @return the converted value as a string.
     */
    public final String convertToString(double value, int precision) {
        // Formatters are cached per precision; growing the array leaves skipped slots null, hence
        // the null check. Precision must not be negative.
        if (precision >= doubleFormatters.length || doubleFormatters[precision] == null) {
            doubleFormatters = Arrays.copyOf(doubleFormatters, precision + 1);

            StringBuffer fmt = new StringBuffer("0.");
            // A new char array holds only '\0', so this gives precision '#'s: 3 makes "0.###",
            // which formats 1.23456 as "1.235".
            fmt.append(new String(new char[precision]).replace("\0", "#"));

            doubleFormatters[precision] = new DecimalFormat(fmt.toString());
        }

        return doubleFormatters[precision].format(value);
    }
}
