package com.elnovio.pl.system.upgrader.gen;

import gw.entity.EntityName;

/**
 * Represents a single UpgradeScript, UpgradeEvent or UpgradeCustomStatement. This class simply 
 * tracks the success/failure and timing data for a single ScriptResource. 
 * UpgradeResults will be the child elements of an UpgradePhase.
 */
@EntityName(name = "entity.UpgradeCustomStatement")
public interface UpgradeCustomStatementStubI extends   com.elnovio.commons.entity.KeyableBean, 
                    com.elnovio.pl.system.upgrader.TimedUpgraderObject {

   /**
    * The string must match the EntityName annotation above. Every property cache below passes this
    * reference to its constructor, so it has to stay declared before them. Otherwise their
    * initializers would be illegal forward references and would not compile.
    */
   public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeCustomStatement> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.upgrader.UpgradeCustomStatement>("entity.UpgradeCustomStatement");

   /**
    * Each cache binds this entity type to a property name string. The name must be spelled exactly
    * as the entity defines it, because accessors resolve the property through get() on the cache
    * at each use.
    */
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache AFFECTEDROWCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache DESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Description");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache EXECDURATION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecDuration");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache QUERY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Query");
   public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");
   /**
    * UpgradePhase is a link rather than a column, so it takes a LinkPropertyInfoCache. The Key
    * getter and the UpgradePhase getter both resolve through this one cache, so renaming the
    * property means changing only this string.
    */
   public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache UPGRADEPHASE_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "UpgradePhase");

  /**
   * Get AffectedRowCount
   */
  public Integer getAffectedRowCount();

  /**
   * Set AffectedRowCount
   */
  public void setAffectedRowCount(Integer value);

  /**
   * Get Description
   */
  public String getDescription();

  /**
   * Set Description
   */
  public void setDescription(String value);

  /**
   * Get Query
   */
  public String getQuery();

  /**
   * Set Query
   */
  public void setQuery(String value);

  /**
   * Get UpgradePhase
   * This can be either a pre or post upgrade script
   */
  public com.elnovio.commons.entity.Key getUpgradePhaseID();

  /**
   * Get UpgradePhase
   * This can be either a pre or post upgrade script
   */
  public com.elnovio.pl.system.upgrader.UpgradePhase getUpgradePhase();

  /**
   * Set UpgradePhase
   * This can be either a pre or post upgrade script
   */
  public void setUpgradePhase(com.elnovio.pl.system.upgrader.UpgradePhase value);

}
