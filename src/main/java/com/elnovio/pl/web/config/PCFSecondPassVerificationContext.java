/*
 * Contract for second-pass verification state: toolbar flags registered per button and removed by
 * name, filter widgets registered and removed by iterator name, and errors passed on to a
 * verification context.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidget;

import java.util.List;

public interface PCFSecondPassVerificationContext
{
  public void registerToolbarFlag(ToolbarButtonWidget widget, String strFlag);
  public void removeFlag( String strFlag );
  public boolean hasFlags();
  public void registerFilterIterator(ToolbarFilterWidget widget);
  public List<ToolbarFilterWidget> removeFilterIterator( String strIterator );
  public void addErrors(PCFVerificationContext verificationContext);
}
