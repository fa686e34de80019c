/*
 * Unchecked wrapper with a fixed message that keeps the IOException as its cause.
 */
package com.elnovio.pl.htmltemplate.impl;

import java.io.IOException;

public class StringBuilderIOException extends RuntimeException {
    public StringBuilderIOException(IOException e) {
        super("Unexpected IOException while writing to a StringBuilder", e);
    }
}
