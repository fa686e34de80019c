package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.TempToPermEntry;

/**
 * Internal view of the TempToPermEntry entity, reached through TempToPermEntryInternalAccess.
 */
public interface TempToPermEntryInternal extends BeanInternal, TempToPermEntry {
}
