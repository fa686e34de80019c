/*
 * Declares the SREEReport entity's type reference, one property cache per stored field, and the
 * accessors that SREEReportStub implements. Nine column caches and one array cache, ReportGroups,
 * are each bound to TYPE by property name. Interface fields initialise in declaration order, so
 * TYPE has to stay first.
 */
package com.elnovio.pl.system.report.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.report.SREEReport;

import gw.entity.EntityName;

@EntityName(name = "entity.SREEReport")
public interface SREEReportStubI extends VersionableBean  {
  /**
   * Uses the same entity name string as the EntityName annotation on this interface.
   */
  public static final EntityIntrinsicTypeReference<SREEReport> TYPE = new EntityIntrinsicTypeReference<SREEReport>("entity.SREEReport");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  public static final ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");

  public static final ColumnPropertyInfoCache DOCUMENTREPORT_PROP = new ColumnPropertyInfoCache(TYPE, "DocumentReport");

  public static final ColumnPropertyInfoCache FOLDER_PROP = new ColumnPropertyInfoCache(TYPE, "Folder");

  public static final ColumnPropertyInfoCache FULLPATH_PROP = new ColumnPropertyInfoCache(TYPE, "FullPath");

  public static final ColumnPropertyInfoCache HASHOFFULLPATH_PROP = new ColumnPropertyInfoCache(TYPE, "HashOfFullPath");

  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public static final ColumnPropertyInfoCache MISSING_PROP = new ColumnPropertyInfoCache(TYPE, "Missing");

  /**
   * This array holds ReportGroupReport link rows, the report's side of its group memberships.
   * ReportGroupStubI's Reports array holds the same kind of row from the group side.
   */
  public static final ArrayPropertyInfoCache REPORTGROUPS_PROP = new ArrayPropertyInfoCache(TYPE, "ReportGroups");

  public static final ColumnPropertyInfoCache VISIBLE_PROP = new ColumnPropertyInfoCache(TYPE, "Visible");

  public String getDescription();

  public void setDescription(String value);

  /**
   * Flag getters return Boolean rather than boolean, so null is a possible return when the field
   * holds no value.
   */
  public Boolean isDocumentReport();

  public void setDocumentReport(Boolean value);

  public Boolean isFolder();

  public void setFolder(Boolean value);

  public String getFullPath();

  public void setFullPath(String value);

  public String getHashOfFullPath();

  public void setHashOfFullPath(String value);

  public Boolean isMissing();

  public void setMissing(Boolean value);

  public Boolean isVisible();

  public void setVisible(Boolean value);

  public ReportGroupReport[] getReportGroups();

  public void addToReportGroups(ReportGroupReport element);

  public void removeFromReportGroups(Key elementID);

  public void removeFromReportGroups(ReportGroupReport element);
}
