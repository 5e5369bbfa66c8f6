/*
 * Data holder: two ints, pick and drop autocomplete fields, and two strings; no logic.
 */
package com.driver.funnflydriver.Models;

import android.widget.AutoCompleteTextView;

public class City {
    public int position;
    public int cityId;
    public AutoCompleteTextView textViewPick;
    public AutoCompleteTextView textViewDrop;
    public String pick;
    public String drop;
}
