/*
 * Implements the join entity's two links, ReportGroup and SREEReport, on the versionable bean
 * proxy. Each link has four methods: one returns just the foreign key, one loads the bean, one
 * assigns a bean, and one merges an imported bean into the link.
 */
package com.elnovio.pl.system.report.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.report.SREEReport;

public abstract class ReportGroupReportStub extends AbstractVersionableBeanProxy
    implements ReportGroupReportStubI {
  public Key getReportGroupID() {
    // Read without the true flag, the link's value is cast to a Key. The two-argument call in the
    // next getter yields the bean itself.
    return (Key) getFieldValue(REPORTGROUP_PROP.get());
  }

  public ReportGroup getReportGroup() {
    return (ReportGroup) getFieldValue(REPORTGROUP_PROP.get(), true);
  }

  public void setReportGroup(ReportGroup value) {
    setFieldValue(REPORTGROUP_PROP.get(), value, true);
  }

  public void mergeImportedReportGroup(ReportGroup value) {
    mergeForeignKeyBean(REPORTGROUP_PROP.get(), value);
  }

  public Key getSREEReportID() {
    return (Key) getFieldValue(SREEREPORT_PROP.get());
  }

  public SREEReport getSREEReport() {
    return (SREEReport) getFieldValue(SREEREPORT_PROP.get(), true);
  }

  public void setSREEReport(SREEReport value) {
    setFieldValue(SREEREPORT_PROP.get(), value, true);
  }

  public void mergeImportedSREEReport(SREEReport value) {
    mergeForeignKeyBean(SREEREPORT_PROP.get(), value);
  }
}
