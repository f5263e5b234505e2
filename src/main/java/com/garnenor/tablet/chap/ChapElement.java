package com.garnenor.tablet.chap;

/**
 * One element of a CHAP response: its tag name, its text and its type
 * (1 opens a tag, 2 closes it, 3 writes a tag with text).
 */
class ChapElement {

    private final String name;
    private final String value;
    private final int type;

    ChapElement(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
