package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * Reply of the weather request, handed on in a broadcast as it came.
 */
public class WeatherInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
