// Stand-in for the scripting-language runtime's gw.xml.xsd.typeloader.IXmlNodeTypeFromXsd (part of its XML library; not in the repo, no registry serves it): only the members this code calls.
package gw.xml.xsd.typeloader;

import gw.xml.parser2.IXmlNodeType;

/**
 * The type of the nodes of one element declared in a schema that an {@link XSDResourceTypeLoaderBase} loads. Its
 * name is the schema's package and the element's name ({@code a.b.C.Root}; an element declared inside another one
 * is named after the enclosing type, {@code a.b.C.Root_Child}).
 */
public interface IXmlNodeTypeFromXsd<T> extends IXmlNodeType {

  /** The type's properties (child elements, value), constructors and methods, with what the loader adds. */
  XMLNodeIntrinsicTypeInfoFromXSD<T> getTypeInfo();
}
