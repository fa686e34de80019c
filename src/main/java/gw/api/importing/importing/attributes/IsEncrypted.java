package gw.api.importing.importing.attributes;

import gw.api.importing.importing.util;
import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * <p><code>
 * <pre>
 * &lt;xsd:attribute xmlns:xsd="http://www.w3.org/2001/XMLSchema" ref="i:is-encrypted" />
 * </pre>
 * </code>
 */
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
final public class IsEncrypted {
  final public static QName $QNAME = new QName("http://elnovio.com/importing", "is-encrypted", "i");
  
  final public static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/importing", "i");
  
  private IsEncrypted() {
    /* this type cannot be instantiated */
  }
  
  public static void set(XmlTypeInstance containingTypeInstance, Boolean value) {
    TYPE.get().set(containingTypeInstance, value);
  }
  
  public static void set(XmlElement element, Boolean value) {
    TYPE.get().set(element, value);
  }
  
  public static XmlSimpleValue createSimpleValue(Boolean value) {
    return TYPE.get().createSimpleValue(value);
  }
  
  /**
   * The singleton <code>XmlAttributeTypeData</code> representing this
   * type; it is constructed lazily using the <code>SchemaAccess</code>
   * object represented by the associated bundle.
   */
  final private static LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = 
    new InitTypeLockingLazyVar(util.SchemaAccess,
                               "gw.api.importing.importing.attributes.IsEncrypted",
                               "gw.api.importing.importing", false);
  
}
