/*
 * Produces the display text for a document template picker. A value typed into the current request
 * is returned as is. Otherwise the model value is converted by its type: search results and
 * descriptors give their name, and a string is treated as a template id and looked up through the
 * IDocumentTemplateSource plugin.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.value.BasePickerValueWidget;
import com.elnovio.pl.web.value.BasePickerValueWidgetConfig;

import entity.DocumentTemplateSearchResults;

import gw.api.locale.DisplayKey;
import gw.pl.logging.LoggerCategory;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

public class DocumentTemplatePickerWidget<T extends BasePickerValueWidgetConfig>
    extends BasePickerValueWidget<T>
{
  public DocumentTemplatePickerWidget( T compiledElement )
  {
    super( compiledElement );
  }

  public String getCurrentValueAsString()
  {
    // A value submitted in the request takes priority over the model, so text the user entered is
    // shown again unchanged.
    if( isValueFromRequestSet() )
    {
      return getValueFromRequest();
    }
    else
    {
      return convertValueToString( getModelValue() );
    }
  }

  @Override
  protected String internalConvertValueToString( Object modelValue, boolean forReflection )
  {
    if( modelValue instanceof DocumentTemplateSearchResults )
    {
      DocumentTemplateSearchResults value = (DocumentTemplateSearchResults)modelValue;
      return value.getName();
    }
    else if( modelValue instanceof String )
    {
      // The template source plugin is fetched on each conversion of a string value, not once per
      // widget.
      IDocumentTemplateSource docTemplateSource = (IDocumentTemplateSource)PLDependencies.getPluginConfig().getPlugin( "IDocumentTemplateSource" );
      String templateId = (String)modelValue;
      try
      {
        IDocumentTemplateDescriptor docTemplateDescriptor = docTemplateSource.getDocumentTemplate( templateId );
        if (docTemplateDescriptor != null)
        {
          // When the id resolves, the descriptor's name is shown in place of the raw id.
          return docTemplateDescriptor.getName( null );
        }
        else
        {
          LoggerCategory.CONFIG.warn( DisplayKey.get( "Java.Document.Template.Source.Template.Not.Found", templateId ) );
          // When the lookup finds nothing, a warning is logged and the raw id is shown, so the
          // field still displays something.
          return templateId;
        }
      }
      catch( Exception e )
      {
        // When the lookup throws, only a warning is logged and control falls through to the final
        // return, so the text is the empty string rather than the id.
        LoggerCategory.CONFIG.warn( DisplayKey.get( "Java.Document.Template.Source.Template.Retrieval.Exception", templateId, e.getLocalizedMessage() ) );
      }
    }
    else if ( modelValue instanceof IDocumentTemplateDescriptor )
    {
      return ((IDocumentTemplateDescriptor) modelValue).getName();
    }
    else
    {
      assert modelValue == null : "The model value for DocumentTemplatePickerWidget should always either be a DocumentTemplateSearchResultsBase or a String";
    }
    // Reached for a null model value and after a failed lookup.
    return "";
  }
}
