/*
 * Checks the static VGChartStyleEditor helpers that turn a line-style string into a dash array and
 * a marker name into a ShapeSample, with no client or server involved.
 */
package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The line styles and marker symbols a variogram chart takes from the server's curr_line_style
 * and curr_marker_style.
 */
class ChartMarkerStyleTest {

    @Test
    void lineStylesGiveTheirDashPatterns() {
        // A solid style and a null style both give no dash array.
        assertNull(VGChartStyleEditor.patternToDashes("---"));
        assertNull(VGChartStyleEditor.patternToDashes(null));
        // The expected arrays read as one repeat of the pattern: a dash is 10 on, a dot 5 on, each
        // followed by a 5 gap, while a space widens the gap to 10 and "--" joins into 20 on.
        assertArrayEquals(new float[] { 10, 5, 5, 5 }, VGChartStyleEditor.patternToDashes("-.-"));
        assertArrayEquals(new float[] { 10, 10 }, VGChartStyleEditor.patternToDashes("- -"));
        assertArrayEquals(new float[] { 20, 10 }, VGChartStyleEditor.patternToDashes("-- --"));
        assertArrayEquals(new float[] { 10, 5, 5, 5, 5, 5, 5, 5 }, VGChartStyleEditor.patternToDashes("-..."));
    }

    @Test
    void markerNamesGiveFilledOrOutlinedSymbols() {
        // The size argument becomes the symbol's width: 6 in gives a bounding width of 6 within
        // 0.01.
        ShapeSample filled = VGChartStyleEditor.getShape("[*]", 6f);
        assertTrue(filled.getFill());
        assertEquals(6.0, filled.getShape().getBounds2D().getWidth(), 0.01);

        assertFalse(VGChartStyleEditor.getShape("<+>", 6f).getFill());
        // A name that is not a marker falls back to the "(*)" symbol.
        assertEquals("(*)", VGChartStyleEditor.getShape("??", 6f).getName());
    }
}
