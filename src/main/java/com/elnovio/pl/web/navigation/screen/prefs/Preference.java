/*
 * Base for one preference row: subclasses supply a template name and extend populateModel, calling
 * super first. render skips preferences hidden by client properties; otherwise it fills a fresh
 * template model and wraps it as HTML with no id.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.config.client.ClientProperties;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;

import org.jetbrains.annotations.PropertyKey;

abstract class Preference {
	private final String _name;
	private final String _labelDisplayKey;

	protected Preference(String name, @PropertyKey(resourceBundle = "locale.display") String labelDisplayKey) {
		_name = name;
		_labelDisplayKey = labelDisplayKey;
	}

	protected void populateModel(HtmlTemplate.Model model) {
		// The template receives the prefixed name, so fontSize becomes GwPreference_fontSize.
		model.put("name", "GwPreference_" + _name);
		model.put("label", DisplayKey.get(_labelDisplayKey));
	}

	protected abstract String getTemplateName();

	public HtmlPart render(RenderContext context) {
		if (ClientProperties.isPreferenceHidden(_name)) {
			return HtmlPart.EMPTY;
		}
		HtmlTemplate.Model model = context.getTemplate(getTemplateName()).createModel();
		populateModel(model);
		return HtmlPart.createFromTemplateModelNoId(model);
	}
}
