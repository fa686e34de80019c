/*
 * Link built from a foreign key whose owning type is the source type; for a target bean it reads
 * source ids from the bean when the link has associated arrays, and otherwise uses getSourceIds on
 * the target's id.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;

import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractForeignKeyLink extends AbstractLink
{
  protected AbstractForeignKeyLink(ILinkPropertyInfo fkData)
  {
    super(fkData);
    // Non-keyable owners are rejected with IllegalArgumentException, so every instance has a
    // keyable source type.
    if (!((IEntityTypeInternal) getLinkData().getOwnersType()).isKeyable())
    {
      throw new IllegalArgumentException("ForeignKeyLink requires a Keyable source; got \"" + fkData + "\"");
    }
  }

  public Set getSourceIdsFromBundleIfPossible(KeyableBean target)
  {
    // With associated arrays the sources are read from the target bean itself;
    // otherwise only persisted targets are looked up.
    if (((ILinkPropInfoInternal) getLinkData()).hasAssociatedArrays())
    {
      Set<Key> result = new HashSet<Key>();
      KeyableBean[] beans = (KeyableBean[]) target.getFieldValue(
            ((ILinkPropInfoInternal) getLinkData()).getAssociatedPropertyForType(target.getIntrinsicType()));
      // Each bean in the associated array adds its id; repeated ids collapse in the set.
      final int length = beans.length;
      for (int i = 0; i < length; i++)
      {
        result.add( beans[i].getId() );
      }
      return result;
    } else if (target.getId().isTemporary()) {
      // A temporary id returns an empty set at once, so getSourceIds here is only reached with
      // non-temporary ids.
      return Collections.emptySet();
    } else {
      return getSourceIds( target.getId() );
    }
  }

  public IEntityType getSourceType()
  {
    return getLinkData().getOwnersType();
  }


}
