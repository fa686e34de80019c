/*
 * Upgrade issue for a dropped entity. It passes the entity name, id and public id to IssueEntity,
 * and toString gives a localized message filled with the id only.
 */
package gw.api.archiving.upgrade;

import gw.api.locale.DisplayKey;

public class IssueEntityHasBeenDropped extends IssueEntity {

    public IssueEntityHasBeenDropped(final String entityName, final String id, final String publidId) {
        super(entityName, id, publidId);
    }

    @Override
    public String toString() {
        return DisplayKey.get("Java.Archive.Upgrade.Failure.DomainEntityDoesNotExistInTarget.EntityPropertiesAndValues", getId());
    }
}
