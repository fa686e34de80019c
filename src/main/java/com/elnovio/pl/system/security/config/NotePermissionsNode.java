/*
 * Maps the note permissions XML block onto a list of NoteAccessProfile children, declared once as
 * a static child list and read back through getNoteAccessProfiles.
 */
package com.elnovio.pl.system.security.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * The <NotePermissions> block: one NoteAccessProfile per note security level.
 */
public class NotePermissionsNode extends PLXMLNode implements AbstractSecurityConfigElementNode {

  /**
   * Binds child elements named "NoteAccessProfile" to NoteAccessProfileNode.
   */
  public static final XMLChildListDeclaration<NoteAccessProfileNode> NOTE_ACCESS_PROFILES =
          XMLNodeMetadataBuilder.childList("NoteAccessProfile", NoteAccessProfileNode.class).build();

  public static String getClassDescription() {
    return "Note-related permissions";
  }

  public List<NoteAccessProfileNode> getNoteAccessProfiles() {
    return getChildList(NOTE_ACCESS_PROFILES);
  }
}
