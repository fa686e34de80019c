/*
 * Parses a document template descriptor from XML, checked against a schema whose location comes
 * from a config parameter and the document-templates directory, and can write it back out as XML.
 * Nearly every interface method passes straight through to the stored descriptor. The no-locale
 * name, description and context-object display-name methods fill in the current user's language,
 * while the form-field display value uses this instance's own locale. getMetadataDifferences
 * compares metadata with another instance. A debug-only section reports what is cached in each
 * form field's and context object's compiled-expression maps, and does so only when debug logging
 * is enabled.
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
import gw.lang.reflect.IType;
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

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Wraps a parsed DocumentTemplateDescriptor together with a locale. localize and copy share the
 * wrapped descriptor, so setDateModified through any one instance is seen by all of them.
 */
public class XMLDocumentTemplateDescriptor implements IDocumentTemplateDescriptor, IDocumentTemplateDescriptorLogging
{
  public static final String XSI_TYPE = "template-descriptor";
  /**
   * Schema file name used when the config parameter is empty; read also puts it in its error
   * message.
   */
  public static final String XSD_FILENAME = "document-template.xsd";

  // _locale is the locale for the properties in this descriptor; it may be null
  private ILocale _locale;
  /**
   * Set by read or the two-argument constructor. The no-argument constructor leaves it null, and
   * every accessor, write and the debug report dereference it, so one of those must run first.
   */
  private DocumentTemplateDescriptor _templateDescriptor;

  /**
   * Leaves both fields null. read fills in the descriptor, and the locale stays null unless
   * localize sets it on the new instance.
   */
  public XMLDocumentTemplateDescriptor()
  {
  }

  /**
   * Stores the given descriptor object as is, so it is shared with whoever passed it in.
   */
  public XMLDocumentTemplateDescriptor( ILocale locale, DocumentTemplateDescriptor templateDescriptor )
  {
    _locale = locale;
    _templateDescriptor =  templateDescriptor;
  }

