package com.amazon.weather.service.exception;

/**
 * Exception that gets thrown when there's an issue between processing
 * weather data points and parsing them into objects.  
 */
public class WeatherParserException extends RuntimeException {
	
	/**
	 * Kept fixed so instances serialized earlier still deserialize; changing the value breaks
	 * reading them back.
	 */
	private static final long serialVersionUID = 4209849596704324283L;

	public WeatherParserException() {
		super();
	}
	
	public WeatherParserException(String message) {
		super(message);
	}
	
	public WeatherParserException(String message, Throwable t) {
		super(message, t);
	}
	
	public WeatherParserException(Throwable t) {
		super(t);
	}
}
