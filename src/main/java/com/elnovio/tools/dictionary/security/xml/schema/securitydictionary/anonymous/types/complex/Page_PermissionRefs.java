package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_AttributeRef;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {
  AnyType.class
})
public class Page_PermissionRefs extends AnyType {
  public static final QName $ELEMENT_QNAME_AttributeRef = new QName("", "attributeRef", "");
  
  public static final QName $ELEMENT_QNAME_ScreenRef = new QName("", "screenRef", "");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return (TYPE.get());
  }
  
  public Class<? extends Page_PermissionRefs> get$Class() {
    return ((Class)this.getClass());
  }
  
  public Page_PermissionRefs() {
    super(-1084451098, (TYPE.get()));
  }
  
  private Page_PermissionRefs(final XmlTypeInstanceState stateObj) {
    super(-1084451098, stateObj);
  }
  
  protected Page_PermissionRefs(final int schemaIndex, final XmlTypeInstanceTypeDataImpl tid) {
    super(schemaIndex, tid);
  }
  
  protected Page_PermissionRefs(final int schemaIndex, final XmlTypeInstanceState stateObj) {
    super(schemaIndex, stateObj);
  }
  
  public final void setAttributeRef(final List<Page_PermissionRefs_AttributeRef> value) {
    (TYPE.get()).setPropertyValue(this, "_AttributeRef", value);
  }
  
  public final void setScreenRef(final List<Page_PermissionRefs_ScreenRef> value) {
    (TYPE.get()).setPropertyValue(this, "_ScreenRef", value);
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<Page_PermissionRefs_AttributeRef> getAttributeRef() {
    return ((List<Page_PermissionRefs_AttributeRef>)(TYPE.get()).getPropertyValue(this, "_AttributeRef"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<Page_PermissionRefs_ScreenRef> getScreenRef() {
    return ((List<Page_PermissionRefs_ScreenRef>)(TYPE.get()).getPropertyValue(this, "_ScreenRef"));
  }
  
  @Override
  public Page_PermissionRefs get$TypeInstance() {
    return this;
  }
}
