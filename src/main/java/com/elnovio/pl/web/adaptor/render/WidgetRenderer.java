/*
 * A renderer that also exposes the widget it renders.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.widget.Widget;

public interface WidgetRenderer<T extends Widget<?>> extends Renderer {
	T getWidget();
}
