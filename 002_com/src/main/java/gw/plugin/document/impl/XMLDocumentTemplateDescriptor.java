/*
 * Wraps one parsed template descriptor object and exposes its data through the document plugin's
 * descriptor interfaces. read parses descriptor XML, checked against an XSD found by
 * getXSDLocation, and stores the result in _templateDescriptor. write serializes that object back
 * to XML. Nearly every getter delegates to it. Overloads without a locale use the current language
 * from the locale provider. localize makes another wrapper bound to a locale that shares the same
 * parsed object. The logging section reports the compiled expressions held by form fields and
 * context objects when debug logging is on.
 */
package gw.plugin.document.impl;

import com.elnovio.commons.docmgmt.template.ContextObject;
import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.pl.config.PLConfigResourceKeys;

import gw.api.system.PLConfigParameters;
import gw.api.util.DocumentTemplateDescriptorParser;
import gw.api.util.Logger;
import gw.i18n.ILocale;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.gs.IGosuProgram;
import gw.pl.util.xml.DOMWriter;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptorLogging;
import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLDocumentTemplateDescriptor implements IDocumentTemplateDescriptor, IDocumentTemplateDescriptorLogging
{
  public static final String XSI_TYPE = "template-descriptor";
  public static final String XSD_FILENAME = "document-template.xsd";

  private ILocale _locale;

  private DocumentTemplateDescriptor _templateDescriptor;

  /**
   * Builds an absolute path: the configured parameter value, or XSD_FILENAME when that value is
   * empty, appended to the canonical path of the first existing document templates directory. For
   * example, an empty parameter and directory dir give dir + separator + "document-template.xsd".
   */
  public static String getXSDLocation()
  {
    String filename = PLConfigParameters.DocumentTemplateDescriptorXSDLocation.getValue();
    if (StringUtils.isEmpty(filename)) {
      filename = XSD_FILENAME;
    }
    try {
      return ((File) (PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir().resolveFilesThatExist().get(0))).getCanonicalPath()
          + File.separator
          + filename;
    }
    catch (IOException e) {
      // Wraps the IOException from resolving the canonical path in an unchecked exception, so
      // callers need no checked handling.
      throw new RuntimeException(e);
    }
  }

  /**
   * Replaces _templateDescriptor with the descriptor parsed from inputStream. The input stream is
   * not closed here, so the caller still owns it.
   */
  public void read(InputStream inputStream)
  {
    ConfigParser parser = new DocumentTemplateDescriptorParser();

    String xsdLocation = getXSDLocation();
    InputStream xsdStream = null;
    if (!StringUtils.isEmpty(xsdLocation)) {
      try {
        xsdStream = new FileInputStream(xsdLocation);
      }
      catch (Exception e) {
        // Any failure to open the XSD file is rethrown with the configured location in the
        // message, so a wrong parameter value shows up directly.
        throw new RuntimeException("Unable to find " + XSD_FILENAME + "; "
            + "the location specified by the "
            + "DocumentTemplateDescriptorXSDLocation"
            + " config parameter was: " + xsdLocation);
      }
    }
    try {
      // If parse throws, the assignment is skipped and the previously held descriptor stays in
      // place.
      _templateDescriptor = (DocumentTemplateDescriptor)
          parser.parse(
              inputStream,
              xsdStream,
              "com.elnovio.commons.docmgmt.template",
              "unknown template", null);
    }
    finally {
      // Closes the XSD stream whether parsing succeeded or failed. Close errors are swallowed so
      // they cannot replace the parse result or the parse exception.
      if (xsdStream != null) {
        try {
          xsdStream.close();
        } catch (Exception e) {}
      }
    }
  }

  /**
   * Requires _templateDescriptor to be set first, by read or by localize.
   */
  public void write(OutputStream outputTarget)
  {
    // dump the document template metadata into an XML Document object
    Document doc = DOMWriter.create();
    Node rootNode = _templateDescriptor.createNode(doc);
    // The node built for doc is attached as the document root so that the writer has something to
    // emit.
    doc.appendChild(rootNode);

    DOMWriter.write(doc, StreamUtil.getOutputStreamWriter(outputTarget), true);
  }


  /**
   * Returns the template Id.
   */
  public String getTemplateId()
  {
    return _templateDescriptor.getTemplateid();
  }

  /**
   * Returns the display name of this template in the current language.
   *
   * @return the name of this template.
   */
  public String getName()
  {
    // Resolves the language from the current locale provider at call time, not from _locale.
    return getName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  /**
   * Returns the language dependent display name of this template.
   *
   * @return the name for this template in a specific language.
   */
  public String getName(ILocale locale)
  {
    return _templateDescriptor.getName(locale);
  }

  /**
   * Returns the template name identifier.
   *
   * @return the name identifier for this document.
   */
  public String getIdentifier()
  {
    return _templateDescriptor.getIdentifier();
  }

  /**
   * Returns the scope of this template.
   *
   * @return scope of this template.
   */
  public String getScope()
  {
    return _templateDescriptor.getScope();
  }

  /**
   * Returns the description of this template in the current language.
   */
  public String getDescription()
  {
    return getDescription(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  /**
   * Returns the language dependent description of this template.
   *
   * @param locale the requested language
   */
  public String getDescription(ILocale locale)
  {
    return _templateDescriptor.getDescription(locale);
  }

  /**
   * Returns the password of this template.
   */
  public String getPassword()
  {
    return _templateDescriptor.getPassword();
  }

  /**
   * Returns the production type of this template.
   *
   * @return production type string of this template.
   */
  public String getDocumentProductionType()
  {
    return _templateDescriptor.getProductiontype();
  }


  /**
   * Returns the type of this template.
   *
   * @return type string of this template.
   */
  public String getTemplateType()
  {
    return _templateDescriptor.getType();
  }

  /**
   * Returns the MIME type of this template.
   *
   * @return mimeType of this template.
   */
  public String getMimeType()
  {
    return _templateDescriptor.getMimetype();
  }


  /**
   * Retrieve the date when the underlying content of this template was last
   * modified.
   *
   * @return the modified date.
   */
  public Date getDateModified()
  {
    return _templateDescriptor.getDatemodified();
  }

  /**
   * Writes through to the shared descriptor, so every wrapper made by localize from the same
   * source sees the new date.
   */
  public void setDateModified(Date dateModified)
  {
    _templateDescriptor.setDatemodified(dateModified);
  }

  /**
   * The date at which this document becomes effectual.
   *
   * @return The date.
   */
  public Date getDateEffective()
  {
    return _templateDescriptor.getDateeffective();
  }

  /**
   * The date after which this document is no longer effectual.
   *
   * @return The date.
   */
  public Date getDateExpiration()
  {
    return _templateDescriptor.getDateexpires();
  }


  /**
   * Returns the keywords for the template.
   *
   * @return array of keywords for this document.
   */
  public String[] getKeywords()
  {
    return _templateDescriptor.getKeywordArray();
  }

  /**
   * Gets the template-specific permission for this template.
   *
   * @return the permission.
   */
  public String getRequiredPermission()
  {
    return _templateDescriptor.getRequiredPermission();
  }

  /**
   * Gets the default security type for documents generated from the template.
   *
   * @return the security type code.
   */
  public String getDefaultSecurityType()
  {
    return _templateDescriptor.getDefaultSecurityType();
  }

  /**
   * Returns the metadata property names associated with template.
   *
   * @return array of metadata property names.
   */
  public String[] getMetadataPropertyNames()
  {
    // Copies the property-name collection into an array sized to match it.
    return _templateDescriptor.getMetadataPropertyNames().toArray(new String[_templateDescriptor.getMetadataPropertyNames().size()]);
  }

  /**
   * Returns the value for the specified metadata property.
   *
   * @param propName the name of metadata property
   * @return the value for this metadata property in the template descriptor.
   */
  public Object getMetadataPropertyValue(String propName)
  {
    return _templateDescriptor.getMetadataPropertyValue(propName);
  }

  public String[] getContextObjectNames()
  {
    return _templateDescriptor.getContextObjectNames().toArray(new String[_templateDescriptor.getContextObjectNames().size()]);
  }

  public String getContextObjectType(String objName)
  {
    return _templateDescriptor.getTypeForContextObject(objName);
  }

  @Override
  public boolean getContextObjectAllowsNull(String objName) {
    return _templateDescriptor.getContextObjectAllowsNull(objName);
  }

  public String getContextObjectDisplayName(String objName)
  {
    // Like getName, this defaults to the current language from the locale provider.
    return getContextObjectDisplayName(objName, MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  public String getContextObjectDisplayName(String objName, ILocale locale)
  {
    return _templateDescriptor.getDisplayNameForContextObject(objName, locale);
  }

  public String getContextObjectDefaultValueExpression(String objName)
  {
    return _templateDescriptor.getDefaultValueForContextObject(objName);
  }

  public IGosuProgram getCompiledContextObjectDefaultValueExpression(ISymbolTable symTable, String objName)
  {
    return _templateDescriptor.getCompiledDefaultValueForContextObject(symTable, objName);
  }

  public String getContextObjectPossibleValuesExpression(String objName)
  {
    return _templateDescriptor.getPossibleValuesForContextObject(objName);
  }

  public String[] getFormFieldNames()
  {
    Collection<String> names = _templateDescriptor.getFormFieldNames();
    return names.toArray(new String[names.size()]);
  }

  public String getFormFieldValueExpression(String fieldName)
  {
    return _templateDescriptor.getFormFieldValueExpression(fieldName);
  }

  public IGosuProgram getFormFieldCompiledExpression(ISymbolTable symTable, String fieldName)
  {
    return _templateDescriptor.getFormFieldCompiledExpression(symTable, fieldName);
  }

  /**
   * Uses _locale, which is set only by localize, instead of the current language. For a descriptor
   * filled only by read, the locale passed on is null.
   */
  public String getFormFieldDisplayValue(String fieldName, Object value)
  {
      return getFormFieldDisplayValue(fieldName, value, _locale);
  }

  public String getFormFieldDisplayValue(String fieldName, Object value, ILocale locale)
  {
    return _templateDescriptor.getFormFieldDisplayValue(fieldName, value, locale);
  }

  /**
   * getLocale and getLanguage both return the same _locale field.
   */
  public ILocale getLocale()
  {
    return _locale;
  }

  public ILocale getLanguage()
  {
    return _locale;
  }

  /**
   * Returns the names of this descriptor's metadata properties whose values differ in desc. Only
   * this descriptor's names are checked, so a property present only in desc is not reported.
   * Example: this has a=1, b=null and desc has a=1, b=2, giving ["b"].
   */
  protected List<String> getMetadataDifferences(XMLDocumentTemplateDescriptor desc)
  {
    List<String> diffProps = new ArrayList<String>();
    final String[] propNames = getMetadataPropertyNames();
    for (String propName : propNames)
    {
      final Object propValue = getMetadataPropertyValue(propName);
      if (propValue == null)
      {
        // A null value here counts as equal only when desc's value is also null, which avoids
        // calling equals on null.
        if (desc.getMetadataPropertyValue(propName) != null)
        {
          diffProps.add(propName);
        }
      }
      else
      {
        // The comparison uses equals on this side's value. A null in desc therefore counts as a
        // difference.
        if (!propValue.equals(desc.getMetadataPropertyValue(propName)))
        {
          diffProps.add(propName);
        }
      }
    }
    return diffProps;
  }

  public String toString()
  {
    // Appends the template id to Object's identity string. This needs _templateDescriptor to be
    // set.
    return super.toString() + ":" + getTemplateId();
  }

  ////////////////////////////////////////////////////////////////////////
  //  BEGIN Logging
  ////////////////////////////////////////////////////////////////////////
  private volatile int _useCount = 0;

  /**
   * Builds one debug report of the form-field and context-object compilations and writes it to the
   * document logger. It does nothing unless debug logging is enabled.
   */
  public void logCompiledExpressionInfo()
  {
    if( !Logger.isDebugEnabled() )
    {
      return;
    }

    try
    {
      // _useCount is incremented only on this path, so it counts the reports produced rather than
      // every call.
      StringBuilder sb = new StringBuilder()
        .append( "===================================================\n" )
        .append( "   DOC TEMPLATE DESCRIPTOR EXPRESSION DEBUG INFO\n" )
        .append( "===================================================\n" )
        .append( "Template Name: " ).append( _templateDescriptor.getName() ).append( '\n' )
        .append( "Use Count: " ).append( ++_useCount ).append( '\n' )
        .append( "FormFields\n" )
        .append( "~~~~~~~~~~\n" )
        .append( makeFormFieldLogStats() ).append( '\n' )
        .append( "ContextObjects\n" )
        .append( "~~~~~~~~~~~~~~\n" )
        .append( makeContextObjectLogStats() ).append( '\n' );

      Logger.DOCUMENT.debug( sb.toString() );
    }
    catch( Exception e )
    {
      // Any failure while building the report is logged at debug level and not rethrown, so
      // diagnostics never break the caller.
      Logger.DOCUMENT.debug( "Exception while logging debug info", e );
    }
  }

  /**
   * For each context object, lists its name, type, default expression and compiled symbol-set
   * keys. It then adds the total, the largest and the average number of compilations.
   */
  private Object makeContextObjectLogStats()
  {
    Collection<ContextObject> contextObjs = _templateDescriptor.getContextObjects();
    StringBuilder sb = new StringBuilder();
    int max = 0;
    int count = 0;
    for (ContextObject co : contextObjs)
    {
      Map<String, IGosuProgram> map = co.getCompiledExpressionMap();
      count += map.size();
      max = Math.max( max, map.size() );

      sb.append( "   Name/Type: " ).append( co.getName() ).append(':').append( co.getType() ).append( '\n' )
        .append( "   Expr:      " ).append( co.getDefaultValue() ).append(  '\n' )
        .append( "   Compilations for symbol sets:\n" ).append( logCompiledExpressions( map ) ).append( '\n' );
    }

    // The empty check avoids division by zero. Integer division truncates: map sizes 2, 0 and 3
    // give a total of 5, a largest of 3 and an average of 1.
    int avg = contextObjs.isEmpty() ? 0 : count / contextObjs.size();

    sb.append( "   Statistics\n" )
      .append( "   ~~~~~~~~~~\n" )
      .append( "   Total Compiled Exprs: " ).append( count ).append( '\n' )
      .append( "   Largest Map Size:     " ).append( max ).append( '\n' )
      .append( "   Average Map Size:     " ).append( avg ).append( '\n' );

    return sb.toString();
  }

  /**
   * Same report as for context objects, built from the form fields map's values and each field's
   * text.
   */
  private Object makeFormFieldLogStats()
  {
    Map<String, FormField> formFields = _templateDescriptor.getFormFields();
    StringBuilder sb = new StringBuilder();
    int max = 0;
    int count = 0;
    for (FormField ff : formFields.values())
    {
      Map<String, IGosuProgram> map = ff.getCompiledExpressionMap();
      count += map.size();
      max = Math.max( max, map.size() );

      sb.append( "   Name: " ).append( ff.getName() ).append( '\n' )
        .append( "   Expr: " ).append( ff.getText() ).append(  '\n' )
        .append( "   Compilations for symbol sets:\n" ).append( logCompiledExpressions( map ) ).append( '\n' );
    }

    // Returns 0 when there are no form fields, and otherwise the truncated mean of the
    // compiled-map sizes.
    int avg = formFields.isEmpty() ? 0 : count / formFields.size();

    sb.append( "   Statistics\n" )
      .append( "   ~~~~~~~~~~\n" )
      .append( "   Total Compiled Exprs: " ).append( count ).append( '\n' )
      .append( "   Largest Map Size:     " ).append( max ).append( '\n' )
      .append( "   Average Map Size:     " ).append( avg ).append( '\n' );

    return sb.toString();
  }

  /**
   * Numbers each key of the compiled-expression map from 1 upward. An empty map yields a single
   * marker line instead.
   */
  private Object logCompiledExpressions( Map<String, IGosuProgram> map )
  {
    StringBuilder sb = new StringBuilder();

    int i = 0;
    for (String key : map.keySet())
    {
      // Indents continuation lines of multi-line keys under their number. trim then strips leading
      // and trailing whitespace from the key.
      key = key.replace( "\n", "\n      " ).trim();
      sb.append( "   " ).append( ++i ).append( ") " ).append( key ).append( '\n' );
    }

    // An empty map means no expression was compiled for any symbol set, which the report marks as
    // unreferenced.
    return sb.toString().isEmpty() ? "      Unreferenced (Not Compiled)\n" : sb.toString();
  }

  ////////////////////////////////////////////////////////////////////////
  //  END Logging
  ////////////////////////////////////////////////////////////////////////

  public XMLDocumentTemplateDescriptor localize(ILocale locale) {
    // The new wrapper holds the same descriptor reference with no re-parse. It differs only in
    // _locale, which the locale-free getFormFieldDisplayValue uses.
    XMLDocumentTemplateDescriptor descriptor = new XMLDocumentTemplateDescriptor();
    descriptor._locale = locale;
    descriptor._templateDescriptor = _templateDescriptor;
    return descriptor;
  }

}
