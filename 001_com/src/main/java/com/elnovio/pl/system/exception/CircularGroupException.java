package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.community.GroupBase;

/**
 * A exception thrown when we try to parent a Group to one of it's children
 * 
 */
public class CircularGroupException extends BeanCallbackException {

    /**
     * The group that would become its own ancestor becomes the failed bean.
     */
    public CircularGroupException(GroupBase group) {
        super(group);
    }
    
}
