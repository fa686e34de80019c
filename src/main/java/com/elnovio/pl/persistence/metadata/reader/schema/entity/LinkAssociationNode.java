/*
 * Maps the link-association element name onto ArrayAssociationNodeBase and adds no declarations of
 * its own.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName( elementName = "link-association" )
public class LinkAssociationNode extends ArrayAssociationNodeBase {
}
