/*
 * Runs pre-update logic for a bundle in a fixed order: the IPreUpdateHandler plugin first, then,
 * only while the UseOldStylePreUpdate config parameter is true, the "Preupdate" rule set on each
 * root bean the finder returns. When the plugin is not enabled or not available and old-style
 * rules are also off, an error is logged, since no pre-update logic would run.
 */
package com.elnovio.pl.system.preupdate;

import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;
import com.elnovio.pl.system.database.SafeOrderUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import gw.rules.InternalRuleSetCaller;

import entity.KeyableBean;

import gw.api.preupdate.PreUpdateContext;
import gw.api.system.PLConfigParameters;
import gw.pl.persistence.core.Bundle;
import gw.plugin.Plugins;
import gw.plugin.preupdate.IPreUpdateHandler;

import java.util.List;

public class PreUpdateHelper {
  public static void executePreUpdateRules(Bundle bundle, RootValidatableBeansFinder finder) {
    // Run plugin PreUpdate
    executePreUpdatePlugin(bundle);

    // Run rule-based PreUpdate
    if (useOldStylePreUpdate()) {
      // Rules see the bundle after the plugin has already run on it.
      executePreUpdateRules(finder.findRootBeansToValidate(bundle));
    }
  }

  public static void executePreUpdateRules(KeyableBean bean) {
    // Null beans are skipped and reach no rule set.
    if (bean != null) {
      InternalRuleSetCaller.invoke("Preupdate", bean, "Preupdate");
    }
  }

  private static boolean useOldStylePreUpdate() {
    return PLConfigParameters.UseOldStylePreUpdate.getValue();
  }

  private static void executePreUpdateRules(List beansToValidate) {
    // Beans are visited in the order SafeOrderUtil returns; each element of the raw list must be a
    // KeyableBean or the cast throws ClassCastException.
    for (Object o : SafeOrderUtil.getSafelyOrderedList(beansToValidate)) {
      KeyableBean bean = (KeyableBean) o;
      executePreUpdateRules(bean);
    }
  }

  private static void executePreUpdatePlugin(Bundle bundle) {
    PreUpdateContext context = new PreUpdateContextImpl(bundle);

    IPreUpdateHandler handler;

    // The handler is fetched only when the plugin is enabled, and a null handler falls through to
    // the else branch.
    if (Plugins.isEnabled(IPreUpdateHandler.class) && (handler = Plugins.get(IPreUpdateHandler.class)) != null) {
      handler.executePreUpdate(context);
    } else if (!useOldStylePreUpdate()) {
      PLLoggerCategory.RULES.error(": PreUpdate Rules are disabled, but no IPreUpdateHandler plugin is configured and enabled.");
    }
  }
}
