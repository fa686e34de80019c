/*
 * Operators that may relate a datetime ordering's two columns: LE and LT.
 */
package com.elnovio.pl.persistence.metadata.impl;

public enum DateTimeOrderingOperator
{
  LE,
  LT
}
