/*
 * Upgrade issue for a property new to the entity. It records no old value, only the default used,
 * and renders a localized message with the entity name, id, property and default.
 */
package gw.api.archiving.upgrade;

import gw.api.locale.DisplayKey;

public class IssuePropertyNew extends IssueProperty {

    public IssuePropertyNew(final String entityName, final String id, final String publicId, final String propertyName, final Object defaultValue) {
        super(entityName, id, publicId, propertyName, null, defaultValue);
    }

    @Override
    public String toString() {
        return DisplayKey.get("Java.Archive.Upgrade.Failure.EntityDoesNotHavePropertyUsingDefault", getEntityName(), getId(), getPropertyName(), getDefaultValue());
    }
}
