/*
 * Root of the batch-process configuration XML. load parses a file into a tree of the four node
 * classes, checks it against the schema, and returns it with its batch-process, settings and param
 * child lists. The three element classes in this package build their names from the namespace
 * declared here, so elements in the file must use it.
 */
package com.elnovio.pl.system.batchprocessing.config;

import com.elnovio.pl.plugin.schema.EnvSpecificNodeBase;

import gw.fs.IFile;
import gw.pl.logging.LoggerCategory;
import gw.xml.XMLParseException;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

public class BatchProcessConfigFile extends EnvSpecificNodeBase {

    public static final String BATCH_PROCESS_NAMESPACE = "http://elnovio.com/batch-process-config";

    public static final QName ELEMENT_NAME = new QName(BATCH_PROCESS_NAMESPACE, "batch-process-config");
    public static final XMLChildListDeclaration<BatchProcessXmlNode> BATCH_PROCESSES = XMLNodeMetadataBuilder.childList("batch-process", BatchProcessXmlNode.class).build();
    public static final XMLChildListDeclaration<SettingsXmlNode> SETTINGS = XMLNodeMetadataBuilder.childList("settings", SettingsXmlNode.class).build();
    public static final XMLChildListDeclaration<BatchParamNode> PARAMS = XMLNodeMetadataBuilder.childList("param", BatchParamNode.class).build();

    public List<BatchProcessXmlNode> getBatchProcesses() {
        return getChildList(BATCH_PROCESSES);
    }

    public List<SettingsXmlNode> getSettings() {
        return getChildList(SETTINGS);
    }

    public List<BatchParamNode> getParams() {
        return getChildList(PARAMS);
    }

    public static BatchProcessConfigFile load(IFile file) {
        try (InputStream is = file.openInputStream()) {
            // Each element class must be listed here for the parser to build that element as its
            // Java type, and the parsed result is cast to this root class.
            BatchProcessConfigFile config = (BatchProcessConfigFile)PLXMLParser.parseInputStream(is, file.getBaseName(), Arrays.asList(new Class[]{BatchProcessConfigFile.class, SettingsXmlNode.class, BatchProcessXmlNode.class, BatchParamNode.class}));
            SchemaValidationResults validationResults = config.validateSchema();
            // Any schema error aborts the load. The full results are logged under the config
            // category first, because the thrown exception only points to the logs and carries no
            // cause.
            if (validationResults.getErrors().size() > 0) {
                validationResults.logResults(LoggerCategory.CONFIG, "Schema validation failed for file " + file.getBaseName() + ".");
                throw new XMLParseException(file.getBaseName() + " validation failed, check the logs", (Throwable) null);
            }
            return config;
        } catch (IOException e) {
            throw new XMLParseException("Cannot open " + file.getBaseName() + " file", e);
        }
    }

    @Override
    public QName getDefaultQName() {
        return ELEMENT_NAME;
    }
}
