/*
 * Gosu-published callback that receives a restriction to add conditions to.
 */
package gw.api.database;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.pl.persistence.core.Bean;

@PublishInGosu
public interface BooleanExpression<T extends Bean>
{
  @Scriptable
  void execute( Restriction<T> thisRestriction );
}
