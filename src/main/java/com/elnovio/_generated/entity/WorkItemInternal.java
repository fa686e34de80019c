package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.WorkItem;

/**
 * Internal view of the WorkItem entity, reached through WorkItemInternalAccess.
 */
public interface WorkItemInternal extends BeanInternal, WorkItem, com.elnovio.pl.domain.workqueue.impl.WorkItemInternalMethods {
}
