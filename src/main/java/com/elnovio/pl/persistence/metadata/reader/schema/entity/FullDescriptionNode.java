/*
 * Schema for the fulldescription element, whose only declaration is its text value from
 * nodeValue(false); FieldNodeBase uses it as the long-form description child.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeValueDeclaration;

@XmlElementName(elementName="fulldescription")
public class FullDescriptionNode extends XmlElementSchema {
    public static final XmlNodeValueDeclaration VALUE = nodeValue(false);
}
