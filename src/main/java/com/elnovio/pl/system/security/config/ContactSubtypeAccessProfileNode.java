/*
 * Contact access profile keyed by entity name. It resolves that name to an entity type and
 * compares two profiles by whether one profile's type can be assigned from the other's.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.pl.system.locale.DisplayKey;

import gw.api.util.TypeUtil;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ContactSubtypeAccessProfileNode extends ContactAccessProfileNode {

  public static final XMLAttributeDeclaration<String> ENTITY = XMLNodeMetadataBuilder.attribute("entity", String.class).required().build();

  public String getEntityString() {
    return getAttributeValue(ENTITY);
  }

  public IEntityType getEntityIntrinsicTypeForEntity() {
    // Turns the entity attribute into a full type name and looks it up; an invalid name gives
    // null.
    return (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(getEntityString()));
  }

  /**
   * True when the given profile's entity type can be assigned to this profile's entity type, by
   * name or by structure.
   */
  public boolean isAssignableFrom(ContactSubtypeAccessProfileNode givenAccessProfile) {
    return TypeUtil.isNominallyOrStructurallyAssignable(getEntityIntrinsicTypeForEntity(), givenAccessProfile.getEntityIntrinsicTypeForEntity());
  }

  /**
   * The entity name identifies this profile in duplicate-permission errors.
   */
  @Override
  protected String getAttributeString() {
    return getEntityString();
  }

  @Override
  protected DisplayKey getDuplicatePermissionDisplayKey() {
    return new DisplayKey("Java.Web.PCFVerification.ContactSubtypeAccessProfileNode.DuplicatePermission");
  }

}
