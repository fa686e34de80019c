package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.PhoneNormalizerWorkItem;

/**
 * Internal view of the PhoneNormalizerWorkItem entity, reached through PhoneNormalizerWorkItemInternalAccess.
 */
public interface PhoneNormalizerWorkItemInternal extends BeanInternal, PhoneNormalizerWorkItem {
}
