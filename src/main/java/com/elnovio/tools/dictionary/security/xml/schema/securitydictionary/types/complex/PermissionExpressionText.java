package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing()
@SuperTypeData( com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionPart.class )
public class PermissionExpressionText extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionPart {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "PermissionExpressionText", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Expression = new javax.xml.namespace.QName( "", "expression", "" );

  protected PermissionExpressionText( int PERMISSION_EXPRESSION_TEXT_Type_Id, XmlTypeInstanceTypeDataImpl type ) {
    super(PERMISSION_EXPRESSION_TEXT_Type_Id, type );
  }

  protected PermissionExpressionText( int PERMISSION_EXPRESSION_TEXT_Type_Id, XmlTypeInstanceState state ) {
    super(PERMISSION_EXPRESSION_TEXT_Type_Id, state );
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public PermissionExpressionText() {
    super( PERMISSION_EXPRESSION_TEXT_Type_Id, TYPE.get() );
  }

  private PermissionExpressionText( XmlTypeInstanceState state ) {
    super( PERMISSION_EXPRESSION_TEXT_Type_Id, state );
  }

  private static final int PERMISSION_EXPRESSION_TEXT_Type_Id = -1454060756;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionText", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  @Override
  public Class<? extends PermissionExpressionText> get$Class() {
    return this.getClass();
  };

  @Override
  public PermissionExpressionText get$TypeInstance() {
    return this;
  }
}
