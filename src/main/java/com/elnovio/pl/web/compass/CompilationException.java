/*
 * Checked wrapper carrying the underlying compilation failure as its cause.
 */
package com.elnovio.pl.web.compass;

public class CompilationException extends Exception {

    public CompilationException(Throwable cause) {
        super(cause);
    }
}
