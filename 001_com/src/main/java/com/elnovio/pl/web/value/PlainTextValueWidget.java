package com.elnovio.pl.web.value;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.util.StringUtil;

import org.apache.commons.lang.StringUtils;

public class PlainTextValueWidget extends TextValueWidget {
  public PlainTextValueWidget(final PlainTextValueWidgetConfig compiledElement) {
    super(compiledElement);
  }

  /**
   * @return  the current value, or the empty label if the value is empty and the widget is editable
   */
  @Override
  public String getCurrentValueAsString() {
    String currentValueAsString = super.getCurrentValueAsString();
    // Null and "" both count as empty.
    if (StringUtils.isEmpty(currentValueAsString)) {
      // Read-only widgets keep the empty value rather than showing the "none selected" label.
      if (isEditable(null)) {
        return getEmptyLabel();
      }
      // non-editable, leave empty
    }

    return currentValueAsString;
  }

  /**
   * @return displayed message when picker value is undefined
  */
  private String getEmptyLabel() {
    // Without a configured emptyLabel the localized default is used. A configured expression that
    // yields null gives "".
    if (config().getEmptyLabel() == null) {
      return PLDisplayKeys.Java_TextValueWidget_NoneSelected.localize();
    }
    else {
      return StringUtil.asStringOrEmpty(config().getEmptyLabel().invoke(this));
    }
  }

  @Override
  public boolean isActionEnabled() {
    if (config().getActionEnabled() == null) {
      return super.isActionEnabled();
    } else {
      // Both the inherited check and the expression must pass. The expression enables the action
      // only if it returns Boolean.TRUE, so null or a non-Boolean result disables it.
      return super.isActionEnabled() && Boolean.TRUE.equals(config().getActionEnabled().invoke(this));
    }
  }

  private PlainTextValueWidgetConfig config() {
    return (PlainTextValueWidgetConfig) getCompiledElement();
  }
}
