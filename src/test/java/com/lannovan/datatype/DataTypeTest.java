/*
 * Checks how each validation type parses text, which texts it refuses, how it orders values and
 * how it writes them back out. Every refusal is expected to surface as an IllegalArgumentException
 * from parse. One test sets the angle_units option, so the angle checks change with it. That test
 * clears the option again in a finally block, so the other tests always run with the default
 * units.
 */
package com.lannovan.datatype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.guido.GuidoValidation;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.SSIOption;

import java.awt.Font;

import org.junit.jupiter.api.Test;

/**
 * What the validation types accept, refuse, and how they order and show values.
 */
public class DataTypeTest {

    /**
     * Each text is parsed on its own and must throw IllegalArgumentException; the text doubles as
     * the assertion message, so a failure names the input that was wrongly accepted.
     */
    private static void refuses(DataType type, String... texts) {
        for (String text : texts) {
            assertThrows(IllegalArgumentException.class, () -> type.parse(text), text);
        }
    }

    @Test
    public void numbers() {
        // Surrounding spaces and a leading plus sign are accepted.
        assertEquals(Integer.valueOf(7), new IntegerType().parse(" +7 "));
        // The texts cover a fraction, one past Integer.MAX_VALUE and the empty string.
        refuses(new IntegerType(), "1.5", "2147483648", "");
        // 32768 is one past Short.MAX_VALUE.
        refuses(new ShortType(), "32768");
        assertEquals(Double.valueOf(-0.5), new DoubleType().parse("-.5"));
        assertEquals(Double.valueOf(1.5e-3), new DoubleType().parse("1.5E-3"));
        // Refused: NaN, a type suffix, a bare sign, an exponent without digits, and 1e999, which
        // overflows a double.
        refuses(new DoubleType(), "NaN", "1d", "-", "1e", "1e999");
        // 1e39 lies beyond the largest float.
        refuses(new FloatType(), "1e39");
        RealExpType exp = new RealExpType();
        // Unary minus and parentheses bind before the product: -(2.5 + 1) is -3.5, and -3.5 * 4 is
        // -14.
        assertEquals(Double.valueOf(-14.0), exp.parse("-(2.5 + 1) * 4"));
        assertEquals(Double.valueOf(1.5e-3 / 3), exp.parse("1.5e-3/3"));
        // Refused: division by zero, an unclosed parenthesis, a missing operand and two numbers
        // with no operator between them.
        refuses(exp, "1/0", "(1+2", "2*", "1 2");
        // bounds are compared as numbers, not as text
        DataType d = new DoubleType();
        // As text, "9" would sort after "10"; as numbers 9 < 10.
        assertTrue(d.compare(d.parse("9"), d.convertBound("10")) < 0);
    }

    @Test
    public void datesTimesAndDurations() {
        DateType date = new DateType();
        // A one-digit day is padded to two digits when the date is written back.
        assertEquals("05/11/2024", date.parse("5/11/2024").toString());
        // Dates compare by calendar order rather than as text, so 31/12/2023 sorts before
        // 1/1/2024.
        assertTrue(date.compareString("31/12/2023", "1/1/2024") < 0);
        // Refused: a day that does not exist, a two-digit year and the ISO layout.
        refuses(date, "31/02/2024", "1/1/24", "2024-01-01");

        TimeType time = new TimeType();
        // Minutes alone are enough; the hour is padded and seconds default to 00.
        assertEquals("09:05:00", time.parse("9:05").toString());
        // Hours run 0 to 23 and minutes 0 to 59; an hour with no minutes is refused.
        refuses(time, "24:00", "12:60", "12");

        DateTimeType dateTime = new DateTimeType();
        assertEquals("05/11/2024 09:05:30", dateTime.parse("5/11/2024 9:05:30").toString());
        // A date with no time part is refused by the date-time type.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> dateTime.parse("5/11/2024"));
        // validation translates the expected form carried in the message
        assertEquals(DateTimeType.FORM_KEY, MLTranslator.getEncodedMLTKeys(e.toString()).get(0));

        DurationType duration = new DurationType();
        // A duration may exceed 24 hours, so 36:15 stays as 36 hours rather than rolling into a
        // day.
        assertEquals("36:15:00", duration.parse("36:15").toString());
        // Negative durations are allowed and sort below zero.
        assertTrue(duration.compareString("-0:00:30", "0:00:00") < 0);
        refuses(duration, "1:60", "1h");
    }

