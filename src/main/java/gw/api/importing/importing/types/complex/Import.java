package gw.api.importing.importing.types.complex;

import gw.api.importing.importing.Encryption;
import gw.api.importing.importing.ReferencedEntity;
import gw.api.importing.importing.Typekey;
import gw.api.importing.importing.util;
import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class Import
  extends AnyType
{
  public final static QName $QNAME = new QName("http://elnovio.com/importing", "import", "i");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/importing", "i");
  /**
   * Element 'typekey'
   * 
   */
  public final static QName $ELEMENT_QNAME_Typekey = new QName("http://elnovio.com/importing", "typekey", "i");
  /**
   * Element 'referenced-entity'
   * 
   */
  public final static QName $ELEMENT_QNAME_ReferencedEntity = new QName("http://elnovio.com/importing", "referenced-entity", "i");
  /**
   * Element 'encryption'
   * 
   */
  public final static QName $ELEMENT_QNAME_Encryption = new QName("http://elnovio.com/importing", "encryption", "i");
  /**
   * Attribute 'importing-schema-version'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_ImportingSchemaVersion = new QName("", "importing-schema-version", "");
  /**
   * Attribute 'platform-major'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_PlatformMajor = new QName("", "platform-major", "");
  /**
   * Attribute 'platform-minor'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_PlatformMinor = new QName("", "platform-minor", "");
  /**
   * Attribute 'application-major'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_ApplicationMajor = new QName("", "application-major", "");
  /**
   * Attribute 'application-minor'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_ApplicationMinor = new QName("", "application-minor", "");
  /**
   * Attribute 'extension'
   * 
   */
  public final static QName $ATTRIBUTE_QNAME_Extension = new QName("", "extension", "");
  private final static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "gw.api.importing.importing.types.complex.Import",
      "gw.api.importing.importing",
      false);
  
  public Import() {
    super(-1963026548, ((XmlTypeInstanceTypeDataImpl) (TYPE.get())));
  }
  
  private Import(XmlTypeInstanceState state) {
    super(-1963026548, state);
  }
  
  protected Import(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }
  
  protected Import(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }
  
  public Class<? extends Import> get$Class() {
    return ((java.lang.Class<? extends Import> ) this.getClass());
  }
  
  public final void setTypekey(List<Typekey> value) {
    TYPE.get().setPropertyValue(this, "_Typekey", value);
  }
  
  public final void setReferencedEntity(List<ReferencedEntity> value) {
    TYPE.get().setPropertyValue(this, "_ReferencedEntity", value);
  }
  
  public final void setEncryption(String value) {
    TYPE.get().setPropertyValue(this, "_Encryption", value);
  }
  
  public final void setEncryption_elem(Encryption value) {
    TYPE.get().setPropertyValue(this, "_Encryption_elem", value);
  }
  
  public final void setImportingSchemaVersion(String value) {
    TYPE.get().setPropertyValue(this, "_ImportingSchemaVersion", value);
  }
  
  public final void setPlatformMajor(Integer value) {
    TYPE.get().setPropertyValue(this, "_PlatformMajor", value);
  }
  
  public final void setPlatformMinor(Integer value) {
    TYPE.get().setPropertyValue(this, "_PlatformMinor", value);
  }
  
  public final void setApplicationMajor(Integer value) {
    TYPE.get().setPropertyValue(this, "_ApplicationMajor", value);
  }
  
  public final void setApplicationMinor(Integer value) {
    TYPE.get().setPropertyValue(this, "_ApplicationMinor", value);
  }
  
  public final void setExtension(Integer value) {
    TYPE.get().setPropertyValue(this, "_Extension", value);
  }
  
  /**
   * Element 'typekey'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<Typekey> getTypekey() {
    return ((List<Typekey> ) TYPE.get().getPropertyValue(this, "_Typekey"));
  }
  
  /**
   * Element 'referenced-entity'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<ReferencedEntity> getReferencedEntity() {
    return ((List<ReferencedEntity> ) TYPE.get().getPropertyValue(this, "_ReferencedEntity"));
  }
  
  /**
   * Element 'encryption'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getEncryption() {
    return ((String) TYPE.get().getPropertyValue(this, "_Encryption"));
  }
  
  /**
   * Element 'encryption'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Encryption getEncryption_elem() {
    return ((Encryption) TYPE.get().getPropertyValue(this, "_Encryption_elem"));
  }
  
  /**
   * Attribute 'importing-schema-version'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getImportingSchemaVersion() {
    return ((String) TYPE.get().getPropertyValue(this, "_ImportingSchemaVersion"));
  }
  
  /**
   * Attribute 'platform-major'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getPlatformMajor() {
    return ((Integer) TYPE.get().getPropertyValue(this, "_PlatformMajor"));
  }
  
  /**
   * Attribute 'platform-minor'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getPlatformMinor() {
    return ((Integer) TYPE.get().getPropertyValue(this, "_PlatformMinor"));
  }
  
  /**
   * Attribute 'application-major'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getApplicationMajor() {
    return ((Integer) TYPE.get().getPropertyValue(this, "_ApplicationMajor"));
  }
  
  /**
   * Attribute 'application-minor'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getApplicationMinor() {
    return ((Integer) TYPE.get().getPropertyValue(this, "_ApplicationMinor"));
  }
  
  /**
   * Attribute 'extension'
   * 
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Integer getExtension() {
    return ((Integer) TYPE.get().getPropertyValue(this, "_Extension"));
  }
  
  public Import get$TypeInstance() {
    return this;
  }
  
}
