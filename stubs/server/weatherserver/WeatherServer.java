/*
 * Stand-in for the weather provider's REST server, which can't be reached here. It answers the GET
 * calls that AccuWeatherRequester builds, for the places in places.tsv, with weather computed from
 * the place and the clock: the sun's rise and set for the place and date, temperatures from the
 * latitude, season, elevation and hour, and clouds, rain, wind and humidity that follow from a
 * hash of the place and the day. Runs and tests point the provider's host name at this machine
 * through the JVM's hosts file (stubs/server/hosts) and start it on port 80.
 */
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class WeatherServer {

    /** One place of places.tsv. */
    static final class Place {
        final String key, name, areaId, areaName, countryId, countryName;
        final double latitude, longitude, elevation;
        final ZoneId zone;

        Place(String[] f) {
            key = f[0];
            name = f[1];
            areaId = f[2];
            areaName = f[3];
            countryId = f[4];
            countryName = f[5];
            latitude = Double.parseDouble(f[6]);
            longitude = Double.parseDouble(f[7]);
            elevation = Double.parseDouble(f[8]);
            zone = ZoneId.of(f[9]);
        }
    }

    private static final Pattern HOURLY = Pattern.compile("/forecasts/v1/hourly/(\\d+)hour/(\\w+)\\.json");
    private static final Pattern DAILY = Pattern.compile("/forecasts/v1/daily/(\\d+)day/(\\w+)\\.json");
    private static final Pattern CURRENT = Pattern.compile("/currentconditions/v1/(\\w+)\\.json");
    private static final Pattern LOCATION = Pattern.compile("/locations/v1/(\\w+)\\.json");
    private static final Pattern IMAGERY = Pattern.compile("/imagery/v1/maps/radsat/(\\d+)x(\\d+)/(\\w+)");
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW",
        "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.RFC_1123_DATE_TIME;
    private static final long MINUTE = 60;

    private final List<Place> mPlaces = new ArrayList<>();
    private HttpServer mServer;

    public WeatherServer(Path placesFile) throws IOException {
        for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                mPlaces.add(new Place(line.split("\t")));
            }
        }
    }

    /**
     * Starts the stand-in once per JVM (tests run in several class loaders) on the given port, with
     * the places shipped beside it; stopOnce stops it again.
     */
    public static synchronized void startOnce(int port) throws IOException {
        if (System.getProperties().get("weatherserver.stop") == null) {
            final WeatherServer server = new WeatherServer(Paths.get("stubs/server/places.tsv"));
            server.start(port);
            System.getProperties().put("weatherserver.stop", (Runnable) server::stop);
        }
    }

    public static synchronized void stopOnce() {
        final Object stop = System.getProperties().remove("weatherserver.stop");
        if (stop != null) {
            ((Runnable) stop).run();
        }
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new WeatherServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/places.tsv"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        final String path = exchange.getRequestURI().getPath();
        final long now = Instant.now().getEpochSecond();
        int status = 200;
        String body;
        long lifetime = 30 * MINUTE;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                body = message("Only GET is served.");
            } else if (query.get("apikey") == null || query.get("apikey").isEmpty()) {
                status = 401;
                body = message("Api Authorization failed");
            } else {
                body = answer(path, query, now);
                if (body == null) {
                    status = 404;
                    body = message("The requested resource was not found.");
                } else if (path.startsWith("/currentconditions")) {
                    lifetime = 10 * MINUTE;
                } else if (path.startsWith("/locations")) {
                    lifetime = 60 * MINUTE;
                }
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = message(e.getMessage());
        }
        send(exchange, status, body, now, lifetime);
    }

    private String answer(String path, Map<String, String> query, long now) {
        final String q = query.getOrDefault("q", "");
        Matcher m;
        if (path.equals("/locations/v1/cities/autocomplete")) {
            final List<Object> result = new ArrayList<>();
            for (Place p : mPlaces) {
                if (!q.isEmpty() && p.name.toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT))) {
                    result.add(shortLocation(p));
                }
            }
            return Json.write(result);
        } else if (path.equals("/locations/v1/search")) {
            final String term = q.toLowerCase(Locale.ROOT);
            final List<Object> result = new ArrayList<>();
            for (Place p : mPlaces) {
                if (!term.isEmpty() && (p.name + "\n" + p.areaName + "\n" + p.countryName)
                        .toLowerCase(Locale.ROOT).contains(term)) {
                    result.add(location(p, now, false));
                }
            }
            return Json.write(result);
        } else if (path.equals("/locations/v1/cities/geoposition/search")) {
            final String[] latLon = q.split(",");
            if (latLon.length != 2) {
                throw new IllegalArgumentException("q must be latitude,longitude");
            }
            // Answers with whichever place in places.tsv lies nearest, however far away it is,
            // whereas the real service answers with the city at that position.
            return Json.write(location(nearest(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])),
                    now, false));
        } else if ((m = LOCATION.matcher(path)).matches()) {
            final Place p = find(m.group(1));
            return p == null ? null : Json.write(location(p, now, "true".equals(query.get("getphotos"))));
        } else if ((m = CURRENT.matcher(path)).matches()) {
            final Place p = find(m.group(1));
            return p == null ? null : Json.write(List.of(currentConditions(p, now)));
        } else if ((m = HOURLY.matcher(path)).matches()) {
            final Place p = find(m.group(2));
            return p == null ? null : Json.write(hourlyForecast(p, now, Integer.parseInt(m.group(1))));
        } else if ((m = DAILY.matcher(path)).matches()) {
            final Place p = find(m.group(2));
            return p == null ? null : Json.write(dailyForecast(p, now, Integer.parseInt(m.group(1))));
        } else if ((m = IMAGERY.matcher(path)).matches()) {
            final Place p = find(m.group(3));
            return p == null ? null : Json.write(imagery(p, now, m.group(1) + "x" + m.group(2)));
        }
        return null;
    }

    // ---- places

    private Place find(String key) {
        for (Place p : mPlaces) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return null;
    }

    private Place nearest(double latitude, double longitude) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : mPlaces) {
            final double distance = distanceKm(latitude, longitude, p.latitude, p.longitude);
            if (distance < bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, Object> shortLocation(Place p) {
        return Json.object("Version", 1, "Key", p.key, "Type", "City", "Rank", 10, "LocalizedName", p.name,
                "Country", Json.object("ID", p.countryId, "LocalizedName", p.countryName),
                "AdministrativeArea", Json.object("ID", p.areaId, "LocalizedName", p.areaName));
    }

    private Map<String, Object> location(Place p, long now, boolean photos) {
        final ZonedDateTime local = Instant.ofEpochSecond(now).atZone(p.zone);
        // LocalizedName always equals EnglishName because no language parameter is read, whereas
        // the real service returns names in the requested language. Localized names are therefore
        // never exercised against this server.
        final Map<String, Object> location = Json.object("Version", 1, "Key", p.key, "Type", "City", "Rank", 10,
                "LocalizedName", p.name, "EnglishName", p.name, "PrimaryPostalCode", "",
                "Country", Json.object("ID", p.countryId, "LocalizedName", p.countryName, "EnglishName", p.countryName),
                "AdministrativeArea", Json.object("ID", p.areaId, "LocalizedName", p.areaName,
                        "EnglishName", p.areaName, "CountryID", p.countryId),
                "TimeZone", Json.object("Code", local.format(DateTimeFormatter.ofPattern("zzz", Locale.ENGLISH)),
                        "Name", p.zone.getId(), "GmtOffset", local.getOffset().getTotalSeconds() / 3600.0,
                        "IsDaylightSaving", p.zone.getRules().isDaylightSavings(local.toInstant())),
                "GeoPosition", Json.object("Latitude", p.latitude, "Longitude", p.longitude,
                        "Elevation", Json.object("Metric", value(p.elevation, "m", 5),
                                "Imperial", value(Math.round(p.elevation * 3.28084), "ft", 0))),
                "IsAlias", false);
        if (photos) {
            final List<Object> list = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                // The photo links are local paths made from the place key and index, not links to
                // actual photos as the real service gives.
                list.add(Json.object("DateTaken", isoLocal(now - i * 86400L, p.zone), "Source", "Stand-in photos",
                        "Description", p.name + ", view " + i,
                        "PortraitLink", photoLinks(p, i, "portrait"), "LandscapeLink", photoLinks(p, i, "landscape")));
            }
            location.put("Photos", list);
        }
        return location;
    }

    private static Map<String, Object> photoLinks(Place p, int index, String orientation) {
        final Map<String, Object> links = new LinkedHashMap<>();
        for (String size : new String[] {"Small", "Medium", "Large", "XLarge", "XXLarge"}) {
            links.put(size, String.format("http://localhost/photos/%s/%d/%s/%s.jpg", p.key, index, orientation,
                    size.toLowerCase(Locale.ROOT)));
        }
        return links;
    }

    private static Map<String, Object> imagery(Place p, long now, String size) {
        final long last = now - now % (10 * MINUTE);
        final Map<String, Object> result = new LinkedHashMap<>();
        for (String kind : new String[] {"Radar", "Satellite"}) {
            final List<Object> images = new ArrayList<>();
            for (int i = 5; i >= 0; i--) {
                final long time = last - i * 10 * MINUTE;
                images.add(Json.object("Date", isoLocal(time, p.zone), "EpochDate", time,
                        "Url", String.format("http://localhost/imagery/%s/%s/%s/%d.png",
                                kind.toLowerCase(Locale.ROOT), size, p.key, time)));
            }
            result.put(kind, Json.object("Size", size, "Images", images));
        }
        return result;
    }

    // ---- the weather model

    /** A number in [0, 1) that depends only on the place and the given parts. */
    static double hash01(Place p, Object... parts) {
        long h = 1125899906842597L;
        final String s = p.key + "/" + java.util.Arrays.toString(parts);
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        h ^= (h >>> 33);
        h *= 0xff51afd7ed558ccdL;
        h ^= (h >>> 33);
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Cloud cover of the place at an hour, 0 (clear) to 1 (overcast). */
    static double cloudiness(Place p, LocalDate day, int hour) {
        final double daily = hash01(p, day, "clouds");
        final double next = hash01(p, day.plusDays(1), "clouds");
        final double blend = daily + (next - daily) * Math.max(0, hour - 12) / 24.0;
        return Math.max(0, Math.min(0.999, blend + 0.15 * (hash01(p, day, hour, "c") - 0.5)));
    }

    /** Air temperature in Celsius at a moment. */
    static double temperature(Place p, long epochSecond) {
        final ZonedDateTime local = Instant.ofEpochSecond(epochSecond).atZone(p.zone);
        final LocalDate day = local.toLocalDate();
        final double absLat = Math.abs(p.latitude);
        double season = Math.cos(2 * Math.PI * (day.getDayOfYear() - 196) / 365.25);
        if (p.latitude < 0) {
            season = -season;
        }
        final double mean = 27 - 0.3 * absLat + season * 0.2 * absLat - 0.0065 * p.elevation
                + 6 * (hash01(p, day, "t") - 0.5);
        final double hour = local.getHour() + local.getMinute() / 60.0;
        final double range = 3 + 5 * (1 - cloudiness(p, day, local.getHour()));
        return mean + range * Math.cos(2 * Math.PI * (hour - 15) / 24);
    }

    /** Sunrise and sunset of a date at the place, in epoch seconds (NOAA's approximation). */
    static long[] sunTimes(Place p, LocalDate date) {
        final long midnight = date.atStartOfDay(p.zone).toEpochSecond();
        final Double rise = sunEventUtcHours(p, date, true);
        final Double set = sunEventUtcHours(p, date, false);
        if (rise == null || set == null) {
            // Polar day or night: the sun stays up or down the whole date.
            final boolean polarDay = Math.signum(p.latitude)
                    == Math.signum(Math.cos(2 * Math.PI * (date.getDayOfYear() - 172) / 365.25));
            return polarDay ? new long[] {midnight, midnight + 86399} : new long[] {midnight + 43200, midnight + 43200};
        }
        return new long[] {onDate(p, date, rise), onDate(p, date, set)};
    }

    private static long onDate(Place p, LocalDate date, double utcHours) {
        long t = date.atStartOfDay(ZoneId.of("UTC")).toEpochSecond() + Math.round(utcHours * 3600);
        final LocalDate localDate = Instant.ofEpochSecond(t).atZone(p.zone).toLocalDate();
        if (localDate.isBefore(date)) {
            t += 86400;
        } else if (localDate.isAfter(date)) {
            t -= 86400;
        }
        return t;
    }

    private static Double sunEventUtcHours(Place p, LocalDate date, boolean rise) {
        final int n = date.getDayOfYear();
        final double lngHour = p.longitude / 15;
        final double t = n + ((rise ? 6 : 18) - lngHour) / 24;
        final double m = 0.9856 * t - 3.289;
        final double l = mod(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = mod(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
        final double sinDec = 0.39782 * sin(l);
        final double cosDec = Math.cos(Math.asin(sinDec));
        final double cosH = (Math.cos(Math.toRadians(90.833)) - sinDec * sin(p.latitude))
                / (cosDec * Math.cos(Math.toRadians(p.latitude)));
        if (cosH > 1 || cosH < -1) {
            return null;
        }
        final double h = (rise ? 360 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH))) / 15;
        return mod(h + ra - 0.06571 * t - 6.622 - lngHour, 24);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double mod(double value, double divisor) {
        return ((value % divisor) + divisor) % divisor;
    }

    static boolean isDaytime(Place p, long epochSecond) {
        final long[] sun = sunTimes(p, Instant.ofEpochSecond(epochSecond).atZone(p.zone).toLocalDate());
        return epochSecond >= sun[0] && epochSecond < sun[1];
    }

    /** The provider's icon, 1-44: day icons below 33, night icons from 33. */
    static int icon(double clouds, double celsius, boolean day) {
        final boolean precipitation = clouds >= 0.8;
        if (precipitation) {
            if (celsius <= 0) {
                return day ? 22 : 44;
            }
            if (celsius >= 24 && clouds >= 0.93) {
                return day ? 15 : 42;
            }
            return day ? 18 : 40;
        }
        if (day) {
            if (celsius >= 35) {
                return 30;
            }
            if (celsius <= -15) {
                return 31;
            }
            return clouds < 0.15 ? 1 : clouds < 0.3 ? 2 : clouds < 0.45 ? 3 : clouds < 0.6 ? 4 : clouds < 0.7 ? 6 : 7;
        }
        return clouds < 0.2 ? 33 : clouds < 0.4 ? 34 : clouds < 0.55 ? 35 : clouds < 0.7 ? 36 : 38;
    }

    static String phrase(int icon) {
        switch (icon) {
            case 1: return "Sunny";
            case 2: return "Mostly sunny";
            case 3: return "Partly sunny";
            case 4: case 36: return "Intermittent clouds";
            case 6: case 38: return "Mostly cloudy";
            case 7: return "Cloudy";
            case 15: case 42: return "Thunderstorms";
            case 18: case 40: return "Rain";
            case 22: case 44: return "Snow";
            case 30: return "Hot";
            case 31: return "Cold";
            case 33: return "Clear";
            case 34: return "Mostly clear";
            case 35: return "Partly cloudy";
            default: return "Unknown";
        }
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static Map<String, Object> value(double value, String unit, int unitType) {
        return Json.object("Value", round1(value), "Unit", unit, "UnitType", unitType);
    }

    private static Map<String, Object> celsius(double value) {
        return value(value, "C", 17);
    }

    private static Map<String, Object> metricImperial(Map<String, Object> metric, Map<String, Object> imperial) {
        return Json.object("Metric", metric, "Imperial", imperial);
    }

    private static Map<String, Object> temperatureBoth(double c) {
        return metricImperial(celsius(c), value(c * 1.8 + 32, "F", 18));
    }

    private static Map<String, Object> direction(double degrees) {
        final String abbreviation = COMPASS[(int) Math.round(degrees / 22.5) % 16];
        return Json.object("Degrees", Math.round(degrees), "Localized", abbreviation, "English", abbreviation);
    }

    /** Everything the model says about one hour at the place. */
    private static final class Hour {
        final long time;
        final boolean day;
        final double clouds, celsius, realFeel, humidity, windKmh, windDegrees, rainMm, snowMm;
        final int icon, uvIndex, precipitationProbability;

        Hour(Place p, long time) {
            this.time = time;
            final ZonedDateTime local = Instant.ofEpochSecond(time).atZone(p.zone);
            final LocalDate date = local.toLocalDate();
            day = isDaytime(p, time);
            clouds = cloudiness(p, date, local.getHour());
            celsius = temperature(p, time);
            windKmh = 4 + 26 * hash01(p, date, local.getHour() / 6, "wind");
            windDegrees = 360 * hash01(p, date, "direction");
            humidity = Math.min(100, 35 + 55 * clouds + 5 * hash01(p, date, local.getHour(), "h"));
            realFeel = celsius - 0.1 * windKmh + (celsius > 20 ? (humidity - 50) * 0.05 : 0);
            icon = icon(clouds, celsius, day);
            precipitationProbability = (int) Math.round(Math.max(0, clouds - 0.55) * 222);
            final double precipitation = clouds >= 0.8 ? round1(0.3 + 12 * (clouds - 0.8)) : 0;
            rainMm = celsius > 0 ? precipitation : 0;
            snowMm = celsius > 0 ? 0 : precipitation;
            final long[] sun = sunTimes(p, date);
            final double daylight = sun[1] > sun[0] ? Math.sin(Math.PI * (time - sun[0]) / (sun[1] - sun[0])) : 0;
            uvIndex = day ? (int) Math.round(11 * Math.pow(1 - Math.abs(p.latitude) / 90, 1.5)
                    * Math.max(0, daylight) * (1 - 0.7 * clouds)) : 0;
        }
    }

    private static String isoLocal(long epochSecond, ZoneId zone) {
        return Instant.ofEpochSecond(epochSecond).atZone(zone).truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static Map<String, Object> currentConditions(Place p, long now) {
        final Hour h = new Hour(p, now);
        // Every detail field is sent whether or not the request asks for details=true. The real
        // service adds fields such as RealFeelTemperature, RelativeHumidity, Wind and UVIndex only
        // when details=true is given.
        return Json.object("LocalObservationDateTime", isoLocal(now, p.zone), "EpochTime", now,
                "WeatherText", phrase(h.icon), "WeatherIcon", h.icon, "IsDayTime", h.day,
                "Temperature", temperatureBoth(h.celsius), "RealFeelTemperature", temperatureBoth(h.realFeel),
                "RelativeHumidity", Math.round(h.humidity),
                "Wind", Json.object("Direction", direction(h.windDegrees), "Speed",
                        metricImperial(value(h.windKmh, "km/h", 7), value(h.windKmh / 1.609, "mi/h", 9))),
                "UVIndex", h.uvIndex, "UVIndexText", uvText(h.uvIndex), "CloudCover", Math.round(h.clouds * 100),
                "Precip1hr", metricImperial(value(h.rainMm + h.snowMm, "mm", 3),
                        value((h.rainMm + h.snowMm) / 25.4, "in", 1)));
    }

    private static String uvText(int uvIndex) {
        return uvIndex <= 2 ? "Low" : uvIndex <= 5 ? "Moderate" : uvIndex <= 7 ? "High" : uvIndex <= 10
                ? "Very High" : "Extreme";
    }

    private static List<Object> hourlyForecast(Place p, long now, int hours) {
        final List<Object> result = new ArrayList<>();
        final long first = now - now % 3600 + 3600;
        for (int i = 0; i < hours; i++) {
            final Hour h = new Hour(p, first + i * 3600L);
            // Values are always metric and always include the detail fields, whatever metric or
            // details the request carries. The real service answers in imperial units unless
            // metric=true is given, and sends fields such as RealFeelTemperature and Wind only
            // with details=true. Ice and its probability are always 0 here, where real forecasts
            // can report them.
            result.add(Json.object("DateTime", isoLocal(h.time, p.zone), "EpochDateTime", h.time,
                    "WeatherIcon", h.icon, "IconPhrase", phrase(h.icon), "IsDaylight", h.day,
                    "Temperature", celsius(h.celsius), "RealFeelTemperature", celsius(h.realFeel),
                    "Wind", Json.object("Speed", value(h.windKmh, "km/h", 7), "Direction", direction(h.windDegrees)),
                    "RelativeHumidity", Math.round(h.humidity), "UVIndex", h.uvIndex, "UVIndexText", uvText(h.uvIndex),
                    "PrecipitationProbability", h.precipitationProbability,
                    "RainProbability", h.rainMm > 0 ? h.precipitationProbability : 0,
                    "SnowProbability", h.snowMm > 0 ? h.precipitationProbability : 0, "IceProbability", 0,
                    "TotalLiquid", value(h.rainMm + h.snowMm / 10, "mm", 3), "Rain", value(h.rainMm, "mm", 3),
                    "Snow", value(h.snowMm / 10, "cm", 4), "Ice", value(0, "mm", 3),
                    "CloudCover", Math.round(h.clouds * 100)));
        }
        return result;
    }

    private static Map<String, Object> dailyForecast(Place p, long now, int days) {
        final LocalDate today = Instant.ofEpochSecond(now).atZone(p.zone).toLocalDate();
        final List<Object> forecasts = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            final LocalDate date = today.plusDays(i);
            final long morning = date.atTime(7, 0).atZone(p.zone).toEpochSecond();
            final long[] sun = sunTimes(p, date);
            double high = -Double.MAX_VALUE;
            double low = Double.MAX_VALUE;
            for (int hour = 0; hour < 24; hour++) {
                final double t = temperature(p, date.atTime(hour, 0).atZone(p.zone).toEpochSecond());
                high = Math.max(high, t);
                low = Math.min(low, t);
            }
            final Hour afternoon = new Hour(p, date.atTime(14, 0).atZone(p.zone).toEpochSecond());
            final Hour night = new Hour(p, date.atTime(23, 0).atZone(p.zone).toEpochSecond());
            final double moonAge = mod((morning - 947182440L) / 86400.0, 29.530588);
            // As with the hourly forecast, temperatures are always Celsius, and Sun, Moon,
            // RealFeelTemperature and HoursOfSun are always sent, whereas the real service
            // defaults to Fahrenheit and sends those fields only with details=true.
            forecasts.add(Json.object("Date", isoLocal(morning, p.zone), "EpochDate", morning,
                    "Sun", Json.object("Rise", isoLocal(sun[0], p.zone), "EpochRise", sun[0],
                            "Set", isoLocal(sun[1], p.zone), "EpochSet", sun[1]),
                    "Moon", Json.object("EpochRise", sun[0] + Math.round(moonAge / 29.530588 * 86400),
                            "EpochSet", sun[1] + Math.round(moonAge / 29.530588 * 86400),
                            "Phase", moonPhase(moonAge), "Age", (int) moonAge),
                    "Temperature", Json.object("Minimum", celsius(low), "Maximum", celsius(high)),
                    "RealFeelTemperature", Json.object("Minimum", celsius(low - 1), "Maximum", celsius(high + 1)),
                    "HoursOfSun", round1((sun[1] - sun[0]) / 3600.0 * (1 - afternoon.clouds)),
                    "Day", dayNight(afternoon, p), "Night", dayNight(night, p)));
        }
        final Hour headline = new Hour(p, today.atTime(14, 0).atZone(p.zone).toEpochSecond());
        // Severity is fixed at 4 here, whereas the real service's headline severity varies with
        // the weather it announces.
        return Json.object("Headline", Json.object("EffectiveDate", isoLocal(now, p.zone), "EffectiveEpochDate", now,
                "Severity", 4, "Text", phrase(headline.icon) + " in " + p.name), "DailyForecasts", forecasts);
    }

    private static Map<String, Object> dayNight(Hour h, Place p) {
        final String text = phrase(h.icon);
        return Json.object("Icon", h.icon, "IconPhrase", text, "ShortPhrase", text,
                "LongPhrase", text + " in " + p.name, "PrecipitationProbability", h.precipitationProbability,
                "RainProbability", h.rainMm > 0 ? h.precipitationProbability : 0,
                "SnowProbability", h.snowMm > 0 ? h.precipitationProbability : 0,
                "Wind", Json.object("Speed", value(h.windKmh, "km/h", 7), "Direction", direction(h.windDegrees)),
                "TotalLiquid", value(h.rainMm * 6, "mm", 3), "Rain", value(h.rainMm * 6, "mm", 3),
                "Snow", value(h.snowMm * 0.6, "cm", 4), "Ice", value(0, "mm", 3),
                "CloudCover", Math.round(h.clouds * 100));
    }

    private static String moonPhase(double age) {
        final String[] phases = {"New", "WaxingCrescent", "First", "WaxingGibbous", "Full", "WaningGibbous",
            "Last", "WaningCrescent"};
        return phases[(int) Math.floor(age / 29.530588 * 8 + 0.5) % 8];
    }

    // ---- HTTP

    private static String message(String text) {
        return Json.write(Json.object("Code", "Error", "Message", text));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body, long now, long lifetime)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Date", HTTP_DATE.format(Instant.ofEpochSecond(now).atZone(ZoneId.of("GMT"))));
        exchange.getResponseHeaders().set("Expires",
                HTTP_DATE.format(Instant.ofEpochSecond(now + lifetime).atZone(ZoneId.of("GMT"))));
        final String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
