/*
 * Reads angle text into a Double and writes angle Doubles back as text, choosing on each call
 * between a plain decimal and the subclass's degree format. parse asks AngleUnits every time, so a
 * change to the server option takes effect at the next read. In grads the subclass format is
 * skipped and parseDecimal reads the text. externalizeAngle goes the other way and also checks the
 * units each time.
 */
package com.lannovan.datatype;

import com.lannovan.guido.GuidoValidation;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * An angle. Values are Doubles in the entry units: decimal degrees, or grads when AngleUnits
 * says so (then both angle formats are entered as decimals). Subclasses read degrees in their
 * own format.
 */
public abstract class AngleType extends DataType {

    /**
     * A decimal without an exponent: "12", "12.", ".5" and "-3.25" match, while "1e3" and a lone
     * "." do not.
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");

    public Object parse(String value) throws IllegalArgumentException {
        String text = value.trim();
        if (AngleUnits.getUnits() == AngleUnits.GRADS) {
            return parseDecimal(text);
        }
        return parseDegrees(text);
    }

    /**
     * Read degrees written in this type's format.
     */
    abstract Double parseDegrees(String text) throws IllegalArgumentException;

    static Double parseDecimal(String text) throws IllegalArgumentException {
        if (!DECIMAL.matcher(text).matches()) {
            throw new IllegalArgumentException("not an angle: " + text);
        }
        return Double.valueOf(text);
    }

    /**
     * Write an angle value as the user enters it in the given format (GuidoValidation.DMSANGLE
     * or DECANGLE): d.mmss for DMS degrees, a plain decimal otherwise.
     */
    public static String externalizeAngle(Double angle, int format) {
        if (format == GuidoValidation.DMSANGLE && AngleUnits.getUnits() != AngleUnits.GRADS) {
            return DMSAngleType.toDMS(angle.doubleValue());
        }
        // BigDecimal.valueOf goes through Double.toString, and toPlainString keeps the result out
        // of exponent form: 45.50 gives "45.5", and 100.0 strips to 1E+2 and prints "100".
        return BigDecimal.valueOf(angle.doubleValue()).stripTrailingZeros().toPlainString();
    }
}
