/*
 * Describes a link field in a view entity. Its target is resolved from the primary path, and its
 * field type is the type registered under the entity type name built from that target's entity
 * name. The remaining flags return fixed values.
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
public class ViewEntityLinkNode extends ViewEntitySimpleFieldNodeBase implements ILinkNode {
  public static String getClassDescription() {
    return "Represents a column in a viewEntity.";
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityLink";
  }

  @Override
  public boolean isSoapNullok() {
    return isNullok();
  }

  public boolean isImmutable() {
    return false;
  }

  @Override
  public boolean isIgnoreForEvents() {
    return false;
  }

  @Override
  public IType getFieldType() {
    // Resolves through getTargetEntity, so the ClassCastException case there applies here as well.
    return TypeSystem.getByFullName(EntityUtil.getEntityTypeName(getTargetEntity().getEntityName()));
  }

  @Override
  public boolean isEffDated() {
    return false;
  }

  @Override
  public boolean isExportAsId() {
    return false;
  }

  @Override
  public boolean isTriggersValidation() {
    return false;
  }

  @Override
  public EntityNodeBase getTargetEntity() {
    EntityNodeBase result;
    // A primary path of ID, in any letter case, points at the view's own associated entity. Any
    // other path must resolve to a LinkNodeBase, or the cast throws ClassCastException.
    if ("ID".equalsIgnoreCase(getPrimaryPath())) {
      result = getAssociatedEntity();
    } else {
      result = ((LinkNodeBase) getPrimaryAssociatedField()).getTargetEntity();
    }
    return result;
  }

  @Override
  public Collection<? extends IArrayNode> getArrays() {
    return Collections.emptyList();
  }

  @Override
  public boolean isExistingReferencesAllowed() {
    return true;
  }

  @Override
  public boolean isImportableAgainstExistingObject() {
    return true;
  }

  @Override
  public boolean isCreateConstraint() {
    return true;
  }
}
