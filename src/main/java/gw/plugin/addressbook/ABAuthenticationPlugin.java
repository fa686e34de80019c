/*
 * Gosu-visible plugin contract whose single method returns a UsernamePasswordPair for the untyped
 * Map passed in.
 */
package gw.plugin.addressbook;

import gw.plugin.dbauth.UsernamePasswordPair;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Map;

@PublishInGosu
public interface ABAuthenticationPlugin extends InternalPlugin {

  @Scriptable
  public UsernamePasswordPair retrieveUsernameAndPassword(Map addrBookToTenantMap);
}
