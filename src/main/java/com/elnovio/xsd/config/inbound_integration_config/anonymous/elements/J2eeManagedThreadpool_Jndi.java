package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
<xs:element name="jndi" type="xs:string"/>
*/
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class J2eeManagedThreadpool_Jndi extends StringXmlElement
{

  public static final QName $QNAME = new QName( "http://elnovio.com/config/integration/inbound", "jndi", "cii" );

  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "http://elnovio.com/config/integration/inbound", "cii" );

  /**
   * This field keeps the type-information for this XmlElement
   */
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.J2eeManagedThreadpool_Jndi", "com.elnovio.xsd.config.inbound_integration_config", false );

  /**
   * Fetch the type-information for this XmlElement
   */
  public static XmlElementTypeData asTypeData()
  {
    return J2eeManagedThreadpool_Jndi.TYPE.get();
  }

  @Override
  public final Class<? extends J2eeManagedThreadpool_Jndi> get$Class()
  {
    return (Class<? extends J2eeManagedThreadpool_Jndi>) this.getClass();
  }


  /**
   * Create a new instance.
   */
  public J2eeManagedThreadpool_Jndi()
  {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }

  /**
   * Create a new instance with the given type instance.
   */
  public J2eeManagedThreadpool_Jndi(gw.xsd.w3c.xmlschema.types.simple.String initialVal )
  {
    super( 1548638547, $QNAME, TYPE.get(), StringXmlElement.TYPEINSTANCETYPE.get(), initialVal );
  }

  /**
   * This constructor is used only when decoding an XML instance
   */
  private J2eeManagedThreadpool_Jndi(XmlElementState state)
  {
    super( 1548638547, state );
  }


  /**
   * Create an element from a String value.
   */
  @SuppressWarnings( { "UnusedDeclaration", "InstantiateFromConstructor" })
  public J2eeManagedThreadpool_Jndi(String value)
  {
    this();
    this.set$Value( value );
  }
}
