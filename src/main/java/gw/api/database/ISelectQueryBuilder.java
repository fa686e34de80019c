package gw.api.database;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * A query that can be restricted and joined, and whose results can be selected.
 */
@PublishInGosu
public interface ISelectQueryBuilder<T extends Bean> extends IQueryBuilder<T>, IQuery<T> {
}
