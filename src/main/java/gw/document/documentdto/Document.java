package gw.document.documentdto;

import gw.document.documentdto.anonymous.elements.ReferenceAble_Boolean;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Date;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Link;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Property;
import gw.document.documentdto.anonymous.elements.ReferenceAble_Reference;

@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.xml.annotation.SuperTypeData({
})
@gw.lang.SimplePropertyProcessing
public final class Document extends gw.xml.XmlElement {
  
  /**
   * javax.xml.namespace.QName of the root element corresponding to this XmlElement
   */
  public static final javax.xml.namespace.QName $QNAME = 
    new javax.xml.namespace.QName( "http://elnovio.com/document/DocumentDTO", "document", "tns");
  /**
   * gw.xml.XmlNamespace for the target namespace of the root element corresponding to this XmlElement
   */
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "http://elnovio.com/document/DocumentDTO", "tns");

  /**
   * Represents QName for attribute _MimeType 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_MimeType = new javax.xml.namespace.QName("","MimeType","");

  /**
   * Represents QName for attribute _URL 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_URL = new javax.xml.namespace.QName("","URL","");

  /**
   * Represents QName for attribute _DocUID 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_DocUID = new javax.xml.namespace.QName("","DocUID","");

  /**
   * Represents QName for attribute _Name 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("","Name","");

  /**
   * Represents QName for attribute _Status 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Status = new javax.xml.namespace.QName("","Status","");

  /**
   * Represents QName for attribute _Author 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Author = new javax.xml.namespace.QName("","Author","");

  /**
   * Represents QName for attribute _Type 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Type = new javax.xml.namespace.QName("","Type","");

  /**
   * Represents QName for attribute _SecurityType 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_SecurityType = new javax.xml.namespace.QName("","SecurityType","");

  /**
   * Represents QName for attribute _Section 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Section = new javax.xml.namespace.QName("","Section","");

  /**
   * Represents QName for attribute _Language 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Language = new javax.xml.namespace.QName("","Language","");

  /**
   * Represents QName for attribute _Locale 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Locale = new javax.xml.namespace.QName("","Locale","");

  /**
   * Represents QName for attribute _DateModified 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_DateModified = new javax.xml.namespace.QName("","DateModified","");

  /**
   * Represents QName for attribute _DateCreated 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_DateCreated = new javax.xml.namespace.QName("","DateCreated","");

  /**
   * Represents QName for element _Link 
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Link = new javax.xml.namespace.QName("","Link","");

  /**
   * Represents QName for element _Reference 
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Reference = new javax.xml.namespace.QName("","Reference","");

  /**
   * Represents QName for element _Boolean 
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Boolean = new javax.xml.namespace.QName("","Boolean","");

  /**
   * Represents QName for element _Date 
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Date = new javax.xml.namespace.QName("","Date","");

  /**
   * Represents QName for element _Property 
   */
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Property = new javax.xml.namespace.QName("","Property","");

  /**
   * Represents QName for attribute _PublicID 
   */
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicID = new javax.xml.namespace.QName("","PublicID","");

  /**
   * Lazily initialized gw.internal.xml.XmlElementTypeDataImpl holding the "static" type data of this XmlElement.
   */
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.Document", "gw.document.documentdto", false);

  /**
   * Lazily initialized gw.internal.xml.XmlTypeInstanceTypeDataImpl holding the type data of the default type instance.
   */
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.types.complex.Document", "gw.document.documentdto", false);

  /**
   * Returns the XmlTypeInstanceTypeData associated with this element's default type instance.
   *
   * @return An instance of gw.xml.XmlTypeInstanceTypeData for gw.document.documentdto.types.complex.Document;
   * @see gw.document.documentdto.types.complex.Document
   */
  @SuppressWarnings("rawtypes")
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() { return TYPEINSTANCETYPE.get(); }

  /**
   * Returns the gw.document.documentdto.types.complex.Document associated with the root representing this type
   * @return The type instance, cast to gw.document.documentdto.types.complex.Document.
   * @see gw.document.documentdto.types.complex.Document
   */
  public final gw.document.documentdto.types.complex.Document get$TypeInstance() {
    return (gw.document.documentdto.types.complex.Document) super.get$TypeInstance().cast(gw.document.documentdto.types.complex.Document.class);
  }
  
  /**
   * Register the gw.document.documentdto.types.complex.Document associated with the root representing this type
   * @param value The value should be an instance of gw.document.documentdto.types.complex.Document.
   * @see gw.document.documentdto.types.complex.Document
   */
  public final void set$TypeInstance( gw.document.documentdto.types.complex.Document value ) {
    this._state.setTypeInstance( value );
  }
  
  /**
   * Public API for parsing an XmlElement from a byte[].
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(byte[] document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a byte[] using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(byte[] document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.io.File.
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.io.File document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.io.File using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.io.File document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.io.InputStream.
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.io.InputStream document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.io.InputStream using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.io.InputStream document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a Reader.
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.io.Reader document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a Reader using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.io.Reader document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a String.
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(String document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a String using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(String document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.net.URL.
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.net.URL document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.net.URL using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.net.URL document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.nio.file.Path.
   * <p/>
   * No XmlParseOptions are passed, so default parsing behavior applies.
   *
   * @param document XML that should be parsed into an XmlElement.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.nio.file.Path document) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, null).cast(Document.class);
  }

  /**
   * Public API for parsing an XmlElement from a java.nio.file.Path using any desired XmlParseOptions.
   *
   * @param document     XML that should be parsed into an XmlElement.
   * @param parseOptions The XmlParseOptions controlling parsing behavior.
   * @return An instance of Document which is the result of parsing the XML.
   * @see gw.xml.XmlParseOptions
   */
  public static Document parse(java.nio.file.Path document, gw.xml.XmlParseOptions parseOptions) {
    return (Document) gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), document, parseOptions).cast(Document.class);
  }

  //----------------------------------------------------------------------------
  // service methods
  //----------------------------------------------------------------------------
  
  public static gw.xml.XmlElementTypeData asTypeData() { return TYPE.get(); }

  public final Class<? extends Document> get$Class() {
    return (Class<? extends Document>) this.getClass();
  }

  /**
   * Instantiates a new XmlElement with a new default type instance.
   */
  public Document() {
    this(new gw.document.documentdto.types.complex.Document());
  }

  public Document(gw.document.documentdto.types.complex.Document o) {
    super(1805256570, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), o);
  }

  private Document(gw.internal.xml.XmlElementState state) {
    super(1805256570, state);
  }
  
  //----------------------------------------------------------------------------
  // property setters
  //----------------------------------------------------------------------------
  
  /**
   * Convenience method to set the value of the _MimeType property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setMimeType(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_MimeType", value);
  }
  /**
   * Convenience method to set the value of the _URL property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setURL(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_URL", value);
  }
  /**
   * Convenience method to set the value of the _DocUID property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setDocUID(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DocUID", value);
  }
  /**
   * Convenience method to set the value of the _Name property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setName(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Name", value);
  }
  /**
   * Convenience method to set the value of the _Status property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setStatus(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Status", value);
  }
  /**
   * Convenience method to set the value of the _Author property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setAuthor(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Author", value);
  }
  /**
   * Convenience method to set the value of the _Type property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setType(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Type", value);
  }
  /**
   * Convenience method to set the value of the _SecurityType property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setSecurityType(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_SecurityType", value);
  }
  /**
   * Convenience method to set the value of the _Section property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setSection(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Section", value);
  }
  /**
   * Convenience method to set the value of the _Language property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setLanguage(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Language", value);
  }
  /**
   * Convenience method to set the value of the _Locale property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setLocale(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Locale", value);
  }
  /**
   * Convenience method to set the value of the _DateModified property.
   *
   * @param value Sets the property to a DateTime in Gosu. The DateTime will be converted to a java.util.Date in Java.
   */
  public final void setDateModified(java.util.Date value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DateModified", value);
  }
  /**
   * Convenience method to set the value of the _DateCreated property.
   *
   * @param value Sets the property to a DateTime in Gosu. The DateTime will be converted to a java.util.Date in Java.
   */
  public final void setDateCreated(java.util.Date value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_DateCreated", value);
  }
  
  /**
   * Convenience method to set the value of the _Link property.
   * 
   * This property is a List.
   *   
   * @param value Sets the property to a List<ReferenceAble_Link>
   */
  public final void setLink(java.util.List<ReferenceAble_Link> value) {
  
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Link", value);
    
  }
  
  /**
   * Convenience method to set the value of the _Reference property.
   * 
   * This property is a List.
   *   
   * @param value Sets the property to a List<ReferenceAble_Reference>
   */
  public final void setReference(java.util.List<ReferenceAble_Reference> value) {
  
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Reference", value);
    
  }
  
  /**
   * Convenience method to set the value of the _Boolean property.
   * 
   * This property is a List.
   *   
   * @param value Sets the property to a List<ReferenceAble_Boolean>
   */
  public final void setBoolean(java.util.List<ReferenceAble_Boolean> value) {
  
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Boolean", value);
    
  }
  
  /**
   * Convenience method to set the value of the _Date property.
   * 
   * This property is a List.
   *   
   * @param value Sets the property to a List<ReferenceAble_Date>
   */
  public final void setDate(java.util.List<ReferenceAble_Date> value) {
  
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Date", value);
    
  }
  
  /**
   * Convenience method to set the value of the _Property property.
   * 
   * This property is a List.
   *   
   * @param value Sets the property to a List<ReferenceAble_Property>
   */
  public final void setProperty(java.util.List<ReferenceAble_Property> value) {
  
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Property", value);
    
  }
  /**
   * Convenience method to set the value of the _PublicID property.
   *
   * @param value Sets the property to a String in Gosu. The String will be converted to a java.lang.String in Java.
   */
  public final void setPublicID(java.lang.String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_PublicID", value);
  }
  
  //----------------------------------------------------------------------------
  // property getters
  //----------------------------------------------------------------------------
  
  /**
   * Convenience method to get the value of the _MimeType property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getMimeType() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_MimeType");
  }
  
  /**
   * Convenience method to get the value of the _URL property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getURL() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_URL");
  }
  
  /**
   * Convenience method to get the value of the _DocUID property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getDocUID() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DocUID");
  }
  
  /**
   * Convenience method to get the value of the _Name property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getName() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Name");
  }
  
  /**
   * Convenience method to get the value of the _Status property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getStatus() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Status");
  }
  
  /**
   * Convenience method to get the value of the _Author property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getAuthor() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Author");
  }
  
  /**
   * Convenience method to get the value of the _Type property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getType() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Type");
  }
  
  /**
   * Convenience method to get the value of the _SecurityType property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getSecurityType() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_SecurityType");
  }
  
  /**
   * Convenience method to get the value of the _Section property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getSection() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Section");
  }
  
  /**
   * Convenience method to get the value of the _Language property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getLanguage() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Language");
  }
  
  /**
   * Convenience method to get the value of the _Locale property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getLocale() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Locale");
  }
  
  /**
   * Convenience method to get the value of the _DateModified property.
   *
   * @return The value returned will be a DateTime in Gosu, or null if not explicitly set. The value will be converted into a DateTime if the property is set to a java.util.Date in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.Date getDateModified() {
    return (java.util.Date) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DateModified");
  }
  
  /**
   * Convenience method to get the value of the _DateCreated property.
   *
   * @return The value returned will be a DateTime in Gosu, or null if not explicitly set. The value will be converted into a DateTime if the property is set to a java.util.Date in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.Date getDateCreated() {
    return (java.util.Date) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_DateCreated");
  }
  
  /**
   * Convenience method to get the value of the _Link property.
   *
   * This property is a List.
   *
   * @return The value returned will be a List<ReferenceAble_Link>, or null if not explicitly set.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.List<ReferenceAble_Link> getLink() {
    return (java.util.List<ReferenceAble_Link>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Link");
  }
  
  /**
   * Convenience method to get the value of the _Reference property.
   *
   * This property is a List.
   *
   * @return The value returned will be a List<ReferenceAble_Reference>, or null if not explicitly set.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.List<ReferenceAble_Reference> getReference() {
    return (java.util.List<ReferenceAble_Reference>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Reference");
  }
  
  /**
   * Convenience method to get the value of the _Boolean property.
   *
   * This property is a List.
   *
   * @return The value returned will be a List<ReferenceAble_Boolean>, or null if not explicitly set.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.List<ReferenceAble_Boolean> getBoolean() {
    return (java.util.List<ReferenceAble_Boolean>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Boolean");
  }
  
  /**
   * Convenience method to get the value of the _Date property.
   *
   * This property is a List.
   *
   * @return The value returned will be a List<ReferenceAble_Date>, or null if not explicitly set.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.List<ReferenceAble_Date> getDate() {
    return (java.util.List<ReferenceAble_Date>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Date");
  }
  
  /**
   * Convenience method to get the value of the _Property property.
   *
   * This property is a List.
   *
   * @return The value returned will be a List<ReferenceAble_Property>, or null if not explicitly set.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.List<ReferenceAble_Property> getProperty() {
    return (java.util.List<ReferenceAble_Property>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Property");
  }
  /**
   * Convenience method to get the value of the _PublicID property.
   *
   * @return The value returned will be a String in Gosu, or null if not explicitly set. The value will be converted into a String if the property is set to a java.lang.String in Java.
   */
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.lang.String getPublicID() {
    return (java.lang.String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_PublicID");
  }
  

}
