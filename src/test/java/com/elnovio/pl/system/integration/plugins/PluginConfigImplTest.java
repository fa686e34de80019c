/*
 * Calls supercedeEntry through reflection. It checks that once an env-specific settings node is
 * stored under a name, a later generic node under the same name returns null and leaves the stored
 * node in place.
 */
package com.elnovio.pl.system.integration.plugins;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elnovio.pl.plugin.schema.EnvSpecificNodeBase;
import com.elnovio.pl.plugin.schema.PluginSettingsNode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PluginConfigImplTest {

  /** An env-specific settings entry wins over a later generic one instead of conflicting with it. */
  @Test
  public void laterGenericSettingsDoNotConflictWithEnvSpecificOnes() throws Exception {
    PluginSettingsNode envSpecific = new PluginSettingsNode();
    envSpecific.setAttributeValue(EnvSpecificNodeBase.ENV, "test");
    Map<String, PluginSettingsNode> map = new HashMap<>();
    Method supercede = PluginConfigImpl.class.getDeclaredMethod("supercedeEntry", Map.class, String.class, PluginSettingsNode.class);
    supercede.setAccessible(true);
    // The plugin lookup lambda returns null for every request, because only supercedeEntry runs in
    // this test.
    PluginConfigImpl config = new PluginConfigImpl((name, pluginInterface, template) -> null, null);

    supercede.invoke(config, map, "pluginSettings", envSpecific);
    assertNull(supercede.invoke(config, map, "pluginSettings", new PluginSettingsNode()));
    assertSame(envSpecific, map.get("pluginSettings"));
  }
}
