/*
 * Base for one preference row. It holds the internal name and the label key. render takes the
 * subclass's template, fills a fresh model through populateModel, and wraps it as an HTML part
 * without an id. Overrides of populateModel call super first, so name and label are always set.
 */
package com.elnovio.pl.web.navigation.screen.prefs;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;

import org.jetbrains.annotations.PropertyKey;

abstract class Preference
{

  private final String _name;
  private final String _labelDisplayKey;

  protected Preference( String name, @PropertyKey(resourceBundle = "locale.display") String labelDisplayKey )
  {
    _name = name;
    _labelDisplayKey = labelDisplayKey;
  }

  protected void populateModel( HtmlTemplate.Model model )
  {
    model.put( "name", _name );
    model.put( "label", DisplayKey.get( _labelDisplayKey ) );
  }

  protected abstract String getTemplateName();

  public HtmlPart render( RenderContext context )
  {
    HtmlTemplate.Model model = context.getTemplate( getTemplateName() ).createModel();
    populateModel( model );
    return HtmlPart.createFromTemplateModelNoId( model );
  }
}
