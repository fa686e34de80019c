/*
 * Startable cache that returns the member group ids of a user key and reports usage statistics.
 */
package com.elnovio.pl.domain.community;

import gw.pl.persistence.core.Key;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.tools.CacheByUserStatistics;

import java.util.Set;

public interface UserGroupCache extends Startable {
  Set getMemberGroupIds(Key userId);
  CacheByUserStatistics getStatistics();
}
