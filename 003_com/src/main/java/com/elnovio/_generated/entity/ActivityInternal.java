package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.Activity;

/**
 * Internal view of the Activity entity, reached through ActivityInternalAccess.
 */
public interface ActivityInternal extends BeanInternal, Activity, com.elnovio.pl.domain.activity.impl.ActivityInternalMethods {
}
