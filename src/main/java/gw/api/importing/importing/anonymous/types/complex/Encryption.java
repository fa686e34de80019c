package gw.api.importing.importing.anonymous.types.complex;

import gw.api.importing.importing.util;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * <p>Java class for Encryption complex type.
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(gw.xsd.w3c.xmlschema.types.simple.String.class)
public class Encryption extends gw.xml.XmlTypeInstance {
  /**
   * <p><code>
   * <pre>
   * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="identifier" type="xsd:string" />
   * </pre>
   * </code>
   */
  final static public QName $ATTRIBUTE_QNAME_Identifier = new QName("", "identifier", "");
  
  /**
   * Constructs a new <code>Encryption</code>.
   * 
   * <p><code>
   * <pre>
   * &lt;xsd:complexType xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="Encryption">
   *    &lt;xsd:simpleContent>
   *       &lt;xsd:extension base="xsd:string">
   *          &lt;xsd:attribute name="identifier" type="xsd:string" />
   *       &lt;/xsd:extension>
   *    &lt;/xsd:simpleContent>
   * &lt;/xsd:complexType>
   * </pre>
   * </code>
   */
  public Encryption() {
    super(-1318658741, TYPE.get());
  }
  
  /**
   * Constructs a new <code>Encryption</code>.
   * 
   * <p><code>
   * <pre>
   * &lt;xsd:complexType xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="Encryption">
   *    &lt;xsd:simpleContent>
   *       &lt;xsd:extension base="xsd:string">
   *          &lt;xsd:attribute name="identifier" type="xsd:string" />
   *       &lt;/xsd:extension>
   *    &lt;/xsd:simpleContent>
   * &lt;/xsd:complexType>
   * </pre>
   * </code>
   */
  public Encryption(String value) {
    this();
    setValue(value);
  }
  
  /**
   * Constructs an instance of this type that shares the given state.
   */
  private Encryption(gw.internal.xml.XmlTypeInstanceState state) {
    super(-1318658741, state);
  }
  
  /**
   * Gets the {@link gw.xml.XmlTypeInstanceTypeData} representing the type <code>Encryption</code>.
   */
  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData) TYPE.get();
  }
  
  public Class<? extends Encryption> get$Class() {
    return this.getClass();
  }
  
  public final void setValue(String xmlValue) {
    TYPE.get().setPropertyValue(this, "Value", xmlValue);
  }
  
  public final void set$Value(String xmlValue) {
    TYPE.get().setPropertyValue(this, "Value", xmlValue);
  }
  
  public final void setIdentifier(String attrIdentifier) {
    TYPE.get().setPropertyValue(this, "_Identifier", attrIdentifier);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String getValue() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "Value");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String get$Value() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "Value");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String getIdentifier() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Identifier");
  }
  
  /**
   * The singleton <code>XmlTypeInstanceTypeData</code> representing this
   * type; it is constructed lazily using the <code>SchemaAccess</code>
   * object represented by the associated bundle.
   */
  final private static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(util.SchemaAccess,
                               "gw.api.importing.importing.anonymous.types.complex.Encryption",
                               "gw.api.importing.importing", false);
  
  @Override
  public Encryption get$TypeInstance() {
    return this;
  }
}
