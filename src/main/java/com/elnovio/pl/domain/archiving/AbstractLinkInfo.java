package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.metadata.schema.dm2.ArchivingOwner;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.entity.IForeignKeyPropertyInfo;
import gw.pl.util.ArgCheck;

/**
 * Base class for classes containing meta data necessary to archiving for a particular link.
 */
public abstract class AbstractLinkInfo {

  private final IForeignKeyPropertyInfo _propertyInfo;

  /**
   * Create a new <code>AbstractLinkInfo</code>.
   *
   * @param linkPropertyInfo
   *          The property info for the link we are storing meta data about.
   */
  public AbstractLinkInfo(IForeignKeyPropertyInfo linkPropertyInfo) {
    // Fails fast on null so that every getter can use the property info without checking it.
    ArgCheck.nonNull(linkPropertyInfo, "linkPropertyInfo");

    _propertyInfo = linkPropertyInfo;
  }

  /**
   * Get the property info for this link.
   *
   * @return The property info.
   */
  public IForeignKeyPropertyInfo getPropertyInfo() {
    return _propertyInfo;
  }

  /**
   * Check if the link can be <code>null</code>.
   *
   * @return Whether or not the link can be null.
   */
  public boolean isNullable() {
    // Nullability is read from the link's internal metadata, not from the public property info.
    return InternalMethods.asIEntityPropInfoInternal(_propertyInfo).asLink().allowNullValue();
  }

  /**
   * Check if the link points to an entity also in the archive tables.
   *
   * @return Whether or not the link points to a different archive graph.
   */
  public boolean isToOwnerTable() {
    // True only when the link's archiving owner is the target side.
    return (InternalMethods.asIForeignKeyPropInfoInternal(_propertyInfo).getArchivingOwner() == ArchivingOwner.target);
  }

  /**
   * Get the entity type that contains this link.
   *
   * @return The entity type.
   */
  public IEntityType getFromOwnerType() {
    return getPropertyInfo().getOwnersType_Entity();
  }

  /**
   * Get the entity type that this link points to.
   *
   * @return The entity type.
   */
  public IEntityType getToOwnerType() {
    // The cast assumes the foreign key's feature type is an entity type. Any other type throws
    // ClassCastException.
    return (IEntityType)getPropertyInfo().getFeatureType();
  }
}
