/*
 * Exercises GuidoValidation through the validation object that a fresh GuidoField owns: the
 * null-allowed switch, a format with low and high bounds, and the untyped default. Each test
 * builds its own field, so no state is shared between tests. The field's isValidated flag is read
 * back after validate, and it follows the outcome of the latest call.
 */
package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * GuidoValidation's branches, on a field of its own (no form, no server).
 */
class GuidoValidationTest {

    @Test
    void blankValueIsRefusedOnlyWhenNullIsNotAllowed() {
        GuidoValidation validation = new GuidoField().getValidation();
        // With null refused, both the empty string and null fail; once null is allowed, the empty
        // string passes.
        validation.setNullAllowed(false);
        assertFalse(validation.validate(""));
        assertFalse(validation.validate(null));
        validation.setNullAllowed(true);
        assertTrue(validation.validate(""));
    }

    @Test
    void valueMustParseAndLieWithinTheBounds() {
        GuidoField field = new GuidoField();
        GuidoValidation validation = field.getValidation();
        // The name carries a suffix, yet getFormat reports the INTEGER constant.
        validation.setFormat("integer_4");
        assertEquals(GuidoValidation.INTEGER, validation.getFormat());
        validation.setLowBound("1");
        validation.setHighBound("10");
        assertFalse(validation.validate("abc"));
        assertFalse(field.isValidated());
        // The bounds are inclusive: 0 and 11 fall outside 1..10, while 10 itself passes.
        assertFalse(validation.validate("0"));
        assertFalse(validation.validate("11"));
        assertTrue(validation.validate("10"));
        assertTrue(field.isValidated());
    }

    @Test
    void untypedFieldTakesAnyValueAndAnUnknownFormatIsRefused() {
        GuidoValidation validation = new GuidoField().getValidation();
        assertTrue(validation.validate("anything at all"));
        // A refused format throws and leaves the format at NONE, the state in which any text
        // passed above.
        assertThrows(IllegalArgumentException.class, () -> validation.setFormat("no_such_format"));
        assertEquals(GuidoValidation.NONE, validation.getFormat());
    }
}
