/*
 * Declares a Gosu-published contract over EffDated versions reached through an EffDatedKey: all
 * versions, the version as of a Date, array properties by IArrayPropertyInfo, and checks for gaps
 * or overlaps.
 */
package gw.pl.persistence.core.effdate;

import entity.EffDated;

import gw.entity.IArrayPropertyInfo;
import gw.lang.PublishInGosu;

import java.util.Date;
import java.util.List;

@PublishInGosu
public interface EffDatedVersionList {

  EffDatedKey getKey();

  List<EffDated> getAllVersionsUntyped();

  EffDated getVersionAsOf( Date date );

  List<EffDatedVersionList> getArray( IArrayPropertyInfo arrayInfo );

  List<EffDated> getArrayAsOf( IArrayPropertyInfo effDatedProperty, Date date );

  void addToArray( IArrayPropertyInfo arrayInfo, EffDated beanToAdd );

  boolean hasGaps();

  boolean hasOverlaps();

  void remove();

  void merge( EffDatedVersionList other );

  boolean isBasedOn();
}
