/*
 * Input group whose contents are switched on by a BooleanValueWidget child. At creation any
 * post-on-change element under the group is moved onto that checkbox. The group is visible only
 * when editable or checked, and its label comes from a configured expression.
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

public class InputGroupWidget<T extends InputGroupWidgetConfig> extends Widget<T> implements IWidgetWithIcon<T> {

  public InputGroupWidget( T config ) {
    super(config);
  }

  @Override
  protected void onPostCreate( PCFVerificationContext context ) {
    super.onPostCreate(context);
    PostOnChangeElement postOnChange = getChild(PostOnChangeElement.class);
    if (postOnChange != null) {
      // Removing the element from the group and adding it to the checkbox moves it, so the
      // post-on-change setting sits on the checkbox.
      getCheckboxWidget().add(this.remove(postOnChange));
    }
  }

  @Override
  public boolean isWidgetVisible( final boolean renderedOnly, final RenderContext renderContext, Boolean parentEditable) {
    // In addition to the inherited visibility rules, a group that is not editable and unchecked is
    // hidden; an editable one shows even when unchecked.
    return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) && (isEditable(parentEditable) || isChecked());
  }

  boolean isChecked(){
    return getCheckboxWidget().getBooleanValue();
  }

  BooleanValueWidget getCheckboxWidget(){
    return getChild(BooleanValueWidget.class);
  }

  @Override
  public String getLabel() {
    IMethodHandle handler = getConfig().getLabel();
    // The configured label expression is evaluated against this widget and returned as a string.
    return ExpressionUtil.asStringOrEmpty(handler, this);
  }


}
