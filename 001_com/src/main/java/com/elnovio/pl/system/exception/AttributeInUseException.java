package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.community.Attribute;

/**
 * Exception thrown when trying to delete an Attribute that's still in use
 */
public class AttributeInUseException extends BeanCallbackException {
    /**
     * The attribute that could not be deleted becomes the failed bean.
     */
    public AttributeInUseException(Attribute attribute) {
        super(attribute);
    }
}
