/*
 * Returns a random id from 0 to 9,999,999, using a new Random on each call.
 */
package com.brasanix.gallery.android.util;

import java.util.Random;

public class MathUtil {
    
    public static int generateId() {
        Random random = new Random();
        return random.nextInt(10000000);
    }

}
