package com.elnovio.tools.dictionary.security;

import com.elnovio.tools.dictionary.security.html.SecurityDictionaryHtmlWriter;
import com.elnovio.tools.dictionary.security.roleprovider.database.DatabaseRolesProvider;
import com.elnovio.tools.dictionary.security.xml.SecurityDictionaryXmlWriter;

import gw.api.tools.SecurityDictionaryOutputFormat;

import java.io.File;
import java.io.IOException;

/**
 * The security dictionary of the running server: the roles stored in the database, the system
 * permissions, the permission keys and the pages, written as HTML or XML.
 */
public class SecurityDictionary {

  public void writeDictionary(File outputDir, SecurityDictionaryOutputFormat outputFormat) throws IOException {
    com.elnovio.tools.dictionary.security.model.SecurityDictionary securityDictionary =
        new SecurityDictionaryBuilder(new DatabaseRolesProvider()).buildSecurityDictionary();
    AbstractSecurityDictionaryWriter writer = outputFormat == SecurityDictionaryOutputFormat.XML
        ? new SecurityDictionaryXmlWriter(securityDictionary, outputDir)
        : new SecurityDictionaryHtmlWriter(securityDictionary, outputDir);
    writer.writeContent();
  }
}
