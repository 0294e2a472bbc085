/*
 * Checks UnitHelper's conversions between metric and imperial units, and how a height is written
 * in each unit system.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class UnitHelperTest {

    @Test
    public void convertsTemperatureLengthAndWeight() {
        assertEquals(68f, UnitHelper.fromCelsiusToFahrenheit(20f), 0.001f);
        assertEquals(177.8d, UnitHelper.fromFeetInchesToCentimeters(5, 10), 0.001d);
        assertEquals(68.04d, UnitHelper.fromLbToKilos(150), 0.01d);
    }

    @Test
    public void heightIsTruncatedInMetricAndFlooredToFeetAndInchesInImperial() {
        // The default locale is set first, so the formatting of the height does not follow the
        // host machine.
        Locale.setDefault(Locale.US);
        // 180.9 is cut to 180, not rounded up to 181.
        assertEquals("180 cm", UnitHelper.getHeightUserRelated(180.9d, true));
        // 180 cm is about 70.87 in, floored to 5 ft 10 in.
        assertEquals("5' 10''", UnitHelper.getHeightUserRelated(180d, false));
    }
}
