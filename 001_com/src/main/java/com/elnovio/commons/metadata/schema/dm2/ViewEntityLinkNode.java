/*
 * Exposes a link field of a view entity with a fixed link policy: constraint created, cascade on
 * delete, no foreign-key deletion, not owner, no arrays, not effective-dated. Its target is the
 * associated entity itself when the primary path is ID; otherwise it is the target of the link
 * that the path reaches. getFieldType turns that target's entity name into a type through
 * TypeSystem.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.entity.type.EntityUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents a link in a view entity.
 */
@SuppressWarnings("UnusedDeclaration")
public class ViewEntityLinkNode extends ViewEntitySimpleFieldNodeBase implements ILinkNode {

  public static String getClassDescription() {
    return "Represents a column in a viewEntity.";
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityLink";
  }

  @Override
  public boolean isLink() {
    return true;
  }

  @Override
  public boolean isImportableAgainstExistingObject() {
    return true;
  }

  @Override
  public boolean isExistingReferencesAllowed() {
    return true;
  }

  @Override
  public boolean isCreateConstraint() {
    return true;
  }

  @Override
  public OnDelete getOnDelete() {
    return OnDelete.cascade;
  }

  @Override
  public boolean isDeleteFK() {
    return false;
  }

  @Override
  public boolean isOwner() {
    return false;
  }

  @Override
  public EntityNodeBase getTargetEntity() {
    EntityNodeBase result;
    // Case is ignored, so "id" and "Id" also refer to the associated entity.
    if ("ID".equalsIgnoreCase(getPrimaryPath())) {
      //a path of ID refers to the associated entity itself
      result = getAssociatedEntity();
    } else {
      // A path that reaches a field which is not a LinkNodeBase fails here with
      // ClassCastException.
      result = ((LinkNodeBase) getPrimaryAssociatedField()).getTargetEntity();
    }
    return result;
  }

  @Override
  public Collection<? extends IArrayNode> getArrays() {
    return Collections.emptyList();
  }

  @Override
  public boolean isExportAsId() {
    return false;
  }

  @Override
  public boolean isTriggersValidation() {
    return false;
  }

  public boolean isImmutable() {
    return false;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return false;
  }

  @Override
  public boolean isSoapNullok() {
    // SOAP nullability follows isNullok for links.
    return isNullok();
  }

  @Override
  public IType getFieldType() {
    // Goes from target entity, to its entity name, to the full type name from EntityUtil, to the
    // type.
    return TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getTargetEntity().getEntityName()));
  }

  @Override
  public boolean isEffDated() {
    return false;
  }
}
