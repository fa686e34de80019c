/*
 * Gosu-visible link entity. Its fields come from ReportGroupReportStubI.
 */
package com.elnovio.pl.system.report;

import com.elnovio.pl.system.report.gen.ReportGroupReportStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface ReportGroupReport extends ReportGroupReportStubI {
}
