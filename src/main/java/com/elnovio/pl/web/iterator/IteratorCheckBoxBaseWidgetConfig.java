/*
 * Base config for iterator checkboxes whose value is held on the widget rather than in a bound
 * model. The constructor installs a value expression and a setter that both look up the matching
 * IteratorCheckBoxBaseWidget and read or write its checked value. Printing is blank, and ancestors
 * are never treated as known to be unavailable or read-only.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.print.BlankPrinter;
import com.elnovio.pl.web.value.ValueWidgetConfig;

public abstract class IteratorCheckBoxBaseWidgetConfig extends ValueWidgetConfig {
    @Override
    public Class getPrinterClass() {
        return BlankPrinter.class; // Checkboxes do not add their values to print output.
    }

    public IteratorCheckBoxBaseWidgetConfig() {
        // Both handles resolve the widget from the context on each call, so one config serves
        // every checkbox instance built from it.
        setValueExpression(new IteratorCheckBoxValue());
        setSetter(new IteratorCheckBoxSetter());
    }
    private class IteratorCheckBoxValue extends JavaMethodHandle {
        public Object invoke(PCFThisSymbolProvider context, Object... unused) {
            IteratorCheckBoxBaseWidget checkBox = (IteratorCheckBoxBaseWidget)getCorrespondingWidget(context);
            return checkBox.getCheckedValue();
        }
    }

    private class IteratorCheckBoxSetter extends JavaMethodHandle {
        public Object invoke(PCFThisSymbolProvider context,  Object ... args) {
            IteratorCheckBoxBaseWidget checkBox = (IteratorCheckBoxBaseWidget)getCorrespondingWidget(context);
            // The setter expects a Boolean as the first argument and always returns null.
            checkBox.setCheckedValue((Boolean) args[0]);
            return null;
        }
    }

    @Override
    protected boolean hasKnownUnavailableAncestor() {
        // Returning false means no ancestor is assumed to be unavailable, so availability is never
        // settled from the ancestors alone.
        return false;
    }

    @Override
    protected boolean hasKnownReadOnlyAncestor() {
        return false;
    }
}
