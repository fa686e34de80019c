/*
 * Link built from a foreign key on a join type; its source type is the container reached through
 * the join type's own link to it, and source ids always come from getSourceIds with no bundle
 * shortcut.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Iterator;
import java.util.Set;

public abstract class AbstractJoinArrayLink extends AbstractLink
{
  public AbstractJoinArrayLink(ILinkPropertyInfo fkData)
  {
    super(fkData);
    // Fails with IllegalArgumentException when the owner has no container link, so getSourceType
    // always has one to read.
    if( getOwnerLink() == null )
    {
      throw new IllegalArgumentException("JoinArrayLinkDB can only be constructed with an FK from a join class; instead got \"" + fkData + "\"");
    }
  }

  public IEntityType getSourceType()
  {
    return (IEntityType) getFKToContainer().getFeatureType();
  }

  public Set getSourceIdsFromBundleIfPossible( KeyableBean target )
  {
    return getSourceIds( target.getId() );
  }

  protected ILinkPropertyInfo getFKToContainer ()
  {
    ILinkPropertyInfo fkToContainer = getOwnerLink();
    return fkToContainer;
  }

  private ILinkPropertyInfo getOwnerLink ()
  {
    IEntityTypeInternal classData = (IEntityTypeInternal) getLinkData().getOwnersType();
    ILinkPropertyInfo fkToContainer = null;

    // Scans the owner's properties in iterator order and keeps the first non-virtual link with
    // associated arrays; the scan runs again on every call.
    Iterator iterator = classData.getDMFileProperties();
    while( iterator.hasNext() )
    {
      IEntityPropInfoInternal info = (IEntityPropInfoInternal) iterator.next();
      if( info.isLink() && !info.asLink().isVirtual() && info.asLink().hasAssociatedArrays() )
      {
        fkToContainer = info.asLink();
        break;
      }
    }
    return fkToContainer;
  }
}
