/*
 * Computes today's sunrise or sunset time, in minutes after local midnight, for a latitude and
 * longitude. getSunTransitionMinute reads the current date in the given time zone and works out
 * the sun's position in degrees through the private trig helpers. It then converts the UTC hour to
 * local time using that zone's raw and daylight offsets.
 */
package com.amazon.weather.util;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calculates sun position based on time/location.
 */
public class SunriseSunsetUtils {

    private static double acosD(double degrees) {
        return Math.toDegrees(Math.acos(degrees));
    }

    private static double asinD(double degrees) {
        return Math.toDegrees(Math.asin(degrees));
    }

    private static double atanD(double degrees) {
        return Math.toDegrees(Math.atan(degrees));
    }

    private static double cosD(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    public static double getSunTransitionMinute(double latitude, double longitude, TimeZone timeZone, boolean forSunrise) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(timeZone);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // n is the day of the year, and the integer division inside each floor matters: Jan 1
        // gives n1=30, n2=0, n=30-0+1-30=1; Mar 1, 2023 gives n1=91, n2=1, n3=2, n=91-2+1-30=60.
        double n1 = Math.floor((275 * month) / 9);
        double n2 = Math.floor((month + 9) / 12);
        double n3 = (1 + Math.floor((year - (4 * Math.floor(year / 4)) + 2) / 3));
        double n = n1 - (n2 * n3) + dayOfMonth - 30;

        // Converts longitude degrees to hours at 15 degrees per hour.
        double lngHour = longitude / 15.0;

        double t;
        if (forSunrise) {
            t = n + (6 - lngHour) / 24;
        } else {
            t = n + (18 - lngHour) / 24;
        }

        double m = (0.9856 * t) - 3.289;

        double l = m + (1.916 * sinD(m)) + (0.020 * sinD(2 * m)) + 282.634;
        if (l > 360) {
            l = l - 360;
        } else if (l < 0) {
            l = l + 360;
        }

        double ra = atanD(0.91764 * tanD(l));
        if (ra > 360) {
            ra = ra - 360;
        } else if (ra < 0) {
            ra = ra + 360;
        }

        // atan returns -90 to 90, so ra is moved into the same 90-degree quadrant as l before
        // being divided by 15 to get hours.
        double lQuadRad = Math.floor(l / 90) * 90;
        double raQuadRad = Math.floor(ra / 90) * 90;
        ra = ra + (lQuadRad - raQuadRad);
        ra = ra / 15;

        double sinDegrees = 0.39782 * sinD(l);
        double asinDegrees = asinD(sinDegrees);
        double cosDegrees = cosD(asinDegrees);

        double cosH = (cosD(90.5) - (sinDegrees * sinD(latitude))) / (cosDegrees * cosD(latitude));
        // acos is undefined outside [-1, 1], so NO_TRANSITION is returned instead of letting NaN
        // flow into the result.
        if (cosH > 1) {
            return NO_TRANSITION;
        } else if (cosH < -1) {
            return NO_TRANSITION;
        }

        double h;
        if (forSunrise) {
            // Sunrise takes the hour angle from the other side of the circle, 360 minus acos.
            h = (360 - acosD(cosH)) / 15;
        } else {
            h = acosD(cosH) / 15;
        }

        double tHrs = h + ra - (0.06571 * t) - 6.622;

        double utHrs = tHrs - lngHour;
        if (utHrs > 24) {
            utHrs = utHrs - 24;
        } else if (utHrs < 0) {
            utHrs = utHrs + 24;
        }

        // DST_OFFSET is read for the calendar's current date. Adding 24 before % 24 keeps negative
        // sums in range: utHrs 2.5 with offset -5 gives 21.5 hours, returned as 1290 minutes.
        int rawOffset = timeZone.getRawOffset();
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        double offset = (double) (rawOffset + dstOffset) / DateUtils.HOUR_IN_MILLIS;
        double localT = utHrs + offset + 24;
        localT = localT % 24;
        return localT * 60;
    }

    private static double sinD(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double tanD(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }

    /**
     * Returned when no transition exists; other results are minutes after local midnight.
     */
    public static final int NO_TRANSITION = -1;

}
