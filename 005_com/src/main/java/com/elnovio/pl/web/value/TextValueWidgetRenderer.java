/*
 * Renders an editable text input for a TextValueWidget. The factory returns a privacy renderer for
 * widgets in encryption mode and this renderer otherwise. The constructor reads the widget's input
 * mask once. That mask then drives the input placeholder, the padding of short displayed values
 * and the mask data attributes. Autocomplete settings and the max length are written as attributes
 * too, and subclasses can swap the mask or mark it as digit-only.
 */
package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.render.RenderContext;

public class TextValueWidgetRenderer<T extends TextValueWidget<?>> extends ValueWidgetRenderer<T>
{
  /**
   * Null when the widget has no mask. Set from the widget at construction and replaceable through
   * setInputMask.
   */
  private TextValueInputMask _inputMask;

  @CreatesWidgetRendererFactory
  public static <TV extends TextValueWidget<?>> WidgetRendererFactory<TV> createTextValueRendererFactory()
  {
    return (context, widget) -> {
      if (widget.isInEncryptionMode()) {
        return new PrivacyValueWidgetRenderer<>(context, widget);
      }
      return new TextValueWidgetRenderer<>(context, widget);
    };
  }

  /**
   * Constructor that takes a render context.
   *
   * @param context the render context.
   */
  public TextValueWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
    _inputMask = getWidget().getInputMask().orElse(null);
  }

  protected void setInputMask(TextValueInputMask mask) {
    _inputMask = mask;
  }

  private boolean hasActiveInputMask() {
    return _inputMask != null && _inputMask.isActiveMask();
  }

  @Override
  protected String getPlaceholderForInput() {
    // Any mask, active or not, becomes the input placeholder.
    return _inputMask != null ? _inputMask.getMask() : null;
  }

  @Override
  protected String processCurrentValueForEditableDisplay(String currentValue) {
    // Short values are padded with the rest of the mask: mask ##-## and value 12 give 12-##.
    // Values as long as the mask, or longer, are left as they are.
    if (hasActiveInputMask() && !Strings.isNullOrEmpty(currentValue)) {
      String maskString = _inputMask.getMask();
      int currLength = currentValue.length();
      if (currLength < maskString.length()) {
        currentValue += maskString.substring(currLength);
      }
    }
    return currentValue;
  }

  protected boolean isDigitsOnlyInputMask() {
    return false;
  }

  @Override
  protected void populateEditableValueModel(HtmlTemplate.Model model) {
    super.populateEditableValueModel(model);
    int maxlength = getWidget().getMaxChars();
    // getMaxChars returns 0 for no limit, so maxlength is emitted only for positive values.
    model.putConditional(maxlength > 0, "maxlength", maxlength);
  }

  @Override
  protected void populateEditableSystemAttributes(HtmlAttributeBuilder attributeBuilder) {
    super.populateEditableSystemAttributes(attributeBuilder);

    if (getWidget().hasAutoCompleter()) {
      int characterThreshold = getWidget().getAutoCompleteTriggerChars();
      // Render ids of the argument widgets, leaving out this widget's own slot.
      String dependentWidgetsIds = getWidget().getAutoCompleteArgIds();
      attributeBuilder.addFlagAttribute("data-gw-autocomplete", true)
              .addAttribute("data-gw-char-threshold", Integer.toString(characterThreshold))
              .addAttribute("data-gw-dependent-fields", dependentWidgetsIds);
    }
    if (hasActiveInputMask()) {
      attributeBuilder.addAttribute("data-gw-input-mask", _inputMask.getMask());
      _inputMask.getCustomPlaceholderCharacter().ifPresent(
          c -> attributeBuilder.addAttribute("data-gw-input-mask-placeholder", String.valueOf(c)));
      if (isDigitsOnlyInputMask()) {
        attributeBuilder.addAttribute("data-gw-digit-mask", "true");
      }
    }
  }

  @Override
  protected boolean shouldSaveUnformattedValueForSmokeTest() {
    // A copy is saved only when the formatted and unformatted values differ, and never for row
    // tree cells.
    return !getFormattedValue().equals(getUnformattedValue()) && !isInRowTreeCell();
  }

  private boolean isInRowTreeCell() {
    ValueWrapperWidget wrapperWidget = getWidget().getValueWrapperWidget();
    return wrapperWidget instanceof CellWidget &&
           ((CellWidget)wrapperWidget).getRow().isRowTreeRow();
  }
}
