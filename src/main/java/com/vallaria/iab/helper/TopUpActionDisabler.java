package com.vallaria.iab.helper;

import org.codehaus.jackson.JsonNode;

public class TopUpActionDisabler {
    private static final String SECTIONS = "Sections";
    private static final String TITLE = "Title";
    private static final String PROFILE = "Profile";
    private static final String CUSTOM = "Custom";
    private static final String TOP_UP_ALLOWED = "TopupAllowed";
    private static final String VENUE = "Venue";

    private JsonNode json;

    public TopUpActionDisabler(JsonNode tuneInResponse) {
        json = tuneInResponse;
    }

    /**
     * Returns true as soon as a "Profile" or "Venue" section allows top-up. Returns false when
     * "Sections" is missing or its first entry has no "Title".
     */
    public boolean isAllowed() {
        boolean toReturnValue = false;
        if (json.has(SECTIONS)) {
            JsonNode sections = json.get(SECTIONS);
            // Only the first section is checked for a title. Sections must be non-empty; a later
            // section without a "Title" is skipped.
            if (sections.get(0).has(TITLE)) {
                for (int i = 0; i < sections.size(); i++) {
                    JsonNode section = sections.get(i);
                    if (PROFILE.equals(section.path(TITLE).asText())) {
                        toReturnValue = isTopUpAllowedForUser(section);
                    } else if (VENUE.equals(section.path(TITLE).asText())) {
                        toReturnValue = isTopUpAllowedForVenue(section);
                    }
                    if (toReturnValue) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isTopUpAllowedForUser(JsonNode profile) {
        JsonNode custom = profile.findPath(CUSTOM);
        // A missing "Custom", or one that is not an object, counts as not allowed. findPath also
        // searches nested nodes, so the first match anywhere below is used.
        return custom.isObject() ? custom.findPath(TOP_UP_ALLOWED).asBoolean() : false;
    }

    private boolean isTopUpAllowedForVenue(JsonNode venue) {
        return venue.findPath(TOP_UP_ALLOWED).asBoolean();
    }
}
