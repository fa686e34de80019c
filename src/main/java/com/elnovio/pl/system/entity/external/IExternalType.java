package com.elnovio.pl.system.entity.external;

/**
 * Marks a type that is defined outside Java classes (entity types, typelists, display keys), so
 * that external class resolution maps it like any other such type.
 */
public interface IExternalType {
}
