/*
 * Binds the "subtype-map" element name to ArrayAssociationMapNodeBase, adding no declarations.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName = "subtype-map")
public class SubtypeMapNode extends ArrayAssociationMapNodeBase {
}
