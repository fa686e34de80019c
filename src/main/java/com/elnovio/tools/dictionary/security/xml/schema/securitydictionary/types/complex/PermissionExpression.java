package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_RawExpression;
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
public class PermissionExpression extends AnyType {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "PermissionExpression", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_RawExpression = new javax.xml.namespace.QName("", "rawExpression", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_ParsedExpression = new javax.xml.namespace.QName("", "parsedExpression", "");
  private static final gw.internal.xml.util.LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpression", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public PermissionExpression () {
    super( -1526277793, TYPE.get() );
  }
  
  private PermissionExpression (XmlTypeInstanceState state) {
    super( -1526277793, state );
  }
  
  
  
  protected PermissionExpression (int typeId, XmlTypeInstanceTypeDataImpl type) {
    super( typeId, type );
  }
  
  protected PermissionExpression (int typeId, XmlTypeInstanceState state) {
    super( typeId, state );
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData () {
    return TYPE.get();
  }
  
  public Class<? extends PermissionExpression> get$Class ( ) {
    return this.getClass();
  }
  
  /**
   * There can only be one of these.
   */
  public final void setRawExpression (String value) {
    TYPE.get().setPropertyValue ( this, "_RawExpression", value );
  }
  
  /**
   * There can only be one of these.
   */
  public final void setRawExpression_elem (PermissionExpression_RawExpression value) {
    TYPE.get().setPropertyValue ( this, "_RawExpression_elem", value );
  }
  
  /**
   * There can only be one of these.
   */
  public final void setParsedExpression (PermissionExpression_ParsedExpression value) {
    TYPE.get().setPropertyValue ( this, "_ParsedExpression", value );
  }
  
  /**
   * There can only be one of these.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getRawExpression () {
    return (String) TYPE.get().getPropertyValue ( this, "_RawExpression" );
  }
  
  /**
   * There can only be one of these.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionExpression_RawExpression getRawExpression_elem () {
    return (PermissionExpression_RawExpression) TYPE.get().getPropertyValue ( this, "_RawExpression_elem" );
  }
  
  /**
   * There can only be one of these.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionExpression_ParsedExpression getParsedExpression () {
    return (PermissionExpression_ParsedExpression) TYPE.get().getPropertyValue ( this, "_ParsedExpression" );
  }
  
  @Override
  public PermissionExpression get$TypeInstance () {
    return this;
  }
  
  
}
