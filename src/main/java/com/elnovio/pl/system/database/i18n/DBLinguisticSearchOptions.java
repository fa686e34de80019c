/*
 * Declares an empty public class that holds no fields, methods or state.
 */
package com.elnovio.pl.system.database.i18n;

public class DBLinguisticSearchOptions
{
}
