/*
 * Field type for a plain column, exposing its data type name.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

interface ColumnFieldType extends FieldType {
  String getDataTypeName();
}
