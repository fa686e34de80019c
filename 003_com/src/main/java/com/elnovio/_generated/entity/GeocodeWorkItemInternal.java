package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GeocodeWorkItem;

/**
 * Internal view of the GeocodeWorkItem entity, reached through GeocodeWorkItemInternalAccess.
 */
public interface GeocodeWorkItemInternal extends BeanInternal, GeocodeWorkItem {
}
