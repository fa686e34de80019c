/*
 * Report group link entity that adds nothing beyond its generated stub.
 */
package com.elnovio.pl.system.report.impl;

import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.report.gen.ReportGroupReportStub;

public class ReportGroupReportImpl extends ReportGroupReportStub implements ReportGroupReport {

}
