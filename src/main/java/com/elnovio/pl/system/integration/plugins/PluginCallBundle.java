/*
 * Supplies the current plugin call's bundle, used for entities created or looked up without a
 * parent.
 */
package com.elnovio.pl.system.integration.plugins;

import gw.pl.persistence.core.Bundle;

interface PluginCallBundle {
  Bundle getBundle();
}
