/*
 * Binds "viewEntityColumn" to ViewEntitySimpleFieldNodeBase, declaring nothing of its own, so only
 * inherited attributes apply.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;

@SuppressWarnings({"serial", "UnusedDeclaration"})
@XmlElementName(elementName = "viewEntityColumn")
public class ViewEntityColumnNode extends ViewEntitySimpleFieldNodeBase {
}
