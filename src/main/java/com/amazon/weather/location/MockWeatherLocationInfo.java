package com.amazon.weather.location;

/**
 * Only location id is available, anything else will throw an exception. 
 * 
 *
 */
public final class MockWeatherLocationInfo extends WeatherLocationInfo {
    private static final String TAG = MockWeatherLocationInfo.class.getSimpleName();


    private static final String EMPTY_STRING = "";

    /**
     * The superclass constructor rejects a null or empty name, so a non-empty placeholder is
     * needed. The empty ids pass its null checks.
     */
    private static final String LOCATION_NAME = "City Name";
    private static final String ADMIN_AREA = EMPTY_STRING;
    private static final String COUNTRY = EMPTY_STRING;
    private static final String COUNTRY_ID = EMPTY_STRING;
    private static final String ADMIN_AREA_ID = EMPTY_STRING;

    /**
     * Creates an instance with the given location id. Accessing any other attribute throws an exception.
     * @param provider singleton object defining the provider this location is valid for 
     * @param locationId the location's id. 
     */
    public MockWeatherLocationInfo(
			final WeatherProvider provider, 
			final String locationId) {
        // The superclass takes each id before its name: adminAreaId, adminArea, countryId,
        // country.
        super(
        		provider, 
        		locationId, 
        		LOCATION_NAME, 
        		ADMIN_AREA_ID, 
        		ADMIN_AREA, 
        		COUNTRY_ID, 
        		COUNTRY);
    }

	/**
	 * This does always throw an exception.
	 */
    @Override
    public String getAdministrativeArea() {
    	// WeatherLocation.equals calls getAdministrativeAreaId and getCountryId when either side
    	// is temporary, so such a comparison with this class throws.
    	throw new IllegalArgumentException("cannot access administrative area from a MockWeatherLocationInfo");
    }

	/**
	 * This does always throw an exception.
	 */
    @Override
    public String getAdministrativeAreaId() {
    	throw new IllegalArgumentException("cannot access administrative area id from a MockWeatherLocationInfo");
    }

	/**
	 * This does always throw an exception.
	 */
    @Override
    public String getCountry() {
    	throw new IllegalArgumentException("cannot access country from a MockWeatherLocationInfo");
    }

	/**
	 * This does always throw an exception.
	 */
    @Override
    public String getCountryId() {
    	throw new IllegalArgumentException("cannot access country id from a MockWeatherLocationInfo");
    }

	/**
	 * This does always throw an exception.
	 */
    @Override
    public String getName() {
    	throw new IllegalArgumentException("cannot access location name from a MockWeatherLocationInfo");
    }
}
