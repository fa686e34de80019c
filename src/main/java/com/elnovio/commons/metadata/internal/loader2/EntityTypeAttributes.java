/*
 * Maps each entity type key to a delegate flag and the set of InternalEntityType values it
 * implies, and answers the is-queries by looking up that set. Most constants build their set by
 * copying an earlier constant's set and adding to it, so the sets form cumulative chains, and
 * getFromInternalEntityType finds a constant by matching its key against an InternalEntityType
 * name.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm2.InternalEntityType;

import gw.pl.util.ArgCheck;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
* Type-specific attribute override behavior for each entity type.
* <p/>
* This is where type-specific overrides for Delegate, Versionable, etc are defined.
*/
public enum EntityTypeAttributes {
  NONKEYABLE  (InternalEntityType.nonkeyable.name(),  false,imply(InternalEntityType.nonkeyable)),
  KEYABLE     (InternalEntityType.keyable.name(),     false,imply(NONKEYABLE,InternalEntityType.keyable)),
  /**
   * JOIN_ARRAY and VERSIONABLE get identical implied sets: nonkeyable, keyable, versionable and
   * joinarray.
   */
  JOIN_ARRAY  (InternalEntityType.joinarray.name(),   false,imply(KEYABLE,   InternalEntityType.versionable, InternalEntityType.joinarray)),
  VERSIONABLE (InternalEntityType.versionable.name(), false,imply(KEYABLE,   InternalEntityType.versionable, InternalEntityType.joinarray)),
  EDITABLE    (InternalEntityType.editable.name(),    false,imply(VERSIONABLE,  InternalEntityType.editable)),
  RETIREABLE  (InternalEntityType.retireable.name(),  false,imply(EDITABLE,     InternalEntityType.retireable)),
  DELEGATE    ("delegate",                            true, imply()),
  EFFDATED    (InternalEntityType.effdated.name(),    false,imply(EDITABLE,     InternalEntityType.effdated)),
  /**
   * Example of a chain: RETIREABLE holds nonkeyable, keyable, versionable, joinarray, editable and
   * retireable, and EFFDATEDBRANCH adds effdatedbranch to make seven, so its isKeyable, isEditable
   * and isRetireable all return true.
   */
  EFFDATEDBRANCH(InternalEntityType.effdatedbranch.name(),false,imply(RETIREABLE,InternalEntityType.effdatedbranch)),
  /**
   * A component implies no entity type at all: it is neither keyable nor a delegate.
   */
  COMPONENT   ("component",                           false,imply()),
  EFFDATEDCONTAINER(InternalEntityType.effdatedcontainer.name(),false,imply(RETIREABLE,InternalEntityType.effdatedcontainer));

  private final String _key;
  private final boolean _delegate;
  private final Set<InternalEntityType> _implied;

  EntityTypeAttributes(String key, boolean delegate, Set<InternalEntityType> implied) {
    _key = key;
    _delegate = delegate;
    _implied = implied;
  }

  public boolean isDelegate() {
    return _delegate;
  }

  public boolean isKeyable() {
    return implies(InternalEntityType.keyable);
  }

  public boolean isVersionable() {
    return implies(InternalEntityType.versionable);
  }

  public boolean isEditable() {
    return implies(InternalEntityType.editable);
  }

  public boolean isRetireable() {
    return implies(InternalEntityType.retireable);
  }

  public boolean isEffDated() {
    return implies(InternalEntityType.effdated);
  }

  public boolean isEffDatedBranch() {
    return implies(InternalEntityType.effdatedbranch);
  }

  /**
   * Returns false for every constant without consulting the implied set.
   */
  public boolean isComponent() {
    return false;
  }

  public boolean isEffDatedContainer() {
    return implies(InternalEntityType.effdatedcontainer);
  }

  public boolean implies(InternalEntityType other) {
    return _implied.contains(other);
  }

  private static Set<InternalEntityType> imply() {
    return Collections.emptySet();
  }

  private static Set<InternalEntityType> imply(InternalEntityType... implied) {
    final EnumSet<InternalEntityType> ret = EnumSet.noneOf(InternalEntityType.class);
    Collections.addAll(ret, implied);
    return ret;
  }

  /**
   * Copies basedOn's set, so basedOn must be declared earlier in the enum and must have been built
   * by the varargs overload; the zero-argument imply() returns an empty non-EnumSet, on which
   * EnumSet.copyOf throws IllegalArgumentException because it cannot infer the element type.
   */
  private static Set<InternalEntityType> imply(EntityTypeAttributes basedOn, InternalEntityType... implied) {
    final EnumSet<InternalEntityType> ret = EnumSet.copyOf(basedOn._implied);
    Collections.addAll(ret, implied);
    return ret;
  }
  
  /**
   * Linear scan over values() in declaration order; returns null when no constant's key equals
   * entityType.name().
   */
  public static EntityTypeAttributes getFromInternalEntityType(InternalEntityType entityType) {
    ArgCheck.nonNull(entityType, "entityType");
    EntityTypeAttributes attr = null;
    for(EntityTypeAttributes entityTypeAttr : values()) {
      if(entityTypeAttr._key.equals(entityType.name())) {
        attr = entityTypeAttr;
        break;
      }
    }
    return attr;
  }
}
