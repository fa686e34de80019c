/*
 * Declares the ReportGroupReport entity's type reference, the property caches for its columns and
 * links, and the accessors that its stub implements. Every cache is built from TYPE and a property
 * name. Interface fields initialise in declaration order, so TYPE must stay ahead of the caches.
 */
package com.elnovio.pl.system.report.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.report.SREEReport;

import gw.entity.EntityName;

@EntityName(name = "entity.ReportGroupReport")
public interface ReportGroupReportStubI extends VersionableBean  {
  /**
   * Uses the same entity name string as the EntityName annotation on this interface.
   */
  public static final EntityIntrinsicTypeReference<ReportGroupReport> TYPE = new EntityIntrinsicTypeReference<ReportGroupReport>("entity.ReportGroupReport");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * Link caches describe the foreign keys to a report group and to a report. The stub reads both
   * the key and the loaded bean through each of them.
   */
  public static final LinkPropertyInfoCache REPORTGROUP_PROP = new LinkPropertyInfoCache(TYPE, "ReportGroup");

  public static final LinkPropertyInfoCache SREEREPORT_PROP = new LinkPropertyInfoCache(TYPE, "SREEReport");

  public Key getReportGroupID();

  public ReportGroup getReportGroup();

  public void setReportGroup(ReportGroup value);

  public void mergeImportedReportGroup(ReportGroup value);

  public Key getSREEReportID();

  public SREEReport getSREEReport();

  public void setSREEReport(SREEReport value);

  public void mergeImportedSREEReport(SREEReport value);
}
