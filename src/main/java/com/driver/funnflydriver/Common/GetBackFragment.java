package com.driver.funnflydriver.Common;

import java.util.ArrayList;

/**
 * The positions Container.displayView has shown, newest last, for the Back button.
 */
public class GetBackFragment {

    public static ArrayList<Integer> positions = new ArrayList<Integer>();

    public static void Addpos(int pos) {
        positions.add(pos);
    }

    // The position shown before the current one, or -1 when there is none
    public static int Lastpos() {
        if (positions.size() < 2) {
            return -1;
        }
        return positions.get(positions.size() - 2);
    }

    public static void Removepos() {
        if (!positions.isEmpty()) {
            positions.remove(positions.size() - 1);
        }
    }

    // The position shown now, or -1 when there is none
    public static int LastUUID() {
        if (positions.isEmpty()) {
            return -1;
        }
        return positions.get(positions.size() - 1);
    }
}
