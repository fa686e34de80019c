/*
 * Declares a plugin contract that maps a single string to a UsernamePasswordPair.
 */
package gw.plugin.dbauth;

import gw.plugin.dbauth.UsernamePasswordPair;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface DBAuthenticationPlugin extends InternalPlugin {
  @Scriptable
  public UsernamePasswordPair retrieveUsernameAndPassword(String str);
}
