/*
 * A package-private, serializable contract for table import parameters: each reports its load
 * command type, and the description defaults to null.
 */
package com.elnovio.pl.system.staging.impl;

import java.io.Serializable;

import typekey.LoadCommandType;

interface TableImportBatchProcessParams extends Serializable
{
  LoadCommandType getLoadCommandType();

  default String getProcessDescription() {
    return null;
  }
}
