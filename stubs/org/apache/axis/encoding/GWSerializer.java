// Stand-in for a class of the modified Axis 1 build this code was written for (in no Axis release): only the members this code uses.
package org.apache.axis.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Writes values of the types a {@link GWTypeMapper} claims.
 */
public interface GWSerializer {
  boolean shouldMultirefType(QName type);

  QName getValueType(Object value, SerializationContext context);

  void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException;
}
