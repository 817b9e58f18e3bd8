package com.cyralin.eastfirst.common.domain.model;

/**
 * Reply of the divide rewards request. The app reads no field of it.
 */
public class DivideRewardsEntity {
}
