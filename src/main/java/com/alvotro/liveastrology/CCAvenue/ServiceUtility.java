package com.alvotro.liveastrology.CCAvenue;

import java.util.Random;

public class ServiceUtility {

    /**
     * A random number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // The bound counts the values in the range: randInt(3, 5) calls nextInt(3), which gives 0
        // to 2, and adding 3 gives 3 to 5.
        return new Random().nextInt((max - min) + 1) + min;
    }
}
