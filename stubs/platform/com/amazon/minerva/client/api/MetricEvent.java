/*
 * Stand-in for the Minerva metrics client's event (com.amazon.minerva.client.api): typed values
 * under a group and schema.
 */
package com.amazon.minerva.client.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mGroupId;
    private final String mSchemaId;
    private final int mSamplingRate;
    private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

    public MetricEvent(String groupId, String schemaId, int samplingRate) {
        mGroupId = groupId;
        mSchemaId = schemaId;
        mSamplingRate = samplingRate;
    }

    public void addString(String key, String value) {
        mValues.put(key, value);
    }

    public void addLong(String key, long value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mGroupId + "/" + mSchemaId + " (" + mSamplingRate + "%) " + mValues;
    }
}
