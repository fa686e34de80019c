package com.elnovio.pl.plugin;

import java.util.Map;

/**
 * Optional interface used by plugins that need access to configuration
 * parameters and directories that are specified in the Elnovio XML
 * configuration file.
 */
public interface InitializablePlugin {

    /**
     * Parameter key used to look up the root directory for the application.
     * This is the top of the deployed application and is a convenient
     * location for staging files.
     */
    public static final String ROOT_DIR = "root.dir";

    /**
     * Parameter key used to look up the directory reserved for the plugin to
     * use for storing temporary files. The lifespan of the files written to
     * this directory may be limited to the application session.
     */
    public static final String TEMP_DIR = "temp.dir";

    /**
     * Sets configuration data which may include File pointers to the
     * installation directories for the configuration as well as parameters
     * read from the config XML. See implementation class documentation for
     * required parameters and optional parameters.
     *
     * @param parameters - A collection of points of configuration data
     *                     currently: root dir, temp dir
     */
    void setParameters(Map parameters);
}
