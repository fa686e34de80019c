package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression_Ref;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression_Text;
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
public class PermissionExpression_ParsedExpression extends AnyType {
  public static final QName $ELEMENT_QNAME_Ref = new QName("", "ref", "");
  
  public static final QName $ELEMENT_QNAME_Text = new QName("", "text", "");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return (TYPE.get());
  }
  
  public Class<? extends PermissionExpression_ParsedExpression> get$Class() {
    return ((Class)this.getClass());
  }
  
  public PermissionExpression_ParsedExpression() {
    super(-1311971384, (TYPE.get()));
  }
  
  private PermissionExpression_ParsedExpression(final XmlTypeInstanceState stateObj) {
    super(-1311971384, stateObj);
  }
  
  protected PermissionExpression_ParsedExpression(final int schemaIndex, final XmlTypeInstanceTypeDataImpl tid) {
    super(schemaIndex, tid);
  }
  
  protected PermissionExpression_ParsedExpression(final int schemaIndex, final XmlTypeInstanceState stateObj) {
    super(schemaIndex, stateObj);
  }
  
  public final void setRef(final List<PermissionExpression_ParsedExpression_Ref> value) {
    (TYPE.get()).setPropertyValue(this, "_Ref", value);
  }
  
  public final void setText(final List<PermissionExpression_ParsedExpression_Text> value) {
    (TYPE.get()).setPropertyValue(this, "_Text", value);
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<PermissionExpression_ParsedExpression_Ref> getRef() {
    return ((List<PermissionExpression_ParsedExpression_Ref>)(TYPE.get()).getPropertyValue(this, "_Ref"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<PermissionExpression_ParsedExpression_Text> getText() {
    return ((List<PermissionExpression_ParsedExpression_Text>)(TYPE.get()).getPropertyValue(this, "_Text"));
  }
  
  @Override
  public PermissionExpression_ParsedExpression get$TypeInstance() {
    return this;
  }
}
