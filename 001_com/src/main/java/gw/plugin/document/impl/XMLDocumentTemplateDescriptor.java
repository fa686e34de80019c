/*
 * Wraps a template descriptor parsed from XML and exposes its fields through the descriptor
 * interface, mostly by direct delegation. read must be called before any getter, since it sets the
 * wrapped descriptor; write serializes that descriptor back to XML. The locale field starts null
 * and is set only by localize, which returns a new wrapper sharing the same parsed descriptor.
 * Only the form field display lookup without a locale depends on that field; name, description and
 * context display names fall back to the common dependency locale.
 */
package gw.plugin.document.impl;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.commons.xml.parser.ConfigParser;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.rule.DocTemplateController;
import com.elnovio.util.xml.DOMWriter;

import gw.api.util.DocumentTemplateDescriptorParser;
import gw.i18n.ILocale;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.StreamUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLDocumentTemplateDescriptor implements IDocumentTemplateDescriptor 
{
  /**
   * Null in an instance filled by read; set only on copies made by localize.
   */
  private ILocale _locale;
  /**
   * Can be shared by several wrappers through localize, so changes such as setDateModified are
   * visible to all of them.
   */
  private DocumentTemplateDescriptor _templateDescriptor;
  public static final String XSI_TYPE = "template-descriptor";
  
  /**
   * Validation against a schema happens only when a schema location is configured; with an empty
   * location a null schema stream is passed to the parser. The schema stream is closed in the
   * finally block whether parsing succeeds or fails.
   */
  public void read( InputStream inputStream )
  {                                     
    ConfigParser parser = new DocumentTemplateDescriptorParser();
    String xsdLocation = DocTemplateController.getXSDLocation();
    InputStream xsdStream = null;
    if(!(StringUtils.isEmpty(xsdLocation))) {
      try {
        xsdStream = new FileInputStream(xsdLocation);
      } catch (Exception e) {
          // The caught exception is not attached as the cause; only the configured path is
          // reported.
          throw new RuntimeException("Unable to find document-template.xsd; the location specified by the DocumentTemplateDescriptorXSDLocation config parameter was: " + xsdLocation);
      }
    }
    try {
      _templateDescriptor = (DocumentTemplateDescriptor)parser.parse(
        inputStream,xsdStream, "com.elnovio.commons.docmgmt.template", "unknown template", null); 
    }
    finally {
      if ( xsdStream != null ) {
          try {
              xsdStream.close();
          } catch ( Exception ignore ) {
          }
      }
    }

  }

  public void write( OutputStream outputTarget )
  {
    Document doc = DOMWriter.create();
    // The root node is built from the wrapped descriptor and attached to a fresh DOM document
    // before writing.
    Node rootNode = _templateDescriptor.createNode(doc);
    doc.appendChild(rootNode);
    DOMWriter.write( doc, StreamUtil.getOutputStreamWriter( outputTarget ), true );

  }
  
  public String getTemplateId()
  {
    return _templateDescriptor.getTemplateid();
  }

  public String getName()
  {
    // Uses the common dependency locale, not the locale set by localize.
    return getName(PLDependencies.getCommonDependencies().getLocale());
  }
  
  public String getName( ILocale locale )
  {
    return _templateDescriptor.getName(locale);
  }

  public String getIdentifier() {
    return _templateDescriptor.getIdentifier();
  }
  
  public String getScope()
  {
    return _templateDescriptor.getScope();
  }

  public String getDescription()
  {
    return getDescription(PLDependencies.getCommonDependencies().getLocale());
  }

  public String getDescription( ILocale locale )
  {
    return _templateDescriptor.getDescription(locale);
  }

  public String getPassword()
  {
    return _templateDescriptor.getPassword();
  }

  public String getDocumentProductionType()
  {
    return _templateDescriptor.getProductiontype();
  }

  public String getTemplateType()
  {
    return _templateDescriptor.getType();
  }

  public String getMimeType()
  {
    return _templateDescriptor.getMimetype();
  }

  public Date getDateModified()
  {
    return _templateDescriptor.getDatemodified();
  }
  
  public void setDateModified(Date dateModified) {
    _templateDescriptor.setDatemodified(dateModified);
  }

  public Date getDateEffective()
  {
    return _templateDescriptor.getDateeffective();
  }

  public Date getDateExpiration()
  {
    return _templateDescriptor.getDateexpires();
  }

  public String[] getKeywords()
  {
    return _templateDescriptor.getKeywordArray();
  }

  public String getRequiredPermission()
  {
    return _templateDescriptor.getRequiredPermission();
  }

  public String getDefaultSecurityType()
  {
    return _templateDescriptor.getDefaultSecurityType();
  }

  public String[] getMetadataPropertyNames()
  {
    return _templateDescriptor.getMetadataPropertyNames().toArray(new String[_templateDescriptor.getMetadataPropertyNames().size()]);
  }

  public Object getMetadataPropertyValue( String propName )
  {
    return _templateDescriptor.getMetadataPropertyValue(propName);
  } 

  public String[] getContextObjectNames()
  {
    return _templateDescriptor.getContextObjectNames().toArray(new String[_templateDescriptor.getContextObjectNames().size()]);
  }

  public String getContextObjectType( String objName )
  {
    return _templateDescriptor.getTypeForContextObject(objName);
  }

  public boolean getContextObjectAllowsNull( String objName )
  {
    return _templateDescriptor.getContextObjectAllowsNull(objName);
  }

  public String getContextObjectDisplayName( String objName )
  {
    return getContextObjectDisplayName(objName, PLDependencies.getCommonDependencies().getLocale());
  }

  public String getContextObjectDisplayName( String objName, ILocale locale )
  {
    return _templateDescriptor.getDisplayNameForContextObject(objName, locale);
  }

  public String getContextObjectDefaultValueExpression( String objName )
  {
    return _templateDescriptor.getDefaultValueForContextObject(objName);
  }

  public String getContextObjectPossibleValuesExpression( String objName )
  {
    return _templateDescriptor.getPossibleValuesForContextObject(objName);
  }

  public String[] getFormFieldNames()
  {
    Collection<String> names = _templateDescriptor.getFormFieldNames();
    // An empty form field collection yields an empty array, which the mail-merge base treats as
    // having no merge data to write.
    return names.toArray(new String[names.size()]);
  }

  public String getFormFieldValueExpression( String fieldName )
  {
    return _templateDescriptor.getFormFieldValueExpression(fieldName);
  }

  public String getFormFieldDisplayValue( String fieldName, Object value )
  {
    // Unlike getName and getDescription, this uses the wrapper's own locale, which is null unless
    // the wrapper came from localize.
    return getFormFieldDisplayValue(fieldName, value, this._locale);
  }

  public String getFormFieldDisplayValue( String fieldName, Object value, ILocale locale )
  {
    return _templateDescriptor.getFormFieldDisplayValue(fieldName, value, locale);
  }
  
  public ILocale getLocale()
  {
    return _locale;
  }
  
  /**
   * Returns the difference of metadata properties between
   * this descriptor and the descriptor passed in as a
   * parameter.
   * 
   * @param desc - descriptor to check against
   * @return list of potentially different property names.
   */
  protected List<String> getMetadataDifferences(XMLDocumentTemplateDescriptor desc) {
    // Only names held by this descriptor are checked, so a property present only in desc is not
    // reported. Example: if region is null here and East in desc, region is listed; if both are
    // null, it is not.
    List<String> diffProps = new ArrayList<String>();
    String[] propNames = getMetadataPropertyNames();
    String propName;
    Object propValue;
    for (int i = 0; i < propNames.length; i++) {
      propName = propNames[i];
      propValue = getMetadataPropertyValue(propName);
      if (propValue == null) {
        // no value here, so any value in the other descriptor differs
        if (desc.getMetadataPropertyValue(propName) != null)
          diffProps.add(propName);
      }
      // value exists here, but does it match the other descriptor's?
      else if (!(propValue.equals(desc.getMetadataPropertyValue(propName)))) {
        diffProps.add(propName);
      }
    }
    return diffProps;
  }
   
   public String toString() {
     // Object's default form, class name and hash code, followed by the template id.
     return super.toString()+":"+getTemplateId();
   }
   
   public XMLDocumentTemplateDescriptor localize(ILocale locale)
   {
     // The copy shares the parsed descriptor by reference and differs only in its locale; read is
     // not called on it.
     XMLDocumentTemplateDescriptor descriptor = new XMLDocumentTemplateDescriptor();
     descriptor._locale = locale;
     descriptor._templateDescriptor = this._templateDescriptor;
     return descriptor;
   }
}
