/*
 * Computes checksums of metadata XML, whether from a file, a prepared basis string or a parsed
 * node, through a single XMLChecksumBuilder that is given a set of element names and a set of
 * attribute names to ignore. Every public method delegates to that one builder, so all three kinds
 * of input are checksummed under the same ignore rules.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.xml.XMLChecksumBuilder;

import gw.xml.parser2.PLXMLNode;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Checksum generator for metadata files. The listed nodes and attributes are
 * ignored when computing a checksum.
 */
public class MetadataChecksumBuilder {

  /**
   * Public, mutable and filled once in the static block below; entries are names spelled exactly
   * as listed, with mixed case such as nonPersistentEntity and trackUsage kept as is.
   */
  public static Set<String> METADATA_CHECKSUM_IGNORE_NODES = null;
  public static Set<String> METADATA_CHECKSUM_IGNORE_ATTRIBUTES = null;

  /**
   * Created only at the end of the static block, after both ignore sets are complete.
   */
  private static XMLChecksumBuilder METADATA_CHECKSUM_BUILDER = null;

  static {
    // nodes whose content does not affect the checksum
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
    METADATA_CHECKSUM_IGNORE_NODES.add("viewEntityExtension");
    
    METADATA_CHECKSUM_IGNORE_NODES.add("fulldescription");
    
    METADATA_CHECKSUM_IGNORE_NODES.add("link-association");
    METADATA_CHECKSUM_IGNORE_NODES.add("array-association");

    METADATA_CHECKSUM_IGNORE_NODES.add("annotation");

    // attributes whose values do not affect the checksum
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES = new HashSet<String>();
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("desc");
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("description");
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("trackUsage");
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("exportable");
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("exportasid");
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("importableagainstexistingobject");
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("existingreferencesallowed");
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
    METADATA_CHECKSUM_IGNORE_ATTRIBUTES.add("archivingOwner");

    METADATA_CHECKSUM_BUILDER =
        new XMLChecksumBuilder(METADATA_CHECKSUM_IGNORE_NODES, METADATA_CHECKSUM_IGNORE_ATTRIBUTES);
  }

  /**
   * Reads the file through the shared builder; I/O failures propagate as IOException.
   */
  public static String createMetadataFileChecksum(File file) throws IOException {
    return METADATA_CHECKSUM_BUILDER.createFileChecksum(file);
  }

  /**
   * Hashes an already-prepared basis string; createXMLNodeChecksum routes through here, so node
   * and string checksums agree when their bases are equal.
   */
  public static String createChecksum(String basis) {
    return METADATA_CHECKSUM_BUILDER.createChecksum(basis);
  }

  /**
   * Two steps: the builder first reduces the node to a basis string, then that string is hashed by
   * createChecksum.
   */
  public static String createXMLNodeChecksum(PLXMLNode node) {
    return createChecksum(METADATA_CHECKSUM_BUILDER.extractChecksumBasisFromXMLNode(node));
  }

}
