/*
 * A group of inputs controlled by a boolean checkbox child, holding an input-set child. After
 * creation, a PostOnChange child declared on the group is moved onto the checkbox, so change
 * posting is driven by that checkbox. The group is shown only when the base visibility holds and
 * it is either editable or its checkbox is checked, so a read-only group with an unchecked box is
 * hidden.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.BooleanValueWidget;
import com.elnovio.pl.web.value.postonchange.PostOnChangeElement;
import com.elnovio.pl.web.widget.Widget;

public class InputGroupWidget<T extends InputGroupWidgetConfig> extends Widget<T> implements IWidgetWithIcon<T>{

  public InputGroupWidget(T config) {
    super(config);
  }

  @Override
  protected void onPostCreate(final PCFVerificationContext context) {
    super.onPostCreate(context);
    // move a PostOnChange child onto the checkbox
    final PostOnChangeElement postOnChange = getChild(PostOnChangeElement.class);
    if (postOnChange != null) {
      // remove detaches the element from this group and its result is added to the checkbox; a
      // BooleanValueWidget child must exist here.
      getCheckboxWidget().add(remove(postOnChange));
    }
  }

  @Override
  public boolean isWidgetVisible(final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable) {
    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable)
      && (isEditable(parentEditable) || isChecked());
  }

  boolean isChecked() {
    return getCheckboxWidget().getBooleanValue();
  }

  BooleanValueWidget getCheckboxWidget() {
    return getChild(BooleanValueWidget.class);
  }

  InputSetWidget getInputSetWidget() {
    return getChild(InputSetWidget.class);
  }


  @Override
  public String getLabel() {
    IMethodHandle handler = getConfig().getLabel();
    return ExpressionUtil.asStringOrEmpty(handler, this);
  }

}
