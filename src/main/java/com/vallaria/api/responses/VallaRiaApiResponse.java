/*
 * Parses a raw API reply with Jackson into a tree and copies the Success, Message, Token and
 * ElapsedTime fields out of it. The tree stays available through getJsonNode for callers that need
 * other keys. parseResponse must run before the getters, which return null until then.
 */
package com.vallaria.api.responses;

import android.util.Log;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class VallaRiaApiResponse
{
    protected Boolean success;
    protected String  message;
    protected String  elapsedTime;
    protected String  token;

    JsonNode          jsonNode = null;


    public boolean parseResponse(String json)
    {
        try
        {
            // Any parse error jumps to the catch block and leaves jsonNode null on a fresh object,
            // so the method returns false.
            jsonNode = new ObjectMapper().readValue(json, JsonNode.class);

            if (jsonNode != null)
            {
                // path returns a missing node instead of null, so absent keys give false or an
                // empty string rather than throwing.
                success       = jsonNode.path("Success").asBoolean();
                // Message is read only for failed replies, so it stays null after a success.
                if (!success)
                    message       = jsonNode.path("Message").asText();

                token         = jsonNode.path("Token").asText();
                elapsedTime   = jsonNode.path("ElapsedTime").asText();
            }
        }
        catch (Exception e)
        {
            Log.d("VallaRiaApiResponse", "parseResponse:: failed on: " + json);
        }

        return jsonNode != null;
    }


    public String getElapsedTime()
    {
        return elapsedTime;
    }

    public Boolean getSuccess()
    {
        return success;
    }

    public String getToken()
    {
        return token;
    }

    public String getMessage()
    {
        return message;
    }

    public JsonNode getJsonNode()
    {
        return jsonNode;
    }

}
