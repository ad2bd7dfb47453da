/*
 * Holds a fetched response body together with the time it was fetched and the time it expires.
 */
package com.amazon.weather.service.business.requester;

import java.util.Date;

public class WeatherResponse
{
    private final String mContent;
    private final Date mFetchTime;
    private final Date mExpireTime;
    
    
    public WeatherResponse(String content, Date fetchTime, Date expireTime)
    {
        // Only the two dates are checked: content may be null, and a null date fails here with
        // IllegalArgumentException.
        if (fetchTime == null) {
            throw new IllegalArgumentException("Fetch time can not be null.");
        }
        if (expireTime == null) {
            throw new IllegalArgumentException("Expire time can not be null.");
        }
        mContent = content;
        mFetchTime = fetchTime;
        mExpireTime = expireTime;
    }
    
    public String getContent()
    {
        return mContent;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this response
     * too.
     */
    public Date getFetchTime()
    {
        return mFetchTime;
    }

    public Date getExpireTime()
    {
        return mExpireTime;
    }
}
