/*
 * Per-comparison rules for pairing array elements and linked beans.
 */
package gw.api.diff;

import com.elnovio.commons.entity.KeyableBean;

interface PropertyMatcher
{
  public boolean doArrayElementsMatch(KeyableBean b1, KeyableBean b2);

  public boolean doLinksMatch(KeyableBean b1, KeyableBean b2);
}
