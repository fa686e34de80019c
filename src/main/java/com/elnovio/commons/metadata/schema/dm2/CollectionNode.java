/*
 * Variant of an array field, written as a "collection" element, that reports itself as a
 * collection and can act as one. It takes every array attribute and lookup from ArrayNode and adds
 * two flags for how the field is exposed. Its field type wraps the array's element type in
 * IEntityCollection.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.entity.IEntityCollection;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class CollectionNode extends ArrayNode implements ICollectionNode {
  public static final XMLAttributeDeclaration<Boolean> ADD_DEPRECATED_MODIFICATION_METHODS
          = XMLNodeMetadataBuilder.attribute("addDeprecatedModificationMethods", Boolean.class)
          .withDefault("false")
          .withDescription("Whether or not 'addToX' and 'removeFromX' deprecated methods will exist on the entity to aid in the transition from arrays to collections.")
          .build();

  public static final XMLAttributeDeclaration<Boolean> EXPOSE_EXTERNALLY_AS_ARRAY
          = XMLNodeMetadataBuilder.attribute("exposeExternallyAsArray", Boolean.class)
          .withDefault("false")
          .withDescription("This property will be exposed to external entities (java plugin implementations) as an array with corresponding 'addToX' and 'removeFromX' methods instead of as an IEntityCollection.")
          .build();

  @Override
  public String getDefaultElementName() {
    return "collection";
  }

  @Override
  public boolean isCollection() {
    return true;
  }

  @Override
  public boolean isAddDeprecatedModificationMethods() {
    return Boolean.valueOf(getAttributeValue(ADD_DEPRECATED_MODIFICATION_METHODS));
  }

  @Override
  public boolean isExposeExternallyAsArray() {
    return Boolean.valueOf(getAttributeValue(EXPOSE_EXTERNALLY_AS_ARRAY));
  }

  @Override
  public ICollectionNode asCollection() {
    // Replaces the array version, which throws, so callers can check isCollection first and then
    // convert safely.
    return this;
  }

  @Override
  public IType getFieldType() {
    // Same as array + parameterized type set
    IType arrayType = super.getFieldType();
    // Component type is IType like entity.Activity
    return TypeSystem.get(IEntityCollection.class).getParameterizedType(arrayType.getComponentType());
  }
}
