// Stand-in for the image chooser library's ChooserException: the pick or capture could not start.
package com.kbeanie.imagechooser.exceptions;

public class ChooserException extends Exception {
    public ChooserException(Exception cause) {
        super(cause);
    }
}
