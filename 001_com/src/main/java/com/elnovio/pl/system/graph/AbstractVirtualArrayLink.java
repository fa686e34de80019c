/*
 * Link over an array property, with the array's owner as the source type.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractVirtualArrayLink extends AbstractLink
{

  protected AbstractVirtualArrayLink(IArrayPropertyInfo arrayData)
  {
    super(arrayData);
  }

  public IEntityType getSourceType()
  {
    return getLinkData().getOwnersType();
  }


  public Set getSourceIdsFromBundleIfPossible(KeyableBean target)
  {
    Set<Key> results = new HashSet<Key>();
    // The target's associated property holds the container key, so the result is that one key, or
    // empty when the field is null.
    Key containerId = (Key) target.getFieldValue(getLinkData().asArray().getAssociatedProperty());
    if (containerId != null)
    {
      results.add(containerId);
    }
    return results;
  }

}
