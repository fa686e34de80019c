/*
 * Adds default editable-value behaviour to a widget renderer: a disabled model flag taken from
 * whether value editing is enabled, the confirm message, and the client onChange mode;
 * implementers supply only isInvalid.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.WidgetRenderer;

public interface EditableValueRendererMixin<T extends ValueWidget<?>> extends WidgetRenderer<T> {
  default void initializeEditableValueModel(HtmlTemplate.Model model) {
    ValueWidget<?> valueWidget = getWidget();
    model.put("disabled", !valueWidget.isValueEditEnabled());
  }

  /**
   * Whether focusout between children of a widget triggers postChange.
   * @return This provides default implementation always returning false.
   */
  default boolean blurBetweenChildrenTriggersChange() {
    return false;
  }

  default String getConfirmMessage() {
    return getWidget().getConfirmMessage();
  }

  default String getOnChangeMethod() {
    ValueWidget<?> valueWidget = getWidget();
    String confirmMessage = valueWidget.getConfirmMessage();
    String onChange = null;

    // Posting on change takes priority and gives "refresh"; otherwise a confirm message or an
    // invalid state gives "noOp", and null means no change handler.
    if (valueWidget.isPostOnChange()) {
      onChange = "refresh";
    } else if (confirmMessage != null || isInvalid()) {
      onChange = "noOp";
    }

    return onChange;
  }

  boolean isInvalid();
}
