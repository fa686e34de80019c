package com.elnovio.pl.system.upgrader.gen;

import gw.entity.EntityName;

/**
 *  Many UpgradeDBStorageSetColumn elements can be associated with 1 UpgradeDBStorageSet
 *  Each UpgradeDBStorageSetColumn will have a parent UpgradeDBStorageSet and can consists of
 *  0, 1, or many UpgradeDBStorageSetColumn
 */
@EntityName(name = "entity.UpgradeDBStorageSetColumn")
public interface UpgradeDBStorageSetColumnStubI extends   com.elnovio.commons.entity.KeyableBean {

   /**
    * Must stay above the property caches, whose initializers refer to it. The string matches the
    * EntityName annotation.
    */
   public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn>("entity.UpgradeDBStorageSetColumn");

   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache COLUMNCLASS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnClass");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache COLUMNNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnName");
   /**
    * UpgradeDBStorageSetResult also has a property named ColumnOrder. Each cache is bound to its
    * own TYPE, so the two resolve to different entities' properties and must not be swapped.
    */
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache COLUMNORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnOrder");
   /**
    * CompareColumn and KeyColumn are separate Boolean properties. A column can therefore be a key,
    * a compared column, both, or neither.
    */
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache COMPARECOLUMN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CompareColumn");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache KEYCOLUMN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "KeyColumn");
   /**
    * One link cache serves getUpgradeDBStorageSetID, getUpgradeDBStorageSet,
    * setUpgradeDBStorageSet and mergeImportedUpgradeDBStorageSet. All four therefore change
    * together if the property is renamed.
    */
   public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache UPGRADEDBSTORAGESET_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradeDBStorageSet");

  /**
   * Get ColumnClass
   * List of fully-qualified classpaths to use when loading
   * UpgradeDBStorage. This will allow the .dte files to work across releases where
   * classes change
   */
  public String getColumnClass();

  /**
   * Set ColumnClass
   * List of fully-qualified classpaths to use when loading
   * UpgradeDBStorage. This will allow the .dte files to work across releases where
   * classes change
   */
  public void setColumnClass(String value);

  /**
   * Get ColumnName
   * Name of the DB column
   */
  public String getColumnName();

  /**
   * Set ColumnName
   * Name of the DB column
   */
  public void setColumnName(String value);

  /**
   * Get ColumnOrder
   * Order of the DB column the UpgradeDBStorage snapshot was generated with
   */
  public Integer getColumnOrder();

  /**
   * Set ColumnOrder
   * Order of the DB column the UpgradeDBStorage snapshot was generated with
   */
  public void setColumnOrder(Integer value);

  /**
   * Get CompareColumn
   * Indicate which columns to compare during the comparison stage
   */
  public Boolean isCompareColumn();

  /**
   * Set CompareColumn
   * Indicate which columns to compare during the comparison stage
   */
  public void setCompareColumn(Boolean value);

  /**
   * Get KeyColumn
   * Indicate which column(s) contain a unique key for an UpgradeDBStorage set
   */
  public Boolean isKeyColumn();

  /**
   * Set KeyColumn
   * Indicate which column(s) contain a unique key for an UpgradeDBStorage set
   */
  public void setKeyColumn(Boolean value);

  /**
   * Get UpgradeDBStorageSet
   * Each UpgradeDBStorageSetColumn must have an UpgradeDBStorageSet for it to belong to
   */
  public com.elnovio.commons.entity.Key getUpgradeDBStorageSetID();

  /**
   * Get UpgradeDBStorageSet
   * Each UpgradeDBStorageSetColumn must have an UpgradeDBStorageSet for it to belong to
   */
  public com.elnovio.pl.system.upgrader.UpgradeDBStorageSet getUpgradeDBStorageSet();

  /**
   * Set UpgradeDBStorageSet
   * Each UpgradeDBStorageSetColumn must have an UpgradeDBStorageSet for it to belong to
   */
  public void setUpgradeDBStorageSet(com.elnovio.pl.system.upgrader.UpgradeDBStorageSet value);

  /**
   * Merge an imported UpgradeDBStorageSet (retaining the foreign key).
   */
  public void mergeImportedUpgradeDBStorageSet(com.elnovio.pl.system.upgrader.UpgradeDBStorageSet incomingEntity);

}
