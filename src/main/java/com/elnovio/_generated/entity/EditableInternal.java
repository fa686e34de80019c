package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Editable;

/**
 * Internal view of the Editable entity, reached through EditableInternalAccess.
 */
public interface EditableInternal extends BeanInternal, Editable {
}
