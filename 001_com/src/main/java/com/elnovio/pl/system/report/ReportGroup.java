/*
 * Gosu-visible report group entity. UI scripts can read and replace its reports and test
 * membership, while safeDelete stays hidden from Gosu. Stored fields come from ReportGroupStubI.
 */
package com.elnovio.pl.system.report;

import com.elnovio.pl.system.report.gen.ReportGroupStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface ReportGroup extends ReportGroupStubI {
  @Scriptable(ScriptabilityModifier.UI)
  SREEReport[] getSREEReports();

  @Scriptable(ScriptabilityModifier.UI)
  void setReports(SREEReport[] reports);

  @Scriptable(ScriptabilityModifier.UI)
  boolean contains(SREEReport report);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void safeDelete();
}
