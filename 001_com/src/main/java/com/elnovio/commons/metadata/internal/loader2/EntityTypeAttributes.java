/*
 * Maps each internal entity type to a fixed set of boolean traits such as keyable, versionable,
 * editable or retireable. Each constant stores a string key and eleven flags in constructor order.
 * getFromInternalEntityType finds the constant whose key equals the type's name by a linear scan.
 * Among the plain kinds the flags nest: KEYABLE sets keyable, VERSIONABLE adds versionable,
 * EDITABLE adds editable, and RETIREABLE adds retireable.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm2.InternalEntityType;
import com.elnovio.util.ArgCheck;

/**
 * Convenience enum for determining properties of an entity
 * based on its InternalEntityType
 */
public enum EntityTypeAttributes
{
  /**
   * Flag order after the key is joinArray, aspect, keyable, versionable, editable, retireable,
   * delegate, effDated, effDatedBranch, isComponent, effDatedContainer. Here JOIN_ARRAY is a join
   * array that is also keyable and versionable.
   */
  JOIN_ARRAY ( InternalEntityType.joinarray.name(), true, false, true, true, false, false, false, false, false, false, false ),
  NONKEYABLE ( InternalEntityType.nonkeyable.name(), false, false, false, false, false, false, false, false, false, false, false),
  KEYABLE ( InternalEntityType.keyable.name(), false, false, true, false, false, false, false, false, false, false, false ),
  VERSIONABLE( InternalEntityType.versionable.name(), false, false, true, true, false, false, false, false, false, false, false ),
  EDITABLE (InternalEntityType.editable.name(), false, false, true, true, true, false, false, false, false, false, false ),
  RETIREABLE( InternalEntityType.retireable.name(), false, false, true, true, true, true , false, false, false, false, false ),
  /**
   * ASPECT, DELEGATE, COMPRESSABLE and COMPONENT use literal keys rather than InternalEntityType
   * names. The lookup can reach them only if some InternalEntityType constant has exactly that
   * name.
   */
  ASPECT ("aspect", false, true, false, false, false, false, false, false, false, false, false),
  DELEGATE ("delegate", false, false, false, false, false, false, true, false, false, false, false),
  /**
   * COMPRESSABLE carries exactly the same flags as RETIREABLE; only its key tells them apart.
   */
  COMPRESSABLE("compressable", false, false, true, true, true, true, false, false, false, false, false),
  /**
   * EFFDATED is editable but not retireable, unlike EFFDATEDBRANCH and EFFDATEDCONTAINER, which
   * set all four keyable-to-retireable flags.
   */
  EFFDATED(InternalEntityType.effdated.name(), false, false, true, true, true, false, false, true, false, false, false),
  EFFDATEDBRANCH( InternalEntityType.effdatedbranch.name(), false, false, true, true, true, true, false, false, true, false, false ),
  COMPONENT("component", false, false, false, false, false, false, false, false, false, true, false),
  EFFDATEDCONTAINER(InternalEntityType.effdatedcontainer.name(), false, false, true, true, true, true, false, false, false, false, true);



  private final String   _key;
  private final boolean  _joinArray;
  private final boolean  _aspect;
  private final boolean  _keyable;
  private final boolean  _versionable;
  private final boolean  _editable;
  private final boolean  _retireable;
  private final boolean  _delegate;
  private final boolean  _effDated;
  private final boolean  _effDatedBranch;
  private final boolean  _isComponent;
  private final boolean  _effDatedContainer;

  /**
   * values() builds a new array on each call, so the array is cached once. Enum static fields are
   * initialized after the constants, so it is complete before any lookup runs.
   */
  private static final EntityTypeAttributes[] ALL_VALUES = values();


  EntityTypeAttributes(String key,
                       boolean joinArray,
                       boolean aspect,
                       boolean keyable,
                       boolean versionable,
                       boolean editable,
                       boolean retireable,
                       boolean delegate,
                       boolean effDated,
                       boolean effDatedBranch,
                       boolean isComponent,
                       boolean effDatedContainer)
  {
    _key = key;
    _joinArray = joinArray;
    _aspect = aspect;
    _keyable = keyable;
    _versionable = versionable;
    _editable = editable;
    _retireable = retireable;
    _delegate = delegate;
    _effDated = effDated;
    _effDatedBranch = effDatedBranch;
    _isComponent = isComponent;
    _effDatedContainer = effDatedContainer;
  }

  /**
   * determines whether an entity is part of a join table
   */
  public boolean isJoinArray()
  {
    return _joinArray;
  }

  public boolean isAspect()
  {
    return _aspect;
  }

  public boolean isDelegate()
  {
    return _delegate;
  }

  public boolean isKeyable()
  {
    return _keyable;
  }

  public boolean isVersionable()
  {
    return _versionable;
  }

  public boolean isEditable()
  {
    return _editable;
  }

  public boolean isRetireable()
  {
    return _retireable;
  }

  public boolean isEffDated() {
    return _effDated;
  }

  public boolean isEffDatedBranch() {
    return _effDatedBranch;
  }

  public boolean isComponent()
  {
    return _isComponent;
  }

  public boolean isEffDatedContainer()
  {
    return _effDatedContainer;
  }

  /**
   * Looks up the attribute object for the given InternalEntityType.
   *
   * @param entityType the InternalEntityType to use for lookup
   * @return the attribute object matching the given InternalEntityType, or null if none matches
   */
  public static EntityTypeAttributes getFromInternalEntityType(InternalEntityType entityType)
  {
    ArgCheck.nonNull(entityType, "entityType");
    EntityTypeAttributes attr = null;

    // The scan goes in declaration order and stops at the first match. All keys differ, so at most
    // one constant can match. For example, InternalEntityType.effdated matches only EFFDATED, not
    // EFFDATEDBRANCH, because equals compares whole strings.
    for (final EntityTypeAttributes entityTypeAttr : ALL_VALUES)
    {
      if (entityTypeAttr._key.equals(entityType.name()))
      {
        attr = entityTypeAttr;
        break;
      }
    }
    return attr;
  }
}
