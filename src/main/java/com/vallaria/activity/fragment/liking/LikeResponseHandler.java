/*
 * Callback that receives the JSON body of a successful like or unlike reply.
 */
package com.vallaria.activity.fragment.liking;

import org.codehaus.jackson.JsonNode;

public interface LikeResponseHandler {

	public abstract void likeStatusChanged(JsonNode jsonNode);

}
