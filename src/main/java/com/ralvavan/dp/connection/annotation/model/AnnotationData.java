package com.ralvavan.dp.connection.annotation.model;

/**
 * The annotation settings of the application metadata.
 */
public class AnnotationData {

    AnnotationData() {
    }
}
