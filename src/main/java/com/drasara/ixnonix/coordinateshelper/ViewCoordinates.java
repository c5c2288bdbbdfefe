/*
 * Both values are final, set once by the constructor and only read after that.
 */
package com.drasara.ixnonix.coordinateshelper;

/**
 * A view position in pixels.
 */
public class ViewCoordinates {

    private final int x;
    private final int y;

    public ViewCoordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
