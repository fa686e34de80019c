/*
 * Holds the property that defines a link and derives the target type, equality and text form from
 * it. Subclasses supply the source side.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

abstract public class AbstractLink implements Link {
  /**
   * Set once in the constructor; equals and hashCode depend only on this value.
   */
  private IEntityPropertyInfo _linkData;

  protected AbstractLink(IEntityPropertyInfo linkData) {
    _linkData = linkData;
  }

  @Override
  public IEntityType getTargetType() {
    // For an array property, the target is the array's component entity type; for a link property,
    // it is the feature type.
    return InternalMethods.asIQueryablePropertyInfoInternal(getLinkData()).isArray() ?
        InternalMethods.asIEntityPropInfoInternal(getLinkData()).asArray().getComponentEntityType() :
        (IEntityType) getLinkData().getFeatureType();
  }

  @Override
  public IEntityPropertyInfo getLinkData() {
    return _linkData;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requiring an exact class match means two subclasses wrapping the same property are not
    // equal.
    if (o == null || getClass() != o.getClass()) return false;

    AbstractLink that = (AbstractLink) o;

    if (!_linkData.equals(that._linkData)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return _linkData.hashCode();
  }

  public String toString() {
    IEntityPropertyInfo property = getLinkData();
    // Gives owner type and property name, such as "Account.Contact" for a Contact property on
    // Account.
    return property.getOwnersType_Entity().getRelativeName() + "." + getLinkData().getName();
  }
}
