package com.amazon.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Wind;
import com.amazon.weather.util.DisplayUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * Base class for publishing content on a weather view.
 */
public abstract class WeatherViewPublisher {
    private static final int CACHE_SIZE = 7;
    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    /** Host View for this Publisher. */
    public View mHostView;
    /** Context for this Publisher. */
    public Context mContext;
    /** Current weather location. */
    public WeatherLocation mLocation;
    /** Current weather conditions data. */
    public CurrentConditions mCurrentConditions;
    /** Hourly forecast weather data. */
    public HourlyForecast mHourlyForecast;
    /** Daily forecast weather data. */
    public DailyForecast mDailyForecast;

    /**
     * Publish weather data to a view.
     *
     * @param hostView host view for this publisher
     * @param location weather location
     * @param currentConditions current weather conditions
     * @param hourlyForecast hourly weather forecast
     * @param dailyForecast daily weather forecast
     */
    public void publishWeatherData(View hostView, WeatherLocation location, CurrentConditions
            currentConditions, HourlyForecast hourlyForecast, DailyForecast dailyForecast) {

        // Fields are stored before any update runs because every update method reads these fields,
        // not the arguments. hostView must be non-null, since its context is taken right away; the
        // data arguments may be null and fall back to placeholders.
        mHostView = hostView;
        mContext = hostView.getContext();
        mLocation = location;
        mCurrentConditions = currentConditions;
        mHourlyForecast = hourlyForecast;
        mDailyForecast = dailyForecast;

        // Order matters only in that all three text updates run before the background check; the
        // background is re-applied only when the resource id stored in the tag has changed, so
        // repeated publishes with unchanged conditions skip setBackgroundResource.
        updateTime();
        updateDetailInformation();
        updateMainInformation();
        // updateBackgroundResourceTag must run first, because updateBackground only reads the id
        // this call writes into the tag.
        if (updateBackgroundResourceTag()) {
            updateBackground();
        }
    }

