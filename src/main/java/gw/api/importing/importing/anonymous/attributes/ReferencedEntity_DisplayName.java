package gw.api.importing.importing.anonymous.attributes;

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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
public final class ReferencedEntity_DisplayName {
  private ReferencedEntity_DisplayName() { }
  

  public static final QName $QNAME = new QName("", "display-name", "");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  
  public static void set( XmlTypeInstance owner, String value ) {
    TYPE.get().set(owner, value);
  }

  public static void set( XmlElement owner, String value ) {
    TYPE.get().set(owner, value);
  }
  
  public static XmlSimpleValue createSimpleValue( String value ) {
    return TYPE.get().createSimpleValue(value);
  }

  // Attribute type data, resolved lazily from the schema
  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar( 
                                                                            util.SchemaAccess,               
          "gw.api.importing.importing.anonymous.attributes.ReferencedEntity_DisplayName",           
          "gw.api.importing.importing", false);
  
}
