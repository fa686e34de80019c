package com.elnovio.modules.key;

import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.modules.ConfigFileAccess;
import com.ibm.icu.util.ULocale;

import gw.config.CommonServices;
import gw.fs.IDirectory;

import java.io.File;

/**
 * Like the multi-file key, but the first match wins instead of collecting all matches.
 */
public class LocalizedSingleFileKey extends SingleFileKey{

    public LocalizedSingleFileKey(String name, String path, String overridingSysProp, boolean required, boolean locked, String description) {
		super(name, path, overridingSysProp, required, locked, description);
	}

    /*
     * By default, we will only return a localized file (using the standard locale and file name translation) if it found exactly.
     */
    public File getFileByLocaleCode(String localeCode) {
        return getLocalizedFile(this, localeCode, false);
    }

    /*
     * Return the "best" match for the given locale code on the file.
     * Without fallback, only the directory for the exact locale code is searched.
     * With fallback, the most specific locale is tried first, then less and less specific locales
     * down to the root locale.
     *
     * This function CAN return null if we don't have any versions of the file for any locale.
     */
    public File getFileByLocaleCode(String localeCode, boolean fallback) {
    	return getLocalizedFile(this, localeCode, fallback);
	}

    public File getFileByCountry(String countryCode) {
        // Without fallback only the exact code's directory is searched.
        return getFileByCountry(countryCode, false);
    }

    /*
     * Return the best file match for the given country (basically: en, fr, de, etc..).
     * The name resolution algorithm is as follows:
     * <list>
     * <li>If the country code matches a file on the system, return that file
     * <li>Otherwise, if fallback is set, return the base file (with no translation)
     * </list>
     * This function CAN return null if we don't have any versions of the file for any locale.
     */
    public File getFileByCountry(String countryCode, boolean fallback) {
        File possibleFile = getLocalizedFile(this, countryCode, false);
        if ( possibleFile == null && fallback ) {
            // Retries with the root locale only when the exact code found nothing.
            possibleFile = getLocalizedFile(this, "", false);
        }

        return possibleFile;
    }

    /**
     * The first hit returns immediately, so within a locale step module order decides precedence,
     * and a more specific locale always beats a less specific one.
     */
    private static File getLocalizedFile(ConfigResourceKey key, String localeCode, boolean fallback) {
        IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
        String rootName = null;
        String extension = null;
        // Split the file name into root name and extension
        String filename = new File(key.getPath()).getName();
        int extIdx = filename.lastIndexOf(".");
        if (extIdx > -1) {
            extension = filename.substring(extIdx);
            rootName = filename.substring(0, extIdx);
        }
        // With fallback, "de_CH" goes to "de", then the root locale, then null. Unlike the
        // multi-file variant, the root locale is always searched.
        ULocale moduleLocale = new ULocale(localeCode);

        do {
            // Attempt to find a file in each of the configuration roots
            for (String moduleName : access.getAllModuleNames())
                {

                // find the root for the module
                File root = access.getModuleRoot(moduleName);

                // find the correct base path for the module
                File moduleBasePath = new File(root, key.getBasePath());

                // When falling back, use the current (possibly less specific) locale as the directory;
                // otherwise use the full locale code as given.
                File localizedDirectory = fallback ? new File(moduleBasePath, moduleLocale.toString()) : new File(moduleBasePath, localeCode);

                IDirectory localizedIDirectory = CommonServices.getFileSystem().getIDirectory(localizedDirectory);
                // See if we have found our file yet.

                String localeName = rootName + "_" + moduleLocale.toString() + extension;

                String possibleFileName = filename;
                String possibleLocaleNamedFileName = (extIdx > -1) ? localeName : filename;
                // The plain file name is preferred over the locale-suffixed name in the same directory.
                if (localizedIDirectory.hasChildFile(possibleFileName)) {
                    return new File(localizedDirectory, possibleFileName);
                } else if (localizedIDirectory.hasChildFile(possibleLocaleNamedFileName)) {
                    return new File(localizedDirectory, possibleLocaleNamedFileName);
                }
            }
            moduleLocale = moduleLocale.getFallback();

        } while (moduleLocale != null && fallback);
        return null;
    }
}
