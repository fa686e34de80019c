package com.elnovio.pl.domain.persistence.core.effdate.impl;

import com.elnovio.commons.entity.type2.IAssociativeArrayPropertyInfo;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.EffDatedBase;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Internal requirements for all entities based on the EffDated archetype.  
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface EffDatedBaseInternalMethods
{
  /**
   * This returns a boxed Boolean, so using the result directly in a condition throws
   * NullPointerException when it is null.
   */
  Boolean isLocked();

  /**
   * Used for immutable entities when the entity is locked (readonly)
   * This is the ID of the original entity that the retired entity was based on.
   */
  Key getBasedOnId();
  void setBasedOnId(Key id);
  /**
   * Used for immutable entities when the entity is locked (readonly)
   * Returns a reference to the master entityDTO of an effective entity.
   */
  EffDatedBase getMaster();
  /**
   * A cache of effective dates that have been check. If the date has been
   * checked, this map will contain the key. If the date was effective, the
   * value of the key will be true, otherwise it will be the false.
   * Used for immutable entities when the entity is locked (readonly)
   */
  java.util.Map<Date, Boolean> getEffectiveCache();

  /**
   * Get the branch identifier of an EffDatedBase.
   * @return the key to the branch row
   */
  Key getBranchId();

  /**
   * Return the map of slices for this master slice.
   */
  java.util.Map<Date, EffDatedBase> getSlicesMap();

  /**
   * Set the map of slices on this master slice.
   */
  void setSlicesMap( java.util.Map<Date, EffDatedBase> slices );

  /**
   * Set the reference to the master entityDTO of an effective entity.
   */
  void setMaster( EffDatedBase root );

  /**
   * Add slices to master BranchID
   */
  void addSlice( EffDatedBase newSlice, Date effectiveDate );

  /**
   * Used for immutable entities when the entity is locked (readonly)
   * Changes the effective date that this entity is associated to
   */
  void setSliceDate( Date sliceDate );

  /**
   * @return a boolean identifying whether or not this entity is a retired entity
   */
  boolean isBasedOn();

  /**
   * getSlices gives the slices as a plain collection, while getSlicesMap keys them by date.
   */
  Collection<EffDatedBase> getSlices();
  /**
   * Both dates are passed: the old as-of date picks the slice that moves and the new one is its
   * date afterwards.
   */
  void changeSlice(Date oldSliceAsOfDate, Date newSliceAsOfDate);
  void changeEdgeForeignKey( IEdgeLinkPropertyInfo foreignKeyPI, Key key );
  /**
   * The value is passed as Object, so its type is not checked here against assArrayPI.
   */
  void changeNonDefaultLocaleValue( IAssociativeArrayPropertyInfo assArrayPI, Object aao );

  public Date getTraversalDate();
}
