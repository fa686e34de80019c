package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpression;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing
@SuperTypeData( {
  
} )
public final class Page_CanEdit extends XmlElement {

  public static final QName $QNAME = new QName( "", "canEdit", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );
  public static final QName $ELEMENT_QNAME_RawExpression = new QName( "", "rawExpression", "" );
  public static final QName $ELEMENT_QNAME_ParsedExpression = new QName( "", "parsedExpression", "" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanEdit", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpression", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final PermissionExpression get$TypeInstance() {
    return (PermissionExpression)super.get$TypeInstance().cast(PermissionExpression.class);
  }

  public final void set$TypeInstance( PermissionExpression _$TypeInstance ) {
    this._state.setTypeInstance( _$TypeInstance );
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  @SuppressWarnings({"unchecked"})
  public final Class<? extends Page_CanEdit> get$Class() {
    return (Class<? extends Page_CanEdit>)this.getClass();
  }

  public Page_CanEdit() {
    this( new PermissionExpression() );
  }


  public Page_CanEdit( PermissionExpression type ) {
    super( -1483767909, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type );
  }

  private Page_CanEdit(XmlElementState state) {
    super( -1483767909, state );
  }



  final public void setRawExpression(String rawExpression) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_RawExpression", rawExpression );
  }


  final public void setRawExpression_elem(PermissionExpression_RawExpression rawExpression_elem) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_RawExpression_elem", rawExpression_elem );
  }


  final public void setParsedExpression(PermissionExpression_ParsedExpression parsedExpression) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ParsedExpression", parsedExpression );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public java.lang.String getRawExpression() {
    return (java.lang.String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_RawExpression");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_RawExpression getRawExpression_elem() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_RawExpression)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_RawExpression_elem");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression getParsedExpression() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ParsedExpression");
  }

}
