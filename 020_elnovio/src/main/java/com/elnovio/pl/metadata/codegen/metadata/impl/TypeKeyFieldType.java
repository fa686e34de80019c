/*
 * Exposes the name of the typelist whose codes a typekey field holds.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

interface TypeKeyFieldType extends FieldType {

  String getTypeListName();
}
