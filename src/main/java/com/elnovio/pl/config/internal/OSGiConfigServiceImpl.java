/*
 * Pushes a map of string settings to the OSGi Configuration Admin entry for a service PID. The
 * component framework binds and unbinds the admin service through the setter pair into an atomic
 * reference, and update reads that reference before each call.
 */
package com.elnovio.pl.config.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.elnovio.pl.system.service.osgi.OSGiConfigService;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;

@Component
public class OSGiConfigServiceImpl implements OSGiConfigService {

  private final AtomicReference<ConfigurationAdmin> _configAdmin = new AtomicReference<>(null);

  @Reference
  public void setConfigurationAdmin(ConfigurationAdmin configAdmin) {
    _configAdmin.set(configAdmin);
  }

  public void unsetConfigurationAdmin(ConfigurationAdmin configAdmin) {
    // compareAndSet clears the field only if it still holds this instance, so unbinding an old
    // admin cannot wipe a newer one bound meanwhile.
    _configAdmin.compareAndSet(configAdmin, null);
  }

  @Override
  public void update(String serviceId, Map<String, String> configuration) throws IOException {
    // Read once into a local so the null check and the use see the same instance.
    ConfigurationAdmin configAdmin = _configAdmin.get();
    if (configAdmin == null) {
      throw new IllegalStateException("ConfigurationAdmin is not set");
    }
    Configuration configObject = configAdmin.getConfiguration(serviceId);
    // Configuration.update takes a Dictionary, so the map is copied into a Hashtable.
    configObject.update(new Hashtable<String, String>(configuration));
  }

}
