/*
 * Merges one typecode definition into another. The name and description are replaced when
 * non-null, and retired can only be switched on. Priority is replaced unless it is -1, and
 * categories and category lists are appended.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.impl.CategoryDataImpl;
import com.elnovio.pl.persistence.metadata.impl.CategoryListDataImpl;
import com.elnovio.pl.persistence.metadata.impl.TypecodeDataImpl;

import org.jetbrains.annotations.NotNull;

final class TypecodeOverrideApplier
{
  private TypecodeOverrideApplier()
  {
  }

  static void apply( @NotNull TypecodeDataImpl overriddenTypecode, @NotNull TypecodeDataImpl override )
  {
    StringAttributeOverrideApplier.apply( override::getName, overriddenTypecode::setName );
    StringAttributeOverrideApplier.apply( override::getDescription, overriddenTypecode::setDescription );
    // An override with retired false never un-retires an existing typecode.
    if( override.retired() )
    {
      overriddenTypecode.setRetired( override.retired() );
    }
    // A priority of -1 means none was given. Example: priority 5 replaces the current value, while
    // -1 keeps it.
    if( override.getPriority() != -1 )
    {
      overriddenTypecode.setPriority( override.getPriority() );
    }

    for( CategoryDataImpl categoryData : override.getCategories() )
    {
      overriddenTypecode.addCategory( categoryData );
    }

    for( CategoryListDataImpl categoryListData : override.getCategoryLists() )
    {
      overriddenTypecode.addCategoryList( categoryListData );
    }
  }
}
