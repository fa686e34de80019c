/*
 * Wraps another matcher: on a miss for an eff-dated b1, it matches beans by equal fixed IDs
 * instead, casting b2 to EffDated as well.
 */
package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;

class FixedIDBeanMatcher implements BeanMatcher
{

  private final BeanMatcher _beanMatcher;

  public FixedIDBeanMatcher(BeanMatcher beanMatcher)
  {
    _beanMatcher = beanMatcher;
  }

  @Override
  public boolean doBeansMatch(KeyableBean b1, KeyableBean b2)
  {
    boolean match = _beanMatcher.doBeansMatch(b1, b2);
    if(!match && b1.getEntityIntrinsicType().isEffDated())
    {
      match = ((EffDated)b1).getFixedId().equals(((EffDated) b2).getFixedId());
    }
    return match;
  }
}
