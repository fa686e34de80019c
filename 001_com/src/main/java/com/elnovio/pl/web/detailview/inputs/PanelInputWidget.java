/*
 * Abstract panel reference used as a detail view input. It exposes label, label style, bold,
 * label-above and width settings, each read from its compiled PanelInputWidgetConfig.
 * PanelInputRenderer uses these settings to lay out the label and panel cells.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.panel.PanelRefWidget;

public abstract class PanelInputWidget extends PanelRefWidget {

  protected PanelInputWidget(PanelInputWidgetConfig config) {
    super(config);
  }

  @Override
  public String getLabel() {
    // The configured label is evaluated as an expression against this widget.
    String label = ExpressionUtil.asStringOrEmpty(config().getLabel(), this);
    return label;
  }

  public String getLabelStyleClass() {
    return config().getLabelStyleClass();
  }

  public boolean isBoldLabel() {
    return config().isBoldLabel();
  }

  public boolean isLabelAbove() {
    return config().isLabelAbove();
  }

  public String getWidth() {
    return config().getWidth();
  }

  /**
   * Indicates if this is a DV with inline data.
   *
   * @return true if this is a DV with inline data
   */
  public boolean isDVInline() {
    DetailViewWidget viewWidget = PCFElementFindUtil.findAncestor(this, DetailViewWidget.class);
    // Returns false when there is no DetailViewWidget ancestor, so the renderer then prints the
    // two leading empty cells.
    return (viewWidget != null) && viewWidget.isInline();
  }

  private PanelInputWidgetConfig config() {
    return (PanelInputWidgetConfig) getCompiledElement();
  }
}
