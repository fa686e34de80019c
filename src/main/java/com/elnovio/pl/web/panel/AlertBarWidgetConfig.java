/*
 * Configuration for an alert bar that wires its child close button after deserialization. With
 * allowDismiss, the button gets a shared listener that calls onDismiss on the enclosing alert bar;
 * otherwise the button is hidden. It also holds the optional dismissed getter and setter handles
 * that AlertBarWidget reads.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ImageButtonWidgetConfig;
import com.elnovio.pl.web.action.icon.ActionWidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class AlertBarWidgetConfig extends ActionWidgetWithIconConfig {
    /**
     * Stateless and shared by all configs; it requires the event source's parent to be the
     * AlertBarWidget.
     */
    private final static ActionListener ACTION_LISTENER = new AbstractActionListener() {
        @Override
        public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
            ((AlertBarWidget) eventSource.getParent()).onDismiss();
        }
    };

    private boolean allowDismiss;
    private IMethodHandle _dismissed;
    private IMethodHandle _setDismissed;

    @Override
    public void afterDeserialize() {
        super.afterDeserialize();
        // The config must contain an ImageButtonWidgetConfig child, since the result is used
        // without a null check.
        ImageButtonWidgetConfig closeButton = getChild(ImageButtonWidgetConfig.class);
        if (allowDismiss) {
            closeButton.setAction(ACTION_LISTENER);
        } else {
            closeButton.setVisible(BooleanMethodHandle.FALSE);
        }
    }

    public IMethodHandle getDismissed() {
        return _dismissed;
    }

    public IMethodHandle getDismissedSetter() {
        return _setDismissed;
    }
}
