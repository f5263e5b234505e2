/*
 * Checked exception that signals a CHAP request with an unexpected root element.
 */
package com.garnenor.tablet.chap;

public class ChapException extends Exception {

    public ChapException () {}

    public ChapException(String msg) {
        super(msg);
    }

}
