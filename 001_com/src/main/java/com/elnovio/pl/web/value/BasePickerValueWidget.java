/*
 * A text value widget with a picker. After creation it adds a clear button when its config built
 * one, and it supplies the JavaScript that empties its input.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ImageButtonWidget;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.render.RenderContext;

import gw.lang.reflect.IType;

public class BasePickerValueWidget extends TextValueWidget {
  static final String CUSTOM_PICKER_MENU_ICON_ID = "GroupPickerMenuIcon";

  public BasePickerValueWidget(BasePickerValueWidgetConfig config) {
    super(config);
  }

  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    if (getConfig().getClearButtonConfig() != null) {
      // The anonymous subclass also hides the clear button whenever the owning widget is required,
      // on top of the usual visibility test.
      ImageButtonWidget clearButton = new ImageButtonWidget(getConfig().getClearButtonConfig()) {
        public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
          return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) && !BasePickerValueWidget.this.isRequired();
        }
      };
      add(clearButton);
    }
  }

  private BasePickerValueWidgetConfig getConfig() {
    return (BasePickerValueWidgetConfig) getCompiledElement();
  }

  String getClearInputJS() {
    // Builds a call such as DHTML.clearInput('X'); from this widget's render id. The clear
    // button's browser-side action returns this string.
    return new StringBuffer().append("DHTML.clearInput('").append(getRenderId(null)).append("');").toString();
  }

  protected IType getValueExpressionType() {
    return getValueType();
  }

  public boolean isFreeInputEnabled() {

    return getPickerConfig().isFreeInputEnabled();
  }

  private BasePickerValueWidgetConfig getPickerConfig() {
    return (BasePickerValueWidgetConfig) getCompiledElement();
  }

}
