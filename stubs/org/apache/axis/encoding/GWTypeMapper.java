// Stand-in for a class of the modified Axis 1 build this code was written for (in no Axis release): only the members this code uses.
package org.apache.axis.encoding;

import javax.xml.namespace.QName;

/**
 * Maps the application's own types to XML types, and to the serializers, deserializers and schema
 * writers that handle them. Null answers leave a type to Axis's own mappings.
 */
public interface GWTypeMapper {
  SchemaWriter getSchemaWriter(Object type, QName qname);

  GWSerializer getSerializer(Object value);

  GWDeserializer getDeserializer(QName xmlType);

  Deserializer getRawDeserializer(QName xmlType);

  QName getTypeQNameForType(Object type, TypeMapping head);

  QName getTypeQName(Object value, TypeMapping head);

  Object getTypeForQName(QName xmlType, TypeMapping head);

  void clear();
}
