/*
 * Declares FrozenSetMember as an editable entity with FrozenSetMemberPublicMethods and one link,
 * read and written as a FrozenSet.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FrozenSetMember entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface FrozenSetMember extends Editable, com.elnovio.pl.persistence.frozenset.FrozenSetMemberPublicMethods {
  EntityTypeReference<FrozenSetMember> TYPE = new EntityIntrinsicTypeReference<FrozenSetMember>("entity.FrozenSetMember");
  /**
   * Unlike the other property constants, this one is a dynamic link property resolved by the name
   * FrozenSet alone, without TYPE.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> FROZENSET_DYNPROP = new com.elnovio.commons.metadata.types.LinkDynPropertyInfo("FrozenSet");

  FrozenSet getFrozenSet();

  void setFrozenSet(FrozenSet value);
}
