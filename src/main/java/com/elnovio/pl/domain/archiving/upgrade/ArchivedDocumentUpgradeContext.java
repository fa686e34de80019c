package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

import gw.api.archiving.upgrade.IArchivedEntity;
import gw.api.archiving.upgrade.IArchivedEntitySet;
import gw.api.archiving.upgrade.IArchivedTypekeySet;
import gw.api.archiving.upgrade.Issue;
import gw.util.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Context class that is used by the upgrade process to hold on to the data while it is being upgraded.
 */
public final class ArchivedDocumentUpgradeContext {
    /**
     * There is one context per thread. It stays attached to the thread until clearActiveContext()
     * is called, so callers must clear it when an upgrade finishes.
     */
    private static final ThreadLocal<ArchivedDocumentUpgradeContext> _context = new ThreadLocal<ArchivedDocumentUpgradeContext>();
    private final ArchivedDocumentData _documentData;
    private ArchivedDocumentSchema _previousSchema;
    private ArchivedDocumentSchema _nextSchema;
    private UpgradeApplicableTo _applicableTo;
    private int _majorVersion;
    private boolean _dirty;
    private final List<Issue> _upgradeIssues;
    private final Map<String, Object> _contextData;

    /**
     * Returns the active context for this thread, if there is one, or null otherwise.
     */
    public static ArchivedDocumentUpgradeContext getActiveContext() {
        return _context.get();
    }

    /**
     * Whether or not the current thread has an associated context.
     */
    public static boolean hasActiveContext() {
        return _context.get() != null;
    }

    /**
     * Creates a new active context for the current thread.
     */
    public static ArchivedDocumentUpgradeContext createNewActiveContext(final ArchivedDocumentData documentData) {
        // This check runs only with assertions enabled. Without them, an existing context is
        // silently replaced.
        assert _context.get() == null : "Expected to start with a fresh context, but got: " + _context.get();
        final ArchivedDocumentUpgradeContext context = new ArchivedDocumentUpgradeContext(documentData);
        _context.set(context);
        return context;
    }

    /**
     * Drops the current active context for this thread.
     */
    public static void clearActiveContext() {
        // Uses remove() rather than set(null), so hasActiveContext() reports false afterwards.
        _context.remove();
    }

    private ArchivedDocumentUpgradeContext(final ArchivedDocumentData documentData) {
        _documentData = documentData;
        _dirty = false;
        _contextData = new HashMap<String, Object>();
        _upgradeIssues = new ArrayList<Issue>();
    }

    /**
     * Gets the document that is being upgraded.
     */
    public ArchivedDocumentData getDocumentData() {
        return _documentData;
    }

    UpgradeApplicableTo getApplicableTo() {
        return _applicableTo;
    }

    void setApplicableTo(final UpgradeApplicableTo applicableTo) {
        _applicableTo = applicableTo;
    }

    int getMajorVersion() {
        return _majorVersion;
    }

    void setMajorVersion(final int majorVersion) {
        _majorVersion = majorVersion;
    }

    boolean isDirty() {
        return _dirty;
    }

    void markDirty() {
        _dirty = true;
    }

    void resetDirty() {
        _dirty = false;
    }

    void setUpgradeSchemas(final ArchivedDocumentSchema previousSchema, final ArchivedDocumentSchema nextSchema) {
        _previousSchema = previousSchema;
        _nextSchema = nextSchema;
    }

    /**
     * Returns the schema before the current upgrade step.
     */
    public ArchivedDocumentSchema getPreviousSchema() {
        return _previousSchema;
    }

    /**
     * Returns the schema after the current upgrade step.
     */
    public ArchivedDocumentSchema getNextSchema() {
        return _nextSchema;
    }

    public boolean doesEntityExistInPreviousSchema(final String entityName) {
        return _previousSchema.getEntityType(entityName) != null;
    }

    public boolean doesEntityExistInNextSchema(final String entityName) {
        return _nextSchema.getEntityType(entityName) != null;
    }

    /**
     * False when the entity itself is absent; inherited properties count.
     */
    public boolean doesPropertyExistInPreviousSchema(final String entityName, final String propertyName) {
        return doesPropertyExist(_previousSchema, entityName, propertyName);
    }

    public boolean doesPropertyExistInNextSchema(final String entityName, final String propertyName) {
        return doesPropertyExist(_nextSchema, entityName, propertyName);
    }

