/*
 * Constants for gx files; the popup suffix swaps the dot for U+2024, a dot-like character.
 */
package com.elnovio.commons.system.gx;

public class GX {

  public static final String GX_FILE_SUFFIX = ".gx";
  public static final String GX_FILE_SUFFIX_FOR_TYPE_POPUP = GX_FILE_SUFFIX.replace('.', '\u2024');
  public static final String GX_FILE_ICON = "com/elnovio/studio/resources/images/GXFile.png";

  private GX() {
  }
}
