/*
 * Typekey validation variant that adds nothing to the base column name and typecode set.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ValidateTypekeyInSetDataImpl extends ValidateTypekeyBaseImpl {
}
