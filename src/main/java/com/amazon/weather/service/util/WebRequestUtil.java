/*
 * Makes HTTP GET requests and reads their results. makeHttpGetRequest sends a request through a
 * caller-supplied client, records timing and outcome counters through MetricsUtil, and returns the
 * response only for status 200, throwing IOException otherwise. The response entity is left
 * unread, so callers then pass the response to getHttpResponseContent for the body as text, and to
 * getHttpResponseDate and getHttpResponseExpiresDate for the Date and Expires headers.
 * createHttpClient builds an AndroidHttpClient with timeouts taken from resources, which is the
 * client type makeHttpGetRequest requires when compression is requested. One shared instance is
 * reached through getInstance and can be swapped with setInstance or rebuilt with reset.
 */
package com.amazon.weather.service.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiManager;
import android.webkit.WebSettings;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.service.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class WebRequestUtil {

    private static final String TAG = WebRequestUtil.class.getSimpleName();

    /**
     * Appended after every line read by convertInputStreamToString, so the source's line endings,
     * whether \n or \r\n, come back as the platform separator.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    private static final String HEADER_NAME_EXPIRES = "Expires";
    private static final String HEADER_NAME_DATE = "Date";
    
    /**
     * One of the three outcome counters is added for each request that returns a response; the
     * timer is stopped only on success and removed on either failure.
     */
    private static final String METRIC_MAKE_HTTP_GET_REQUEST_SUCCESS = "makeHttpGetRequest.Success";
    private static final String METRIC_MAKE_HTTP_GET_REQUEST_NO_STATUS_CODE = "makeHttpGetRequest.NoStatusCode";
    private static final String METRIC_MAKE_HTTP_GET_REQUEST_BAD_STATUS_CODE = "makeHttpGetRequest.BadStatusCode";
    private static final String METRIC_MAKE_HTTP_GET_REQUEST = "makeHttpGetRequest";

    private static WebRequestUtil sInstance = new WebRequestUtil();

    /**
     * Replaces the instance returned by getInstance until the next setInstance or reset call.
     */
    public static void setInstance(WebRequestUtil requestUtil) {

        sInstance = requestUtil;
    }

    public static void reset() {

        sInstance = new WebRequestUtil();
    }

    public static WebRequestUtil getInstance() {

        return sInstance;
    }

    private WebRequestUtil() {
        // force use of getInstance()
    }

    /**
     * The metric event is recorded in the outer finally whether the request succeeds or throws. A
     * compressed request needs an AndroidHttpClient and otherwise fails with
     * IllegalArgumentException before anything is sent. Any status other than 200, including other
     * 2xx codes such as 204, is treated as an error.
     */
    public HttpResponse makeHttpGetRequest(Context context, HttpClient httpClient,
            HttpContext httpContext,
            String url, WifiManager.WifiLock acquiredWifiLockIfAny, boolean compressed) throws IOException {
        
        HttpResponse response = null;

        MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(context, TAG);

        metricEvent.startTimer(METRIC_MAKE_HTTP_GET_REQUEST);
        try {

            HttpGet get = new HttpGet(url);

            // -- enable compression if the caller requests it; only AndroidHttpClient supports it
            if (compressed) {

                if (!(httpClient instanceof AndroidHttpClient)) {
                    throw new IllegalArgumentException(String
                            .format("GZIP compression not support for HTTP client class '%s'",
                                    httpClient.getClass().getName()));
                }

                AndroidHttpClient.modifyRequestToAcceptGzipResponse(get);
            }

            // -- hold the WIFI-lock for the duration of the request
            if (acquiredWifiLockIfAny != null) {

                acquiredWifiLockIfAny.acquire();
            }

            // make the request
            try {

                // An exception from execute propagates only after the inner finally has released
                // the lock and the outer finally has recorded the metric event.
                response = httpClient.execute(get, httpContext);
            } finally {
                // -- give up WIFI-lock on exit
                if (acquiredWifiLockIfAny != null) {

                    acquiredWifiLockIfAny.release();
                }
            }

            // -- process the response
            StatusLine statusLine = response.getStatusLine();
            if (statusLine == null) {
                
                // Removing the timer keeps failed requests out of the latency measurement; only
                // the counter marks them.
                metricEvent.removeTimer(METRIC_MAKE_HTTP_GET_REQUEST);
                metricEvent.addCounter(METRIC_MAKE_HTTP_GET_REQUEST_NO_STATUS_CODE, 1);

                throw new IOException("Unable to retrieve status code from http response.");
            }

            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {

                metricEvent.removeTimer(METRIC_MAKE_HTTP_GET_REQUEST);
                metricEvent.addCounter(METRIC_MAKE_HTTP_GET_REQUEST_BAD_STATUS_CODE, 1);

                // The refused answer's body is read off, so its connection goes back to the client.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }

                // For a 404 whose reason is Not Found, the message reads: Error making request -
                // reason:[Not Found] code:[404].
                throw new IOException(String.format(
                        "Error making request - reason:[%s] code:[%d].",
                        statusLine.getReasonPhrase(), statusLine.getStatusCode()));
            }
            
            metricEvent.stopTimer(METRIC_MAKE_HTTP_GET_REQUEST);
            metricEvent.addCounter(METRIC_MAKE_HTTP_GET_REQUEST_SUCCESS, 1);

        } finally {

            MetricsUtil.getInstance().recordMetricEvent(context, metricEvent);
        }
    
        // The entity is still unread here and is left for the caller to read, for example through
        // getHttpResponseContent.
        return response;
    }

    /**
     * Returns null when the response has no entity; otherwise
     * AndroidHttpClient.getUngzippedContent supplies the body, unwrapped from gzip when the
     * entity's Content-Encoding is gzip, and the whole stream is read into text.
     */
    public String getHttpResponseContent(HttpResponse response) throws IOException {

        String content;

        HttpEntity entity = response.getEntity();
        if (entity == null) {

            content = null;

        } else {

            InputStream inputStream;
            
            inputStream = AndroidHttpClient.getUngzippedContent(entity);
            content = convertInputStreamToString(inputStream);

        }

        return content;
    }

    /**
     * 
     * Converts an input stream to a string
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {

        // The reader decodes with the platform default charset, not with one taken from the
        // response.
        InputStreamReader isr = new InputStreamReader(inputStream);

        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = null;

        // An empty stream gives an empty string; a nonempty one always ends with LINE_SEPARATOR,
        // even when the source had no final newline.
        try {

            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEPARATOR);
            }

        } finally {

            // Errors while closing are swallowed, so they cannot hide an exception from the read
            // loop or replace the result.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // eat
                }
            }
            
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    // eat
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // eat
                }
            }
        }

        return sb.toString();
    }
    
    /**
     * Only the first Date header is read. A missing header gives null, while a value that
     * DateUtils.parseDate cannot read in its standard HTTP date formats becomes an IOException
     * carrying the parse error.
     */
    public Date getHttpResponseDate(HttpResponse response) throws IOException {
        Date date = null;

        Header header = response.getFirstHeader(HEADER_NAME_DATE);
        if (header == null) {
            date = null;
        } else {
            try {
                date = DateUtils.parseDate(header.getValue());
            } catch (DateParseException e) {
                throw new IOException("Unable to parse response date.", e);
            }
        }

        return date;
    }
    
    /**
     * Same rules as getHttpResponseDate, applied to the first Expires header.
     */
    public Date getHttpResponseExpiresDate(HttpResponse response) throws IOException {
        Date date = null;

        Header header = response.getFirstHeader(HEADER_NAME_EXPIRES);
        if (header == null) {
            date = null;
        } else {
            try {
                date = DateUtils.parseDate(header.getValue());
            } catch (DateParseException e) {
                throw new IOException("Unable to parse expires date.", e);
            }
        }

        return date;
    }
    
    /**
     * The user agent is this device's default WebView user agent, and the connection and socket
     * timeouts come from integer resources in milliseconds. The caller owns the returned
     * AndroidHttpClient and closes it when done.
     */
    public HttpClient createHttpClient(Context context) {
        
        String userAgent = WebSettings.getDefaultUserAgent(context);
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgent, context);

        // Set http timeout params
        HttpParams params = httpClient.getParams();
        
        int connectionTimeout = context.getResources()
                .getInteger(R.integer.httpclient_connection_timeout_millis);
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);

        int socketTimeout = context.getResources()
                .getInteger(R.integer.httpclient_socket_timeout_millis);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        return httpClient;
    }
}
