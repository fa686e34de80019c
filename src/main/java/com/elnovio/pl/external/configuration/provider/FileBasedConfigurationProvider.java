/*
 * Reads key/value pairs from a file named by a system property and hands them to the parent
 * provider for lookups. Loading runs once, from the constructor; with the property absent or empty
 * the parent keeps its empty set, while a missing or unreadable file ends construction with a
 * RuntimeException.
 */
package com.elnovio.pl.external.configuration.provider;

import com.elnovio.pl.external.configuration.ExternalPropertySubstitutor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class FileBasedConfigurationProvider extends PropertyBasedConfigurationProvider {

    /**
     * System property read on each construction to find the file path; it is not final, so
     * reassigning it changes which property later instances read.
     */
    public static String EXTERNAL_FILE_SYSTEM_PROPERTY_NAME = "gw.config.external.property.file";

    public FileBasedConfigurationProvider() {
        loadPropertyFile();
    }

    private void loadPropertyFile() {
        String externalFilePath = System.getProperty(EXTERNAL_FILE_SYSTEM_PROPERTY_NAME);

        if (externalFilePath == null || externalFilePath.isEmpty()) {
            ExternalPropertySubstitutor.LOG.info("No external properties file is provided. All configuration substitutions without default values will be left unchanged.");
            return;
        }
        ExternalPropertySubstitutor.LOG.info("Using path to load external properties: " + externalFilePath);
        try (FileInputStream fileInputStream = new FileInputStream(externalFilePath)) {
            final Properties properties = new Properties();
            properties.load(fileInputStream);
            // Swaps in the loaded set through the parent's final load, replacing the empty
            // default.
            load(properties);
        } catch(FileNotFoundException e) {
            ExternalPropertySubstitutor.LOG.error("External properties file "+ externalFilePath +" specified by system property 'gw.config.external.property.file' was not found.", e);
            throw new RuntimeException(e);
        } catch(IOException e) {
            ExternalPropertySubstitutor.LOG.error("IO Exception while reading external properties file.", e);
            throw new RuntimeException(e);
        }
    }
}
