package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.attributes;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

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
@SimplePropertyProcessing
public final class SystemPermission_Description
{
  public static final QName $QNAME = new QName( "", "description", "" ) ;
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" ) ;
  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.attributes.SystemPermission_Description", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false ) ;

  private SystemPermission_Description() {}

  /**
   * @param root (required) NonNull 
   */
  public static void set( XmlTypeInstance root, String value )
  {
    ( (XmlAttributeTypeDataImpl)TYPE.get() ).set( root, value );
  }

  /**
   * @param root (required) NonNull 
   */
  public static void set( XmlElement root, String value )
  {
    ( (XmlAttributeTypeDataImpl)TYPE.get() ).set( root, value );
  }

  public static XmlSimpleValue createSimpleValue( String value )
  {
    return ( (XmlAttributeTypeDataImpl)TYPE.get() ).createSimpleValue( value );
  }
}
