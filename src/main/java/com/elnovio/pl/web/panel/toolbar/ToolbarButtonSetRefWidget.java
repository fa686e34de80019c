/*
 * A reference widget whose getReferenceType reports ToolbarButtonSetWidget as the kind of element
 * it points to.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class ToolbarButtonSetRefWidget<T extends ToolbarButtonSetRefWidgetConfig> extends AbstractRefWidget<T> {

  public ToolbarButtonSetRefWidget(T config) {
    super(config);
  }

  @SuppressWarnings({"unchecked"})
  protected Class getReferenceType() {
    return ToolbarButtonSetWidget.class;
  }
}
