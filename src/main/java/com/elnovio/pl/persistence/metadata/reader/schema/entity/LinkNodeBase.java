/*
 * Holds attribute declarations shared by link-style field elements. It is abstract and has no
 * element-name annotation, so its declarations reach the schema only through subclasses such as
 * the onetoone element. It extends FieldNodeBase with a required nullok flag and a required target
 * entity token, plus optional event, scriptability and export settings.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class LinkNodeBase extends FieldNodeBase {
  /**
   * Required with no default, so every link element must state whether its foreign key may be
   * null.
   */
  public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("nullok", Boolean.class).required().withDescription("nullok See COLUMN").build();
  public static final XmlAttributeDeclaration<String> FKENTITY = XmlNodeMetadataBuilder.attribute("fkentity", String.class).required().asSubType("nmtoken").withDescription("The entity this FK points to.").build();
  public static final XmlAttributeDeclaration<Boolean> IGNOREFOREVENTS = XmlNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class).withDefault("false").build();
  /**
   * Both scriptability attributes default to the string "all", which is read as a
   * ScriptabilityType.
   */
  public static final XmlAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("getterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the getter.").build();
  public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class).withDefault("all").withDescription("The scriptibility for the setter.").build();
  public static final XmlAttributeDeclaration<Boolean> EXPORTABLE = XmlNodeMetadataBuilder.attribute("exportable", Boolean.class).withDefault("true").withDescription("exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.").build();
}
