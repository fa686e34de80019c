/*
 * Describes a foreign key field by declaring its XML attributes and reading them back as typed
 * values. The attributes are the target entity name, null allowance, event handling, export and
 * getter and setter scriptability. The fkentity name links the rest: getTargetEntity resolves it
 * to an entity node and getFieldType to a type, both through MetadataLoader. isEffDated combines
 * the owner's entity type attributes with those of that target. The scriptability setters store
 * enum names that the getters parse back with valueOf.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import gw.lang.reflect.IType;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * Base class for link (foreign key) fields
 *
 */
public abstract class LinkNodeBase extends FieldNodeBase implements ILinkNode {

  public static final XMLAttributeDeclaration<String> FKENTITY = XMLNodeMetadataBuilder.attribute("fkentity", String.class)
          .required()
          .asSubType("nmtoken")
          .withDescription("The entity this FK points to.")
          .build();

  public static final XMLAttributeDeclaration<Boolean> IGNOREFOREVENTS = XMLNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class)
          .withDefault("false")
          .build();

  public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class)
          .required()
          .withDescription("nullok See COLUMN")
          .build();

  public static final XMLAttributeDeclaration<ScriptabilityType> GETTER_SCRIPTABILITY = XMLNodeMetadataBuilder.attribute(
          "getterScriptability", ScriptabilityType.class)
          .withDefault("all")
          .withDescription("The scriptibility for the getter.")
          .build();

  public static final XMLAttributeDeclaration<ScriptabilityType> SETTER_SCRIPTABILITY = XMLNodeMetadataBuilder.attribute(
          "setterScriptability", ScriptabilityType.class)
          .withDefault("all")
          .withDescription("The scriptibility for the setter.")
          .build();

  public static final XMLAttributeDeclaration<Boolean> EXPORTABLE = XMLNodeMetadataBuilder.attribute(
          "exportable", Boolean.class)
          .withDefault("true")
          .withDescription(
                  "exportable [default = true] True if the column can be transmitted as part of any SOAP argument or result, in which case only a subset of the containing entity will be transmitted. This attribute is ignored if the containing table is not also marked exportable. If this field is applied to a foreign key field, then a reference to a Data object of the type defined by the referenced table will be created.")
          .build();

  public LinkNodeBase() {
  }

  public String getFKEntity() {
    return getAttributeValue(FKENTITY);
  }

  @Override
  public boolean isLink() {
    return true;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return Boolean.valueOf(getAttributeValue(IGNOREFOREVENTS));
  }

  @Override
  public boolean isNullok() {
    return Boolean.valueOf(getAttributeValue(NULLOK));
  }

  @Override
  public boolean isSoapNullok() {
    // SOAP null allowance mirrors nullok directly; no separate attribute is declared for it.
    return isNullok();
  }

  @Override
  public EntityNodeBase getTargetEntity() {
    String fkEntity = getFKEntity();
    // When no fkentity value is present it returns null instead of calling the loader.
    return fkEntity != null ? MetadataLoader.getInstance().getEntity(fkEntity) : null;
  }

  @Override
  public boolean isLoadable() {
    // Link fields report loadable regardless of their attributes.
    return true;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  @Override
  public IType getFieldType() {
    String fkEntity = getFKEntity();
    return fkEntity != null ? MetadataLoader.getEntityTypeByName(fkEntity) : null;
  }

  @Override
  public boolean isEffDated() {
    EntityNodeBase owner = getOwner();

    // Linking from an effective-dated item means the link can be effective-dated
    EntityTypeAttributes type1 = owner.getEntityType();
    // Expects an owner and a resolvable target entity; a null from getTargetEntity would fail on
    // this call.
    EntityTypeAttributes type2 = getTargetEntity().getEntityType();

    // Because && binds tighter than ||, the DelegateNode cast runs only when the owner is a
    // delegate. For example, an effective-dated branch owner pointing at a target that is not
    // effective-dated gives true && false, so false.
    boolean valueFromOwner = type1.isEffDated()
            || type1.isEffDatedBranch()
            || type1.isDelegate() && ((DelegateNode) owner).isEffdatedOnly();

    return valueFromOwner && type2.isEffDated();
  }

  @Override
  public void setGetterScriptability(ScriptabilityType scriptabilityType) {
    // Stores the constant's name, the same text getGetterScriptability parses back with valueOf.
    setAttributeValue(GETTER_SCRIPTABILITY, scriptabilityType.name());
  }

  @Override
  public void setSetterScriptability(ScriptabilityType scriptabilityType) {
    setAttributeValue(SETTER_SCRIPTABILITY, scriptabilityType.name());
  }

  @Override
  public boolean isExportable() {
    return Boolean.valueOf(getAttributeValue(EXPORTABLE));
  }

  @Override
  public ScriptabilityType getGetterScriptability() {
    // Parses the stored name, or the declared default when unset, back into a constant; text
    // matching no constant name makes valueOf throw IllegalArgumentException.
    return ScriptabilityType.valueOf(getAttributeValue(GETTER_SCRIPTABILITY));

  }

  @Override
  public ScriptabilityType getSetterScriptability() {
    return ScriptabilityType.valueOf(getAttributeValue(SETTER_SCRIPTABILITY));
  }
}
