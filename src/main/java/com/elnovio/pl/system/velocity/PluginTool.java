package com.elnovio.pl.system.velocity;

import com.elnovio.pl.system.integration.plugins.PluginContainer;
import com.elnovio.pl.system.integration.plugins.PluginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tool to instantiate a velocity plugin.
 * 
 * There's one of these per VelocityContext created by the standard
 * context factory.
 */
public class PluginTool {

    /**
     * One PluginContainer for velocity, shared by all instances.
     */

    private static PluginContainer VELOCITY_PLUGIN_CONTAINER = new PluginContainer("velocity");

    private VelocityPluginContext _pluginContext;
    
    /**
     * Sole constructor takes a plugin context
     */
    PluginTool(VelocityPluginContext pluginContext) {
        _pluginContext = pluginContext;
    }

    /**
     * Instantiates the plugin class through the velocity plugin container, hands it the plugin
     * context if it is an {@link IVelocityPlugin}, and returns it (or null if it could not be created).
     */
    public Object define(String className) {
        Object plugin = null;
        try {
            // If the container throws, the error is logged and the plugin stays null instead of
            // propagating.
            plugin = VELOCITY_PLUGIN_CONTAINER.newInstance(className);
        }
        catch (PluginException e) {
            getLogger().error("Unable to instantiate template plugin class: " + className, e);
        }
        // A failed instantiation leaves plugin null, which fails this check, so the caller simply
        // receives null.
        if (plugin instanceof IVelocityPlugin) {
            ((IVelocityPlugin) plugin).setVelocityPluginContext(_pluginContext);
        }
        return plugin;
    }

    /**
     * The logger is looked up on each call rather than held in a field.
     */
    private static final Logger getLogger() {
        return LoggerFactory.getLogger(PluginTool.class);
    }

}
