package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the get bonus request. The app reads no field of it.
 */
public class GetBonusEntity {
}