  /**
   * Joins the canonical path of the templates directory, the platform separator and the file name.
   * For example, an empty parameter yields the directory path followed by document-template.xsd.
   * An IOException from resolving the canonical path is rethrown unchecked.
   */
  public static String getXSDLocation() {
    // The config parameter may name a different XSD file. When it is empty the bundled file name
    // is used.
    String filename = PLConfigParameters.DocumentTemplateDescriptorXSDLocation.getValue();
    // StringUtils.isEmpty treats both null and the empty string as empty.
    if ( StringUtils.isEmpty(filename)) {
      filename = XSD_FILENAME;
    }

    // absolute path
    try {
      // The file is resolved against the first existing document-templates directory; get(0)
      // throws if none exists.
      return PLConfigResourceKeys.DOCUMENT_TEMPLATES.getDir().resolveFilesThatExist().get(0).getCanonicalPath() + File.separator + filename;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same as the two-argument form, with no SAXParserFactory supplied.
   */
  public void read( InputStream inputStream )
  {
    read( inputStream, null );
  }

  /**
   * Parses inputStream into a new DocumentTemplateDescriptor, validated against the schema from
   * getXSDLocation, and replaces the stored one. If parse throws, the assignment never runs and
   * the previous descriptor stays. Instances already made by localize or copy keep the old object,
   * because this replaces the field rather than changing the shared descriptor.
   */
  public void read( InputStream inputStream, SAXParserFactory saxParserFactory )
  {
    ConfigParser parser = new DocumentTemplateDescriptorParser( saxParserFactory );
    String xsdLocation = getXSDLocation();
    InputStream xsdStream = null;
    if ( !StringUtils.isEmpty(xsdLocation) )
    {
      try
      {
        // Any failure to open the schema is reported with the configured location so a wrong
        // config value can be traced.
        xsdStream = new FileInputStream( xsdLocation );
      }
      catch ( Exception e )
      {
        throw new RuntimeException( "Unable to find " + XSD_FILENAME + "; the location specified by the DocumentTemplateDescriptorXSDLocation config parameter was: " + xsdLocation );
      }
    }

    try {
      // inputStream is not closed here; the caller keeps ownership. Only the schema stream opened
      // above is closed below.
      _templateDescriptor = (DocumentTemplateDescriptor) parser.parse( inputStream, xsdStream, "com.elnovio.commons.docmgmt.template", "unknown template", null );
    } finally {
      if ( xsdStream != null ) {
        try
        {
          // A failed close of the schema must not hide a parse error or replace a successful
          // result.
          xsdStream.close();
        }
        catch ( Exception ignore )
        {
        }
      }
    }
  }

  /**
   * Builds a fresh DOM document whose root is the descriptor's own node, then writes it through a
   * writer over outputTarget. _templateDescriptor must already be set.
   */
  public void write( OutputStream outputTarget )
  {
    Document doc = DOMWriter.create();
    Node rootNode = _templateDescriptor.createNode( doc );
    // A DOM document takes a single root element, so this is the only child appended.
    doc.appendChild( rootNode );
    DOMWriter.write( doc, StreamUtil.getOutputStreamWriter( outputTarget ), true );
  }

  @Override
  public String getTemplateId()
  {
    return _templateDescriptor.getTemplateid();
  }

  @Override
  public String getName()
  {
    // The name follows the current user's language, not _locale; getFormFieldDisplayValue below
    // uses _locale instead.
    return getName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  @Override
  public String getName( ILocale locale )
  {
    return _templateDescriptor.getName( locale );
  }

  @Override
  public String getIdentifier()
  {
    return _templateDescriptor.getIdentifier();
  }

  @Override
  public String getScope()
  {
    return _templateDescriptor.getScope();
  }

  /**
   * Like getName, this uses the current user's language rather than _locale.
   */
  @Override
  public String getDescription()
  {
    return getDescription(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  @Override
  public String getDescription(ILocale locale)
  {
    return _templateDescriptor.getDescription( locale );
  }

  @Override
  public String getPassword()
  {
    return _templateDescriptor.getPassword();
  }

  @Override
  public String getDocumentProductionType()
  {
    return _templateDescriptor.getProductiontype();
  }

  @Override
  public String getTemplateType()
  {
    return _templateDescriptor.getType();
  }

  @Override
  public String getMimeType()
  {
    return _templateDescriptor.getMimetype();
  }

  @Override
  public Date getDateModified()
  {
    return _templateDescriptor.getDatemodified();
  }

  @Override
  public void setDateModified( Date dateModified )
  {
    _templateDescriptor.setDatemodified( dateModified );
  }

  @Override
  public Date getDateEffective()
  {
    return _templateDescriptor.getDateeffective();
  }

  @Override
  public Date getDateExpiration()
  {
    return _templateDescriptor.getDateexpires();
  }

  @Override
  public String[] getKeywords()
  {
    return _templateDescriptor.getKeywordArray();
  }

  @Override
  public String getRequiredPermission()
  {
    return _templateDescriptor.getRequiredPermission();
  }

  @Override
  public String getDefaultSecurityType()
  {
    return _templateDescriptor.getDefaultSecurityType();
  }

  /**
   * Copies the name collection into an array of exactly its size, in the collection's iteration
   * order. An empty collection gives an empty array.
   */
  @Override
  public String[] getMetadataPropertyNames()
  {
    return _templateDescriptor.getMetadataPropertyNames().toArray( new String[ _templateDescriptor.getMetadataPropertyNames().size() ] );
  }

  @Override
  public Object getMetadataPropertyValue( String propName )
  {
    return _templateDescriptor.getMetadataPropertyValue( propName );
  }

  @Override
  public String[] getContextObjectNames()
  {
    return _templateDescriptor.getContextObjectNames().toArray( new String[ _templateDescriptor.getContextObjectNames().size() ] );
  }

  @Override
  public String getContextObjectType( String objName )
  {
    return _templateDescriptor.getTypeForContextObject( objName );
  }

  @Override
  public IType getContextObjectIType(String objName)
  {
    return _templateDescriptor.getITypeForContextObject( objName );
  }

  @Override
  public boolean getContextObjectAllowsNull( String objName )
  {
    return _templateDescriptor.getContextObjectAllowsNull( objName );
  }

  /**
   * Uses the current user's language; the overload below takes an explicit locale instead.
   */
  @Override
  public String getContextObjectDisplayName( String objName )
  {
    return getContextObjectDisplayName(objName, MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
  }

  public String getContextObjectDisplayName( String objName, ILocale locale )
  {
    return _templateDescriptor.getDisplayNameForContextObject( objName, locale );
  }

  @Override
  public String getContextObjectDefaultValueExpression( String objName )
  {
    return _templateDescriptor.getDefaultValueForContextObject( objName );
  }

  /**
   * Compilation is done by the wrapped descriptor for the given symbol table. The debug report
   * counts the entries in each context object's compiled default and possible maps.
   */
  @Override
  public IGosuProgram getCompiledContextObjectDefaultValueExpression( ISymbolTable symTable, String objName )
  {
    return _templateDescriptor.getCompiledDefaultValueForContextObject( symTable, objName );
  }

  @Override
  public String getContextObjectPossibleValuesExpression( String objName )
  {
    return _templateDescriptor.getPossibleValuesForContextObject( objName );
  }

  @Override
  public IGosuProgram getCompiledContextObjectPossibleValuesExpression( ISymbolTable symTable, String objName )
  {
    return _templateDescriptor.getCompiledPossibleValuesForContextObject( symTable, objName );
  }

  @Override
  public String[] getFormFieldNames()
  {
    Collection<String> names = _templateDescriptor.getFormFieldNames();
    return names.toArray( new String[names.size()]);
  }

  @Override
  public String getFormFieldValueExpression( String fieldName )
  {
    return _templateDescriptor.getFormFieldValueExpression( fieldName );
  }

  @Override
  public IGosuProgram getFormFieldCompiledExpression( ISymbolTable symTable, String fieldName )
  {
    return _templateDescriptor.getFormFieldCompiledExpression( symTable, fieldName );
  }

  @Override
  public String getFormFieldDisplayValue( String fieldName, Object value )
  {
    // Formats with this descriptor's own locale, which may be null.
    return getFormFieldDisplayValue(fieldName, value, _locale);
  }

  /**
   * Passes the locale through unchanged, so a null _locale from the overload above reaches the
   * wrapped descriptor as null.
   */
  public String getFormFieldDisplayValue( String fieldName, Object value, ILocale locale )
  {
    return _templateDescriptor.getFormFieldDisplayValue( fieldName, value, locale );
  }

  @Override
  public ILocale getLocale() {
    // getLocale and getLanguage both return _locale, which may be null.
    return _locale;
  }

  @Override
  public ILocale getLanguage() {
    return _locale;
  }

  // find properties that have differing values
  protected List<String> getMetadataDifferences( XMLDocumentTemplateDescriptor desc ) {
    // Only names from this descriptor's metadata are checked, so a property present only in desc
    // is never reported. For example, null against "x" is reported, "A" against "a" is reported,
    // and null against null is not.
    List<String> diffProps = new ArrayList<String>();
    String[] propNames = getMetadataPropertyNames();
    for( String propName : propNames ) {
      Object propValue = getMetadataPropertyValue( propName );
      if( propValue == null ) {
        if( desc.getMetadataPropertyValue( propName ) != null ) {
          diffProps.add( propName );
        }
      } else {
        // equals is called on this side's non-null value, so a null from desc is compared safely
        // and counts as a difference.
        if ( !propValue.equals( desc.getMetadataPropertyValue( propName ) ) ) {
          diffProps.add( propName );
        }
      }
    }
    return diffProps;
  }

  @Override
  public String toString() {
    // Object's identity string comes before the colon, so two instances that share one descriptor
    // still print differently.
    return super.toString() + ':' + getTemplateId();
  }

  ////////////////////////////////////////
  // Compiled Expression Debugging Only //
  ////////////////////////////////////////

  private volatile int _useCount = 0;

  /**
   * Builds one multi-line report per call. It holds the template name, how many reports this
   * instance has produced, then the form-field section followed by the context-object section.
   */
  @Override
  public void logCompiledExpressionInfo()
  {
    // Returns before touching _useCount, so the count only grows while debug logging is on.
    if( !Logger.isDebugEnabled() ) {
      return;
    }
    // Any exception thrown while building the report, including from the helpers below, is logged
    // at debug level instead of reaching the caller.
    try {
      // The pre-increment happens before appending, so the first report shows a use count of 1.
      StringBuilder sb = new StringBuilder()
        .append( "===================================================\n" )
        .append( "   DOC TEMPLATE DESCRIPTOR EXPRESSION DEBUG INFO\n" )
        .append( "===================================================\n" )
        .append( "Template Name: " ).append( _templateDescriptor.getName() ).append( '\n' )
        .append( "Use Count: " ).append( ++_useCount ).append( '\n' )
        .append( "FormFields\n" )
        .append( "~~~~~~~~~~\n" ).append( makeFormFieldLogStats() ).append( '\n' )
        .append( "ContextObjects\n" )
        .append( "~~~~~~~~~~~~~~\n" ).append( makeContextObjectLogStats() ).append( '\n' );
      Logger.DOCUMENT.debug( sb.toString() );
    }
    catch( Exception e ) {
      Logger.DOCUMENT.debug( "Exception while logging debug info", e );
    }
  }

  /**
   * For each context object, writes its name, type and both expressions, plus the keys of its two
   * compiled-expression maps. Then it adds totals, largest sizes and truncated averages over all
   * objects. Example: default map sizes 1 and 0 with possible sizes 2 and 2 give defaultCount 1,
   * possibleCount 4, totalCount 5, totalMax 2 and totalAvg 5/2 = 2.
   */
  private Object makeContextObjectLogStats()
  {
    Collection<ContextObject> contextObjs = _templateDescriptor.getContextObjects();
    StringBuilder sb = new StringBuilder();
    int defaultMax = 0;
    int possibleMax = 0;
    int defaultCount = 0;
    int possibleCount = 0;
    for( ContextObject co : contextObjs ) {
      sb.append( "   Name/Type: " ).append( co.getName() ).append( ':' ).append( co.getType() ).append( '\n' );
      Map<String, IGosuProgram> defaultMap = co.getCompiledDefaultExpressionMap();
      // Totals are summed before the per-object text is appended, so the statistics always cover
      // every object listed above them.
      defaultCount += defaultMap.size();
      defaultMax = Math.max( defaultMax, defaultMap.size() );
      sb.append( "   Default Expr:      " ).append( co.getDefaultValue() ).append( '\n' )
        .append( "   Compilations for default symbol sets:\n" ).append( logCompiledExpressions( defaultMap ) ).append( '\n' );
      Map<String, IGosuProgram> possibleMap = co.getCompiledPossibleExpressionMap();
      possibleCount += possibleMap.size();
      possibleMax = Math.max( possibleMax, possibleMap.size() );
      sb.append( "   Possible Expr:      " ).append( co.getPossibleObjectValues() ).append( '\n' )
        .append( "   Compilations for possible symbol sets:\n" ).append( logCompiledExpressions( possibleMap ) ).append( '\n' );
    }
    // Integer averages truncate: 5 compiled expressions over 2 context objects gives 2.
    int defaultAvg = defaultCount / contextObjs.size();
    int possibleAvg = possibleCount / contextObjs.size();
    int totalCount = defaultCount + possibleCount;
    // totalMax is the larger of the two per-kind maxima, not the largest default-plus-possible sum
    // for a single object.
    int totalMax = Math.max( defaultMax, possibleMax );
    // This average is per context object, so it adds default and possible compilations for each
    // object.
    int totalAvg = totalCount / contextObjs.size();
    sb.append( "Statistics\n" )
      .append( "~~~~~~~~~~\n" )
      .append( "Total Default Compiled Exprs:  " ).append( defaultCount ).append( '\n' )
      .append( "Largest Default Map Size:      " ).append( defaultMax ).append( '\n' )
      .append( "Average Default Map Size:      " ).append( defaultAvg ).append( '\n' )
      .append( "Total Possible Compiled Exprs: " ).append( possibleCount ).append( '\n' )
      .append( "Largest Possible Map Size:     " ).append( possibleMax ).append( '\n' )
      .append( "Average Possible Map Size:     " ).append( possibleAvg ).append( '\n' )
      .append( "Total Compiled Exprs:          " ).append( totalCount ).append( '\n' )
      .append( "Largest Map Size:              " ).append( totalMax ).append( '\n' )
      .append( "Average Map Size:              " ).append( totalAvg ).append( '\n' );
    return sb.toString();
  }

  /**
   * Same layout for form fields, but each field has a single compiled-expression map. The
   * statistics lines are indented to sit inside the FormFields section.
   */
  private Object makeFormFieldLogStats()
  {
    Map<String, FormField> formFields = _templateDescriptor.getFormFields();
    StringBuilder sb = new StringBuilder();
    int max = 0;
    int count = 0;
    for( FormField ff : formFields.values() ) {
      Map<String, IGosuProgram> map = ff.getCompiledExpressionMap();
      count += map.size();
      max = Math.max( max, map.size() );
      sb.append( "   Name: " ).append( ff.getName() ).append( '\n' )
        .append( "   Expr: " ).append( ff.getText() ).append( '\n' )
        .append( "   Compilations for symbol sets:\n" ).append( logCompiledExpressions( map ) ).append( '\n' );
    }
    // Truncating average, as in the context-object statistics.
    int avg = count / formFields.size();
    sb
      .append( "   Statistics\n" )
      .append( "   ~~~~~~~~~~\n" )
      .append( "   Total Compiled Exprs: " ).append( count ).append( '\n' )
      .append( "   Largest Map Size:     " ).append( max ).append( '\n' )
      .append( "   Average Map Size:     " ).append( avg ).append( '\n' );
    return sb.toString();
  }

  /**
   * Numbers the map's keys from 1 in the map's iteration order. Only the keys are printed, never
   * the compiled programs.
   */
  private Object logCompiledExpressions( Map<String, IGosuProgram> map )
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for( String key : map.keySet() ) {
      // A key may span several lines; continuation lines are indented under the numbered entry,
      // and trim drops leading and trailing whitespace.
      key = key.replace("\n", "\n      ").trim();
      sb.append( "   " ).append( ++i ).append( ") " ).append( key ).append( '\n' );
    }
    // An empty map means the expression was never compiled for any symbol set.
    return sb.toString().isEmpty() ? "      Unreferenced (Not Compiled)\n" : sb.toString();
  }

  /**
   * The new instance shares the parsed descriptor and changes only the locale; the same holds for
   * copy below.
   */
  public XMLDocumentTemplateDescriptor localize( ILocale locale )
  {
    // Filled in field by field after the no-argument constructor, which gives the same result as
    // the two-argument constructor that copy uses.
    XMLDocumentTemplateDescriptor descriptor = new XMLDocumentTemplateDescriptor();
    descriptor._locale = locale;
    descriptor._templateDescriptor = this._templateDescriptor;
    return descriptor;
  }


  /**
   * Unlike localize, the result is typed as the interface rather than this class.
   */
  public IDocumentTemplateDescriptor copy(ILocale locale) {
    return new XMLDocumentTemplateDescriptor(locale, _templateDescriptor);
  }
}
