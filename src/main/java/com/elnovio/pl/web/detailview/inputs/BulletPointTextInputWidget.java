/*
 * Visibility of a bullet-point text input is delegated entirely to its value widget, passing this
 * input's own editability as the parent-editable flag.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.render.RenderContext;

public class BulletPointTextInputWidget<T extends InputWidgetConfig> extends InputWidget<T> {

  public BulletPointTextInputWidget(T config) {
    super(config);
  }

  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    return getValueWidget().isWidgetVisible(renderedOnly, renderContext, isEditable(parentEditable));
  }
}