    /**
     * Update main information view with current conditions.
     */
    public void updateMainInformation() {

        String locationTitle;
        String locationSubtitle;
        String lastUpdated;
        String temperature;
        String longLastUpdated;
        String highTemperature;
        String lowTemperature;
        int illustrationRes;
        String description;
        String feelsLike;

        // Shown in place of every value that is missing.
        String placeholder = mContext.getString(R.string.data_placeholder);

        // Current location data
        if (mLocation != null) {
            // The location's info is assumed non-null whenever a location is set.
            locationTitle = mLocation.getInfo().getName();
            locationSubtitle = DisplayUtil.getInstance().getLocationSubtitle(mLocation);
        } else {
            locationTitle = placeholder;
            locationSubtitle = placeholder;
        }

        // Current conditions data
        if (mCurrentConditions != null && !mCurrentConditions.getDataPoints().isEmpty()) {
            // Only the first data point is shown; later points are ignored.
            CurrentConditionsDataPoint ccdp = mCurrentConditions.getDataPoints().get(0);

            Temperature temp = ccdp.getTemperature();
            if (temp != null) {
                temperature = DisplayUtil.getInstance().formatTemperature(mContext, temp);
            } else {
                temperature = placeholder;
            }

            Temperature feelsTemp = ccdp.getRealFeelTemperature();
            if (feelsTemp != null) {
                feelsLike = DisplayUtil.getInstance().formatTemperature(mContext, feelsTemp);
            } else {
                feelsLike = placeholder;
            }

            illustrationRes = getIllustrationDrawableResource(ccdp);
            description = ccdp.getDescription();

        } else {
            temperature = placeholder;
            feelsLike = placeholder;
            // Subclasses receive null here when there are no current conditions, so
            // getIllustrationDrawableResource must accept null.
            illustrationRes = getIllustrationDrawableResource(null);
            // Left null so the illustration gets no content description when conditions are
            // missing.
            description = null;
        }

        // Daily forecast data
        if ((mCurrentConditions != null) && (mDailyForecast != null) &&
            !mDailyForecast.getDataPoints().isEmpty()) {
            DailyForecastDataPoint ddp = mDailyForecast.getDataPoints().get(0);

            Date fetchTime = mCurrentConditions.getFetchTime();
            if (fetchTime != null) {
                lastUpdated = DisplayUtil.getInstance().formatShortLastUpdatedTime(mContext, fetchTime);
                longLastUpdated = DisplayUtil.getInstance().formatLongLastUpdatedTime(mContext, fetchTime);
            } else {
                lastUpdated = placeholder;
                // The spoken description stays null instead of reading out the placeholder text.
                longLastUpdated = null;
            }

            Temperature temp = ddp.getHighTemperature();
            if (temp != null) {
                highTemperature = DisplayUtil.getInstance().formatTemperature(mContext, temp);
            } else {
                highTemperature = placeholder;
            }

            temp = ddp.getLowTemperature();
            if (temp != null) {
                lowTemperature = DisplayUtil.getInstance().formatTemperature(mContext, temp);
            } else {
                lowTemperature = placeholder;
            }
        } else {
            lastUpdated = placeholder;
            longLastUpdated = null;
            highTemperature = placeholder;
            lowTemperature = placeholder;
        }

        // Location view
        TextView locationView = (TextView) mHostView.findViewById(R.id.location_title);
        if (locationView != null) {
            locationView.setText(locationTitle);
        }

        // Location subtitle view
        locationView = (TextView) mHostView.findViewById(R.id.location_subtitle);
        if (locationView != null) {
            locationView.setText(locationSubtitle);
        }

        // Illustration view
        ImageView imageView = (ImageView) mHostView.findViewById(R.id.illustration);
        // An id of 0 means no illustration; the previous drawable and content description are kept
        // rather than cleared.
        if (imageView != null && illustrationRes != 0) {
            imageView.setImageDrawable(mContext.getResources().getDrawable(illustrationRes));
            imageView.setContentDescription(description);
        }

        // Temperature view
        TextView temperatureView = (TextView) mHostView.findViewById(R.id.temperature_value);
        if (temperatureView != null) {
            // Each value is passed through a format string resource, so labels and units around it
            // come from resources, and the placeholder gets the same surrounding text.
            temperatureView.setText(mContext.getString(R.string.main_temperature_format, temperature));
        }

        // Feels like temperature view
        temperatureView = (TextView) mHostView.findViewById(R.id.feelslike_value);
        if (temperatureView != null) {
            temperatureView.setText(mContext.getString(R.string.main_feelslike_temperature_format,
                                                       feelsLike));
        }

        // Last updated view
        TextView lastUpdatedView = (TextView) mHostView.findViewById(R.id.last_updated);
        if (lastUpdatedView != null) {
            lastUpdatedView.setText(lastUpdated);
            lastUpdatedView.setContentDescription(longLastUpdated);
        }

        // High temperature view
        temperatureView = (TextView) mHostView.findViewById(R.id.high_temperature_value);
        if (temperatureView != null) {
            temperatureView.setText(mContext.getString(R.string.main_high_temperature_format, highTemperature));
            // The content description uses a separate format, so screen readers get wording
            // distinct from the visible label.
            temperatureView.setContentDescription(mContext.getString(R.string.main_high_temperature_content_description_format, highTemperature));
        }

        // Low temperature view
        temperatureView = (TextView) mHostView.findViewById(R.id.low_temperature_value);
        if (temperatureView != null) {
            temperatureView.setText(mContext.getString(R.string.main_low_temperature_format, lowTemperature));
            temperatureView.setContentDescription(mContext.getString(R.string.main_low_temperature_content_description_format, lowTemperature));
        }

        // High and low temperature view
        temperatureView = (TextView) mHostView.findViewById(R.id.high_and_low_temperature_value);
        if (temperatureView != null) {
            // High comes first, then low, matching the argument order the two format strings
            // expect.
            temperatureView.setText(mContext.getString(R.string.main_high_and_low_temperature_format, highTemperature, lowTemperature));
            temperatureView.setContentDescription(mContext.getString(R.string.main_high_and_low_temperature_content_description_format, highTemperature, lowTemperature));
        }
    }

