/*
 * Report group entity that lists its linked reports, replaces its membership, and deletes itself.
 * setReports maps each current report to its link entity and strikes off each requested report. It
 * then creates links for reports not found, detaches links never struck off, and commits the
 * bundle.
 */
package com.elnovio.pl.system.report.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.report.SREEReport;
import com.elnovio.pl.system.report.gen.ReportGroupStub;
import com.elnovio.pl.system.security.RoleReportPrivilege;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReportGroupImpl extends ReportGroupStub implements ReportGroup  {
  public SREEReport[] getSREEReports() {
    ReportGroupReport[] reports = getReports();
    SREEReport[] sreereports = new SREEReport[getReports().length];
    for(int position = 0; position < reports.length; position++) {
      sreereports[position] = reports[position].getSREEReport();
    }
    // Ordering follows each report's toString text, not its stored order in the group.
    Arrays.sort(sreereports, new Comparator<SREEReport>(){
          public int compare(SREEReport sr1, SREEReport sr2) {
            return sr1.toString().compareTo(sr2.toString());
          }
        });
    return sreereports;
  }

  public boolean contains(SREEReport report) {
    return Arrays.asList(getSREEReports()).contains(report);
  }

  public void setReports(SREEReport[] reportNodes) {
    Map<SREEReport, ReportGroupReport> existingReports = getReportsAndRGRs();
    EntityBundle bundle = getBundle();
    for (SREEReport reportNode : reportNodes) {
      // A null result means the report had no link yet. A non-null result removes it from the map,
      // so it is kept. Example: current {A,B} and requested [B,C] add C and remove A.
      if (existingReports.remove(reportNode) == null) {
        ReportGroupReport report = ReportGroupReport.TYPE.newInstance(bundle);
        report.setSREEReport(reportNode);
        addToReports(report);
      }
    }
    for (Map.Entry<SREEReport, ReportGroupReport> missingReport : existingReports.entrySet()) {
      ReportGroupReport report = missingReport.getValue();
      removeFromReports(report);
    }
    // Additions and removals are committed together.
    bundle.commit();
  }

  public void safeDelete() {
    EntityBundle bundle = getBundle();

    // Role privileges go into the same bundle removal as the group.
    for (RoleReportPrivilege rrp: getRoles()) {
      bundle.remove(rrp);
    }

    bundle.remove(this);
  }

  private Map<SREEReport, ReportGroupReport> getReportsAndRGRs() {
    HashMap<SREEReport, ReportGroupReport> reportsAndRGRs = new HashMap<SREEReport, ReportGroupReport>();
    for (ReportGroupReport reportGroupRep: this.getReports()) {
      reportsAndRGRs.put(reportGroupRep.getSREEReport(), reportGroupRep);
    }
    return reportsAndRGRs;
  }

}
