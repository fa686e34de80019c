/*
 * Wraps an encrypted column registry entry entity as a bean proxy, adding only a getOwner narrowed
 * to that entity type.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.BeanProxy;

import entity.EncryptedColumnRegistryEntry;

@SuppressWarnings("serial")
public class EncryptedColumnRegistryEntryImpl extends BeanProxy {

    public EncryptedColumnRegistryEntryImpl(EncryptedColumnRegistryEntry owner)
    {
        super(owner);
    }

    protected EncryptedColumnRegistryEntry getOwner()
    {
        return (EncryptedColumnRegistryEntry) super.getOwner();
    }
}
