package gw.api.importing.importing.anonymous.types.complex;

import gw.api.importing.importing.types.complex.Entity;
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
 * <p>Java class for ReferencedEntity complex type. See {@link gw.api.importing.importing.types.complex.Entity}.
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(Entity.class)
public class ReferencedEntity extends Entity {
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
  
  final static public QName $ATTRIBUTE_QNAME_Id = new QName("", "id", "");
  
  final static public QName $ATTRIBUTE_QNAME_PublicId = new QName("", "public-id", "");
  
  final static public QName $ATTRIBUTE_QNAME_DbId = new QName("", "db-id", "");
  
  final static public QName $ATTRIBUTE_QNAME_ToBeRetired = new QName("", "to-be-retired", "");
  
  /**
   * Constructs a new <code>ReferencedEntity</code>.
   * 
   * <p><code>
   * <pre>
   * &lt;xsd:complexType xmlns:xsd="http://www.w3.org/2001/XMLSchema" name="ReferencedEntity">
   *    &lt;xsd:complexContent>
   *       &lt;xsd:extension base="Entity">
   *          &lt;xsd:attribute name="display-name" type="xsd:string" />
   *          &lt;xsd:attribute name="type" type="xsd:string" />
   *       &lt;/xsd:extension>
   *    &lt;/xsd:complexContent>
   * &lt;/xsd:complexType>
   * </pre>
   * </code>
   */
  public ReferencedEntity() {
    super(794448772, TYPE.get());
  }
  
  /**
   * Constructs an instance of this type that shares the given state.
   */
  private ReferencedEntity(gw.internal.xml.XmlTypeInstanceState state) {
    super(794448772, state);
  }
  
  protected ReferencedEntity(int hash, gw.internal.xml.XmlTypeInstanceTypeDataImpl td) {
    super(hash, td);
  }
  
  protected ReferencedEntity(int hash, gw.internal.xml.XmlTypeInstanceState state) {
    super(hash, state);
  }
  
  /**
   * Gets the {@link gw.xml.XmlTypeInstanceTypeData} representing the type <code>ReferencedEntity</code>.
   */
  public static XmlTypeInstanceTypeData asTypeData() {
    return (XmlTypeInstanceTypeData) TYPE.get();
  }
  
  @Override
  public Class<? extends ReferencedEntity> get$Class() {
    return this.getClass();
  }
  
  public final void setDisplayName(String attrDisplayName) {
    TYPE.get().setPropertyValue(this, "_DisplayName", attrDisplayName);
  }
  
  public final void setType(String attrType) {
    TYPE.get().setPropertyValue(this, "_Type", attrType);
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
  public ReferencedEntity get$TypeInstance() {
    return this;
  }
  
  /**
   * The singleton <code>XmlTypeInstanceTypeData</code> representing this
   * type; it is constructed lazily using the <code>SchemaAccess</code>
   * object represented by the associated bundle.
   */
  final private static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(util.SchemaAccess,
                               "gw.api.importing.importing.anonymous.types.complex.ReferencedEntity",
                               "gw.api.importing.importing", false);
  
}