    /**
     * Update detailed information view with current conditions.
     */
    public void updateDetailInformation() {

        String placeholder = mContext.getString(R.string.data_placeholder);

        // Current conditions data
        String description;
        String wind;
        String uvIndex;
        String humidity;
        if (mCurrentConditions != null && !mCurrentConditions.getDataPoints().isEmpty()) {
            CurrentConditionsDataPoint ccdp = mCurrentConditions.getDataPoints().get(0);

            description = ccdp.getDescription();
            // Both a null and an empty description show the placeholder here, unlike the main
            // view, which passes the raw description through.
            if (TextUtils.isEmpty(description)) {
                description = placeholder;
            }

            Wind windMeasurement = ccdp.getWind();
            if (windMeasurement != null) {
                wind = DisplayUtil.getInstance().formatWind(mContext, windMeasurement);
            } else {
                wind = placeholder;
            }

            // UV index data
            if (ccdp.getUvIndex() >= 0) {
                uvIndex = DisplayUtil.getInstance().formatUvIndex(mContext, ccdp.getUvIndex());
            } else {
                uvIndex = placeholder;
            }

            // Same rule as the UV index: negative means missing, 0 is shown.
            if (ccdp.getHumidity() >= 0) {
                humidity = DisplayUtil.getInstance().formatHumidity(mContext, ccdp.getHumidity());
            } else {
                humidity = placeholder;
            }
        } else {
            description = placeholder;
            wind = placeholder;
            uvIndex = placeholder;
            humidity = placeholder;
        }

        // Description view
        TextView detailInformationView = (TextView) mHostView.findViewById(R.id.current_conditions_description);
        if (detailInformationView != null) {
            detailInformationView.setText(description);
        }

        // Updates the wind value view
        detailInformationView = (TextView) mHostView.findViewById(R.id.wind_value);
        if (detailInformationView != null) {
            detailInformationView.setText(mContext.getString(R.string.main_wind_format, wind));
            detailInformationView.requestLayout();
        }

        // Updates the humidity value view
        detailInformationView = (TextView) mHostView.findViewById(R.id.humidity_value);
        if (detailInformationView != null) {
            detailInformationView.setText(mContext.getString(R.string.main_humidity_format, humidity));
            detailInformationView.requestLayout();
        }

        // Updates the uv index value view
        TextView uvIndexView = (TextView) mHostView.findViewById(R.id.uv_index_value);
        if (uvIndexView != null) {
            uvIndexView.setText(mContext.getString(R.string.main_uv_index_format, uvIndex));
        }

        // Hourly forecast data
        if (mHourlyForecast != null && !mHourlyForecast.isEmpty()) {
            HourlyForecastDataPoint hourlyDataPoint = mHourlyForecast.getDataPoints().get(0);
            // Only the first hourly point is used; the value is formatted as a percentage with 0
            // decimal places.
            double precipitation = hourlyDataPoint.getTotalPrecipitationProbability();
            // The placeholder variable is reused to hold the formatted precipitation, so the
            // precipitation view shows the placeholder only when there is no hourly data. No later
            // line in this method reads it as a placeholder.
            placeholder = DisplayUtil.getInstance().formatPercent(mContext, precipitation, 0);
        }

        // Precipitation probability view
        TextView precipitationView = (TextView) mHostView.findViewById(R.id.precipitation_value);
        if (precipitationView != null) {
            precipitationView.setText(mContext.getString(R.string.main_precipitation_format, placeholder));
        }
    }

    /**
     * Update time views with current local time, sunrise, and sunset.
     */
    public void updateTime() {

        String localTime;
        String localDayOfMonth;
        String longLocalDayOfMonth;
        String sunrise;
        String sunset;

        String placeholder = mContext.getString(R.string.data_placeholder);

        // Current location data
        if (mLocation != null) {
            // Current time data
            TimeZone timeZone = mLocation.getTimeZone();
            // One instant is taken so that the time and the date are formatted from the same
            // moment and cannot straddle midnight.
            Date now = new Date();

            localTime = DisplayUtil.getInstance().formatTime(mContext, timeZone, now);
            localDayOfMonth = DisplayUtil.getInstance().formatShortDayOfMonth(mContext, timeZone, now);
            longLocalDayOfMonth = DisplayUtil.getInstance().formatLongDayOfMonth(mContext, timeZone, now);

            // Daily forecast data
            if (mDailyForecast != null && !mDailyForecast.getDataPoints().isEmpty()) {
                // Sunrise and sunset are formatted in the location's time zone, not the device's.
                DailyForecastDataPoint ddp = mDailyForecast.getDataPoints().get(0);

                if (ddp.getSunRiseTime() != null) {
                    sunrise = DisplayUtil.getInstance().formatTime(mContext, timeZone, ddp.getSunRiseTime());
                } else {
                    sunrise = placeholder;
                }

                if (ddp.getSunSetTime() != null) {
                    sunset = DisplayUtil.getInstance().formatTime(mContext, timeZone, ddp.getSunSetTime());
                } else {
                    sunset = placeholder;
                }
            } else {
                sunrise = placeholder;
                sunset = placeholder;
            }

        } else {
            localTime = placeholder;
            localDayOfMonth = placeholder;
            // No spoken date when there is no location, rather than the placeholder text.
            longLocalDayOfMonth = null;
            sunrise = placeholder;
            sunset = placeholder;
        }

        // Sunrise view
        TextView sunTimeView = (TextView) mHostView.findViewById(R.id.sunrise_value);
        if (sunTimeView != null) {
            sunTimeView.setText(mContext.getString(R.string.main_sunrise_format, sunrise));
            sunTimeView.requestLayout();
        }

        // Sunset view
        sunTimeView = (TextView) mHostView.findViewById(R.id.sunset_value);
        if (sunTimeView != null) {
            sunTimeView.setText(mContext.getString(R.string.main_sunset_format, sunset));
            sunTimeView.requestLayout();
        }

        // Local time view
        TextView timeView = (TextView) mHostView.findViewById(R.id.local_time_value);
        if (timeView != null) {
            timeView.setText(localTime);
        }

        // Local date view
        TextView dateView = (TextView) mHostView.findViewById(R.id.local_date_value);
        if (dateView != null) {
            dateView.setText(localDayOfMonth);
            dateView.setContentDescription(longLocalDayOfMonth);
        }
    }

