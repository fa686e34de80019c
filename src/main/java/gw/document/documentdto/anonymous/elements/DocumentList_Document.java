package gw.document.documentdto.anonymous.elements;

import gw.document.documentdto.types.complex.Document;
import gw.document.documentdto.util;
import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;

@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData(
    value = {
    }
)
@SimplePropertyProcessing
public final class DocumentList_Document extends XmlElement {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "document", "");

  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_MimeType = new javax.xml.namespace.QName("", "MimeType", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_URL = new javax.xml.namespace.QName("", "URL", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DocUID = new javax.xml.namespace.QName("", "DocUID", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "Name", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Status = new javax.xml.namespace.QName("", "Status", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Author = new javax.xml.namespace.QName("", "Author", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Type = new javax.xml.namespace.QName("", "Type", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_SecurityType = new javax.xml.namespace.QName("", "SecurityType", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Section = new javax.xml.namespace.QName("", "Section", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Language = new javax.xml.namespace.QName("", "Language", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_Locale = new javax.xml.namespace.QName("", "Locale", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DateModified = new javax.xml.namespace.QName("", "DateModified", "");
  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_DateCreated = new javax.xml.namespace.QName("", "DateCreated", "");
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Link = new javax.xml.namespace.QName("", "Link", "");
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Reference = new javax.xml.namespace.QName("", "Reference", "");
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Boolean = new javax.xml.namespace.QName("", "Boolean", "");
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Date = new javax.xml.namespace.QName("", "Date", "");
  public final static javax.xml.namespace.QName $ELEMENT_QNAME_Property = new javax.xml.namespace.QName("", "Property", "");

  public final static javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicID = new javax.xml.namespace.QName("", "PublicID", "");

  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.anonymous.elements.DocumentList_Document", "gw.document.documentdto", false);

  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "gw.document.documentdto.types.complex.Document", "gw.document.documentdto", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final Document get$TypeInstance_2() {
    return (Document)super.get$TypeInstance().cast(Document.class);
  }

  public final void set$TypeInstance(Document typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends DocumentList_Document> get$Class() {
    return DocumentList_Document.class;
  }

  public DocumentList_Document() {
    this(new Document());
  }

  public DocumentList_Document(Document typeInstance) {
    super(1630048362, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private DocumentList_Document(XmlElementState state_) {
    super(1630048362, state_);
  }

  public final void setMimeType(String mimeType) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_MimeType", mimeType);
  }

  public final void setURL(String URL) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_URL", URL);
  }

  public final void setDocUID(String docUID) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_DocUID", docUID);
  }

  public final void setName(String name) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Name", name);
  }

  public final void setStatus(String status) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Status", status);
  }

  public final void setAuthor(String author) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Author", author);
  }

  public final void setType(String type) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Type", type);
  }

  public final void setSecurityType(String securityType) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_SecurityType", securityType);
  }

  public final void setSection(String section) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Section", section);
  }

  public final void setLanguage(String language) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Language", language);
  }

  public final void setLocale(String locale) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Locale", locale);
  }

  public final void setDateModified(java.util.Date dateModified) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_DateModified", dateModified);
  }

  public final void setDateCreated(java.util.Date dateCreated) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_DateCreated", dateCreated);
  }

  public final void setLink(List<ReferenceAble_Link> link) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Link", link);
  }

  public final void setReference(List<ReferenceAble_Reference> reference) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Reference", reference);
  }

  public final void setBoolean(List<ReferenceAble_Boolean> boolean_) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Boolean", boolean_);
  }

  public final void setDate(List<ReferenceAble_Date> date) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Date", date);
  }

  public final void setProperty(List<ReferenceAble_Property> property) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Property", property);
  }

  public final void setPublicID(String publicID) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_PublicID", publicID);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMimeType() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_MimeType");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getURL() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_URL");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getDocUID() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_DocUID");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Name");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getStatus() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Status");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getAuthor() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Author");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getType() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Type");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getSecurityType() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_SecurityType");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getSection() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Section");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getLanguage() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Language");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getLocale() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Locale");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.util.Date getDateModified() {
    return (java.util.Date)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_DateModified");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.util.Date getDateCreated() {
    return (java.util.Date)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_DateCreated");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Link> getLink() {
    return (List)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Link");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Reference> getReference() {
    return (List)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Reference");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Boolean> getBoolean() {
    return (List)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Boolean");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Date> getDate() {
    return (List)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Date");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<ReferenceAble_Property> getProperty() {
    return (List)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Property");
  }
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getPublicID() {
    return (String)TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_PublicID");
  }

}
