/*
 * Models a list-choice preference. It has a name and label from the base class, an ordered set of
 * options keyed by value, a default value and the user's stored selection. Callers chain the add
 * methods to fill the options. The base render then calls populateModel, which separates the
 * selected option from all the others.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.locale.DisplayKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ListPreference extends Preference
{

  /**
   * Null when the stored value was null or empty; populateModel treats that the same as the
   * literal "default".
   */
  private final String _selectedValue;
  private final String _defaultValue;
  /**
   * Insertion order is kept, so options render in the order they were added. Adding a repeated
   * value replaces the earlier Option but keeps its original position.
   */
  private LinkedHashMap<String, Option> _options = new LinkedHashMap<String, Option>();

  public ListPreference( String name, String preferenceLabel, String defaultValue, String selectedValue )
  {
    super( name, preferenceLabel );
    _defaultValue = defaultValue;
    if( Strings.isNullOrEmpty( selectedValue ) )
    {
      _selectedValue = null;
    }
    else
    {
      _selectedValue = selectedValue;
    }
  }

  public ListPreference addOption( String value, String displayKey )
  {
    if( _options.containsKey( value ) )
    {
      PLLoggerCategory.UI.warn( "Adding a value to a list preference that previously existed on the preference.", value ); //NO I18N
    }
    // The display text is resolved through DisplayKey when the option is added, so the second
    // argument must be a display key, not ready text.
    _options.put( value, new Option( value, DisplayKey.get( displayKey ) ) );
    return this;
  }

  public ListPreference addOption( String value )
  {
    // The value itself is used as the display key.
    return addOption( value, value );
  }

  public ListPreference addOptions( HashMap<String, String> valuesToDisplayKeys )
  {
    // Options are added in the HashMap's iteration order, which is unspecified, so their order in
    // the list follows that map rather than how the caller built it.
    for( String key : valuesToDisplayKeys.keySet() )
    {
      addOption( key, valuesToDisplayKeys.get( key ) );
    }
    return this;
  }

  public ListPreference addUntranslatedOption( String value )
  {
    if( _options.containsKey( value ) )
    {
      PLLoggerCategory.UI.warn( "Adding a value to a list preference that previously existed on the preference.", value ); //NO I18N
    }
    // The value is shown verbatim, with no DisplayKey lookup.
    _options.put( value, new Option( value, value ) );
    return this;
  }

  public ListPreference addUntranslatedOptions( Collection<String> values )
  {
    for( String option : values )
    {
      addUntranslatedOption( option );
    }
    return this;
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );

    // The default option carries the default value but a fixed localized label, not an entry from
    // _options.
    Option defaultOption = new Option( _defaultValue, DisplayKey.get( "Web.Preferences.UI.Default" ) );
    // With no selection, the default option becomes the selected one and no separate defaultOption
    // is put. Otherwise the default is offered as an extra choice beside the chosen option.
    if( _selectedValue == null || _selectedValue.equals( "default" ) )
    {
      model.put( "selectedOption", defaultOption );
    }
    else
    {
      model.put( "defaultOption", defaultOption );
      model.put( "selectedOption", _options.get( _selectedValue ) );
    }

    // This holds every option whose value differs from the selection. When _selectedValue is null,
    // equals(null) is false for each option, so all options are listed.
    model.put( "notSelectedOptions", _options.values().stream().filter( opt -> !opt.getValue().equals( _selectedValue ) ).toArray() );
  }

  @Override
  protected String getTemplateName()
  {
    return "prefpanel/PrefListTemplate";
  }

}
