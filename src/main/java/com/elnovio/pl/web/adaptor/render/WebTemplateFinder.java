/*
 * Looks up an HTML template by its path-style name.
 */
package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.htmltemplate.HtmlTemplate;

public interface WebTemplateFinder {
	HtmlTemplate findTemplate(String templatePath);
}
