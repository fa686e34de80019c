/*
 * Alert bar widget whose visibility also depends on a dismissed state. That state is read through
 * the config's dismissed handle when one is set, and otherwise from a local flag that onDismiss
 * sets.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.render.RenderContext;

public class AlertBarWidget<T extends AlertBarWidgetConfig> extends ActionWidget<T> implements IWidgetWithIcon<T> {
    private boolean _dismissed = false;

    public AlertBarWidget(T compiledElement) {
        super(compiledElement);
    }

    @Override
    public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
        return super.isWidgetVisible(renderedOnly, renderContext, parentEditable) && !isDismissed();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isDismissed() {
        // When a getter handle exists, the local flag is ignored. A null or false result therefore
        // keeps the bar visible even after onDismiss.
        if (getConfig().getDismissed() != null) {
            return Boolean.TRUE.equals(getConfig().getDismissed().invoke(this));
        } else {
            return _dismissed;
        }
    }

    protected void onDismiss() {
        if (getConfig().getDismissedSetter() != null) {
            getConfig().getDismissedSetter().invoke(this, true);
        }
        _dismissed = true;
    }
}
