package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the gift bag request. The app reads no field of it.
 */
public class GetGiftBagEntity {
}
