// Stand-in for a class of the modified Axis 1 build this code was written for (in no Axis release): only the members this code uses.
package org.apache.axis.encoding;

import org.apache.axis.wsdl.fromJava.Emitter;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;

/**
 * Writes the schema of one type into the WSDL being emitted.
 */
public interface SchemaWriter {
  Element writeSchema(Object type, Types types, Emitter context) throws Exception;
}
