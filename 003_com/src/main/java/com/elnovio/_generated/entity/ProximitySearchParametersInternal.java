package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ProximitySearchParameters;

/**
 * Internal view of the ProximitySearchParameters entity, reached through ProximitySearchParametersInternalAccess.
 */
public interface ProximitySearchParametersInternal extends BeanInternal, ProximitySearchParameters, com.elnovio.pl.domain.contact.impl.ProximitySearchParametersInternalMethods {
}
