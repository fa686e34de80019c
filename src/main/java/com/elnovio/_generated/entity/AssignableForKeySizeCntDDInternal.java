package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.AssignableForKeySizeCntDD;

/**
 * Internal view of the AssignableForKeySizeCntDD entity, reached through AssignableForKeySizeCntDDInternalAccess.
 */
public interface AssignableForKeySizeCntDDInternal extends BeanInternal, AssignableForKeySizeCntDD {
}
