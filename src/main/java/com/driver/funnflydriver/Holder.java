package com.driver.funnflydriver;

import android.widget.Button;

/**
 * The ride buttons of the current booking row built last (CurrentBookingAdapter sets them).
 */
public class Holder {
    public static Button start_ride, reject_ride, stop_ride;
}
