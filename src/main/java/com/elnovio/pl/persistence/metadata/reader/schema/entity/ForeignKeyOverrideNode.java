/*
 * Schema for the foreignkey-override element: it inherits the required name, optional desc and tag
 * list from FieldOverrideNodeBase and adds three optional Boolean attributes. None of the three
 * declares a default, unlike their counterparts on ForeignKeyNode.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "foreignkey-override")
public class ForeignKeyOverrideNode extends FieldOverrideNodeBase {
    public static final XmlAttributeDeclaration<Boolean> IMPORTABLE_AGAINST_EXISTING_OBJECT_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("importableagainstexistingobject", Boolean.class).build();
    /**
     * nullok is declared here but not on ForeignKeyNode in these files, though ForeignKeyNode's
     * soapnullok description refers to it.
     */
    public static final XmlAttributeDeclaration<Boolean> NULL_OK_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("nullok", Boolean.class).build();
    public static final XmlAttributeDeclaration<Boolean> TRIGGERS_VALIDATION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("triggersValidation", Boolean.class)
            .withDescription("Whether changes to the object pointed to by this foreign key should trigger validation")
            .build();
}
