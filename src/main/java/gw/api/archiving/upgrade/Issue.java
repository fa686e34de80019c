package gw.api.archiving.upgrade;

/**
 * A problem found while upgrading an archived document to the current data model, about one
 * archived entity. Each kind of issue gives its own message through toString.
 */
public abstract class Issue {

    private final String _entityName;
    private final String _id;
    private final String _publicId;

    /**
     * For an issue that is not about one entity; it gives its whole message through toString.
     */
    public Issue() {
        this(null, null, null);
    }

    protected Issue(final String entityName, final String id, final String publicId) {
        _entityName = entityName;
        _id = id;
        _publicId = publicId;
    }

    public String getEntityName() {
        return _entityName;
    }

    public String getId() {
        return _id;
    }

    public String getPublicId() {
        return _publicId;
    }
}
