/*
 * Describes the array element, a field whose values are rows of another entity. It declares the
 * required arrayentity name, an optional back-pointing arrayfield, ownership and deletion flags,
 * event and validation flags, and getter and setter scriptability. It also allows
 * array-association and link-association children. Every attribute except arrayentity is optional,
 * and most carry a default.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "array")
public class ArrayNode extends FieldNodeBase {
  /**
   * arrayentity is the only required attribute on this element, and it is typed with the nmtoken
   * subtype, so it must be a single name token.
   */
  public static final XmlAttributeDeclaration<String> ARRAYENTITY = XmlNodeMetadataBuilder.attribute("arrayentity", String.class).required()
      .asSubType("nmtoken")
      .build();

  /**
   * arrayfield has no default. When it is omitted, nothing here picks the foreign key in the array
   * table.
   */
  public static final XmlAttributeDeclaration<String> ARRAYFIELD = XmlNodeMetadataBuilder.attribute("arrayfield", String.class)
      .asSubType("nmtoken")
      .withDescription("arrayfield [optional] Name of field in array table that is foreign key back to this table." +
            "  This attribute is useful when the array table is an edge table.  (Array table has multiple foreign " +
            "keys to the same table.) In that case, the owning table can only have 1 array field for the edge table," +
            " so arrayfield should match the name of the field in the array table that corresponds to the owning row.").build();

  /**
   * owner and cascadeDelete further down are separate attributes with overlapping descriptions,
   * and both default to false.
   */
  public static final XmlAttributeDeclaration<Boolean> OWNER = XmlNodeMetadataBuilder.attribute("owner", Boolean.class)
      .withDefault("false")
      .withDescription("owner [optional] If true this entity owns the objects in the array.  When this object is "
          + "deleted, the array items themselves will be deleted.") .build();

  /**
   * ignoreforevents defaults to false, so an array field takes part in event decisions unless it
   * is marked otherwise.
   */
  public static final XmlAttributeDeclaration<Boolean> IGNOREFOREVENTS = XmlNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class)
      .withDefault("false")
      .withDescription("ignoreforevents When true, this field will be ignored for purposes of determining if events"
          + " ought to be generated for an updated entity").build();

  /**
   * The default string none has to match a ContainerMatchType constant name exactly, because the
   * attribute is typed by that enum.
   */
  public static final XmlAttributeDeclaration<ContainerMatchType> REQUIREDMATCH = XmlNodeMetadataBuilder.attribute("requiredmatch", ContainerMatchType.class)
      .withDefault("none")
      .withDescription("requiredmatch This attribute is deprecated and should no longer be used. ").build();

  /**
   * triggersValidation defaults to false here, while ArrayOverrideNode declares the same attribute
   * name with no default.
   */
  public static final XmlAttributeDeclaration<Boolean> TRIGGERS_VALIDATION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("triggersValidation", Boolean.class)
      .withDefault("false")
      .withDescription("Whether changes to the object pointed to by this foreign key should trigger validation").build();

  /**
   * Both association children are single optional elements and not lists, so an array element can
   * hold each kind as one nested element.
   */
  public static final XmlChildElementDeclaration<ArrayAssociationNode> ARRAY_ASSOCIATION = new XmlChildElementDeclaration<ArrayAssociationNode>(ArrayAssociationNode.class, false, null, null);
  public static final XmlChildElementDeclaration<LinkAssociationNode> LINK_ASSOCIATION = new XmlChildElementDeclaration<LinkAssociationNode>(LinkAssociationNode.class, false, null, null);

  /**
   * If true when this entity with the array is deleted then the elements of this array will be deleted.
   */
  public static final XmlAttributeDeclaration<Boolean> CASCADE_DELETE = XmlNodeMetadataBuilder.attribute("cascadeDelete", Boolean.class)
      .withDefault("false")
      .withDescription("If true when this entity with the array is deleted then the elements of thsi array will be deleted.").build();

  /**
   * Getter and setter scriptability both default to the string all, which must name a
   * ScriptabilityType constant.
   */
  public static final XmlAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("getterScriptability", ScriptabilityType.class)
      .withDefault("all")
      .withDescription("The scriptibility for the getter.").build();
  public static final XmlAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XmlNodeMetadataBuilder.attribute("setterScriptability", ScriptabilityType.class)
      .withDefault("all")
      .withDescription("The scriptibility for the setter.").build();

  /**
   * exportable defaults to true, unlike most flags on this element, which default to false.
   */
  public static final XmlAttributeDeclaration<Boolean> EXPORTABLE = XmlNodeMetadataBuilder.attribute("exportable", Boolean.class).withDefault("true").withDescription(
      "exportable [default = true] True if the column can be transmitted as part of any " +
          "SOAP argument or result, in which case only a subset of the containing entity will be transmitted. " +
          "This attribute is ignored if the containing table is not also marked exportable. " +
          "If this field is applied to a foreign key field, then a reference to a Data object of the type " +
          "defined by the referenced table will be created."
  ).build();

}
