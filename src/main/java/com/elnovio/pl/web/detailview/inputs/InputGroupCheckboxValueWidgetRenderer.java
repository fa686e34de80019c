/*
 * Renders the checkbox that opens and closes an input group. It hides itself when not editable, or
 * when it is unavailable unless it must always show. Unless post-on-change is set, its change
 * handler is a client-side toggle naming its render id. The editable template gets its checked
 * state as "expanded" and a localized visibility-toggle label.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidgetRenderer;

import gw.api.locale.DisplayKey;

public class InputGroupCheckboxValueWidgetRenderer<T extends InputGroupCheckboxValueWidget<?>> extends ValueWidgetRenderer<T> {

  public InputGroupCheckboxValueWidgetRenderer( RenderContext context, T widget ) {
    super(context, widget);
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.CHECKBOX;
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer() {
    // Returns null, so no enclosing style container class is named.
    return null;
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/InputGroupCheckboxValueWidget";
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses(cssBuilder);
    InputGroupCheckboxValueWidget checkbox = getWidget();

    // Not editable: always hidden. Editable but not always shown: hidden only when unavailable.
    // Editable and always shown: never hidden here.
    if(!checkbox.isEditable(null)){
      cssBuilder.addClass("gw-hidden");
    } else if(!getWidget().isAlwaysShowCheckbox()) {
      cssBuilder.addConditionalClass(!checkbox.isAvailable(), "gw-hidden");
    }
  }

  @Override
  public String getOnChangeMethod() {
    if(getWidget().isPostOnChange()){
      return super.getOnChangeMethod();
    } else {
      // For example, a render id of "g1" gives "gwInputGroup.toggle checkboxId:g1".
      return "gwInputGroup.toggle checkboxId:" + getRenderId();
    }
  }

  @Override
  protected void populateEditableValueModel( HtmlTemplate.Model model ) {
    super.populateEditableValueModel(model);
    InputGroupCheckboxValueWidget checkbox = getWidget();
    // The checked value drives the expanded state the template shows.
    model.put("expanded", checkbox.getBooleanValue());
    model.put("label", DisplayKey.get("Web.Aria.Label.InputGroupCheckboxVisibilityToggle", checkbox.getLabel()));
  }
}
