/*
 * Gosu-visible report entity that also serves as a ReportInfo. Its name is scriptable everywhere,
 * safeDelete is hidden, and UI scripts can detach it from all report groups.
 */
package com.elnovio.pl.system.report;

import com.elnovio.pl.system.report.gen.SREEReportStubI;

import gw.api.sree.ReportInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface SREEReport extends SREEReportStubI, ReportInfo {
  String DELIMITER = "/";

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  String getName();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void safeDelete();

  @Scriptable(ScriptabilityModifier.UI)
  void removeFromAllReportGroups();
}
