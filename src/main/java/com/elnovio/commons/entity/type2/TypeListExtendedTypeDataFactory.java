/*
 * Creates Gosu extended type data for typekey types, mapping a name such as "typekey.Country" to a
 * TypeListType built from the typelist metadata of the same name. Malformed names and unknown
 * typelists are rejected with exceptions, and property data is not supported.
 */
package com.elnovio.commons.entity.type2;

import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.type.ITypeListTypeInternal;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.internal.gosu.parser.ExtendedTypeData;
import gw.internal.gosu.parser.ExtendedTypeDataFactory;
import gw.lang.reflect.java.IJavaType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeListExtendedTypeDataFactory implements ExtendedTypeDataFactory {
  /**
   * Because matches() must cover the whole name, "typekey.Country" yields "Country", while
   * "typekey.a.b" or "Typekey.Country" does not match.
   */
  private static final Pattern TYPELIST_TYPE_NAME_PATTERN = Pattern.compile("typekey\\.(\\w+)");

  @Override
  public ExtendedTypeData newTypeData(String name) {
    Matcher matcher = TYPELIST_TYPE_NAME_PATTERN.matcher(name);
    // A name that does not fit the pattern causes an IllegalArgumentException.
    Preconditions.checkArgument(matcher.matches(), "Input name %s does not match expected pattern %s.", name, TYPELIST_TYPE_NAME_PATTERN.toString());

    String typeListName = matcher.group(1);
    // Throws NullPointerException with the typelist name when the metadata loader has no such
    // typelist.
    TypelistNode typelistMetadata = Preconditions.checkNotNull(
      MetadataLoader.getInstance().getTypelist(typeListName), "No typelist found with name %s", typeListName);

    return ExtendedTypeData.newInstance(new TypeListType<>(typelistMetadata), ITypeListTypeInternal.class);
  }

  @Override
  public ExtendedTypeData newPropertyData(IJavaType type, String name) {
    // Property-level extended data is rejected for every type and name.
    throw new UnsupportedOperationException();
  }
}
