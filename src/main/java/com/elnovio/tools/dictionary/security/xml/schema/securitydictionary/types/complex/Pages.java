package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page;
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
public class Pages extends AnyType {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "Pages", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Page = new javax.xml.namespace.QName("", "page", "");
  private static final gw.internal.xml.util.LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Pages", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public Pages () {
    super( -816457940, TYPE.get() );
  }
  
  private Pages (XmlTypeInstanceState state) {
    super( -816457940, state );
  }
  
  
  
  protected Pages (int typeId, XmlTypeInstanceTypeDataImpl type) {
    super( typeId, type );
  }
  
  protected Pages (int typeId, XmlTypeInstanceState state) {
    super( typeId, state );
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData () {
    return TYPE.get();
  }
  
  public Class<? extends Pages> get$Class ( ) {
    return this.getClass();
  }
  
  public final void setPage (java.util.List<Pages_Page> value) {
    TYPE.get().setPropertyValue ( this, "_Page", value );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.util.List<Pages_Page> getPage () {
    return (java.util.List<Pages_Page>) TYPE.get().getPropertyValue ( this, "_Page" );
  }
  
  @Override
  public Pages get$TypeInstance () {
    return this;
  }
  
  
}
