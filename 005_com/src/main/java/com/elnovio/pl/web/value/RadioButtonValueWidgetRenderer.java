package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

/**
 * A radio button group will consist of a collection of radio button value widgets which are linked by a common radio
 * button group name. Each of the widgets will have a renderId which will match whatever is currently selected in the
 * radio button group, so the option which is currently selected can be determined by looking for the option with a
 * renderId that matches the requestValue which is received by RadioButtonValueWidgetUpdateHandler.
 */
public class RadioButtonValueWidgetRenderer<T extends RadioButtonValueWidget<?>> extends TemplateBasedWidgetRenderer<T> implements EditableValueRendererMixin<T> {

  private final boolean _editable;
  private final boolean _isInvalid;

  public RadioButtonValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);

    _editable = getWidget().isEditable(null);
    // Invalid state is computed only for editable buttons. Read-only ones are never marked
    // invalid.
    _isInvalid = _editable && !widget.isValid(true);
  }

  /**
   * Creates the form input name to use for the radio button group, based on the widget's radioButtonGroup value
   */
  public static String groupInputName(RadioButtonValueWidget widget) {
    // For example, group "Choice" gives "Choice_Radio". The update handler reads the request
    // parameter by this same name, so both sides stay in step.
    return widget.getRadioButtonGroup() + "_Radio";
  }

  @Override
  protected Optional<String> getWrapperTemplateName() {
    return Optional.empty();
  }

  @Override
  protected Optional<String> getPlaceholderTemplateName() {
    return DIV_WRAPPER_TEMPLATE_NAME;
  }

  @Override
  protected String getTemplatePath() {
    if (_editable) {
      return "value/EditableRadioButtonValueWidget";
    } else {
      return "value/ReadOnlyRadioButtonValueWidget";
    }
  }

  protected boolean isEditable() {
    return _editable;
  }

  @Override
  protected void buildExtraElementAttributes(HtmlAttributeBuilder attrBuilder) {
    super.buildExtraElementAttributes(attrBuilder);

    if (_editable) {
      attrBuilder
          .addAttribute("data-gw-change", getOnChangeMethod())
          .addAttribute("data-gw-confirm", getConfirmMessage())
          .addFlagAttribute("data-gw-always-change", blurBetweenChildrenTriggersChange());
    }
  }

  @Override
  protected void populateModel(HtmlTemplate.Model view) {
    final boolean checked = getWidget().isChecked();

    addOuterElementClassesStylesAndAttributesToModel(view, _isInvalid ? "gw-ValueWidget--invalid" : "");
    view.put("checked", checked);

    // Only editable buttons join a form group and record their selection.
    if (_editable) {
      initializeEditableValueModel(view);

      String groupInputName = groupInputName(getWidget());
      view.put("name", groupInputName);

      view.putConditional(getWidget().hasPermittedAction(), "actionState", "enabled");

      // Records this widget's render id only when it is checked, so the context knows which option
      // of the group is currently selected.
      getContext().rememberGroupedRenderedValue(getWidget(), groupInputName, checked
          ? Optional.of(getWidget().getRenderId())
          : Optional.empty());
    }
  }

  @Override
  public boolean isInvalid() {
    return _isInvalid;
  }

  /**
   * The group-update call always runs first, and the configured onChange method is passed to it as
   * a parameter.
   */
  @Override
  public String getOnChangeMethod() {
    String originalOnChangeMethod = EditableValueRendererMixin.super.getOnChangeMethod();
    String gwRadioUpdateChangeMethod = "gwRadioButtonGroup.updateRadioGroup";
    return gwRadioUpdateChangeMethod + " onChangeMethod:" + originalOnChangeMethod;
  }
}
