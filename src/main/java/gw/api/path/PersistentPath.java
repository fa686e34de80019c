/*
 * Wraps another path and lets only persistent entity properties into it. The public constructor
 * checks the root reference. Append checks each later reference and wraps the delegate's appended
 * path in a new instance. Leaf lookup and the list view pass straight through to the delegate.
 */
package gw.api.path;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.features.PropertyReference;

import javax.annotation.Nonnull;

public final class PersistentPath<A extends KeyableBean, B> implements Path<A, B> {

    private Path<A, B> _path;

    /**
     * Used only by append, where the given path is built from references already checked, so it
     * runs no checks of its own.
     */
    private PersistentPath(Path<A, B> p) {
        this._path = p;
    }

    public PersistentPath(@Nonnull PropertyReference<A, B> root) throws NullPointerException, IllegalArgumentException {
        Preconditions.checkArgument(InternalMethods.asIEntityTypeInternal((IEntityType) root.getRootType()).isPersistent(), "Path elements must be on persistent entity types.");
        checkPropertyIsPersistent(root);
        this._path = new SingleElementPath<>(root);
    }

    @Override
    public <C> PersistentPath<A, C> append(@Nonnull PropertyReference<? extends B, C> next) throws NullPointerException, IllegalArgumentException {
        checkPropertyIsPersistent(next);
        return new PersistentPath<>(this._path.append(next));
    }

    @Override
    public B getLeafValue(@Nonnull A root) throws IllegalArgumentException, NullPointerException {
        return this._path.getLeafValue(root);
    }

    @Override
    public ImmutableList<PropertyReference> asList() {
        return this._path.asList();
    }

    private void checkPropertyIsPersistent(PropertyReference root) {
        // A property counts as persistent when its info is an IEntityPropertyInfo; any other kind
        // raises IllegalArgumentException with this message.
        Preconditions.checkArgument(root.getPropertyInfo() instanceof IEntityPropertyInfo, "Path elements must be persistent properties.");
    }

}
