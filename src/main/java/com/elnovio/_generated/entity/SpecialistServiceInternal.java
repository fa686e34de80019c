package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.SpecialistService;

/**
 * Internal view of the SpecialistService entity, reached through SpecialistServiceInternalAccess.
 */
public interface SpecialistServiceInternal extends BeanInternal, SpecialistService {
}
