package com.elnovio.simplexmlschema.decl;

/**
 * An enum used as an attribute type whose constants carry a description for the generated schema.
 */
public interface EnumWithDescription {
  String getDescription();
}
