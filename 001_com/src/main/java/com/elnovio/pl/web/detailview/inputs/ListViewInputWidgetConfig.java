/*
 * Configuration for a panel input that references a list view section. After the parent
 * verification runs, it requires at least one Toolbar child config.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.listview.ListViewWidgetConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;

public class ListViewInputWidgetConfig extends PanelInputWidgetConfig {

  @Override
  protected Class<? extends SectionWidgetConfig> getReferenceType() {
    return ListViewWidgetConfig.class;
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    int numToolbarChildren = getChildren(ToolbarWidgetConfig.class).size();
    // A missing toolbar is recorded as an error on the verification context rather than thrown.
    if (numToolbarChildren == 0) {
      context.addError(this, "must contain a Toolbar child", null);
    }
  }

}
