package com.elnovio.pl.system.upgrader.gen;

import gw.entity.EntityName;

/**
 * Many UpgradeDBParameterRow elements can be associated with 1 UpgradeDBParameterSet
 * Each UpgradeDBParameterRow will have a parent UpgradeDBParameterSet and can consists of
 * 0, 1, or many UpgradeDBParameterPairs
 */
@EntityName(name = "entity.UpgradeDBParameterRow")
public interface UpgradeDBParameterRowStubI extends   com.elnovio.commons.entity.KeyableBean {

   /**
    * Must stay above the property caches, whose initializers refer to it. The string matches the
    * EntityName annotation.
    */
   public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBParameterRow> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBParameterRow>("entity.UpgradeDBParameterRow");

   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
   /**
    * Link to the owning set. UpgradeDBParameterSet keeps its rows in its own array property,
    * UpgradeDBParameterRows.
    */
   public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache PARAMETERSET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ParameterSet");
   /**
    * Array cache for this row's pairs. The stub casts its value to an UpgradeDBParameterPair
    * array. Adds and removes go through addArrayElement and removeArrayElement with this cache
    * rather than assigning a new array.
    */
   public static final com.elnovio.commons.metadata.types.ArrayPropertyInfoCache UPGRADEDBPARAMETERPAIRS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "UpgradeDBParameterPairs");

  /**
   * Get ParameterSet
   * Each ParameterRow must have a ParameterSet for it to belong to
   */
  public com.elnovio.commons.entity.Key getParameterSetID();

  /**
   * Get ParameterSet
   * Each ParameterRow must have a ParameterSet for it to belong to
   */
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterSet getParameterSet();

  /**
   * Set ParameterSet
   * Each ParameterRow must have a ParameterSet for it to belong to
   */
  public void setParameterSet(com.elnovio.pl.system.upgrader.UpgradeDBParameterSet value);

  /**
   * Get UpgradeDBParameterPairs
   */
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterPair[] getUpgradeDBParameterPairs();

  /**
   * Add to UpgradeDBParameterPairs
   */
  public void addToUpgradeDBParameterPairs(com.elnovio.pl.system.upgrader.UpgradeDBParameterPair element);

  /**
   * Remove from UpgradeDBParameterPairs
   */
  public void removeFromUpgradeDBParameterPairs(com.elnovio.commons.entity.Key elementID);

  /**
   * Remove from UpgradeDBParameterPairs
   */
  public void removeFromUpgradeDBParameterPairs(com.elnovio.pl.system.upgrader.UpgradeDBParameterPair element);

}
