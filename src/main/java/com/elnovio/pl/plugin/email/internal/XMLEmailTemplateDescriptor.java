/*
 * Holds one email template's fields (name, topic, keywords, required symbols, subject, body,
 * filename, locale) and maps the first six to and from string attributes through XMLCodec. Java
 * externalization hands the whole job to XMLCodec rather than writing fields directly. Descriptors
 * order by name, so a list passed to Collections.sort comes out alphabetical by template name.
 */
package com.elnovio.pl.plugin.email.internal;

import com.elnovio.util.xml.IXMLSerializable;
import com.elnovio.util.xml.XMLCodec;

import gw.i18n.ILocale;
import gw.plugin.email.IEmailTemplateDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.StringUtils;

public class XMLEmailTemplateDescriptor implements IEmailTemplateDescriptor, IXMLSerializable, Comparable, Externalizable
{
  ////////////////////////////////////////////////////////////////////////////
  // --- MEMBERS
  ////////////////////////////////////////////////////////////////////////////
  // Tag names
  public static final String  XSI_TYPE                            = "emailtemplate-descriptor";
  /**
   * Attribute keys shared by read and write, so renaming one changes the stored format in both
   * directions.
   */
  public static final String  TAG_NAME                               = "name";
  public static final String  TAG_TOPIC                              = "topic";
  public static final String  TAG_KEYWORDS                           = "keywords";
  public static final String  TAG_SUBJECT                            = "subject";
  public static final String  TAG_BODY                               = "body";
  public static final String  TAG_REQUIRED_SYMBOLS                   = "requiredsymbols";

  // Private data
  private String                 _strName;
  private String                 _strTopic;
  /**
   * Null when the keywords attribute is absent, because StringUtils.split returns null for null
   * input; callers must allow for that.
   */
  private String[]               _astrKeywords;
  private String                 _strSubject;
  private String                 _strBody;
  /**
   * Filename and locale are not part of the XML; they stay unset until a caller sets them.
   */
  private String                 _strFilename;
  private ILocale           _locale;
  private String[]               _astrRequiredSymbols;

  ////////////////////////////////////////////////////////////////////////////
  // --- IEmailTemplateDescriptor
  ////////////////////////////////////////////////////////////////////////////


  /**
   * Accessor for the name of the email template.
   */
  public String getName()
  {
    return _strName;
  }

  /**
   * Accessor for the topic of the email template.
   */
  public String getTopic()
  {
    return _strTopic;
  }

  /**
   * Accessor for the keywords for the email template.
   */
  public String[] getKeywords()
  {
    return _astrKeywords;
  }


  /**
   * Get the keywords for this email template that represent symbols that must
   * be defined.
   *
   * @return  The keywords for this email template that represent symbols that
   *           must be defined.
   */
  public String[] getRequiredSymbols()
  {
    return _astrRequiredSymbols;
  }


  /**
   * Accessor for the subject of the email template.
   */
  public String getSubject()
  {
    return _strSubject;
  }

  /**
   * Accessor for the body of the email template.
   */
  public String getBody()
  {
    return _strBody;
  }

  /**
   * Set the body of the email template.
   * @param strBody A body to assign to the this email template.
   */
  public void setBody(String strBody)
  {
    _strBody = strBody;
  }


  public String getFilename()
  {
    return _strFilename;
  }

  public void setFilename(String strFilename)
  {
    _strFilename = strFilename;
  }


  public ILocale getLocale()
  {
    return _locale;
  }


  public void setLocale(ILocale locale)
  {
    _locale = locale;
  }

  ////////////////////////////////////////////////////////////////////////////
  // --- Comparable
  ////////////////////////////////////////////////////////////////////////////


  public int compareTo(Object o)
  {
    // Anything that is not a descriptor, null included, gives -1, which places this object before
    // it.
    if (!(o instanceof IEmailTemplateDescriptor))
    {
      return -1;
    }

    IEmailTemplateDescriptor temp = (IEmailTemplateDescriptor)o;
    // Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha" because uppercase
    // letters have lower code points.
    return _strName.compareTo(temp.getName());
  }

  ////////////////////////////////////////////////////////////////////////////
  // --- Externalizable
  ////////////////////////////////////////////////////////////////////////////

  public void readExternal(ObjectInput in)
    throws IOException
  {
    // Deserialization reads no fields here; the object's state is whatever XMLCodec restores.
    XMLCodec.readExternal(in, this);
  }


  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    XMLCodec.writeExternal(out, this);
  }

  ////////////////////////////////////////////////////////////////////////////
  // --- IXMLSerializable
  ////////////////////////////////////////////////////////////////////////////

  public String getXSIType()
  {
    return XSI_TYPE;
  }


  public Object read(XMLCodec inXML)
    throws IOException
  {
    // Missing attributes become "" for name, topic, subject and body, so compareTo and topic
    // matching never see null for those fields after a read.
    _strName = inXML.readStringAttribute(TAG_NAME);
    if (null == _strName) { _strName = ""; }

    _strTopic = inXML.readStringAttribute(TAG_TOPIC);
    if (null == _strTopic) { _strTopic = ""; }

    // ", " is a set of separator characters, and runs of them count as one split, so "a, b,,c"
    // gives [a, b, c] with no empty entries.
    _astrKeywords = StringUtils.split(inXML.readStringAttribute(TAG_KEYWORDS), ", ");
    _astrRequiredSymbols = StringUtils.split(inXML.readStringAttribute(TAG_REQUIRED_SYMBOLS), ", ");
    _strSubject = inXML.readStringAttribute(TAG_SUBJECT);
    if (null == _strSubject) { _strSubject = ""; }

    _strBody = inXML.readStringAttribute(TAG_BODY);
    if (null == _strBody) { _strBody = ""; }

    // Returns this same populated instance instead of a new object.
    return this;
  }


  public void write(XMLCodec outXML, Object obj)
    throws IOException
  {
    outXML.writeStringAttribute(TAG_NAME, _strName);
    outXML.writeStringAttribute(TAG_TOPIC, _strTopic);
    // Joining with ", " writes "a, b", which splits back into the same array on the next read; a
    // null array joins to null.
    outXML.writeStringAttribute(TAG_KEYWORDS, StringUtils.join(_astrKeywords, ", "));
    outXML.writeStringAttribute(TAG_REQUIRED_SYMBOLS, StringUtils.join(_astrRequiredSymbols, ", "));
    outXML.writeStringAttribute(TAG_SUBJECT, _strSubject);
    outXML.writeStringAttribute(TAG_BODY, _strBody);
  }
}
