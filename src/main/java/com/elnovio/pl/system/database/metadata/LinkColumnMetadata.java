package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNode;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;

import gw.entity.IEntityType;

import java.util.Collection;

/**
 * This class represents a column declared on a DBTable by an entity.
 */
public class LinkColumnMetadata extends DBColumnPropertyMetadata {
  /**
   * A foreign key column. getFieldData narrows the field node to ForeignKeyNode.
   */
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

  /**
   * Looks up the target entity type by name through the intrinsic type factory on every call.
   */
  public IEntityType getForeignEntity() {
    return MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(getFieldData().getTargetEntity().getEntityName());
  }

  public boolean isEffDated() {
    return getFieldData().isEffDated();
  }

  /**
   * Returns true if an index should be created for this Foreign Key column.
   */
  public boolean isCreateBackingIndex() {
    return getFieldData().isCreateBackingIndex();
  }

  protected ForeignKeyNode getFieldData() {
    return (ForeignKeyNode) super.getFieldData();
  }

  public boolean isNullOK() {
    return getFieldData().isNullok();
  }
  
  /**
   * Foreign keys never generate sequence values, so getSequenceName always throws.
   */
  public boolean isAutoIncrement() {
    return false;
  }
  
  public String getSequenceName() {
    throw new UnsupportedOperationException();
  }
  
  public boolean isIncludeIdInIndex() {
    return getFieldData().isIncludeIdInIndex();
  }

  public boolean allowNullValue()
  {
    return getFieldData().allowNullValue();
  }

  /**
   * Foreign keys have no default value.
   */
  public Object getDefaultValue()
  {
    return null;
  }

  public boolean isCreateHistogram() {
    return getFieldData().isCreateHistogram();
  }

  public boolean isOverwrittenInStagingTable() {
    return getFieldData().isOverwrittenInStagingTable();
  }

  /**
   * Returns true if the backing index on this foreign key should be unique.
   * @return true for foreign keys that reference other tables uniquely.
   */
  public boolean shouldBackingIndexOnFkBeUnique() {

    // A nullable foreign key on a retireable root type gives no guarantee of uniqueness

    if (getOwnersIntrinsicType()[0].getRootType().isRetireable() && isNullableInDatabase()) {
      return false;
    }

    // Unique only if the key backs arrays and all of them are one-to-one
    Collection<? extends IArrayNode> arrayNodes = getFieldData().getArrays();
    // A key that backs no arrays has nothing to make it unique.
    if (arrayNodes.isEmpty()) {
      return false;
    }

    for(IArrayNode arrayNode:arrayNodes) {
      if (!arrayNode.isOneToOneArray()) {
        return false;
      }
    }
    return true;
  }

}
