// Stand-in for the Facebook Audience Network SDK (audience-network-sdk): its ad servers can't be reached here.
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) { this.message = message; }

    public String getErrorMessage() { return message; }
}
