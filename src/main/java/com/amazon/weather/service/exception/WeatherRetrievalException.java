package com.amazon.weather.service.exception;

/**
 * Exception that gets thrown when there's an issue retrieving the
 * weather data.  
 */
public class WeatherRetrievalException extends RuntimeException {	
	/**
	 * Kept fixed; changing it makes previously serialized instances of this exception fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1440468177367146279L;

	public WeatherRetrievalException() {
		super();
	}
	
	public WeatherRetrievalException(String message) {
		super(message);
	}
	
	public WeatherRetrievalException(String message, Throwable t) {
		super(message, t);
	}
	
	public WeatherRetrievalException(Throwable t) {
		super(t);
	}
}
