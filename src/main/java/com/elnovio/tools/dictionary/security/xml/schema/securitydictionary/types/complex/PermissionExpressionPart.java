package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class PermissionExpressionPart extends AnyType {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "PermissionExpressionPart", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Expression = new javax.xml.namespace.QName("", "expression", "");
  private static final gw.internal.xml.util.LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionPart", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public PermissionExpressionPart () {
    super( -1454183950, TYPE.get() );
  }
  
  private PermissionExpressionPart (XmlTypeInstanceState state) {
    super( -1454183950, state );
  }
  
  
  
  protected PermissionExpressionPart (int typeId, XmlTypeInstanceTypeDataImpl type) {
    super( typeId, type );
  }
  
  protected PermissionExpressionPart (int typeId, XmlTypeInstanceState state) {
    super( typeId, state );
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData () {
    return TYPE.get();
  }
  
  public Class<? extends PermissionExpressionPart> get$Class ( ) {
    return this.getClass();
  }
  
  public final void setExpression (String value) {
    TYPE.get().setPropertyValue ( this, "_Expression", value );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getExpression () {
    return (String) TYPE.get().getPropertyValue ( this, "_Expression" );
  }
  
  @Override
  public PermissionExpressionPart get$TypeInstance () {
    return this;
  }
  
  
}
