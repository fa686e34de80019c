/*
 * Adds four zipped-report view handlers to the report view servlet handler singleton, or asks that
 * singleton to clear its registry.
 */
package com.elnovio.pl.system.database.report;

import com.elnovio.pl.perfdownload.platform.analyzer.reportview.ReportViewServletHandler;

/**
 * Registers the database's zipped reports with the report view servlet handler.
 */
public class ReportViewRegistry
{
  public static void register()
  {
    // New handler objects are created on every call, so each register call hands over fresh
    // instances.
    ReportViewServletHandler handler = ReportViewServletHandler.getInstance();
    handler.register(new ConsistencyCheckRunZippedReportViewHandler());
    handler.register(new DataDistZippedReportViewHandler());
    handler.register(new PerfReportZippedReportViewHandler());
    handler.register(new UpgradeInfoZippedReportViewHandler());
  }

  public static void clearRegister()
  {
    ReportViewServletHandler.getInstance().clearRegister();
  }
}
