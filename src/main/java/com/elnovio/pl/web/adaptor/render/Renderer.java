package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

/**
 * A renderer that has no top-level panel can rely on getTopLevelPanelName's default of null.
 */
public interface Renderer {
	/**
	 * Returns the 'render ID' of the rendered markup, usually used as the HTML <code>id</code> attribute
	 */
	String getRenderId();

	/**
	 * Renders the widget(s) into markup
	 */
	HtmlPart render();

	/**
	 * @return the RenderContext
	 */
	RenderContext getContext();

	/**
	 * Returns the top level panel name if the renderer can specify one.
	 *
	 * @return the top level name, or null if not applicable
	 */
	default TopLevelPanelName getTopLevelPanelName() {
		return null;
	}
}
