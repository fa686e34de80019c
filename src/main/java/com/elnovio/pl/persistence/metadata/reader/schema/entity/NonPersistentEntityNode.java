/*
 * Maps the nonPersistentEntity element name onto TableBaseNode and adds no declarations of its
 * own.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@XmlElementName( elementName = "nonPersistentEntity" )
public class NonPersistentEntityNode extends TableBaseNode {
}
