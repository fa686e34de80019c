package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.GroupParentView;

/**
 * Internal view of the GroupParentView entity, reached through GroupParentViewInternalAccess.
 */
public interface GroupParentViewInternal extends BeanInternal, GroupParentView {
}
