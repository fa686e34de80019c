/*
 * Binds the computedtypekey element to the inherited computed-field attributes and adds none of
 * its own.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName(elementName = "computedtypekey")
public class ComputedTypekeyNode extends ComputedFieldNodeBase {
}
