/*
 * Abstract base for view entity field elements, adding getter and setter scriptability and
 * exportability to FieldNodeBase. ViewEntitySimpleFieldNodeBase adds a path, and the column, name,
 * typekey and link nodes inherit all of these through it.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

public abstract class ViewEntityFieldNodeBase extends FieldNodeBase {
    /**
     * These three constants match TypekeyNode's declarations of the same names; a change here does
     * not reach TypekeyNode, which extends FieldNodeBase directly.
     */
    public static final XmlAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY
        = attribute("getterScriptability", ScriptabilityType.class).withDefault("all")
            .withDescription("The scriptibility for the getter.").build();
    public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY
        = attribute("setterScriptability", ScriptabilityType.class).withDefault("all")
            .withDescription("The scriptibility for the setter.").build();
    public static final XmlAttributeDeclaration<Boolean> EXPORTABLE
        = attribute("exportable", Boolean.class).withDefault("true")
            .withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();

}
