/*
 * A JSONException from put is rethrown unchecked as IllegalArgumentException.
 */
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel framework's JSON helper: the login answer from its arguments.
 */
public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String token, String channel, boolean isGuest, String others) {
        try {
            JSONObject response = new JSONObject();
            response.put("uid", uid);
            response.put("name", name);
            response.put("token", token);
            response.put("channel", channel);
            response.put("guest", isGuest);
            response.put("others", others);
            return response;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