    /**
     * Refreshes background of the host view.
     */
    public void updateBackground() {
        // A tag that is not an Integer is ignored, leaving the current background in place.
        if (mHostView.getTag() instanceof Integer) {
            int backgroundRes = (Integer) mHostView.getTag();
            mHostView.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Update background reference on host view.
     *
     * @return true if background was updated
     */
    public boolean updateBackgroundResourceTag() {

        // Parses the current conditions data point
        CurrentConditionsDataPoint conditionsDataPoint = null;
        if (mCurrentConditions != null && !mCurrentConditions.getDataPoints().isEmpty()) {
            conditionsDataPoint = mCurrentConditions.getDataPoints().get(0);
        }

        int newResId = getBackgroundDrawableResource(conditionsDataPoint);

        // A missing or non-Integer tag counts as 0. A first publish with a non-zero id therefore
        // reports a change, while a subclass returning 0 on an untagged view reports none and
        // leaves the tag unset.
        int currentResId = 0;
        if (mHostView.getTag() instanceof Integer) {
            currentResId = (Integer) mHostView.getTag();
        }

        if (newResId != currentResId) {
            mHostView.setTag(newResId);
        }

        // True exactly when the tag was rewritten above.
        return newResId != currentResId;
    }

    /**
     * Resize a given {@link android.graphics.Bitmap} by a factor of the original size.
     *
     * @param resources the resources
     * @param resourceId the id of the bitmap
     * @param requestedWidth the desired width
     * @param requestedHeight the desired height
     * @return the re-sized {@link android.graphics.Bitmap}
     */
    private static Bitmap decodeSampledBitmapFromResource(Resources resources, int resourceId,
                                                      int requestedWidth, int requestedHeight) {

        // Read only the bounds of the bitmap first to compute the sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource allocates no pixels and only fills outWidth
        // and outHeight, which calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);

        options.inSampleSize = calculateInSampleSize(options, requestedWidth, requestedHeight);
        // Must be cleared again, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;

        // Decode the bitmap with the computed sample size.
        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    /**
     * Subclasses should override this method and return a background
     * drawable resource id based on the current conditions.
     *
     * @param conditions current weather conditions data
     *
     * @return background drawable resource id
     */
    public abstract int getBackgroundDrawableResource(CurrentConditionsDataPoint conditions);

    /**
     * Subclasses should override this method and return an illustration
     * drawable resource id based on the current conditions.
     *
     * @param conditions current weather conditions
     *
     * @return illustration drawable resource id
     */
    public abstract int getIllustrationDrawableResource(CurrentConditionsDataPoint conditions);

    /**
     * This will create an optimal sample size for a given {@link android.graphics.Bitmap}.
     *
     * @param options the options of the {@link android.graphics.Bitmap}
     * @param requestedWidth the desired width
     * @param requestedHeight the desired height
     * @return the sample size
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestedWidth,
                                      int requestedHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means no downsampling. It is also the result when the image is no larger than the
        // requested size.
        int inSampleSize = 1;

        if (height > 0 && width > 0 && height > requestedHeight || width > requestedWidth) {

            // Example: a 2000x1000 image requested at 200x100 gives halves of 1000 and 500. The
            // factor doubles to 2, 4 and 8, and stops when 500/8 = 62 is no longer above 100. This
            // decodes at 250x125, still at least the requested size.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > requestedHeight && (halfWidth / inSampleSize) > requestedWidth) {
                // Only powers of two are produced; BitmapFactory rounds other values down to a
                // power of two anyway.
                inSampleSize *= 2;
            }
        }

        // Fall back to full size when the computed factor exceeds 16.
        if (inSampleSize > 16) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }
}
