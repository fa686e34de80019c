package com.elnovio.pl.system.exception;

import gw.pl.persistence.core.Bean;

/**
 * A exception thrown when we try to fire a message to a carrier that is not assigned 
 * 
 */
public class CarrierOrganizationException extends BeanCallbackException {

    /**
     * The bean whose message could not be fired becomes the failed bean.
     */
    public CarrierOrganizationException(Bean failedBean) {
        super(failedBean);
    }
    
}
