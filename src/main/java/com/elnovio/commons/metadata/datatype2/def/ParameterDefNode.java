/*
 * Models one ParameterDef element of a datatype definition file. Its attribute declarations give
 * the parameter's name, value type and whether it is required, and the getters read those values
 * from the parsed node. DataTypeDefNodeFactory creates this node when an element's QName equals
 * ELEMENT_NAME.
 */
package com.elnovio.commons.metadata.datatype2.def;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * A parameter a data type definition accepts, set on the definition as the property of the same
 * name.
 */
public class ParameterDefNode extends PLXMLNode {
  /**
   * In the definition file's namespace, so a ParameterDef element in another namespace does not
   * match.
   */
  public static final QName ELEMENT_NAME = new QName(DataTypeDefNode.NAMESPACE, "ParameterDef");

  public static final XMLAttributeDeclaration<String> NAME =
          XMLNodeMetadataBuilder.attribute("name", String.class)
          .required()
          .withDescription("The name of the parameter")
          .build();

  public static final XMLAttributeDeclaration<String> TYPE =
          XMLNodeMetadataBuilder.attribute("type", String.class)
          .required()
          .withDescription("The name of the type of the parameter's value")
          .build();

  /**
   * Optional: when the attribute is absent, the default "false" applies, so isRequired returns
   * false.
   */
  public static final XMLAttributeDeclaration<Boolean> REQUIRED =
          XMLNodeMetadataBuilder.attribute("required", Boolean.class)
          .withDefault("false")
          .withDescription("Whether the parameter must be given")
          .build();

  @Override
  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public IType getType() {
    // The attribute holds a full type name, which is resolved through the type system on every
    // call and not cached.
    return TypeSystem.getByFullName(getAttributeValue(TYPE));
  }

  public boolean isRequired() {
    return Boolean.valueOf(getAttributeValue(REQUIRED));
  }
}
