package com.elnovio.pl.metadata.codegen.metadata.impl;

/**
 * Field type of a link; names the entity it points to.
 */
interface LinkFieldType extends FieldType {
  String getTargetEntityName();
}
