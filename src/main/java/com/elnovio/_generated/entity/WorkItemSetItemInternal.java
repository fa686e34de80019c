package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkItemSetItem;

/**
 * Internal view of the WorkItemSetItem entity, reached through WorkItemSetItemInternalAccess.
 */
public interface WorkItemSetItemInternal extends BeanInternal, WorkItemSetItem {
}
