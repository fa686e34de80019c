/*
 * Generated per-typelist contract through which TypeKeyInternalAccess creates typekeys, reaches
 * internals and clears caches.
 */
package com.elnovio.pl.persistence.code;

import com.elnovio.commons.entity.type2.TypeKeyInternal;

import gw.entity.TypeKey;

public interface TypeKeyFriendAccess<T extends TypeKey> {
    public T newInstance(String code);

    public TypeKeyInternal getInternalInterface(T internal);

    public void clearCache(T typeKey);
}
