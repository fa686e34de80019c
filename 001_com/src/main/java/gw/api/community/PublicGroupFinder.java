/*
 * Declares group lookups that are published to Gosu: load-factor groups for a user as a query
 * result, the root group for a given current user, and a single group found by its public id.
 */
package gw.api.community;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface PublicGroupFinder
{
  @Scriptable(ScriptabilityModifier.ALL)
  public IQueryBeanResult findLoadFactorGroupsByUser( UserBase user );

  @Scriptable(ScriptabilityModifier.ALL)
  public GroupBase findRootGroup( UserBase currentUser );

  @Scriptable(ScriptabilityModifier.ALL)
  public GroupBase findByPublicId( String publicId );
}
