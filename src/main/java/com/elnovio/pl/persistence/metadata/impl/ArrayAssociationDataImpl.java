/*
 * Concrete association data with no state of its own; ArrayDataImpl holds it as its array
 * association.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ArrayAssociationDataImpl extends AssociationDataImpl {

}
