/*
 * Renders the preferences panel. It builds the preferences from client defaults and the user's
 * saved values and groups them by category. Each preference is rendered, and each category wraps
 * its rendered preferences. The categories then sit inside the panel template along with its
 * heading and button labels. The category map is filled only when renderChildren calls
 * buildPreferences, so rendering depends on that call happening before the map is read.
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

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.PropertyKey;

public class PreferencesPanelRenderer extends AreaRenderer implements TemplateRendererMixin
{

  /**
   * A linked map, so categories render in order of first use in buildPreferences (UI, DATES,
   * GENERAL, DEBUG, CURRENCY), not in enum declaration order. Within a category, preferences keep
   * their call order.
   */
  private final Map<PrefCategory, List<Preference>> _prefsByCategory = Maps.newLinkedHashMap();

  /**
   * Each call looks up the saved and default value for the name, builds the preference and appends
   * it to its category. List preferences take their options from ClientProperties.
   */
  private void buildPreferences()
  {

    buildBooleanPref( PrefCategory.UI, "disableFocusOutline", "Web.Preferences.UI.FocusOutline" );
    buildListPref( PrefCategory.UI, "fontSize", "Web.Preferences.UI.FontSize" ).addUntranslatedOptions( ClientProperties.getFontSizes() );
    buildListPref( PrefCategory.UI, "globalSpacingModifier", "Web.Preferences.UI.GlobalSpacingModifier" ).addUntranslatedOptions( ClientProperties.getGlobalSpacingModifiers() );
    buildListPref( PrefCategory.UI, "theme", "Web.Preferences.UI.CurrentTheme" ).addOptions( ClientProperties.getThemeFileNamesAndDisplayKeys() );
    buildBooleanPref( PrefCategory.UI, "leftAlignTopToolbar", "Web.Preferences.UI.LeftAlignTopToolbar" );
    buildBooleanPref( PrefCategory.UI, "highlightDirtyData", "Web.Preferences.UI.HighlightDirtyData" );

    buildBooleanPref( PrefCategory.DATES, "complexDatePicker", "Web.Preferences.Dates.UseComplexDatePickerOptions" );
    buildBooleanPref( PrefCategory.DATES, "smallDatePicker", "Web.Preferences.Dates.smallDatePicker" );
    buildBooleanPref( PrefCategory.DATES, "focusOpenDatePicker", "Web.Preferences.Dates.focusOpenDatePicker" );
    buildBooleanPref( PrefCategory.DATES, "todayClosesDatePicker", "Web.Preferences.Dates.todayClosesDatePicker" );
    buildBooleanPref( PrefCategory.DATES, "capDateTimeUserInput", "Web.Preferences.Dates.capDateTimeUserInput" );

    buildBooleanPref( PrefCategory.GENERAL, "alwaysConfirmNavigation", "Web.Preferences.General.confirmNavigation" );
    buildBooleanPref( PrefCategory.GENERAL, "disableBrowserAutocomplete", "Web.Preferences.General.disableBrowserAutocomplete" );
    buildBooleanPref( PrefCategory.GENERAL, "scrollToTopOnError", "Web.Preferences.General.scrollToTopOnError" );
    // Developer
    buildBooleanPref( PrefCategory.DEBUG, "showDrawFlash", "Web.Preferences.Debug.DrawFlash" );
    buildBooleanPref( PrefCategory.DEBUG, "ignorePCFWidthsAndHeights", "Web.Preferences.Debug.ignorePCFWidthsAndHeights" );
    buildBooleanPref( PrefCategory.DEBUG, "outlinePCFWidthsAndHeights", "Web.Preferences.Debug.outlinePCFWidthsAndHeights" );
    buildBooleanPref( PrefCategory.DEBUG, "showWidgetTypesAsInlineTitles", "Web.Preferences.Debug.showWidgetTypesAsInlineTitles" );

    // Currency
    buildBooleanPref( PrefCategory.CURRENCY, "enableMacroChars", "Web.Preferences.Currency.Macros" );
    buildBooleanPref( PrefCategory.CURRENCY, "copyAndCutGrabSymbol", "Web.Preferences.Currency.CopySymbol" );
    buildBooleanPref( PrefCategory.CURRENCY, "default0Placeholder", "Web.Preferences.Currency.default0Placeholder" );

  }

  private void addPref( PrefCategory cat, Preference pref )
  {
    // Creates the category's list on its first use.
    _prefsByCategory.computeIfAbsent( cat, p -> Lists.newArrayList() ).add( pref );
  }

  private String getPrefVal( String k )
  {
    // Reads the user's saved value for the key from the render context, with null as the fallback.
    // Both preference classes treat null as not set.
    return this.getContext().getPrefPanelPrefOrDefault( k, null );
  }

  private String getDefaultVal( String k )
  {
    // The client-configured default for the key, passed to each preference alongside the saved
    // value.
    return ClientProperties.getPrefPanelDefault( k );
  }

  private void buildBooleanPref( PrefCategory cat, String name, String displayKeyPath )
  {
    addPref( cat, new BooleanPreference( name, displayKeyPath, getDefaultVal( name ), getPrefVal( name ) ) );
  }

  private ListPreference buildListPref( PrefCategory cat, String name, String displayKeyPath )
  {
    // The instance is registered before it is returned. Options the caller chains on afterwards
    // still appear when it renders, because the category list holds this same object.
    ListPreference lp = new ListPreference( name, displayKeyPath, getDefaultVal( name ), getPrefVal( name ) );
    addPref( cat, lp );
    return lp;
  }

  private enum PrefCategory
  {
    /**
     * Each constant holds the display key for its category heading.
     */
    CURRENCY( "Web.Preferences.Currency" ), UI( "Web.Preferences.UI" ), DATES( "Web.Preferences.Dates" ), GENERAL( "Web.Preferences.General" ), DEBUG( "Web.Preferences.Debug" );

    private String _displayKey;

    PrefCategory( @PropertyKey(resourceBundle = "locale.display") String displayKey )
    {
      _displayKey = displayKey;
    }

    private String getLabel()
    {
      return DisplayKey.get( _displayKey );
    }

    HtmlPart render( RenderContext context, List<HtmlPart> childPrefs )
    {
      // categoryName is the lowercased constant name, so DATES becomes "dates". categoryLabel is
      // the localized heading.
      HtmlTemplate.Model model = context.getTemplate( "prefpanel/PrefCategoryTemplate" ).createModel() //NO I18N
        .put( "categoryName", name().toLowerCase() ) //NO I18N
        .put( "categoryLabel", getLabel() ); //NO I18N
      // The rendered preference parts become this category part's children.
      return HtmlPart.createFromTemplateModelNoId( model, childPrefs );
    }
  }

  /**
   * Shared by the constructor and getRenderId, so the area is registered and reported under the
   * same id.
   */
  private static String _renderId = RenderContext.PREF_PANEL_KEY;

  public PreferencesPanelRenderer( RenderContext context )
  {
    super( context, _renderId );
  }

  @Override
  protected List<HtmlPart> renderChildren()
  {
    buildPreferences();
    // For each category, renders its preferences in list order, then wraps them in the category
    // part.
    return _prefsByCategory.keySet().stream().map( prefCategory -> {
      List<HtmlPart> prefsHtml = _prefsByCategory.get( prefCategory ).stream().map( p -> p.render( getContext() ) ).collect( Collectors.toList() );
      return prefCategory.render( getContext(), prefsHtml );
    } ).collect( Collectors.toList() );
  }

  @Override
  public String getRenderId()
  {
    return _renderId;
  }

  @Override
  public HtmlPart render()
  {
    // Top-level part with the panel id, the label model and one child per category.
    return HtmlPart.createFromTemplateModel( getRenderId(), getPreferenceModel(), renderChildren() );
  }

  private HtmlTemplate.Model getPreferenceModel()
  {
    // Only labels go into this model; the preference content arrives as children.
    HtmlTemplate.Model model = getTemplateModel( "prefpanel/PreferencesPanelTemplate" ); //NO I18N
    model.put( "preferencesLabel", DisplayKey.get( "Web.Preferences" ) );
    model.put( "eraseStorageLabel", DisplayKey.get( "Web.Preferences.EraseLocalStorage" ) );
    model.put( "restoreDefaultsLabel", DisplayKey.get( "Web.Preferences.RestoreDefaults" ) );
    model.put( "saveLabel", DisplayKey.get( "Button.Save" ) );
    model.put( "cancelLabel", DisplayKey.get( "Button.Cancel" ) );
    return model;
  }
}
