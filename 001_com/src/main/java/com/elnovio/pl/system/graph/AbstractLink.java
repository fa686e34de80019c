/*
 * Base for links that wrap one entity property; the target type is the component type for array
 * properties and the feature type otherwise, and equality, hashing and the "Owner.property" text
 * all come from that property.
 */
package com.elnovio.pl.system.graph;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public abstract class AbstractLink implements Link
{
  private IEntityPropertyInfo _linkData;

  protected AbstractLink(IEntityPropertyInfo linkData)
  {
    _linkData = linkData;
  }

  public IEntityType getTargetType()
  {
    return (IEntityType) ( getLinkData().isArray() ? getLinkData().asArray().getComponentEntityType() : getLinkData().getFeatureType() );
  }

  public IEntityPropertyInfo getLinkData()
  {
    return _linkData;
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // The exact class test makes two links of different subclasses over the same property unequal.
    if ((o == null) || (getClass() != o.getClass()))
    {
      return false;
    }
    AbstractLink that = (AbstractLink) o;
    if (!_linkData.equals(that._linkData))
    {
      return false;
    }
    return true;
  }

  public int hashCode()
  {
    return _linkData.hashCode();
  }

  public String toString()
  {
    IEntityPropertyInfo property = getLinkData();
    return property.getOwnersType().getRelativeName() + "." + getLinkData().getName();
  }

}
