/*
 * Builds a query over all Role entities and returns its result ordered by role name, leaving
 * iteration to the caller.
 */
package gw.api.admin;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.Role;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
public class PublicRoleFinder {
  
  public IQueryBeanResult<Role> allOrderedByName() {
    Query query = new QueryImpl(Role.TYPE.get());    
    IQueryBeanResult<Role> allInstances = query.getProcessor();  
    allInstances.orderBy(Role.NAME_PROP.get());
    return allInstances;
  }
}
