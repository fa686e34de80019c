package gw.plugin.extconfig;

import com.elnovio.pl.external.configuration.ExternalConfigurationProvider;
import com.elnovio.pl.system.integration.plugins.internal.EarlyLoadablePlugin;

/**
 * Plugin interface responsible for providing external configuration data to the Elnovio system, e.g. access to the
 * content of configuration file(s).
 * <p/>
 * See also {@link gw.plugin.extconfig.impl.FileBasedConfigurationProviderWrapper}
 */
public interface ExternalConfigurationProviderPlugin extends EarlyLoadablePlugin, ExternalConfigurationProvider {
}
