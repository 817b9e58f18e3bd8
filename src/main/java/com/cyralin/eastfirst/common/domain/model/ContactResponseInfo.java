package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the contact upload. The app reads no field of it.
 */
public class ContactResponseInfo {
}
