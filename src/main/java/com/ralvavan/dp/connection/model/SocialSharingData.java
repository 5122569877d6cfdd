package com.ralvavan.dp.connection.model;

/**
 * The social sharing settings of the application metadata (key "socialSharing").
 */
public class SocialSharingData {

    public SocialSharingData(String metadata) {
    }
}
