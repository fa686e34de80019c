package gw.api.database;

import gw.lang.PublishInGosu;

/**
 * A loader integrity check as the server tools pages show it: the select body it runs and the
 * count query made from it.
 */
@PublishInGosu
public interface WebSQLIntegrityCheck {

  String getSelectBody();

  String getIntegrityCheckQuery();
}
