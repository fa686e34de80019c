/*
 * Declares lookup of a component object, either by component reference property or by entity type.
 */
package com.elnovio.commons.entity.type;

import gw.entity.IComponentRefPropertyInfo;
import gw.entity.IEntityType;

/**
 * @suppress
 */
public interface ComponentOwner
{
    Object getComponent( IComponentRefPropertyInfo key );
    Object getComponent( IEntityType type );
}
