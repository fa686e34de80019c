/*
 * Declares the internaltypelistextension element, which adds nothing to the attributes and
 * children of its base classes.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName = "internaltypelistextension")
public class InternalTypelistExtensionNode extends TypelistExtensionNodeBase {

}
