package com.elnovio.pl.system.upgrader.gen;

import gw.entity.EntityName;

/**
 * This entity is associated with 1 entity instance and 1 property name/value pair.
 * There will be 1 parent UpgradeDBParameterRow that ties 1 or more related
 * UpgradeDBParameterPair together.
 * <p>
 * This class is mainly used for performing interpolations on SQL queries, custom upgrade plugins,
 * and anything else that needs to run during an upgrade.
 */
@EntityName(name = "entity.UpgradeDBParameterPair")
public interface UpgradeDBParameterPairStubI extends   com.elnovio.commons.entity.KeyableBean {

   /**
    * Declared before the property caches because each of them takes it as its first constructor
    * argument. Its string matches the EntityName annotation.
    */
   public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBParameterPair> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBParameterPair>("entity.UpgradeDBParameterPair");

   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
   /**
    * Name and Value are plain String columns. The stub reads and writes them through the codegen
    * accessors with no conversion or check.
    */
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
   /**
    * ParameterRow is a link, so it uses a link cache. getParameterRowID, getParameterRow and
    * setParameterRow all resolve through it, so a renamed property needs only this string changed.
    */
   public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache PARAMETERROW_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ParameterRow");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache VALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Value");

  /**
   * Get Name
   */
  public String getName();

  /**
   * Set Name
   */
  public void setName(String value);

  /**
   * Get ParameterRow
   * Opposite side of the 1-many array in UpgradeDBParameterRow
   */
  public com.elnovio.commons.entity.Key getParameterRowID();

  /**
   * Get ParameterRow
   * Opposite side of the 1-many array in UpgradeDBParameterRow
   */
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterRow getParameterRow();

  /**
   * Set ParameterRow
   * Opposite side of the 1-many array in UpgradeDBParameterRow
   */
  public void setParameterRow(com.elnovio.pl.system.upgrader.UpgradeDBParameterRow value);

  /**
   * Get Value
   */
  public String getValue();

  /**
   * Set Value
   */
  public void setValue(String value);

}
