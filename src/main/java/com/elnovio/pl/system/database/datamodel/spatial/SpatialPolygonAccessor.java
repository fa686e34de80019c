package com.elnovio.pl.system.database.datamodel.spatial;

import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.database.spatial.SpatialPolygon;

/**
 * Lets the datamodel code reach the private parts of SpatialPolygon, which registers its access
 * when the class is initialized.
 */
public class SpatialPolygonAccessor {

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESS = new FriendAccessor<FriendAccess>(SpatialPolygon.class);

  public interface FriendAccess {

    boolean hasBeenValidated(SpatialPolygon that);

    MultiPolygon asMultiPolygon(SpatialPolygon that);
  }
}
