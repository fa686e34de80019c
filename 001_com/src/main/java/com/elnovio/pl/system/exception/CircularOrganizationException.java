package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.community.OrganizationBase;

/**
 * A exception thrown when we try to parent an Organization to it's own children
 */
public class CircularOrganizationException extends BeanCallbackException {
    /**
     * The organization that would become its own ancestor becomes the failed bean.
     */
    public CircularOrganizationException(OrganizationBase organization) {
        super(organization);
    }
}
