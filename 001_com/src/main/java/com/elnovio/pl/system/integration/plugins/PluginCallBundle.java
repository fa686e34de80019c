package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.entity.EntityBundle;

/**
 * Supplies the bundle that entities created or found during a plugin call are placed in.
 */
interface PluginCallBundle {
  EntityBundle getBundle();
}
