/*
 * Singleton plugin container named "Gosu" that loads classes and resources from directories given
 * by system properties, defaulting to "gclasses" and "gresources". instance() hands out the shared
 * container, and dispose() replaces it, so callers holding an old reference keep the flagged old
 * object. loadClass reuses classes this loader already defined.
 */
package com.elnovio.pl.system.gosu;

import com.elnovio.pl.system.integration.plugins.PluginContainer;

/**
 * Class for loading Gosu plugins
 */
public class GosuPluginContainer extends PluginContainer {

    private static GosuPluginContainer INSTANCE = new GosuPluginContainer();
    private boolean _bDisposed;

    public static GosuPluginContainer instance() {
        return INSTANCE;
    }

    private GosuPluginContainer() {
        super("Gosu", System.getProperty("gw.plugins.gclasses.dir", "gclasses"),
                System.getProperty("gw.plugins.gresources.dir", "gresources"));
    }

    /**
     * The replacement is built before the flag is set, so the new instance starts with _bDisposed
     * false and only this old one is marked.
     */
    public void dispose() {
        INSTANCE = new GosuPluginContainer();
        _bDisposed = true;
    }

    public Class loadClass(String strClassName) throws ClassNotFoundException {
        if (_bDisposed) {

        }
        // A class already defined by this loader is returned directly; otherwise the lookup is
        // left to the parent container's loadClass.
        Class loadedClass = findLoadedClass(strClassName);
        if (loadedClass != null) {
            return loadedClass;
        } else {
            Class clazz = super.loadClass(strClassName);
            return clazz;
        }
    }
}
