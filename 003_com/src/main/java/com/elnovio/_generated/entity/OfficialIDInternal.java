package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.OfficialID;

/**
 * Internal view of the OfficialID entity, reached through OfficialIDInternalAccess.
 */
public interface OfficialIDInternal extends BeanInternal, OfficialID {
}
