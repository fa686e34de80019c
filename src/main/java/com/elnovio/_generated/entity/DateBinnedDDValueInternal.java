package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.DateBinnedDDValue;

/**
 * Internal view of the DateBinnedDDValue entity, reached through DateBinnedDDValueInternalAccess.
 */
public interface DateBinnedDDValueInternal extends BeanInternal, DateBinnedDDValue, com.elnovio.pl.domain.database.impl.DateBinnedDDValueInternalMethods {
}
