/*
 * Renders a bullet point text widget like a text widget, swapping in bullet point templates for
 * the action and read-only forms; editable output keeps the inherited text template.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class BulletPointTextValueWidgetRenderer<T extends BulletPointTextValueWidget<?>> extends TextValueWidgetRenderer<T> {

  public BulletPointTextValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getActionValueTemplatePath() {
    return "value/ActionBulletPointTextValueWidget";
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "value/ReadOnlyBulletPointTextValueWidget";
  }
}
