/*
 * Entity contract for "entity.WFStatsSearchCriteria": TYPE refers to the entity by name, and each
 * *_PROP constant binds one property name to that reference so implementations can read and write
 * fields by descriptor rather than by name.
 */
package com.elnovio.pl.system.workflow.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.workflow.WFStatsSearchCriteriaBase;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.WFStatsSearchCriteria")
public interface WFStatsSearchCriteriaBaseStubI extends VersionableBean {

  public static final EntityIntrinsicTypeReference<WFStatsSearchCriteriaBase> TYPE = new EntityIntrinsicTypeReference<WFStatsSearchCriteriaBase>("entity.WFStatsSearchCriteria");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  public static final ColumnPropertyInfoCache DATEFROM_PROP = new ColumnPropertyInfoCache(TYPE, "DateFrom");

  public static final ColumnPropertyInfoCache DATETO_PROP = new ColumnPropertyInfoCache(TYPE, "DateTo");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * Type is a typekey property, hence a TypekeyPropertyInfoCache rather than a
   * ColumnPropertyInfoCache; BEANVERSION_PROP and ID_PROP get no accessors in this interface.
   */
  public static final TypekeyPropertyInfoCache TYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "Type");

  public Date getDateFrom();

  public void setDateFrom(Date value);

  public Date getDateTo();

  public void setDateTo(Date value);

  public WorkflowIntSubtype getType();

  public void setType(WorkflowIntSubtype value);

}
