/*
 * Builds a single-choice list preference whose options are kept in the order they are added and
 * rendered through a list template. Callers construct it with the stored and default values, then
 * chain the addOption variants to fill the option map. The inherited render then calls
 * populateModel, which splits the options into the selected one and all the rest.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ListPreference extends Preference {
	private final String _selectedValue;
	private final String _defaultValue;
	/**
	 * Keyed by option value and insertion-ordered, so options render in the order added; re-adding
	 * a key replaces its Option but keeps its original position.
	 */
	private LinkedHashMap<String, Option> _options = new LinkedHashMap<>();

	public ListPreference(String name, String preferenceLabel, String defaultValue, String selectedValue) {
		super(name, preferenceLabel);
		_defaultValue = defaultValue;
		// An empty stored value becomes null, so populateModel takes its default branch for both a
		// missing and a blank value.
		if(Strings.isNullOrEmpty(selectedValue)) {
			_selectedValue = null;
		} else {
			_selectedValue = selectedValue;
		}
	}

	public ListPreference addOption(String value, String displayKey) {
		if(_options.containsKey(value)) {
			PLLoggerCategory.UI.warn("Adding a value to a list preference that previously existed on the preference.", value);
		}
		// The second argument is looked up as a display key, so addOption("x") uses "x" itself as
		// the key.
		_options.put(value, new Option(value, DisplayKey.get(displayKey)));
		return this;
	}

	public ListPreference addOption(String value) {
		return addOption(value, value);
	}

	public ListPreference addOptions(Map<String, String> valuesToDisplayKeys) {
		for(String key : valuesToDisplayKeys.keySet()) {
			addOption(key, valuesToDisplayKeys.get(key));
		}
		return this;
	}

	public ListPreference addUntranslatedOption(String value) {
		if(_options.containsKey(value)) {
			PLLoggerCategory.UI.warn("Adding a value to a list preference that previously existed on the preference.", value);
		}
		// The label is the raw value, with no display-key lookup, which suits values such as
		// numeric sizes.
		_options.put(value, new Option(value, value));
		return this;
	}

	public ListPreference addUntranslatedOptions(Collection<String> values) {
		for(String option : values) {
			addUntranslatedOption(option);
		}
		return this;
	}

	@Override
	protected void populateModel(HtmlTemplate.Model model) {
		super.populateModel(model);
		Option defaultOption = new Option(_defaultValue, DisplayKey.get("Web.Preferences.UI.Default"));
		// Null or the literal "default" means no explicit choice, so the default Option becomes
		// the selected one and no separate defaultOption entry is put.
		if(_selectedValue == null || _selectedValue.equals("default")) {
			model.put("selectedOption", defaultOption);
		} else {
			model.put("defaultOption", defaultOption);
			model.put("selectedOption", _options.get(_selectedValue));
		}
		// Because equals(null) is false, every option is listed when nothing is selected; with
		// "14" selected, every option except "14" is listed.
		model.put("notSelectedOptions", _options.values().stream().filter(opt -> !opt.getValue().equals(_selectedValue)).toArray());
	}

	@Override
	protected String getTemplateName() {
		return "prefpanel/PrefListTemplate";
	}
}
