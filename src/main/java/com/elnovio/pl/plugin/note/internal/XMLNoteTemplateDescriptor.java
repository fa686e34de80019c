package com.elnovio.pl.plugin.note.internal;

import com.elnovio.util.xml.IXMLSerializable;
import com.elnovio.util.xml.XMLCodec;

import gw.i18n.ILocale;
import gw.plugin.note.INoteTemplateDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.StringUtils;

/** Internal Class Used by the Standard Note Plugin
 * An internal Class used by the Standard Note Plugin.  This class stores
 * the data that is being stored by the note.  This data is stored in
 * the XML Descriptor file.
 */
public class XMLNoteTemplateDescriptor implements INoteTemplateDescriptor, IXMLSerializable, Comparable, Externalizable
{
  //------------------------------------------------------------------------
  //                          Constants
  //------------------------------------------------------------------------
  //  Public Constants
  //------------------------------------------------------------------------
  public static final String XSI_TYPE       = "notetemplate-descriptor";
  /**
   * These are the attribute names in descriptor files, so renaming one stops existing files from
   * being read.
   */
  public static final String TAG_NAME       = "name";
  public static final String TAG_TOPIC      = "topic";
  public static final String TAG_TYPE       = "type";
  public static final String TAG_LOB        = "lob";
  public static final String TAG_KEYWORDS   = "keywords";
  public static final String TAG_SUBJECT    = "subject";
  public static final String TAG_BODY       = "body";
  public static final String TAG_REQUIRED_SYMBOLS = "requiredsymbols";

  //------------------------------------------------------------------------
  //                          Member Variables
  //------------------------------------------------------------------------
  //   Private Member Variables
  //------------------------------------------------------------------------
  private String    _strName;
  private String    _strTopic;
  private String    _strType;
  private String[]  _astrLobCodes;
  private String[]  _astrKeywords;
  private String    _strSubject;
  private String    _strBody;
  private ILocale   _locale;
  private String[]   _astrRequiredSymbols;
  private String    _strFilename;

  //------------------------------------------------------------------------
  //                         Public Methods
  //------------------------------------------------------------------------
  //   Implements INoteTemplateDescriptor interface
  //------------------------------------------------------------------------
  public String getName()                   {return _strName;}
  public String getTopic()                  {return _strTopic;}
  public String getType()                   {return _strType;}
  public String[] getLobTypes()             {return _astrLobCodes;}
  public String[] getKeywords()             {return _astrKeywords;}
  public String[] getRequiredSymbols()      {return _astrRequiredSymbols;}
  public String getSubject()                {return _strSubject;}
  public String getBody()                   {return _strBody;}
  public void   setBody(String body)        {_strBody = body;}
  public String getFilename()               {return _strFilename;}
  public void   setFilename(String filename) {_strFilename = filename;}

  /**
   * Compares this descriptor with another note template descriptor by name.  Implements the method defined
   * by the Comparable Interface.  Objects that are not note template descriptors sort after this one.
   *
   * @return a negative integer, zero, or a positive integer as this name is less than, equal to, or
   * greater than the name of the specified object.
   */
  public int compareTo(Object o)
  {
    // Anything that is not a note template descriptor makes this one sort first.
    if (!(o instanceof INoteTemplateDescriptor))
      return -1;

    INoteTemplateDescriptor temp = (INoteTemplateDescriptor) o;
    // Names are compared case-sensitively, so "Zeta" sorts before "alpha".
    return this._strName.compareTo(temp.getName());
  }

  //----------------------------------------------------------------------------
  //    Implements Externalizable Interface allows serialization of the Descriptor
  //----------------------------------------------------------------------------

  public void readExternal(ObjectInput in) throws IOException
  {
    // Externalized form is the same XML attribute set as read and write, so the locale is not
    // carried.
    XMLCodec.readExternal(in, this);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    XMLCodec.writeExternal(out, this);
  }

  public String getXSIType()
  {
    return XSI_TYPE;
  }

  //------------------------------------------------------------------------
  //   Locale
  //------------------------------------------------------------------------

  /**
   * Return the locale with which this object was localized
   */
  public ILocale getLocale()
  {
    return _locale;
  }

  /**
   * Set the locale with which this object was localized
   */
  public void setLocale(ILocale locale)
  {
    _locale = locale;
  }

  //------------------------------------------------------------------------
  //   Implements IXMLSerializable Interface
  //------------------------------------------------------------------------
  public Object read(XMLCodec inXML) throws IOException
  {
    // Missing string attributes become "", so name, topic, type, subject and body are never null
    // after a read.
    _strName = inXML.readStringAttribute(TAG_NAME);
    if (_strName == null)
      _strName = "";
    
    _strTopic = inXML.readStringAttribute(TAG_TOPIC);
    if (_strTopic == null)
      _strTopic = "";
    
    _strType = inXML.readStringAttribute(TAG_TYPE);
    if (_strType == null)
      _strType = "";
    
    // Each comma or space is a separator and runs of them count as one, so "PA, AUTO,GL" gives
    // ["PA","AUTO","GL"]; a missing attribute gives null, not an empty array.
    _astrLobCodes = StringUtils.split(inXML.readStringAttribute(TAG_LOB), ", ");
    _astrKeywords = StringUtils.split(inXML.readStringAttribute(TAG_KEYWORDS), ", ");
    _astrRequiredSymbols = StringUtils.split(inXML.readStringAttribute(TAG_REQUIRED_SYMBOLS), ", ");

    _strSubject = inXML.readStringAttribute(TAG_SUBJECT);
    if (_strSubject == null)
      _strSubject = "";
    
    // When loaded through LocalNoteTemplateSource, this body is replaced by the template file
    // contents.
    _strBody = inXML.readStringAttribute(TAG_BODY);
    if (_strBody == null)
      _strBody = "";
    
    return this;
  }

  public void write(XMLCodec outXML, Object obj) throws IOException
  {
    outXML.writeStringAttribute(TAG_NAME, _strName);
    outXML.writeStringAttribute(TAG_TOPIC, _strTopic);
    outXML.writeStringAttribute(TAG_TYPE, _strType);
    // Lists are joined with ", ", so "PA,AUTO" read in is written back as "PA, AUTO"; a null array
    // gives a null attribute.
    outXML.writeStringAttribute(TAG_LOB, StringUtils.join(_astrLobCodes, ", "));
    outXML.writeStringAttribute(TAG_KEYWORDS, StringUtils.join(_astrKeywords, ", "));
    outXML.writeStringAttribute(TAG_REQUIRED_SYMBOLS, StringUtils.join(_astrRequiredSymbols, ", "));
    outXML.writeStringAttribute(TAG_SUBJECT, _strSubject);
    outXML.writeStringAttribute(TAG_BODY, _strBody);
  }
}
