/*
 * Parses a JSON object string into fileSize and rateSize, reading each one only when its key is
 * present, so an absent key leaves that field at 0.
 */
package com.yuntongxun.ecsdk.core.audio.record;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioFileInfo {
    public int fileSize;
    public int rateSize;

    /**
     * Never throws JSONException. Malformed input, or a value getInt cannot convert, prints the
     * trace and returns the object with whatever fields were already set.
     */
    public static AudioFileInfo parse(String json) {
        AudioFileInfo audioFileInfo = new AudioFileInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("rateSize")) {
                audioFileInfo.rateSize = jsonObject.getInt("rateSize");
            }
            if (jsonObject.has("fileSize")) {
                audioFileInfo.fileSize = jsonObject.getInt("fileSize");
                return audioFileInfo;
            }
            return audioFileInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return audioFileInfo;
        }
    }
}
