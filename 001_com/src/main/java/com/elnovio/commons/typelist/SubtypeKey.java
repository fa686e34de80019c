package com.elnovio.commons.typelist;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

/**
 * Subtype keys use the relative name of an entity type as their code. getEntityIntrinsicType turns
 * that code back into an entity type name.
 */
public abstract class SubtypeKey extends TypeKeyImpl
{
  /**
   * Returns the subtype typelist for a specified entity type.
   * <p/>
   * The typelist is looked up by the relative name of the entity's root type.
   *
   * @param type A subtype entity (or view).
   * @return The subtype typelist of that entity's root type.
   */
  public static ITypeList getSubtypeTypeListForType(IEntityType type)
  {
    return MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(type.getRootType().getRelativeName());
  }

  /**
   * Returns the subtype code representing a specified entity type.
   * <p/>
   * The code is looked up in the subtype typelist of the entity's root type, using the relative name
   * of the given type.
   *
   * @param subType An entity (or view) to get the subtype code of.
   * @return The subtype code representing that entity.
   */
  public static SubtypeKey getSubtypeKeyForSubType(IType subType)
  {
    // This check must stay ahead of the casts to IEntityType below. A non-entity type then fails
    // with a clear message instead of a ClassCastException.
    ArgCheck.isTrue(subType instanceof IEntityTypeInternal, "subType must be an entity type");
    ITypeList subtype = getSubtypeTypeListForType((IEntityType) subType);

    ArgCheck.nonNull(((IEntityType) subType).getRootType().getRelativeName(), "relative name is null");
    ArgCheck.nonNull(subtype, "Subtype is null");
    ArgCheck.nonNull(subtype.getRelativeName(), "Relative name of subtype is null");

    // The typelist is found through the root type, but the key is looked up by the given type's
    // own relative name.
    return (SubtypeKey) subtype.getTypeKey(subType.getRelativeName());
  }

  protected SubtypeKey(ITypeList type, String code)
  {
    super(type, code);
  }

    /**
	 * Get subtype key description, which is same as its display name.
	 * 
	 * @return The description.
	 */
  public String getDescription()
  {
	  return getDisplayName();
  }
  
  /**
   * Get the Subtype entity's intrinsic type associated with this subtype key.
   * @return the entity type
   */
  public IEntityType getEntityIntrinsicType()
  {
    // A null lookup result passes through this cast without error. The code must match an entity
    // name to resolve to a type.
    return (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(getCode()));
  }
}
