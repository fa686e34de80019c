package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionText;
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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {
})
public final class PermissionExpression_ParsedExpression_Text extends XmlElement {
  public final static QName $QNAME = new QName("", "text", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  /**
   * The qualified name (QName) for the <code>expression</code> attribute.
   */
  public final static QName $ATTRIBUTE_QNAME_Expression = new QName("", "expression", "");
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression_Text",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionText",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  /**
   * Gets the default xsi type for this element.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  /**
   * Gets the type instance for this element.
   */
  public final PermissionExpressionText get$TypeInstance_2() {
    return (PermissionExpressionText) super.get$TypeInstance().cast(PermissionExpressionText.class);
  }
  
  /**
   * Sets the type instance for this element.
   */
  public final void set$TypeInstance(PermissionExpressionText typeInstance) {
    _state.setTypeInstance(typeInstance);
  }
  
  /**
   * Gets the XmlElementTypeData for this element.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * Gets the Class for this element.
   */
  public final Class<? extends PermissionExpression_ParsedExpression_Text> get$Class() {
    return this.getClass();
  }
  
  /**
   * Creates a new instance with a default type instance.
   */
  public PermissionExpression_ParsedExpression_Text() {
    this(new PermissionExpressionText());
  }
  
  /**
   * Creates a new instance with the specified type instance.
   */
  public PermissionExpression_ParsedExpression_Text(PermissionExpressionText typeInstance) {
    super(-1087771300, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * Creates a new instance from an XmlElementState object.
   */
  private PermissionExpression_ParsedExpression_Text(XmlElementState state) {
    super(-1087771300, state);
  }
  
  // accessors
  /**
   * Sets the value of the <code>expression</code> attribute.
   */
  public final void setExpression(String value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Expression", value);
  }
  
  /**
   * Gets the value of the <code>expression</code> attribute.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getExpression() {
    return (String) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Expression");
  }
}
