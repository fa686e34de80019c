package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Key;

/**
 * implemented by (calc) methods that check whether an object is assignable.
 */
public interface PermissionAssignableCheck {

    /**
     * Checks whether the object belongs to a given user.
     *
     * @param userBeanId  user for checking assignable
     * @return   return true if the object is belong to given user; return false otherwise
     */
    boolean isAssignedToUser (Key userBeanId);

    /**
     * @return is an object that is temporarily in held-for-removal state (so that it can optionally
     *  survive removal).
     */
    boolean isTemporary();
}
