package com.elnovio.commons.metadata.schema.dm2;

import gw.lang.reflect.IType;
import gw.xml.parser2.XMLAttributeDeclaration;

/**
 * A base class for view entity fields.
 */
public abstract class ViewEntityFieldNodeBase extends FieldNodeBase implements IViewEntityFieldNode {

  @Override
  public FieldNodeBase getPrimaryAssociatedField() {
    // Looked up again on every call by walking the primary path from the associated entity.
    return getAssociatedField(getPrimaryPath());
  }

  /**
   * The primary associated field as found, before a subclass narrows it with a cast, so callers can
   * check its kind without a ClassCastException.
   */
  public FieldNodeBase getUncastedPrimaryAssociatedField() {
    return getAssociatedField(getPrimaryPath());
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    // A view entity field has no column name attribute of its own.
    return null;
  }

  private FieldNodeBase getAssociatedField(String path) {
    return EntityPath.getPathLeafOrAssociativeArrayNode(getAssociatedEntity(), path);
  }

  protected final EntityNodeBase getAssociatedEntity() {
    // Precondition: the parent must be a ViewEntityNode, or the cast throws ClassCastException.
    return ((ViewEntityNode) getParent()).getAssociatedEntity();
  }

  //ICommonColumn methods

  @Override
  public boolean isCreateHistogram() {
    return false;
  }

  @Override
  public boolean isLoadedByCallback() {
    return false;
  }

  public boolean allowInitialValueForUpgrade() {
    return false;
  }

  public boolean requiresLinguisticTransform() {
    return false;
  }

  public boolean isRequired() {
    return false;
  }

  @Override
  public boolean isNullok() {
    // Always true. Subclasses derive isSoapNullok from this.
    return true;
  }

  @Override
  public boolean isOverwrittenInStagingTable() {
    return false;
  }

  //ICombinedColumn methods

  @Override
  public boolean isColumnInDb() {
    return true;
  }

  //FieldNodeBase methods

  @Override
  public IType getFieldType() {
    // Subclasses whose path may end on a link override this.
    return getPrimaryAssociatedField().getFieldType();
  }

  @Override
  public boolean isLoadable() {
    return true;
  }
}
