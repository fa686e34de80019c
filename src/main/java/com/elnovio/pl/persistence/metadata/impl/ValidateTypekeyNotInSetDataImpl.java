/*
 * Typekey validation variant with no members of its own; only its class tells it apart from the
 * in-set variant.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ValidateTypekeyNotInSetDataImpl extends ValidateTypekeyBaseImpl {
}
