package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ScriptParameter;

/**
 * Internal view of the ScriptParameter entity, reached through ScriptParameterInternalAccess.
 */
public interface ScriptParameterInternal extends BeanInternal, ScriptParameter, com.elnovio.pl.domain.scriptparameter.impl.ScriptParameterInternalMethods {
}
