package com.elnovio.pl.system.service.data;

/**
 * A row object that names itself by a string id, so that a list of rows can be told apart and
 * looked up by that id. A null id means the row has none.
 */
public interface Idable {

  String getId();
}
