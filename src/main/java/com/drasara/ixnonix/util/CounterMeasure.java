package com.drasara.ixnonix.util;

/**
 * One PRISM countermeasure from the server.
 */
public class CounterMeasure {

    public int id;
    public String description;

    public CounterMeasure(int id, String description) {
        this.id = id;
        this.description = description;
    }
}
