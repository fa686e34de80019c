/*
 * Declares the onetoone element, which inherits the link attributes of LinkNodeBase, including the
 * required nullok and fkentity. It adds four optional settings for deletion, the back-link field,
 * validation and ownership.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "onetoone" )
public class OneToOneNode extends LinkNodeBase {
  /**
   * Defaults to false, so deleting the entity that holds the onetoone leaves the referenced one in
   * place unless this is set.
   */
  public static final XmlAttributeDeclaration<Boolean> CASCADE_DELETE = XmlNodeMetadataBuilder.attribute("cascadeDelete", Boolean.class).withDefault("false").withDescription("If true when this entity with the onetone is deleted then the pointed to element will be deleted").build();
  /**
   * Optional with no default, unlike the other three attributes here, which default to false.
   */
  public static final XmlAttributeDeclaration<String> LINK_FIELD = XmlNodeMetadataBuilder.attribute("linkField", String.class).asSubType("nmtoken").withDescription("The FK field that points back to this object.  This is optional.").build();
  public static final XmlAttributeDeclaration<Boolean> TRIGGERS_VALIDATION_ATTRIBUTE = XmlNodeMetadataBuilder.attribute("triggersValidation", Boolean.class).withDefault("false").withDescription("Whether changes to the object pointed to by this foreign key should trigger validation").build();
  /**
   * Per its description, owner also deletes the referenced object, so setting it to true overlaps
   * with cascadeDelete.
   */
  public static final XmlAttributeDeclaration<Boolean> OWNER = XmlNodeMetadataBuilder.attribute("owner", Boolean.class).withDefault("false").withDescription("If true this entity 'owns' the referenced object.  When this object is deleted, the referenced object will also be deleted, and changes to the referenced object will result in this object being considered to be changed.  Note that this is essentially the same meaning as the 'owner' flag on an array declaration, rather than the foreignkey declaration.").build();
}
