/*
 * Builds the JSON text of a signal message from its type code, user fields and id. The second
 * overload adds a nested data object.
 */
package org.wx.share.net.signal;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringUtils {
    public static String toJson(SignalNetType signalNetType, String userId, String nickName, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The enum's numeric code is written, not its name; for example, AirKeepLive becomes
            // "type":3.
            jsonObject.put("type", signalNetType.value());
            // org.json removes a key when it is put with a null value, so a null userId, nickName
            // or id leaves that key out of the output.
            jsonObject.put("userId", userId);
            jsonObject.put("nickName", nickName);
            jsonObject.put("id", id);
        } catch (JSONException e) {
            // The exception is only printed, and whatever fields were already put are still
            // returned as JSON.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String toJson(SignalNetType signalNetType, String userId, String nickName, JSONObject data, String id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", signalNetType.value());
            jsonObject.put("userId", userId);
            jsonObject.put("nickName", nickName);
            jsonObject.put("data", data);
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
