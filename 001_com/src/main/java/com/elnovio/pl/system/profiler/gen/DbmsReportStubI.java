package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.profiler.DbmsReport;

import gw.entity.EntityName;
import gw.lang.Blob;

import java.util.Date;

/**
Contains information about a particular DBMS report.
 */
@EntityName(name="entity.DbmsReport")
public interface DbmsReportStubI  extends KeyableBean {
  /**
   * Resolves the entity type by name. The property caches below are bound to it, so this name must
   * match the entity definition.
   */
  public static final EntityIntrinsicTypeReference<DbmsReport> TYPE = new EntityIntrinsicTypeReference<DbmsReport>("entity.DbmsReport");
  /**
   * Each cache names its column as a string, so renaming a column must be mirrored here.
   */
  public static final ColumnPropertyInfoCache CAPTUREDATE_PROP = new ColumnPropertyInfoCache(TYPE, "CaptureDate");
  /**
   * ID has a cache but no accessor in this interface.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache ZIPPEDREPORT_PROP = new ColumnPropertyInfoCache(TYPE, "ZippedReport");

    /**
     The date at which the DBMS report was captured.
     */
  public Date getCaptureDate();
  public void setCaptureDate(Date value);

    /**
     The zipped content of the DBMS report.
     */
  public Blob getZippedReport();
  public void setZippedReport(Blob value);
}
