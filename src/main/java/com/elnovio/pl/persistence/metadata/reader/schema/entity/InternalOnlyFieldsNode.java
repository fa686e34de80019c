/*
 * Schema for the internalonlyfields element, a container whose only declaration is a list of
 * internalfield children, each naming one field.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

@XmlElementName(elementName="internalonlyfields")
public class InternalOnlyFieldsNode extends XmlElementSchema {
    public static final XmlChildListDeclaration<InternalFieldNode> INTERNALFIELDS = childList(InternalFieldNode.class);
}
