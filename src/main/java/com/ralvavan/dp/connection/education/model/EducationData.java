package com.ralvavan.dp.connection.education.model;

/**
 * The education settings of the application metadata.
 */
public class EducationData {

    EducationData() {
    }
}
