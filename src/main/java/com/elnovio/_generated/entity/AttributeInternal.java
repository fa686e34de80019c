package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Attribute;

/**
 * Internal view of the Attribute entity, reached through AttributeInternalAccess.
 */
public interface AttributeInternal extends BeanInternal, Attribute, com.elnovio.pl.domain.community.impl.AttributeInternalMethods {
}
