package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the activity entry request. The app reads no field of it.
 */
public class ActivityEntity {
}
