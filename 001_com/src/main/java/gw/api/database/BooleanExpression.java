package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

/**
 * Callback that adds conditions to the restriction passed to execute.
 */
@PublishInGosu
public interface BooleanExpression<T extends KeyableBean>
{
  @Scriptable
  void execute( Restriction<T> thisRestriction );
}
