package com.elnovio.pl.web.config.metadata.callhandler;

/**
 * Ends a web action whose failure has already been reported; it is logged, not shown to the user.
 */
public class NonDisplayableException extends RuntimeException {
}
