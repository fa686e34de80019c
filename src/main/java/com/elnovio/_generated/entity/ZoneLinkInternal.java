package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;

import entity.ZoneLink;

/**
 * Internal view of the ZoneLink entity, reached through ZoneLinkInternalAccess.
 */
public interface ZoneLinkInternal extends BeanInternal, ZoneLink {
}
