/*
 * Maps weather Condition values to drawable resource IDs for tablet backgrounds, illustrations and
 * small icons, and uppercases the parent's short day-of-week label. Each of the three lookup
 * methods is a switch that leaves 0 for any condition it does not list and then substitutes a
 * fallback drawable. getConditionsVisuallyEqual builds on the icon lookup, so editing an icon
 * mapping also changes which conditions count as visually equal.
 */
package com.amazon.weather.util;

import android.content.Context;

import com.amazon.weather.R;
import com.amazon.weather.measurement.Condition;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TabletDisplayUtil extends DisplayUtil {
	/**
	 * Package-private, so only classes in this package can construct one.
	 */
	TabletDisplayUtil() {
	}

	/**
	 * Casts the shared instance held by DisplayUtil, which throws ClassCastException unless that
	 * instance was created as a TabletDisplayUtil.
	 */
	public static TabletDisplayUtil getInstance() {
		return (TabletDisplayUtil) DisplayUtil.getInstance();
	}

	/**
	 * Formats the day through the parent and then uppercases it in the device's default locale,
	 * for example "Mon" becomes "MON".
	 */
	@Override
	public String formatShortDayOfWeek(Context context, TimeZone timezone, Date date) {
		String d = super.formatShortDayOfWeek(context, timezone, date);
		d = d.toUpperCase(Locale.getDefault());
		return d;
	}

	/**
	 * Two conditions match if their day icons match or their night icons match. For example,
	 * CLOUDY and NIGHT_MOSTLY_CLOUDY give different day icons (ic_cloudy_day against
	 * ic_cloudy_night) but the same night icon, so the result is true. DAY_SUNNY and NIGHT_CLEAR
	 * ignore the day flag, so they always give ic_clear_day and ic_clear_night and never match.
	 */
	@Override
	public boolean getConditionsVisuallyEqual(Context context, Condition conditionA,
			Condition conditionB) {

		// visual equivalence is decided by comparing the icon resource IDs

		int iDayA = getIconDrawablResourceForCondition(context, conditionA, true);
		int iDayB = getIconDrawablResourceForCondition(context, conditionB, true);

		int iNightA = getIconDrawablResourceForCondition(context, conditionA, false);
		int iNightB = getIconDrawablResourceForCondition(context, conditionB, false);

		// Because this is an OR, one shared icon in either light mode is enough for the conditions
		// to count as equal.
		return iDayA == iDayB || iNightA == iNightB;
	}

	/**
	 * Selects a full-screen background from the coarsest grouping: sunny, cloudy, snowy or clear
	 * night. Explicit DAY_ and NIGHT_ conditions ignore the day flag; only the generic conditions
	 * further down consult it.
	 */
	public int getBackgroundDrawablResourceForCondition(Context context,
			Condition conditionCode, boolean day) {
		// 0 is the "no match" marker that the fallback check after the switch tests for.
		int icon = 0;

		// Switching on an enum throws NullPointerException when conditionCode is null.
		switch (conditionCode) {

			case HOT:
			case DAY_SUNNY:
			case DAY_MOSTLY_SUNNY:
			case DAY_INTERMITTENT_CLOUDS:
			case DAY_HAZY_SUNSHINE:
			case DAY_PARTLY_SUNNY:
				icon = R.drawable.bg_sunny_day;
				break;
			case DAY_MOSTLY_CLOUDY:
			case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
			case DAY_PARTLY_SUNNY_WITH_SHOWERS:
			case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
			case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
				icon = R.drawable.bg_cloudy_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
			case DAY_PARTLY_SUNNY_WITH_FLURRIES:
			case DAY_MOSTLY_CLOUDY_WITH_SNOW:
				icon = R.drawable.bg_snowy_day;
				break;

			case NIGHT_CLEAR:
			case NIGHT_MOSTLY_CLEAR:
				icon = R.drawable.bg_clear_night;
				break;
			case NIGHT_INTERMITTENT_CLOUDS:
			case NIGHT_MOSTLY_CLOUDY:
			case NIGHT_HAZY_MOONLIGHT:
			case NIGHT_PARTLY_CLOUDY:
			case NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS:
			case NIGHT_PARTLY_CLOUDY_WITH_SHOWERS:
			case NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
			case NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS:
				icon = R.drawable.bg_cloudy_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES:
			case NIGHT_MOSTLY_CLOUDY_WITH_SNOW:
				icon = R.drawable.bg_snowy_night;
				break;

			// catch-all - day/night-dependent
			case CLOUDY:
			case FOG:
			case DREARY_OVERCAST:
			// Rain, showers, thunderstorms, cold and wind have no background of their own and
			// share the cloudy day or night background.
			case RAIN:
			case SHOWERS:
			case THUNDERSTORMS:
			case COLD:
			case WINDY:
				icon = day ? R.drawable.bg_cloudy_day : R.drawable.bg_cloudy_night;
				break;

			// snowy - day/night-dependent
			case FLURRIES:
			case SNOW:
			case ICE:
			case SLEET:
			case FREEZING_RAIN:
			case RAIN_AND_SNOW:
				icon = day ? R.drawable.bg_snowy_day : R.drawable.bg_snowy_night;
				break;
		}

		// Any condition not listed above gets this drawable, whatever the day flag says.
		if (icon == 0) {
			icon = R.drawable.nc_lighthouse_day;
		}

		return icon;
	}

	/**
	 * Selects a large illustration and separates more cases than the background does: partly
	 * cloudy, rain, thunder, cold and wind each get their own drawable.
	 */
	public int getIllustrationDrawablResourceForCondition(Context context,
			Condition conditionCode, boolean day) {
		int icon = 0;

		switch (conditionCode) {

			case HOT:
			case DAY_SUNNY:
			case DAY_MOSTLY_SUNNY:
				icon = R.drawable.clear_day;
				break;
			case DAY_INTERMITTENT_CLOUDS:
			case DAY_HAZY_SUNSHINE:
			case DAY_PARTLY_SUNNY:
				icon = R.drawable.partly_cloudy_day;
				break;
			case DAY_MOSTLY_CLOUDY:
				icon = R.drawable.cloudy_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
			case DAY_PARTLY_SUNNY_WITH_SHOWERS:
				icon = R.drawable.raining_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
			case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
				icon = R.drawable.thunder_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
			case DAY_PARTLY_SUNNY_WITH_FLURRIES:
			case DAY_MOSTLY_CLOUDY_WITH_SNOW:
				icon = R.drawable.snow_day;
				break;

			case NIGHT_CLEAR:
			case NIGHT_MOSTLY_CLEAR:
				icon = R.drawable.clear_night;
				break;
			// Intermittent clouds and hazy moonlight at night use the cloudy illustration, and
			// only NIGHT_PARTLY_CLOUDY gets the partly-cloudy one.
			case NIGHT_INTERMITTENT_CLOUDS:
			case NIGHT_MOSTLY_CLOUDY:
			case NIGHT_HAZY_MOONLIGHT:
				icon = R.drawable.cloudy_night;
				break;
			case NIGHT_PARTLY_CLOUDY:
				icon = R.drawable.partly_cloudy_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS:
			case NIGHT_PARTLY_CLOUDY_WITH_SHOWERS:
				icon = R.drawable.raining_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
			case NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS:
				icon = R.drawable.thunder_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES:
			case NIGHT_MOSTLY_CLOUDY_WITH_SNOW:
				icon = R.drawable.snow_night;
				break;

			// catch-all - day/night-dependent
			case CLOUDY:
			case FOG:
			case DREARY_OVERCAST:
				icon = day ? R.drawable.cloudy_day : R.drawable.cloudy_night;
				break;
			case RAIN:
			case SHOWERS:
				icon = day ? R.drawable.raining_day : R.drawable.raining_night;
				break;
			case THUNDERSTORMS:
				icon = day ? R.drawable.thunder_day : R.drawable.thunder_night;
				break;
			case COLD:
				icon = day ? R.drawable.cold_day : R.drawable.cold_night;
				break;
			case WINDY:
				icon = day ? R.drawable.wind_day : R.drawable.wind_night;
				break;

			// snowy - day/night-dependent
			case FLURRIES:
			case SNOW:
			case ICE:
			case SLEET:
			case FREEZING_RAIN:
			case RAIN_AND_SNOW:
				icon = day ? R.drawable.snow_day : R.drawable.snow_night;
				break;
		}

		// Conditions not covered by the switch show the ic_unknown drawable instead of resource 0.
		if (icon == 0) {
			icon = R.drawable.ic_unknown;
		}

		return icon;
	}

	/**
	 * Selects the small icon, using the same grouping as the illustration method but with
	 * ic_-prefixed drawables. Any change here also changes the result of
	 * getConditionsVisuallyEqual.
	 */
	public int getIconDrawablResourceForCondition(Context context,
			Condition conditionCode, boolean day) {
		int icon = 0;

		switch (conditionCode) {

			case HOT:
			case DAY_SUNNY:
			case DAY_MOSTLY_SUNNY:
				icon = R.drawable.ic_clear_day;
				break;
			case DAY_INTERMITTENT_CLOUDS:
			case DAY_HAZY_SUNSHINE:
			case DAY_PARTLY_SUNNY:
				icon = R.drawable.ic_partly_cloudy_day;
				break;
			case DAY_MOSTLY_CLOUDY:
				icon = R.drawable.ic_cloudy_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
			case DAY_PARTLY_SUNNY_WITH_SHOWERS:
				icon = R.drawable.ic_raining_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
			case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
				icon = R.drawable.ic_thunder_day;
				break;
			case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
			case DAY_PARTLY_SUNNY_WITH_FLURRIES:
			case DAY_MOSTLY_CLOUDY_WITH_SNOW:
				icon = R.drawable.ic_snow_day;
				break;

			case NIGHT_CLEAR:
			case NIGHT_MOSTLY_CLEAR:
				icon = R.drawable.ic_clear_night;
				break;
			case NIGHT_INTERMITTENT_CLOUDS:
			case NIGHT_MOSTLY_CLOUDY:
			case NIGHT_HAZY_MOONLIGHT:
				icon = R.drawable.ic_cloudy_night;
				break;
			case NIGHT_PARTLY_CLOUDY:
				icon = R.drawable.ic_partly_cloudy_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS:
			case NIGHT_PARTLY_CLOUDY_WITH_SHOWERS:
				icon = R.drawable.ic_raining_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
			case NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS:
				icon = R.drawable.ic_thunder_night;
				break;
			case NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES:
			case NIGHT_MOSTLY_CLOUDY_WITH_SNOW:
				icon = R.drawable.ic_snow_night;
				break;

			// catch-all - day/night-dependent
			case CLOUDY:
			case FOG:
			case DREARY_OVERCAST:
				icon = day ? R.drawable.ic_cloudy_day : R.drawable.ic_cloudy_night;
				break;
			case RAIN:
			case SHOWERS:
				icon = day ? R.drawable.ic_raining_day : R.drawable.ic_raining_night;
				break;
			case THUNDERSTORMS:
				icon = day ? R.drawable.ic_thunder_day : R.drawable.ic_thunder_night;
				break;
			case COLD:
				icon = day ? R.drawable.ic_cold_day : R.drawable.ic_cold_night;
				break;
			case WINDY:
				icon = day ? R.drawable.ic_wind_day : R.drawable.ic_wind_night;
				break;

			// snowy - day/night-dependent
			case FLURRIES:
			case SNOW:
			case ICE:
			case SLEET:
			case FREEZING_RAIN:
			case RAIN_AND_SNOW:
				icon = day ? R.drawable.ic_snow_day : R.drawable.ic_snow_night;
				break;
		}

		// Every unlisted condition maps to ic_unknown, so two unlisted conditions compare as
		// visually equal to each other.
		if (icon == 0) {
			icon = R.drawable.ic_unknown;
		}

		return icon;
	}
}
