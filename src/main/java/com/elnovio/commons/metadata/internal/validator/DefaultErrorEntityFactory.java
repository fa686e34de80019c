package com.elnovio.commons.metadata.internal.validator;

/**
 * The error node factory validators pass when the error needs no special presentation: it is
 * shown against the node given as its location.
 */
public class DefaultErrorEntityFactory implements ErrorNodeFactory {
}
