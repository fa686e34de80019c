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
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * <p>Java class for Typekey complex type. See {@link gw.xsd.w3c.xmlschema.types.complex.AnyType}.
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class Typekey extends AnyType {
  /**
   * <p><code>
   * <pre>
   * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="id" type="xsd:string" />
   * </pre>
   * </code>
   */
  final static public QName $ATTRIBUTE_QNAME_Id = new QName("", "id", "");
  
  /**
   * <p><code>
   * <pre>
   * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="code" type="xsd:string" />
   * </pre>
   * </code>
   */
  final static public QName $ATTRIBUTE_QNAME_Code = new QName("", "code", "");
  
  /**
   * <p><code>
   * <pre>
   * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="retired" type="xsd:boolean" />
   * </pre>
   * </code>
   */
  final static public QName $ATTRIBUTE_QNAME_Retired = new QName("", "retired", "");
  
  /**
   * <p><code>
   * <pre>
   * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="display-name" type="xsd:string" />
   * </pre>
   * </code>
   */
  final static public QName $ATTRIBUTE_QNAME_DisplayName = new QName("", "display-name", "");
  
  /**
   * <p><code>
   * <pre>
   * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="type" type="xsd:string" />
   * </pre>
   * </code>
   */
  final static public QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");
  
  /**
   * Constructs a new <code>Typekey</code>.
   * 
   * <p><code>
   * <pre>
   * &lt;xsd:complexType xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="Typekey">
   *    &lt;xsd:complexContent>
   *       &lt;xsd:extension base="AnyType">
   *          &lt;xsd:attribute name="id" type="xsd:string" />
   *          &lt;xsd:attribute name="code" type="xsd:string" />
   *          &lt;xsd:attribute name="retired" type="xsd:boolean" />
   *          &lt;xsd:attribute name="display-name" type="xsd:string" />
   *          &lt;xsd:attribute name="type" type="xsd:string" />
   *       &lt;/xsd:extension>
   *    &lt;/xsd:complexContent>
   * &lt;/xsd:complexType>
   * </pre>
   * </code>
   */
  public Typekey() {
    super(804738077, TYPE.get());
  }
  
  /**
   * Constructs an instance of this type that shares the given state.
   */
  private Typekey(gw.internal.xml.XmlTypeInstanceState state) {
    super(804738077, state);
  }
  
  protected Typekey(int hash, gw.internal.xml.XmlTypeInstanceTypeDataImpl td) {
    super(hash, td);
  }
  
  protected Typekey(int hash, gw.internal.xml.XmlTypeInstanceState state) {
    super(hash, state);
  }
  
  /**
   * Gets the {@link gw.xml.XmlTypeInstanceTypeData} representing the type <code>Typekey</code>.
   */
  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData) TYPE.get();
  }
  
  public Class<? extends Typekey> get$Class() {
    return this.getClass();
  }
  
  public final void setId(String attrId) {
    TYPE.get().setPropertyValue(this, "_Id", attrId);
  }
  
  public final void setCode(String attrCode) {
    TYPE.get().setPropertyValue(this, "_Code", attrCode);
  }
  
  public final void setRetired(Boolean attrRetired) {
    TYPE.get().setPropertyValue(this, "_Retired", attrRetired);
  }
  
  public final void setDisplayName(String attrDisplayName) {
    TYPE.get().setPropertyValue(this, "_DisplayName", attrDisplayName);
  }
  
  public final void setType(String attrType) {
    TYPE.get().setPropertyValue(this, "_Type", attrType);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String getId() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Id");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String getCode() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Code");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public Boolean getRetired() {
    return (java.lang.Boolean)TYPE.get().getPropertyValue(this, "_Retired");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String getDisplayName() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_DisplayName");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public String getType() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Type");
  }
  
  @Override
  public Typekey get$TypeInstance() {
    return this;
  }
  
  /**
   * The singleton <code>XmlTypeInstanceTypeData</code> representing this
   * type; it is constructed lazily using the <code>SchemaAccess</code>
   * object represented by the associated bundle.
   */
  final private static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(util.SchemaAccess,
                               "gw.api.importing.importing.anonymous.types.complex.Typekey",
                               "gw.api.importing.importing", false);
  
}
