/*
 * Binds "viewEntityTypekey" to the simple view field schema with no additions.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName = "viewEntityTypekey")
public class ViewEntityTypekeyNode extends ViewEntitySimpleFieldNodeBase {
}
