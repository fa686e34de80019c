/*
 * Field type for an array whose rows live in the named entity.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

interface ArrayFieldType extends FieldType {
  String getArrayEntityName();
}
