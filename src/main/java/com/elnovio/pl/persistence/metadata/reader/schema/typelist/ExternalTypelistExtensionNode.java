/*
 * Declares the typelistextension element; every attribute and child comes from its base classes.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName = "typelistextension")
public class ExternalTypelistExtensionNode extends TypelistExtensionNodeBase {

}
