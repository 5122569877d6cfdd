package com.ralvavan.dp.connection.model;

/**
 * User data kept on the server, by type.
 */
public class RemoteUserDataInfo {

    public enum Types {
        READING_HISTORY
    }
}
