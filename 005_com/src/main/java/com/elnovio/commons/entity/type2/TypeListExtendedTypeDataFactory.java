/*
 * Builds Gosu extended type data for names shaped like "typekey.<name>": the typelist name is
 * pulled out, its metadata is looked up through the MetadataLoader singleton, and a TypeListType
 * over it is returned as ITypeListTypeInternal.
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

/**
 * A factory for generating type data for type lists.
 */
public class TypeListExtendedTypeDataFactory implements ExtendedTypeDataFactory {

  /**
   * matches() needs the whole name to fit, so "typekey.Status" yields "Status" while "typekey.a.b"
   * fails, since \w excludes dots.
   */
  private static final Pattern TYPELIST_TYPE_NAME_PATTERN = Pattern.compile("typekey\\.(\\w+)");

  @Override
  public ExtendedTypeData newTypeData(String name) {
    final Matcher matcher = TYPELIST_TYPE_NAME_PATTERN.matcher(name);
    // A non-matching name throws IllegalArgumentException before any metadata lookup.
    Preconditions.checkArgument(matcher.matches(), "Input name %s does not match expected pattern %s.", name, TYPELIST_TYPE_NAME_PATTERN.toString());

    final String typeListName = matcher.group(1);
    // A name the loader does not know throws NullPointerException.
    final TypelistNode typelistMetadata =
      Preconditions.checkNotNull(MetadataLoader.getInstance().getTypelist(typeListName), "No typelist found with name %s", typeListName);

    return ExtendedTypeData.newInstance(new TypeListType<>(typelistMetadata), ITypeListTypeInternal.class);
  }

  @Override
  public ExtendedTypeData newPropertyData(IJavaType type, String name) {
    // Every property request fails here.
    throw new UnsupportedOperationException();
  }
}
