/*
 * Exposes to Gosu a key lookup that rejects a null or empty key, then forwards both arguments to
 * the external configuration provider plugin fetched per call.
 */
package gw.external.configuration;

import com.elnovio.pl.plugin.extconfig.ExternalConfigurationProviderPluginAccessPoint;

import gw.lang.PublishInGosu;

@PublishInGosu
public final class SubstitutionProperties  {

  public String lookupValue(String strKeyName, String strKey) {
      if ((strKey == null) || (strKey.isEmpty())) {
          throw new IllegalArgumentException("Only a non-null non-empty string is allowed to be used as a key.");
      }
      return new ExternalConfigurationProviderPluginAccessPoint().getPlugin().lookupValue(strKeyName, strKey);
  }

}
