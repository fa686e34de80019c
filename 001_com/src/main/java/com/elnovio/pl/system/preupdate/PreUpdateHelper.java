package com.elnovio.pl.system.preupdate;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;
import com.elnovio.pl.system.database.SafeOrderUtil;

import gw.api.preupdate.PreUpdateContext;
import gw.api.system.PLConfigParameters;
import gw.plugin.Plugins;
import gw.plugin.preupdate.IPreUpdateHandler;
import gw.rules.InternalRuleSetCaller;

import java.util.List;

/**
 * Helper class to invoke either the old 'preupdate' rule set handler
 * or the new Gosu-based preupdate handler.
 */
public class PreUpdateHelper {

    /**
     * Fires either the old-style preupdate rules or the Gosu-based preupdate handler,
     * depending on the PL config param.
     */
    public static void executePreUpdateRules(final EntityBundle bundle, final RootValidatableBeansFinder finder) {
        // The config parameter picks exactly one path per call: the rule set on root beans, or the
        // IPreUpdateHandler plugin on the whole bundle.
        if (useOldStylePreUpdate()) {
            executePreUpdateRules(finder.findRootBeansToValidate(bundle));
        } else { // New-style firing of the preupdate handler
            executePreUpdateGosu(bundle);
        }
    }

    /**
     * Old-style manner of invoking the preupdate rule set for a single bean.
     */
    public static void executePreUpdateRules( final KeyableBean bean) {
        // A null bean is skipped without invoking the rule set.
        if (bean != null) {
            InternalRuleSetCaller.invoke("Preupdate", bean, "Preupdate");
        }
    }

    /*
     * Method which returns true if the PL config param to use the old way of firing the preupdate
     * handler has been set.
     */
    private static boolean useOldStylePreUpdate() {
        final Boolean useOld = PLConfigParameters.UseOldStylePreUpdate.getValue();

        return useOld;
    }

    private static void executePreUpdateRules(final List beansToValidate) {
        // Beans are visited in SafeOrderUtil order, not list order. Each element is cast to
        // KeyableBean, so the list must hold only KeyableBeans.
        for (final Object o : SafeOrderUtil.getSafelyOrderedList(beansToValidate)) {
            KeyableBean bean = (KeyableBean) o;
            executePreUpdateRules(bean);

        }
    }

    private static void executePreUpdateGosu(final EntityBundle bundle) {
        final PreUpdateContext context = new PreUpdateContext(bundle);

        final IPreUpdateHandler handler = Plugins.get(IPreUpdateHandler.class);

        // The plugin gets the whole bundle wrapped in a PreUpdateContext, not the filtered root
        // beans.
        handler.executePreUpdate(context);
    }
}
