/*
 * Public mutable fields for one answer, its duration, selectedImageOrder, testItemHolder and
 * maxTime.
 */
package com.drasara.ixnonix;

public class TestScore {
    public String answer = null;
    public short duration;

    public int selectedImageOrder;
    public AMTestActivity.TestItemHolder testItemHolder;
    public int maxTime;
}
