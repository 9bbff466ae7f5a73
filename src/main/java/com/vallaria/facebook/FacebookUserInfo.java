package com.vallaria.facebook;

public class FacebookUserInfo {
    public final String id;

    /**
     * Package-private: only classes in com.vallaria.facebook can create instances.
     */
    FacebookUserInfo(String id) {
        this.id = id;
    }
}
