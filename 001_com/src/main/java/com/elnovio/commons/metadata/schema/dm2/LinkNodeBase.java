/*
 * Base for field nodes that point at another entity named by the required fkentity attribute. The
 * target entity and the field's type are resolved by name on each call, through the MetadataLoader
 * singleton and the TypeSystem. Every link is reported as loadable, and its SOAP nullability
 * follows nullok.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.metadata.internal.loader2.EntityTypeAttributes;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public abstract class LinkNodeBase extends FieldNodeBase implements ILinkNode {
  public static final XMLAttributeDeclaration<String> FKENTITY = XMLNodeMetadataBuilder.attribute("fkentity", String.class).required().asSubType( "nmtoken" )
          .withDescription( "The entity this FK points to." ).build();
  public static final XMLAttributeDeclaration<Boolean> IGNOREFOREVENTS = XMLNodeMetadataBuilder.attribute("ignoreforevents", Boolean.class).withDefault("false").build();
  public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class).withDefault("true").withDescription("nullok See COLUMN").build();

  public String getFKEntity()
  {
    return getAttributeValue(FKENTITY);
  }

  @Override
  public boolean isIgnoreForEvents()
  {
    // The declared default "false" applies when the attribute is absent. Any value other than
    // "true" reads as false.
    return Boolean.valueOf(getAttributeValue(IGNOREFOREVENTS)).booleanValue();
  }

  @Override
  public boolean isNullok()
  {
    return Boolean.valueOf(getAttributeValue(NULLOK)).booleanValue();
  }

  @Override
  public boolean isSoapNullok() {
    // SOAP nullability has no attribute of its own here and simply mirrors nullok, which defaults
    // to true.
    return isNullok();
  }

  @Override
  public boolean isLink() {
    return true;
  }

  @Override
  public EntityNodeBase getTargetEntity() {
    // Looked up fresh from the global loader on every call, so the result reflects whatever
    // entities that loader holds at the time.
    return MetadataLoader.getInstance().getEntity(getFKEntity());
  }

  @Override
  public boolean isLoadable() {
    return true;
  }

  @Override
  public IType getFieldType() {
    return TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getFKEntity()));
  }

  @Override
  public boolean isEffDated() {
    EntityTypeAttributes owner = getOwner().getEntityType();
    EntityTypeAttributes linkedType = getTargetEntity().getEntityType();

    // A link counts as effdated only when the owner is effdated or an effdated branch and the
    // target is effdated. An effdated owner pointing at a plain keyable target gives false. The
    // target name must resolve to an entity for this call to work.
    return (owner.isEffDated() || owner.isEffDatedBranch()) && linkedType.isEffDated();
  }

}
