/*
 * Typed entity reference that creates effective-dated beans inside a given branch root bean
 * instead of inside a bundle.
 */
package com.elnovio.commons.metadata.types;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.typelist.SubtypeKey;

public class EffDatedEntityIntrinsicTypeReference<T extends EffDated, R extends EffDatedBranch> extends EntityIntrinsicTypeReference {
  public EffDatedEntityIntrinsicTypeReference( String fqn ) {
    super( fqn );
  }

  public T newInstance( R rootBean ) {
    return (T) rootBean.newBeanInstance( get() );
  }

  public T newInstance( R rootBean, SubtypeKey subtype ) {
    // Uses the subtype key's entity type, not the type this reference names.
    return (T) rootBean.newBeanInstance( subtype.getEntityIntrinsicType() );
  }
}