    @Test
    public void angles() {
        DMSAngleType dms = new DMSAngleType();
        // 45.3015 is read as 45 degrees, 30 minutes, 15 seconds, that is 45 + 30/60 + 15/3600.
        assertEquals(45.5 + 15 / 3600.0, ((Double)dms.parse("45.3015")).doubleValue(), 1e-9);
        // A single digit after the point is tens of minutes: 45.3 means 45°30', which is 45.5.
        assertEquals(45.5, ((Double)dms.parse("45.3")).doubleValue(), 1e-9);
        // Minutes of 60 (45.6000) and seconds of 60 (45.3060) are out of range.
        refuses(dms, "45.6000", "45.3060", "x");
        // The reverse mapping keeps the sign and rebuilds the DMS digits from the decimal value.
        assertEquals("-45.3015", AngleType.externalizeAngle(-(45.5 + 15 / 3600.0), GuidoValidation.DMSANGLE));
        assertEquals("12.25", AngleType.externalizeAngle(12.25, GuidoValidation.DECANGLE));
        // A comma is not taken as a decimal separator.
        refuses(new DecAngleType(), "12,5");

        // Sets the option the angle types read.
        SSIOption.set("angle_units", "2");
        try {
            // in grads both formats are decimals
            assertEquals(Double.valueOf(45.6), dms.parse("45.6"));
            assertEquals("45.6", AngleType.externalizeAngle(45.6, GuidoValidation.DMSANGLE));
        } finally {
            // Cleared even when an assertion fails, so the tests that follow see the default
            // units.
            SSIOption.set("angle_units", null);
        }
    }

    @Test
    public void rangesAndNames() {
        RangeType range = new RangeType();
        // Spaces are dropped, and the list is written back in a compact form.
        assertEquals("1,3-7", range.parse(" 1, 3 - 7").toString());
        // Refused: a descending range, an empty item, non-numbers and a leading minus.
        refuses(range, "7-3", "1,,2", "a-b", "-1");
        // The range 3-7 orders below the bound 4 even though it reaches 7.
        assertTrue(range.compare(range.parse("3-7"), range.convertBound("4")) < 0);

        StrFieldType field = new StrFieldType();
        // The plain field Z sorts before the numbered d fields.
        assertTrue(field.compareString("Z", "d1") < 0);
        // The number after d is compared as a number, so d2 comes before d10.
        assertTrue(field.compareString("d2", "d10") < 0);
        // Numbering starts at 1; a bare d and other letters are refused.
        refuses(field, "d0", "w", "d");

        assertEquals("hole_id", new DBCharSetType().parse("hole_id"));
        // Refused: a leading digit, a space and non-ASCII letters.
        refuses(new DBCharSetType(), "1hole", "hole id", "hölé");

        // Spaces at the ends are trimmed, while spaces inside the name are kept.
        assertEquals("Main pit", new PlaneType("plane").parse(" Main pit "));
        // The name given to the constructor changes the rules: for group, a slash and a blank name
        // are refused.
        refuses(new PlaneType("group"), "a/b", " ");
        // For suffix, inner spaces and underscores are also refused.
        refuses(new PlaneType("suffix"), "a b", "a_b");
    }

    @Test
    public void booleansAndFonts() {
        BooleanType bool = new BooleanType();
        // Words and digits both map onto the shared Boolean constants, which assertSame checks.
        assertSame(Boolean.TRUE, bool.parse("On"));
        assertSame(Boolean.FALSE, bool.parse("0"));
        refuses(bool, "maybe");

        FontType font = new FontType();
        // The text has the form name-style-size, as Font.decode reads it.
        Font f = (Font)font.parse("Dialog-BoldItalic-12");
        assertEquals(Font.BOLD | Font.ITALIC, f.getStyle());
        assertEquals(12, f.getSize());
        // Font names compare ignoring case, so the size decides the order here.
        assertTrue(font.compareString("dialog-plain-12", "Dialog-plain-14") < 0);
        // Refused: an unknown style, a zero size and a name with no style or size.
        refuses(font, "Dialog-heavy-12", "Dialog-plain-0", "Dialog");
    }
}
