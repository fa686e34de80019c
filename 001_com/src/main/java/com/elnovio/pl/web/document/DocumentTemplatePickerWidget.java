/*
 * Produces the display text of a document template picker. A value already taken from the request
 * wins and is returned unchanged. Otherwise the model value decides the result by its type: a
 * search result or a descriptor gives its name, and a string is treated as a template id whose
 * name is looked up through the IDocumentTemplateSource plugin. A null model value gives "".
 */
package com.elnovio.pl.web.document;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.domain.document.DocumentTemplateSearchResultsBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.value.BasePickerValueWidget;
import com.elnovio.pl.web.value.BasePickerValueWidgetConfig;

import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

/**
 * Renders the current document template name, and handles setting the value when a popup is handled.
 *
 */
public class DocumentTemplatePickerWidget extends BasePickerValueWidget
{
  public DocumentTemplatePickerWidget( BasePickerValueWidgetConfig compiledElement )
  {
    super( compiledElement );
  }

  public String getCurrentValueAsString()
  {
    String strValueFromRequest;

    if ( isValueFromRequestSet() )
    {
      strValueFromRequest = getValueFromRequest();

      // If it's a string coming from the request, just return it, as it's already formatted correctly
      return strValueFromRequest;
    }

    Object modelValue = getModelValue();
    if ( modelValue instanceof DocumentTemplateSearchResultsBase )
    {
      DocumentTemplateSearchResultsBase value = ( DocumentTemplateSearchResultsBase ) modelValue;
      return value.getName();
    }
    else if ( modelValue instanceof String )
    {
      // A string value is a template id; look up the template's name through the template source plugin
      IDocumentTemplateSource docTemplateSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin( "IDocumentTemplateSource" );
      String templateId = (String) modelValue;
      IDocumentTemplateDescriptor docTemplateDescriptor = null;
      try
      {
        // Example: for id "T1" with no matching template, a warning is logged and "T1" itself is
        // shown; if the lookup throws, the warning includes the exception message and "" is shown.
        docTemplateDescriptor = docTemplateSource.getDocumentTemplate( templateId );
        if ( docTemplateDescriptor != null )
        {
          strValueFromRequest = docTemplateDescriptor.getName( null );
        }
        else
        {
          LoggerCategory.CONFIG.warn( PLDisplayKeys.Java_Document_Template_Source_Template_Not_Found.localize( new String[]{ templateId } ) );
          strValueFromRequest = templateId;
        }
      }
      catch ( Exception e )
      {
        LoggerCategory.CONFIG.warn( PLDisplayKeys.Java_Document_Template_Source_Template_Retrieval_Exception.localize( new String[]{ templateId, e.getLocalizedMessage() } ) );
        strValueFromRequest = "";
      }
    }
    else if ( modelValue instanceof IDocumentTemplateDescriptor )
    {
      IDocumentTemplateDescriptor documentTemplateDescriptor = (IDocumentTemplateDescriptor) modelValue;
      strValueFromRequest = documentTemplateDescriptor.getName();
    }
    else
    {
      // With assertions disabled, any other type also falls through to "".
      assert modelValue == null : "The model value for DocumentTemplatePickerWidget should always either be a DocumentTemplateSearchResultsBase or a String";
      strValueFromRequest = "";
    }
    return strValueFromRequest;
  }
}
