package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Parameter;

/**
 * Internal view of the Parameter entity, reached through ParameterInternalAccess.
 */
public interface ParameterInternal extends BeanInternal, Parameter, com.elnovio.pl.domain.parameter.impl.ParameterInternalMethods {
}
