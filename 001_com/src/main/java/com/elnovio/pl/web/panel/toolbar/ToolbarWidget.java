/*
 * Runtime toolbar widget. It exposes the reflect-on-bottom flag from its compiled config and holds
 * at most one associated iterator widget, which the renderer uses for filters and paging.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.panel.PanelRefWidget;
import com.elnovio.pl.web.widget.Widget;

/**
 * At runtime, a Widget for a Toolbar element.
 */
public class ToolbarWidget extends Widget {
  /**
   * Construct this Widget for the specified PCF Toolbar element.
   * @param config the compiled Toolbar element
   */
  public ToolbarWidget(ToolbarWidgetConfig config) {
    super(config);
  }
  
  public boolean isReflectOnBottom() {
    return getConfig().isReflectOnBottom();
  }
  
  public IteratorWidget getAssociatedIteratorWidget() {
    return _associatedIteratorWidget;
  }
  
  /**
   * The first association wins. While an iterator is set, this returns false and keeps the
   * existing one, so clearAssociatedIteratorWidget must run before a different iterator can be
   * attached.
   */
  public boolean associateWithIteratorWidget(IteratorWidget iteratorWidget) {
    if (_associatedIteratorWidget == null) {
      _associatedIteratorWidget = iteratorWidget;
      return true;
    }
    else {
      return false;
    }
  }

  public void clearAssociatedIteratorWidget() {
    _associatedIteratorWidget = null;
  }
  
  private ToolbarWidgetConfig getConfig() {
    return (ToolbarWidgetConfig)getCompiledElement();
  }
  
  private String getAssociatedSectionId() {
    if (getParent() instanceof PanelRefWidget) {
      return ((PanelRefWidget)getParent()).getSharedSectionId();
    }
    else {
      return "";
    }
  }

  private IteratorWidget _associatedIteratorWidget;
}
