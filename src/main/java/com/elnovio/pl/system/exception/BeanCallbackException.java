/*
 * Unchecked exception for failures inside bean callbacks. Each constructor records the failing
 * bean alongside the usual message and cause options, and subclasses pass their own bean through.
 */
package com.elnovio.pl.system.exception;

import gw.pl.persistence.core.Bean;

/** 
 * Base class for all Runtime exceptions that occur while executing bean callback methods. 
 */
public class BeanCallbackException extends RuntimeException {
    /**
     * Set by every constructor and exposed through getFailedBean.
     */
    private Bean _failedBean;

    public BeanCallbackException(Bean failedBean) {
        _failedBean = failedBean;
    }

    public BeanCallbackException(Throwable cause, Bean failedBean) {
        super(cause);
        _failedBean = failedBean;
    }

    public BeanCallbackException(String message, Bean failedBean) {
        super(message);
        _failedBean = failedBean;
    }

    public BeanCallbackException(String message, Throwable cause, Bean failedBean) {
        super(message, cause);
        _failedBean = failedBean;
    }
    
    public Bean getFailedBean() {
        return _failedBean;
    }
}
