/*
 * Computes checksums for metadata and localization XML by delegating to shared, preconfigured
 * XMLChecksumBuilder instances held in static fields. The static block first fills the metadata
 * node and attribute name sets and only then builds the metadata builder from them, so the builder
 * sees the complete sets. The localization builder is given its own inline sets and does not use
 * the metadata sets. The metadata file, string and node methods all go through the metadata
 * builder, while only createLocalizationFileChecksum uses the localization builder.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.xml.XMLChecksumBuilder;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MetadataChecksumBuilder {

    /** Node and attribute names left out of metadata checksums */

    public static Set<String> METADATA_CHECKSUM_IGNORE_NODES = null;
    /**
     * Attribute names are matched against this set, while element names are matched against the
     * node set above; the two are passed to the builder separately.
     */
    public static Set<String> METADATA_CHECKSUM_IGNORE_ATTRIBUTES = null;

    /**
     * Shared by createMetadataFileChecksum, createChecksum and createXMLNodeChecksum, so all three
     * apply the same node and attribute sets.
     */
    private static XMLChecksumBuilder METADATA_CHECKSUM_BUILDER = null;
    /**
     * Used only for localization files, with its own sets of node and attribute names.
     */
    private static XMLChecksumBuilder LOCALIZATION_CHECKSUM_BUILDER = null;
    private static XMLChecksumBuilder COLLATIONS_CHECKSUM_BUILDER = null;

    static {
        METADATA_CHECKSUM_IGNORE_NODES = new HashSet<String>();
        METADATA_CHECKSUM_IGNORE_NODES.add("events");
        METADATA_CHECKSUM_IGNORE_NODES.add("nomatchconsistencycheck");
        METADATA_CHECKSUM_IGNORE_NODES.add("customconsistencycheck");
        METADATA_CHECKSUM_IGNORE_NODES.add("jointableconsistencycheck");
        METADATA_CHECKSUM_IGNORE_NODES.add("validatetypekeyinset");
        METADATA_CHECKSUM_IGNORE_NODES.add("validatetypekeynotinset");
        METADATA_CHECKSUM_IGNORE_NODES.add("nomatchloadervalidationcheck");
        METADATA_CHECKSUM_IGNORE_NODES.add("dbcheckbuilder");
        METADATA_CHECKSUM_IGNORE_NODES.add("internalonlyfields");
        METADATA_CHECKSUM_IGNORE_NODES.add("nonPersistentEntity");
        METADATA_CHECKSUM_IGNORE_NODES.add("keyfilters");
        METADATA_CHECKSUM_IGNORE_NODES.add("keyfilter");
        METADATA_CHECKSUM_IGNORE_NODES.add("viewEntity");
        METADATA_CHECKSUM_IGNORE_NODES.add("fulldescription");
        METADATA_CHECKSUM_IGNORE_NODES.add("link-association");
        METADATA_CHECKSUM_IGNORE_NODES.add("array-association");
        METADATA_CHECKSUM_IGNORE_NODES.add("annotation");

        // The attribute set is built the same way as the node set and handed to the same builder.
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES = new HashSet<String>();
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("desc");
		METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("description");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("trackUsage");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("ondelete");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("deletefk");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("exportable");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("exportasid");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("importableagainstexistingobject");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("existingreferencesallowed");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("generateCode");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("triggersValidation");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("verifyInLoader");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("getterScriptability");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("setterScriptability");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("soapnullok");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("deprecated");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("overwritteninstagingtable");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("instrumentationtable");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("validatable");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("expectedtobecovering");
        METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("owner");


        // Placed after every add so the builder is created with the full metadata node and
        // attribute sets.
        METADATA_CHECKSUM_BUILDER = new XMLChecksumBuilder(METADATA_CHECKSUM_IGNORE_NODES, METADATA_CHECKSUM_IGNORE_ATTRIBUTES);

        // The first set holds localization element names and the second holds the attributes
        // "name", "typecode" and "defaultCalendar"; neither shares anything with the metadata
        // sets.
        LOCALIZATION_CHECKSUM_BUILDER = new XMLChecksumBuilder(new HashSet<String>(Arrays.asList("DisplayProperties", "DisplaySettings", "DateFormat", "TimeFormat", "NumberFormat", "CurrencyFormat", "CurrencyTypeOverride", "SortCollation", "JapaneseImperialDateFormat")),
                new HashSet<String>(Arrays.asList("name", "typecode", "defaultCalendar")));

    }

    /**
     * Checksums a whole metadata file; IOException from reading the file propagates to the caller.
     */
    public static String createMetadataFileChecksum(File file) throws IOException {
        return METADATA_CHECKSUM_BUILDER.createFileChecksum(file);
    }

    /**
     * Checksums a string the caller supplies, using the metadata builder's configuration.
     */
    public static String createChecksum(String basis){
        return METADATA_CHECKSUM_BUILDER.createChecksum(basis);
    }

    /**
     * Same as the metadata file method, but with the localization builder's node and attribute
     * sets.
     */
    public static String createLocalizationFileChecksum(File file) throws IOException {
        return LOCALIZATION_CHECKSUM_BUILDER.createFileChecksum(file);
    }

    /**
     * Despite the name, this calls extractChecksumBasisFromXMLNode rather than createChecksum, so
     * it returns what the builder extracts from the node as a basis.
     */
    public static String createXMLNodeChecksum(PLXMLNode node) {
        return METADATA_CHECKSUM_BUILDER.extractChecksumBasisFromXMLNode(node);
    }

}
