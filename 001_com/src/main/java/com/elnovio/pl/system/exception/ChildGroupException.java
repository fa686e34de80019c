package com.elnovio.pl.system.exception;

import com.elnovio.pl.domain.community.GroupBase;

/**
 * An exception thrown when we try to delete a Group that has Groups as children
 * 
 */
public class ChildGroupException extends BeanCallbackException {

    /**
     * The group whose deletion was refused becomes the failed bean.
     */
    public ChildGroupException(GroupBase group) {
        super(group);
    }
}
