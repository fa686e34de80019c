/*
 * Reads a delegate parameter element with three attributes. Its name is a required nmtoken,
 * required is a boolean defaulting to false, and validator is an optional string.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ParamNode extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> NAME;
  public static final XMLAttributeDeclaration<Boolean> REQUIRED;
  public static final XMLAttributeDeclaration<String> VALIDATOR;

  static {
    XMLNodeMetadataBuilder builder = new XMLNodeMetadataBuilder();
    // Marked required, so a param element without a name fails schema checks.
    NAME = builder.attribute( "name", String.class ).required().asSubType( "nmtoken" ).build();
    // With the declared default of "false", a param that omits the attribute is optional.
    REQUIRED = builder.attribute( "required", Boolean.class ).withDefault( "false" ).build();
    VALIDATOR = builder.attribute( "validator", String.class ).build();
  }

  public static String getClassDescription() {
    return "A parameter that can be passed as an argument to a delegate";
  }

  @Override
  public String getDefaultElementName() {
    return "param";
  }

  public String getName() {
    return getAttributeValue( NAME );
  }

  public boolean isRequired() {
    return Boolean.valueOf(getAttributeValue(REQUIRED));
  }

  public String getValidator() {
    return getAttributeValue( VALIDATOR );
  }

}
