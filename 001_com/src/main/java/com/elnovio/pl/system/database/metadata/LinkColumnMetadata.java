/*
 * Describes a link column, one whose definition is a ForeignKeyNode naming a target entity. Nearly
 * every query reads a flag from that node through the narrowed getFieldData. A link is never a
 * sequence and has no default value. shouldCreateUniqueIndex combines the node's null rule and its
 * array back-references with whether the table has subtypes.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.entity.type.DeleteBehavior;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;

import gw.entity.IEntityType;

import java.util.Collection;

public class LinkColumnMetadata extends DBColumnPropertyMetadata {

  public LinkColumnMetadata(TableMetadata table, EntityNodeBase entity, ForeignKeyNode linkNode) {
    super(table, entity, linkNode);
  }

  public boolean isLink() {
    return true;
  }

  public boolean isImportableAgainstExistingObject() {
    return getFieldData().isImportableAgainstExistingObject();
  }

  public boolean isExistingReferencesAllowed() {
    return getFieldData().isExistingReferencesAllowed();
  }

  public boolean isCreateBackingFKConstraint() {
    return getFieldData().isCreateConstraint();
  }

  public DeleteBehavior getDeleteBehavior() {
    // DeleteBehavior is looked up by the constant name of the node's onDelete value.
    return DeleteBehavior.getTypeByName(getFieldData().getOnDelete().name());
  }

  /**
   * reverse link owner only
   * @return if the entity we are pointing to needs this owner field as part of FK delete
   */
  public boolean isDeleteFK() {
    return getFieldData().isDeleteFK();
  }


  public boolean isOwnerPointingToChild() {
    return getFieldData().isOwner();
  }

  public IEntityType getForeignEntity() {
    // Resolves the target entity each time, by its name, through the intrinsic type factory rather
    // than holding a type reference.
    IEntityType type = MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(getFieldData().getTargetEntity().getEntityName());
    return type;
  }

  public boolean isEffDated() {
    return getFieldData().isEffDated();
  }

  public boolean isCreateBackingIndex() {
    return getFieldData().isCreateBackingIndex();
  }

  protected ForeignKeyNode getFieldData() {
    // The cast holds because the only constructor takes a ForeignKeyNode and passes it up as the
    // field node.
    return (ForeignKeyNode) super.getFieldData();
  }

  public boolean isNullOK() {
    return getFieldData().isNullok();
  }

  public boolean isSequence() {
    return false;
  }

  public String getSequenceName() {
    // Always throws, since isSequence is false for links.
    throw new UnsupportedOperationException();
  }

  public boolean isIncludeIdInIndex() {
    return getFieldData().isIncludeIdInIndex();
  }

  public boolean allowNullValue() {
    return getFieldData().allowNullValue();
  }

  public Object getDefaultValue() {
    return null;
  }

  public boolean isCreateHistogram() {
    return getFieldData().isCreateHistogram();
  }

  public boolean isOverwrittenInStagingTable() {
    return getFieldData().isOverwrittenInStagingTable();
  }

  public boolean shouldCreateUniqueIndex() {
    Collection<? extends IArrayNode> arrayNodes = getFieldData().getArrays();

    boolean unique = false;
    // Unique only when nulls are not allowed, the node lists at least one array, the table has no
    // subtypes, and every listed array is one-to-one. For example, two arrays where one is not
    // one-to-one give false, and an empty array collection gives false.
    if (!allowNullValue() && !arrayNodes.isEmpty() && !getTable().hasSubtypes()) {
      unique = true;
      for (IArrayNode arrayNode : arrayNodes) {
        if (!arrayNode.isOneToOneArray()) {
          unique = false;
          break;
        }
      }
    }
    return unique;
  }


}
