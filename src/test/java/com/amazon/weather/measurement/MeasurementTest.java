/*
 * Pins how Temperature and Wind convert between units, that a temperature refuses a speed unit and
 * a wind refuses a negative speed, and that converting a wind keeps its direction.
 */
package com.amazon.weather.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    @Test
    public void temperatureConvertsBetweenScales() {
        final Temperature celsius = new Temperature(20, Units.CELSIUS);
        // The expected values are 20 × 1.8 + 32 = 68 and 20 + 273.15 = 293.15, and toMetric of 68
        // °F must give back 20 °C.
        assertEquals(68, celsius.convert(Units.FAHRENHEIT).getValue(), 1e-9);
        assertEquals(293.15, celsius.convert(Units.KELVIN).getValue(), 1e-9);
        assertEquals(20, new Temperature(68, Units.FAHRENHEIT).toMetric().getValue(), 1e-9);
        // Converting to the unit already held is expected to return the very same instance, not an
        // equal copy.
        assertSame(celsius, celsius.convert(Units.CELSIUS));
    }

    @Test(expected = IllegalArgumentException.class)
    public void temperatureRefusesSpeedUnits() {
        new Temperature(20, Units.CELSIUS).convert(Units.KNOTS);
    }

    @Test
    public void windConvertsSpeedAndKeepsDirection() {
        final Wind wind = new Wind(10, Units.METERS_PER_SECOND, 90, "E");
        final Wind converted = wind.convert(Units.KILOMETERS_PER_HOUR);
        // The expected value is 10 m/s × 3.6 = 36 km/h.
        assertEquals(36, converted.getValue(), 1e-9);
        assertEquals("E", converted.getDirectionAbbreviation());
    }

    @Test(expected = IllegalArgumentException.class)
    public void windRefusesNegativeSpeed() {
        new Wind(-1, Units.KNOTS, 0, "N");
    }
}
