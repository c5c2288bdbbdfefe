/*
 * Holds a test profile's name through one getter and setter.
 */
package com.drasara.ixnonix;

public class TestProfileData {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
