/*
 * Reports ScreenWidget to its reference-widget base class as the type of widget it refers to.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.panel.AbstractRefWidget;

public class ScreenRefWidget<T extends ScreenRefWidgetConfig> extends AbstractRefWidget<T> {
    public ScreenRefWidget(T config) {
        super(config);
    }

    @Override
    protected Class getReferenceType() {
        return ScreenWidget.class;
    }
}