    private static boolean doesPropertyExist(final ArchivedDocumentSchema schema, final String entityName, final String propertyName) {
        final ArchivedDocumentEntityType entityType = schema.getEntityType(entityName);
        return entityType != null && entityType.hasProperty(propertyName);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in the context.
     */
    List<Issue> getUpgradeIssues() {
        return _upgradeIssues;
    }

    /**
     * Used by rules to report issues with document upgrade, such as data loss.
     */
    public void addUpgradeIssue(final Issue issue) {
        _upgradeIssues.add(issue);
    }

    /**
     * Allows arbitrary data to be stored in the context. This is useful for rules.
     */
    public void putData(final String key, final Object data) {
        // Storing under an existing key replaces the old value. getData() returns null both for a
        // missing key and for a stored null, so use hasData() to tell them apart.
        _contextData.put(key, data);
    }

    /**
     * Retrieves data stored by putData(). This is useful for rules.
     */
    public Object getData(final String key) {
        return _contextData.get(key);
    }

    /**
     * Whether or not any data is stored by putData() for the given key.
     */
    public boolean hasData(final String key) {
        return _contextData.containsKey(key);
    }

    /**
     * Used by rules to add a new entity type. Throws if the entity type already exists.
     */
    public IArchivedEntitySet createArchivedEntitySet(final String entityName) {
        // Passing true makes a duplicate name throw IllegalArgumentException. The set returned is
        // a fresh wrapper over the newly created type.
        createArchivedEntitySetImpl(entityName, true);
        return getArchivedEntitySet(entityName);
    }

    /**
     * Creates the entity type in the document schema, or returns the existing one when throwException is false.
     */
    private ArchivedDocumentEntityType createArchivedEntitySetImpl(final String entityName, final boolean throwException) {
        // This checks the document's own schema, not the next schema, so a type that exists only
        // in the target is still created here.
        final ArchivedDocumentEntityType entityType = _documentData.getDocumentSchema().getEntityType(entityName);
        if (entityType == null) {
            // the type is marked as in domain only if it exists in the next schema
            final ArchivedDocumentEntityType targetType = _nextSchema.getEntityType(entityName);
            final boolean isInDomain = targetType != null;
            final ArchivedDocumentEntityType createdType = _documentData.getDocumentSchema().getOrCreateEntityType(entityName, isInDomain);
            // Only properties missing from the created type are copied, using the target's type,
            // nullability and default. Properties it already has keep their current definition.
            if (targetType != null) {
                // Make sure all properties of the target type are in the created type.
                for (final Map.Entry<String, ArchivedDocumentEntityType.PropertyInfo> entry : targetType.getProperties().entrySet()) {
                    final String propertyName = entry.getKey();
                    if (!createdType.hasProperty(propertyName)) {
                        final ArchivedDocumentEntityType.PropertyInfo propertyInfo = entry.getValue();
                        createdType.addPropertyInternal(propertyName, propertyInfo.getPropertyType(), propertyInfo.isNullable(), propertyInfo.getDefaultValue());
                    }
                }

                final ArchivedDocumentEntityType supertype = targetType.getSupertype();
                if (supertype != null) {
                    // recursively create the supertype as well, so that it matches the supertype in targetType
                    final ArchivedDocumentEntityType superCreatedType = createArchivedEntitySetImpl(supertype.getEntityName(), false);
                    createdType.setSupertype(superCreatedType);
                }
            }
            return createdType;
        } else {
            if (throwException) {
                throw new IllegalArgumentException("Entity type already exists: " + entityName);
            } else {
                return entityType;
            }
        }
    }

    /**
     * Gets a set of entities that allows upgrade rules to manipulate and retrieve data.
     */
    public IArchivedEntitySet getArchivedEntitySet(final String entityName) {
        // A new set object is built on every call, and nothing is cached between calls.
        return new ArchivedEntitySetImpl(_documentData, entityName);
    }

    /**
     * Gets a set of typekeys that allows upgrade rules to manipulate and retrieve data.
     */
    public IArchivedTypekeySet getArchivedTypekeySet(final String typelistName) {
        return new ArchivedTypekeySetImpl(_documentData, typelistName);
    }

    /**
     * Allows upgrade rules to search all entities.
     */
    public List<IArchivedEntity> searchData(final Predicate<IArchivedEntity> predicate) {
        return _documentData.search(predicate);
    }
}
