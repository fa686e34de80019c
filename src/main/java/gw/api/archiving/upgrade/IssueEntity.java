package gw.api.archiving.upgrade;

/**
 * An upgrade issue about an archived entity as a whole.
 */
public abstract class IssueEntity extends Issue {

    protected IssueEntity(final String entityName, final String id, final String publicId) {
        super(entityName, id, publicId);
    }
}
