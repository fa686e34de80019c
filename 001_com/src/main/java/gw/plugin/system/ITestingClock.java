/*
 * Declares a plugin clock whose current time is both read and set as a long value.
 */
package gw.plugin.system;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface ITestingClock
    extends InternalPlugin
{
  @Scriptable
  public long getCurrentTime();
  
  @Scriptable
  public void setCurrentTime( long value );
}
