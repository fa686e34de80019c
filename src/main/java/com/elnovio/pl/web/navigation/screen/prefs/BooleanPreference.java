/*
 * A checkbox preference whose checked state is fixed at construction. A non-empty saved value
 * wins; otherwise the default is used. populateModel adds that state to the base name and label.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;

public class BooleanPreference extends Preference
{

  private final boolean _checked;

  protected BooleanPreference( String name, String labelDisplayKey, String defaultVal, String prefVal )
  {
    super( name, labelDisplayKey );
    // Boolean.valueOf returns true only for "true", in any letter case. A saved "TRUE" checks the
    // box, while "yes" or a null default leaves it unchecked.
    if( Strings.isNullOrEmpty( prefVal ) )
    {
      _checked = Boolean.valueOf( defaultVal );
    }
    else
    {
      _checked = Boolean.valueOf( prefVal );
    }
  }

  @Override
  protected String getTemplateName()
  {
    return "prefpanel/PrefBooleanTemplate";
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model )
  {
    super.populateModel( model );
    model.put( "checked", _checked );
  }
}
