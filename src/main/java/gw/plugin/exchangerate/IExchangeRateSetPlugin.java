package gw.plugin.exchangerate;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.ExchangeRateSet;

import gw.lang.PublishInGosu;

/**
 * Plugin for creating ExchangeRateSet instances.
 */
@PublishInGosu
public interface IExchangeRateSetPlugin extends InternalPlugin {

  /**
   * Returns a new instance of the ExchangeRateSet.
   */
  public ExchangeRateSet createExchangeRateSet();
}
