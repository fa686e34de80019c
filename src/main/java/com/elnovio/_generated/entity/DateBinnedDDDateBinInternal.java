package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DateBinnedDDDateBin;

/**
 * Internal view of the DateBinnedDDDateBin entity, reached through DateBinnedDDDateBinInternalAccess.
 */
public interface DateBinnedDDDateBinInternal extends BeanInternal, DateBinnedDDDateBin, com.elnovio.pl.domain.database.impl.DateBinnedDDDateBinInternalMethods {
}
