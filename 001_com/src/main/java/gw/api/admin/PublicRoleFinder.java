/*
 * Returns a query over every Role, sorted by name. Each call builds a new query and result.
 */
package gw.api.admin;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.security.Role;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class PublicRoleFinder {

  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult allOrderedByName() {
    Query q = new QueryImpl(Role.TYPE.get());
    IQueryBeanResult allInstances = q.getProcessor();
    // Ordering is set on the result before it is returned, so callers get sorted iteration.
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }
}
