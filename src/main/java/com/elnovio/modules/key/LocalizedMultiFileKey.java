package com.elnovio.modules.key;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.ibm.icu.util.ULocale;

import gw.config.CommonServices;
import gw.fs.IDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects every match across modules and locales instead of stopping at the first.
 */
public class LocalizedMultiFileKey extends  MultiFileKey {
	public LocalizedMultiFileKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
		super(name, path, overridingSysProp, required, locked, description);
	}

    /*
     * Returns an Array of files matching this LocalizedFileKey, matching the exact localeCode/countryCode and which are found
     * in the configured modules.
     */
	public File[] getFilesForLocaleCode(String localeCode) {
	    return getLocalizedFiles(this, localeCode, false, true);
	}

    /*
     * Returns an Array of files matching this LocalizedFileKey, matching the locale first and then optionally by a
     * graceful fallback to less and less specific locales, which are found in the configured modules.
     */
    public File[] getFilesForLocaleCode(String localeCode, boolean fallback) {
        return getLocalizedFiles(this, localeCode, fallback, true);
    }

    /*
     * Returns an Array of files matching this LocalizedFileKey, matching the locale first and then optionally by a
     * graceful fallback to less and less specific locales, which are found in the configured modules.
     * The root locale is only searched when includeRoot is set.
     */
    public File[] getFilesForLocaleCode(String localeCode, boolean fallback, boolean includeRoot) {
        return getLocalizedFiles(this, localeCode, fallback, includeRoot);
    }

    private static File[] getLocalizedFiles(ConfigResourceKey key, String localeCode, boolean fallback, boolean includeRoot) {
    	IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
        // Fails fast when config file access has not been initialized.
        if ( access == null ) {
            throw new IllegalStateException("Config file access failed. Please check your configuration!");
        }
        List<File> files = new ArrayList<>();
        String extension = null;
        String rootName = null;

        // Split the file name into root name and extension
        String filename = new File(key.getPath()).getName();
        // The extension keeps its dot: "messages.xml" splits into "messages" and ".xml".
        int extIdx = filename.lastIndexOf(".");
        if (extIdx > -1) {
            extension = filename.substring(extIdx);
            rootName = filename.substring(0, extIdx);
        }
        // With fallback, "fr_CA" is tried, then "fr", then the root locale; getFallback returns
        // null after the root.
        ULocale moduleLocale = new ULocale(localeCode);

        do {
            // Attempt to find a file in each of the configuration roots
            for (String moduleName : access.getAllModuleNames()) {

                // find the root for the module
                File root = access.getModuleRoot(moduleName);

                // find the correct base path for the module
                File moduleBasePath = new File(root, key.getBasePath());

                // When falling back, use the current (possibly less specific) locale as the directory;
                // otherwise use the full locale code as given.
                File localizedDirectory = fallback ? new File(moduleBasePath, moduleLocale.toString()) : new File(moduleBasePath, localeCode);

                // For "messages.xml" and locale "fr_CA" this is "messages_fr_CA.xml".
                String localeName = rootName + "_" + moduleLocale.toString() + extension;

                String possibleFileName = filename;
                String possibleLocaleNamedFileName = (extIdx > -1)? localeName : filename;

                IDirectory localizedIDirectory = CommonServices.getFileSystem().getIDirectory(localizedDirectory);
                // See if we have found our file yet.
                if (localizedIDirectory.hasChildFile(possibleFileName)) {
                    files.add(new File(localizedDirectory, possibleFileName));
                } else if (localizedIDirectory.hasChildFile(possibleLocaleNamedFileName)) {
                    files.add(new File(localizedDirectory, possibleLocaleNamedFileName));
                }
            }
            moduleLocale = moduleLocale.getFallback();

        } while (moduleLocale != null && (includeRoot || moduleLocale.toString().length() > 0) && fallback);
        return files.toArray(new File[files.size()]);
    }
}
