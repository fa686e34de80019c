/*
 * Declares a plugin contract, published to Gosu, whose single method returns an ExchangeRateSet
 * each time it is called.
 */
package gw.plugin.exchangerate;

import com.elnovio.pl.domain.currency.ExchangeRateSet;
import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface IExchangeRateSetPlugin extends InternalPlugin
{
  @Scriptable
  ExchangeRateSet createExchangeRateSet();
}
