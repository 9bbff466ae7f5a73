/*
 * Pulls the Text and Url fields out of the first Response node found anywhere in a reply. Both are
 * trimmed, and an empty string marks a missing field.
 */
package com.vallaria.activity.fragment.popup;

import org.codehaus.jackson.JsonNode;

public class PopUpDetailsParser {
		
		public static final String EMPTY_FIELD = "";
		
		private static final String RESPONSE = "Response";
		private static final String TEXT = "Text";
		private static final String URL = "Url";
		
		public final String toastMessage;
		public final String promoUrl;
		
		
		
		
		public PopUpDetailsParser(JsonNode jsonNode) {
			JsonNode responseNode = jsonNode.findValue(RESPONSE);
			toastMessage = getField(responseNode, TEXT);
			promoUrl = getField(responseNode, URL);
		}
		
		
		
		private String getField(JsonNode responseNode, String type) {
			if (responseNode != null && responseNode.has(type)) {
				// Trimming makes a whitespace-only value count as empty, so a Text of three spaces
				// is not a valid toast message.
				return responseNode.get(type).asText().trim();
			}
			return EMPTY_FIELD;
		}

		
		

		public boolean isPromoUrlValid() {
			return !promoUrl.equals(EMPTY_FIELD);
		}
		
		

		public boolean isToastMessageValid() {
			return !toastMessage.equals(EMPTY_FIELD);
		}
	}
