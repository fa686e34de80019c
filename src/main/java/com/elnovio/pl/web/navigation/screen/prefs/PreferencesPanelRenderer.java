/*
 * Renders the preferences panel. renderChildren first registers the preferences into per-category
 * lists, reading each one's stored and default value. It then renders each preference, drops the
 * empty parts of hidden ones, and wraps the rest in a category block. render combines those
 * category parts with a panel model that carries the heading and button labels. Categories appear
 * in the order of their first registered preference, not in enum order.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.adaptor.render.AreaRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;
import com.elnovio.pl.web.config.client.ClientProperties;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.system.server.ServerModeUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.PropertyKey;

public class PreferencesPanelRenderer extends AreaRenderer implements TemplateRendererMixin {

	/**
	 * Keeps categories in first-insertion order, so the panel shows UI, DATES, GENERAL, DEBUG,
	 * CURRENCY, ACCESSIBILITY as they are registered below.
	 */
	private final Map<PrefCategory, List<Preference>> _prefsByCategory = Maps.newLinkedHashMap();
	/**
	 * Each call reads the current stored and default values and appends to _prefsByCategory;
	 * within a category, rows follow the order of these calls.
	 */
	private void buildPreferences() {
		// UI Prefs first
		buildListPref(PrefCategory.UI, "fontSize", "Web.Preferences.UI.FontSize")
				.addUntranslatedOptions(ClientProperties.getFontSizes());

		buildListPref(PrefCategory.UI, "globalSpacingModifier", "Web.Preferences.UI.GlobalSpacingModifier")
				.addUntranslatedOptions(ClientProperties.getGlobalSpacingModifiers());

		// Theme options map file names to display keys, so their labels are translated, unlike the
		// font size and spacing options above.
		buildListPref(PrefCategory.UI, "theme", "Web.Preferences.UI.CurrentTheme")
					.addOptions(ClientProperties.getThemeFileNamesAndDisplayKeys());

		buildBooleanPref(PrefCategory.UI, "leftAlignTopToolbar", "Web.Preferences.UI.LeftAlignTopToolbar");
		buildBooleanPref(PrefCategory.UI, "highlightDirtyData", "Web.Preferences.UI.HighlightDirtyData");


		// Date prefs second
		buildBooleanPref(PrefCategory.DATES, "complexDatePicker","Web.Preferences.Dates.UseComplexDatePickerOptions");
		buildBooleanPref(PrefCategory.DATES, "smallDatePicker","Web.Preferences.Dates.smallDatePicker");
		buildBooleanPref(PrefCategory.DATES, "focusOpenDatePicker","Web.Preferences.Dates.focusOpenDatePicker");
		buildBooleanPref(PrefCategory.DATES, "todayClosesDatePicker","Web.Preferences.Dates.todayClosesDatePicker");
		buildBooleanPref(PrefCategory.DATES, "capDateTimeUserInput","Web.Preferences.Dates.capDateTimeUserInput");


		// General Prefs third
		buildBooleanPref(PrefCategory.GENERAL, "alwaysConfirmNavigation", "Web.Preferences.General.confirmNavigation");
		buildBooleanPref(PrefCategory.GENERAL, "disableBrowserAutocomplete", "Web.Preferences.General.disableBrowserAutocomplete");
		buildBooleanPref(PrefCategory.GENERAL, "scrollToTopOnError", "Web.Preferences.General.scrollToTopOnError");
		buildBooleanPref(PrefCategory.GENERAL, "keyboardNavSelectsListDetail", "Web.Preferences.General.keyboardNavSelectsListDetail");
		buildBooleanPref(PrefCategory.GENERAL, "replaceWordProcessingCharacters", "Web.Preferences.General.replaceWordProcessingCharacters");


		// Debug prefs fourth
		buildBooleanPref(PrefCategory.DEBUG, "showDrawFlash","Web.Preferences.Debug.DrawFlash");
		buildBooleanPref(PrefCategory.DEBUG, "ignorePCFWidthsAndHeights","Web.Preferences.Debug.ignorePCFWidthsAndHeights");
		buildBooleanPref(PrefCategory.DEBUG, "outlinePCFWidthsAndHeights","Web.Preferences.Debug.outlinePCFWidthsAndHeights");
		buildBooleanPref(PrefCategory.DEBUG, "showWidgetTypesAsInlineTitles", "Web.Preferences.Debug.showWidgetTypesAsInlineTitles");


		// Currency prefs fifth
		buildBooleanPref(PrefCategory.CURRENCY, "enableMacroChars", "Web.Preferences.Currency.Macros");
		buildBooleanPref(PrefCategory.CURRENCY, "copyAndCutGrabSymbol", "Web.Preferences.Currency.CopySymbol");
		buildBooleanPref(PrefCategory.CURRENCY, "default0Placeholder", "Web.Preferences.Currency.default0Placeholder");


		// Accessibility last!
		buildBooleanPref(PrefCategory.ACCESSIBILITY, "forceTextShadows","Web.Preferences.UI.ForceTextShadows");
		buildBooleanPref(PrefCategory.ACCESSIBILITY, "lockFocusInApplication","Web.Preferences.UI.lockFocusInApplication");
		buildBooleanPref(PrefCategory.ACCESSIBILITY, "disableFocusOutline","Web.Preferences.UI.FocusOutline");
		buildBooleanPref(PrefCategory.ACCESSIBILITY, "smartTouchRejection", "Web.Preferences.General.smartTouchRejection");
		buildBooleanPref(PrefCategory.ACCESSIBILITY, "tabIndexedTooltips", "Web.Preferences.Accessibility.tabIndexedTooltips");
	}

	/**
	 * Constant order here does not drive display order; each constant holds the display key used
	 * both as the block's id and, translated, as its label.
	 */
	private enum PrefCategory {
		ACCESSIBILITY("Web.Preferences.Accessibility"),
		CURRENCY("Web.Preferences.Currency"),
		UI("Web.Preferences.UI"),
		DATES("Web.Preferences.Dates"),
		GENERAL("Web.Preferences.General"),
		DEBUG("Web.Preferences.Debug");

		private String _displayKey;

		PrefCategory(@PropertyKey(resourceBundle = "locale.display") String displayKey) {
			_displayKey = displayKey;
		}

		private String getLabel() {
			return DisplayKey.get(_displayKey);
		}

		HtmlPart render(RenderContext context, List<HtmlPart> childPrefs) {
			// The list holds only visible preferences, so a fully hidden category emits nothing
			// rather than an empty block.
			if (childPrefs.size() == 0) {
				return HtmlPart.EMPTY;
			}
			// Debug options show in dev server mode; in any other mode they show only when the
			// client property enables them.
			if (this == DEBUG && !ServerModeUtil.isDev() && !ClientProperties.showDebugPreferencesInProductionMode()) {
				return HtmlPart.EMPTY;
			}
			// categoryName is the lowercased constant, e.g. DATES gives "dates".
			HtmlTemplate.Model model =
					context.getTemplate("prefpanel/PrefCategoryTemplate").createModel()
							.put("id", _displayKey)
							.put("categoryName", this.name().toLowerCase())
							.put("categoryLabel", getLabel());

			return HtmlPart.createFromTemplateModelNoId(model, childPrefs);
		}
	}

	private void addPref(PrefCategory cat, Preference pref) {
		// Creates the category's list with its first preference, which fixes the category's place
		// in the map's order.
		_prefsByCategory.computeIfAbsent(cat, p -> Lists.newArrayList()).add(pref);
	}

	private String getPrefVal(String key) {
		// Null when the user has stored nothing, which ListPreference treats as selecting its
		// default.
		return getContext().getPrefPanelPrefOrDefault(key, null);
	}

	private String getDefaultVal(String key) {
		return ClientProperties.getPrefPanelDefault(key);
	}

	private void buildBooleanPref(PrefCategory cat, String name, String displayKeyPath) {
		addPref(cat, new BooleanPreference(name, displayKeyPath, getDefaultVal(name), getPrefVal(name)));
	}

	private ListPreference buildListPref(PrefCategory cat, String name, String displayKeyPath) {
		ListPreference lp = new ListPreference(name, displayKeyPath, getDefaultVal(name), getPrefVal(name));
		addPref(cat, lp);
		return lp;
	}

	/**
	 * Static so it can be passed to the superclass constructor, where instance fields cannot be
	 * referenced.
	 */
	private static String _renderId = RenderContext.PREF_PANEL_KEY;
	
	public PreferencesPanelRenderer(RenderContext context) {
		super(context, _renderId);
	}

	@Override
	protected List<HtmlPart> renderChildren() {
		// Fills _prefsByCategory before the map is read below; each pass reads stored values from
		// the current context.
		buildPreferences();
		return _prefsByCategory.keySet().stream().map(prefCategory -> {
			// Hidden preferences render as HtmlPart.EMPTY and are removed by identity, so the
			// category's size check counts only visible rows.
			List<HtmlPart>  prefsHtml =_prefsByCategory.get(prefCategory).stream().map(p -> p.render(getContext()))
					.filter(p -> p != HtmlPart.EMPTY)
					.collect(Collectors.toList());

			//Check if we even need the pccategory
			return prefCategory.render(getContext(), prefsHtml);
		}).collect(Collectors.toList());
	}

	@Override
	public String getRenderId() {
		return _renderId;
	}

	@Override
	public HtmlPart render() {
		// Only the panel part carries the pref-panel render id; the category and preference parts
		// are created without ids.
		return HtmlPart.createFromTemplateModel(getRenderId(), getPreferenceModel(), renderChildren());
	}

	private HtmlTemplate.Model getPreferenceModel() {
		// The panel model carries only translated labels for the heading and the restore, save and
		// cancel buttons.
		HtmlTemplate.Model model = getTemplateModel("prefpanel/PreferencesPanelTemplate");
		model.put("preferencesLabel", DisplayKey.get("Web.Preferences"));
		model.put("restoreDefaultsLabel", DisplayKey.get("Web.Preferences.RestoreDefaults"));
		model.put("saveLabel", DisplayKey.get("Button.Save"));
		model.put("cancelLabel", DisplayKey.get("Button.Cancel"));
		return model;
	}
}
