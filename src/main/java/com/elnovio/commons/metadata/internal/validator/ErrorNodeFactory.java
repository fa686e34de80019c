package com.elnovio.commons.metadata.internal.validator;

/**
 * Passed along with each validation error to say how the error is to be shown against the
 * metadata node it was found on.
 */
public interface ErrorNodeFactory {
}
