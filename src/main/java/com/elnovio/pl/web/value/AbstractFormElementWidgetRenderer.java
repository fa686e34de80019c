/*
 * Base renderer for value widgets shown as form elements. On top of the template-based renderer it
 * adds the shared model flags, CSS classes and data-gw attributes. Subclasses decide whether the
 * label is editable and which get/set type to emit. Optional hooks for invalid state and dirty
 * tracking default to not invalid and tracked.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

public abstract class AbstractFormElementWidgetRenderer<T extends ValueWidget<?>>
  extends TemplateBasedWidgetRenderer<T> {
  public AbstractFormElementWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  void initializeEditableValueModel(HtmlTemplate.Model model) {
    ValueWidget<?> valueWidget = getWidget();
    // "disabled" is the inverse of the widget's value-edit flag.
    model.put("disabled", !valueWidget.isValueEditEnabled());
    model.put("required", valueWidget.isRequired());
  }

  protected String getConfirmMessage() {
    return this.getWidget().getConfirmMessage();
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addClass("gw-ValueWidget");
    if (this.labelAsEditable()) {
      cssBuilder.addClass("gw-editable");
    }
    else {
      cssBuilder.addClass("gw-readonly");
    }

    // gw-noTrack appears only when a subclass turns dirty tracking off.
    cssBuilder.addConditionalClass(!this.shouldTrackDirtyData(), "gw-noTrack");
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);
    if (this.labelAsEditable()) {
      // The change, confirm and key hooks are emitted only when the label is editable.
      attrBuilder.addAttribute("data-gw-change", this.getOnChangeMethod())
          .addAttribute("data-gw-confirm", getConfirmMessage())
          .addAttribute("data-gw-key", this.getPostChangeOnEnterKey());
    }

    DataValueGetSetType dataValueGetSetAttrType = this.getDataValueGetSetType();
    if (dataValueGetSetAttrType != null) {
      // The attribute is left out entirely when the subclass returns null.
      attrBuilder.addAttribute("data-gw-getset", dataValueGetSetAttrType.asAttributeValue());
    }

  }

  protected String getOnChangeMethod() {
    ValueWidget<?> valueWidget = this.getWidget();
    String confirmMessage = valueWidget.getConfirmMessage();
    String onChange = null;
    // Post-on-change takes precedence and gives "refresh" even when a confirm message exists.
    // Otherwise a confirm message or invalid state gives "noOp", and with neither the result is
    // null.
    if (valueWidget.isPostOnChange()) {
      onChange = "refresh";
    }
    else if (confirmMessage != null || this.isInvalid()) {
      onChange = "noOp";
    }

    return onChange;
  }

  protected String getPostChangeOnEnterKey() {
    ValueWidget<?> valueWidget = this.getWidget();
    // Key code 13 is Enter, so the widget refreshes on Enter; the result is null when posting on
    // Enter is off.
    return valueWidget.isPostChangeOnEnter() ? "refresh key:13" : null;
  }

  protected boolean isInvalid() {
    return false;
  }

  protected abstract boolean labelAsEditable();

  protected boolean shouldTrackDirtyData() {
    return true;
  }

  protected abstract DataValueGetSetType getDataValueGetSetType();
}
