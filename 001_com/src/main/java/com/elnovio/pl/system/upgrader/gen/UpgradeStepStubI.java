/*
 * Declares the typed contract for the entity named "entity.UpgradeStep": a keyable bean that also
 * takes on the start, end and duration accessors of TimedUpgraderObject. TYPE names the entity
 * once, and each *_PROP constant pairs TYPE with one property name, so implementing classes can
 * reach a field through a shared metadata handle instead of a bare string. The UpgradeInstance
 * link is exposed twice: as a Key and as the resolved UpgradeInstance object.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradeStep;

import gw.entity.EntityName;

@EntityName(name = "entity.UpgradeStep")
public interface UpgradeStepStubI extends KeyableBean,TimedUpgraderObject {
  /**
   * All the property handles below are built from this reference, so it must be declared before
   * them for the interface fields to initialize in order.
   */
  public EntityIntrinsicTypeReference<UpgradeStep> TYPE = new EntityIntrinsicTypeReference<UpgradeStep>("entity.UpgradeStep");

  public ColumnPropertyInfoCache COLUMNNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ColumnName");
  public ColumnPropertyInfoCache DETAILEDINFO_PROP = new ColumnPropertyInfoCache(TYPE, "DetailedInfo");
  /**
   * The timing handles are declared here although their getters and setters come from
   * TimedUpgraderObject.
   */
  public ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");
  public ColumnPropertyInfoCache EXECDURATION_PROP = new ColumnPropertyInfoCache(TYPE, "ExecDuration");
  public ColumnPropertyInfoCache FINALSTEP_PROP = new ColumnPropertyInfoCache(TYPE, "FinalStep");
  public ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");
  public ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");
  public ColumnPropertyInfoCache STEPNUMBER_PROP = new ColumnPropertyInfoCache(TYPE, "StepNumber");
  public ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");
  /**
   * Unlike the column handles, this one is a LinkPropertyInfoCache, because the property points at
   * another entity.
   */
  public LinkPropertyInfoCache UPGRADEINSTANCE_PROP = new LinkPropertyInfoCache(TYPE, "UpgradeInstance");

  String getColumnName();

  void setColumnName(String value);

  String getDetailedInfo();

  void setDetailedInfo(String value);

  /**
   * Returns the Boolean wrapper, so callers must allow for null as well as true and false.
   */
  Boolean isFinalStep();

  void setFinalStep(Boolean value);

  String getName();

  void setName(String value);

  Integer getStepNumber();

  void setStepNumber(Integer value);

  String getTableName();

  void setTableName(String value);

  /**
   * Only a getter is declared for the key, so the link can be set only through setUpgradeInstance.
   */
  Key getUpgradeInstanceID();

  UpgradeInstance getUpgradeInstance();

  void setUpgradeInstance(UpgradeInstance value);

}
