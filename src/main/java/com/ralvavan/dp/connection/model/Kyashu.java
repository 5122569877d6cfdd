package com.ralvavan.dp.connection.model;

/**
 * Options of the image service: how an image is scaled to the asked size, and its format.
 */
public class Kyashu {

    public enum ScaleType {
        FILL,
        FIT;

        /**
         * The constant of that name, in any case; FILL otherwise.
         */
        public static ScaleType parse(String value) {
            for (ScaleType scaleType : values()) {
                if (scaleType.name().equalsIgnoreCase(value)) {
                    return scaleType;
                }
            }
            return FILL;
        }
    }

    public enum Format {
        JPG,
        PNG
    }
}
