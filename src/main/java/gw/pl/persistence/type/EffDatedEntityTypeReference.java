package gw.pl.persistence.type;

import com.elnovio.commons.metadata.types.IEntityTypeCache;

import entity.EffDated;
import entity.EffDatedBranch;

import gw.entity.TypeKey;

import java.util.Date;

/**
 * Provides access to creation methods on an EffDated type.
 *
 * T -> <T extends EffDated>
 * R -> <R extends EffDatedBranch>
 */
public interface EffDatedEntityTypeReference<T extends EffDated, R extends EffDatedBranch> extends IEntityTypeCache {

  /**
   * Every creation method is deprecated. Each takes the branch for the new instance, and one also
   * takes its effective and expiration dates.
   */
  @Deprecated
  T newInstance(R branch);

  @Deprecated
  T newInstance(R branch, TypeKey typeKey);

  @Deprecated
  T newInstance(R branch, Date pEffectiveDate, Date pExpirationDate);

}
