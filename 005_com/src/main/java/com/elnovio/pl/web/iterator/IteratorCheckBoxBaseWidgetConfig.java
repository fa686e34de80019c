/*
 * Configures iterator checkboxes so that reading the value returns the matching widget's
 * getCheckedValue and writing it calls setCheckedValue. The matching widget is the one resolved
 * from the evaluation context. It also reports no known unavailable or read-only ancestor.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.value.ValueWidgetConfig;

public abstract class IteratorCheckBoxBaseWidgetConfig extends ValueWidgetConfig {
  public IteratorCheckBoxBaseWidgetConfig() {
    setValueExpression(new IteratorCheckBoxValue());
    setSetter(new IteratorCheckBoxSetter());
  }

  @Override
  protected boolean hasKnownUnavailableAncestor() {
    return false;
  }

  @Override
  protected boolean hasKnownReadOnlyAncestor() {
    return false;
  }

  private class IteratorCheckBoxValue extends JavaMethodHandle {
    @Override
    public Object invoke(PCFThisSymbolProvider context, Object ... args) {
      IteratorCheckBoxBaseWidget widget = (IteratorCheckBoxBaseWidget) getCorrespondingWidget(context);
      return widget.getCheckedValue();
    }
  }

  private class IteratorCheckBoxSetter extends JavaMethodHandle {
    @Override
    public Object invoke(PCFThisSymbolProvider context, Object ... args) {
      IteratorCheckBoxBaseWidget widget = (IteratorCheckBoxBaseWidget) getCorrespondingWidget(context);
      // args[0] is cast to Boolean and unboxed, so a null or non-Boolean argument throws here
      // instead of changing the widget.
      widget.setCheckedValue((Boolean) args[0]);
      return null;
    }
  }

}
