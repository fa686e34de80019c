/*
 * Lists the ways an icon can be specified and parses a name into one of them, falling back to a
 * default.
 */
package com.elnovio.pl.web.widget;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public enum IconTypeEnum {
  customIconClass,
  pngFileName,
  svgFileName,
  gwFontGlyph,
  customerFontGlyph;

  private static Set<String> stringSet = Arrays.stream( IconTypeEnum.values() ).map( IconTypeEnum::toString ).collect( Collectors.toSet() );

  public static IconTypeEnum getValueOfOrDefault( Optional<String> optStr, IconTypeEnum def ) {
    if( def == null ) {
      def = pngFileName;
    }
    // Unknown or absent names return def, and a null def becomes pngFileName. For example,
    // "svgFileName" parses, while "svg" gives the default.
    return optStr.filter( str -> stringSet.contains( str ) ).map( IconTypeEnum::valueOf ).orElse( def );
  }
}
