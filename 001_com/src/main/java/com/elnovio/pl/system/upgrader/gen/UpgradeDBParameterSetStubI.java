package com.elnovio.pl.system.upgrader.gen;

import gw.entity.EntityName;

/**
 * UpgradeDBParameterSets can be thought of as groups of zero, one or more sets of parameter values.
 * This set of parameter values could be thought of as N number of rows that consist of some number of
 * name-value pairs each.
 */
@EntityName(name = "entity.UpgradeDBParameterSet")
public interface UpgradeDBParameterSetStubI extends   com.elnovio.commons.entity.KeyableBean {

   /**
    * Declared first because every property cache below passes it to its constructor. The string
    * matches the EntityName annotation.
    */
   public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBParameterSet> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBParameterSet>("entity.UpgradeDBParameterSet");

   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
   /**
    * Name is a plain String column. The stub reads and writes it through the codegen accessors
    * with no check, so nothing here keeps set names unique.
    */
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
   /**
    * Array cache for the child rows. The stub casts its value to an UpgradeDBParameterRow array.
    * Changes go element by element through addArrayElement and removeArrayElement with this cache,
    * never by assigning the whole array. The key-based remove loads the row from this set's bundle
    * first.
    */
   public static final com.elnovio.commons.metadata.types.ArrayPropertyInfoCache UPGRADEDBPARAMETERROWS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "UpgradeDBParameterRows");
   /**
    * Link cache shared by getUpgradeInstanceID, getUpgradeInstance and setUpgradeInstance.
    * Renaming the property means changing only this string.
    */
   public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache UPGRADEINSTANCE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeInstance");

  /**
   * Get Name
   * Since multiple parallel ParameterRows are collected under a single ParameterSet,
   * this will provide a way to name each individual ParameterSet
   */
  public String getName();

  /**
   * Set Name
   * Since multiple parallel ParameterRows are collected under a single ParameterSet,
   * this will provide a way to name each individual ParameterSet
   */
  public void setName(String value);

  /**
   * Get UpgradeDBParameterRows
   * Since multiple ParameterSets are for each ParameterSet. Recall 1 ParameterSet can
   * be 1 SQL Upgrade or X number of Upgrade EntityTemplate files. This 1-many array will allow
   * a collection of zero, 1, or many parameters that can all be applied to a single execution
   * of an upgrade script.
   * Nullifiable: false
   */
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterRow[] getUpgradeDBParameterRows();

  /**
   * Add to UpgradeDBParameterRows
   * Since multiple ParameterSets are for each ParameterSet. Recall 1 ParameterSet can
   * be 1 SQL Upgrade or X number of Upgrade EntityTemplate files. This 1-many array will allow
   * a collection of zero, 1, or many parameters that can all be applied to a single execution
   * of an upgrade script.
   * Nullifiable: false
   */
  public void addToUpgradeDBParameterRows(com.elnovio.pl.system.upgrader.UpgradeDBParameterRow element);

  /**
   * Remove from UpgradeDBParameterRows
   * Since multiple ParameterSets are for each ParameterSet. Recall 1 ParameterSet can
   * be 1 SQL Upgrade or X number of Upgrade EntityTemplate files. This 1-many array will allow
   * a collection of zero, 1, or many parameters that can all be applied to a single execution
   * of an upgrade script.
   * Nullifiable: false
   */
  public void removeFromUpgradeDBParameterRows(com.elnovio.commons.entity.Key elementID);

  /**
   * Remove from UpgradeDBParameterRows
   * Since multiple ParameterSets are for each ParameterSet. Recall 1 ParameterSet can
   * be 1 SQL Upgrade or X number of Upgrade EntityTemplate files. This 1-many array will allow
   * a collection of zero, 1, or many parameters that can all be applied to a single execution
   * of an upgrade script.
   * Nullifiable: false
   */
  public void removeFromUpgradeDBParameterRows(com.elnovio.pl.system.upgrader.UpgradeDBParameterRow element);

  /**
   * Get UpgradeInstance
   * UpgradeInstance is a child of any ParameterSet that it's associated with
   */
  public com.elnovio.commons.entity.Key getUpgradeInstanceID();

  /**
   * Get UpgradeInstance
   * UpgradeInstance is a child of any ParameterSet that it's associated with
   */
  public com.elnovio.pl.system.upgrader.UpgradeInstance getUpgradeInstance();

  /**
   * Set UpgradeInstance
   * UpgradeInstance is a child of any ParameterSet that it's associated with
   */
  public void setUpgradeInstance(com.elnovio.pl.system.upgrader.UpgradeInstance value);

}
