/*
 * Empty serializable base that gives every ad model one shared supertype.
 */
package com.brasanix.ad.android.model;

import java.io.Serializable;

/**
 * Common parent of the ad SDK models, so every model can be passed in an Intent or Bundle.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
