/*
 * Builds immutable LeaseId values through a fluent builder: id and name may be set in any order,
 * then build copies them into a private value class. That class's constructor rejects a null id or
 * name with a NullPointerException, so build fails unless both setters were given non-null values.
 * Equality and hash code cover both fields.
 */
package com.elnovio.pl.system.lease;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public final class LeaseIdBuilder {

  protected Object _leaseId;

  protected String _name;

  public static LeaseIdBuilder create() {
    return new LeaseIdBuilder();
  }

  private LeaseIdBuilder() {
  }

  public LeaseId build() {
    // Each call makes a new instance from the builder's current fields, so the builder can be
    // reused or changed after building.
    return new LeaseIdImpl(this._leaseId, this._name);
  }

  public LeaseIdBuilder id(final Object leaseId) {
    this._leaseId = leaseId;
    return this;
  }

  public LeaseIdBuilder name(final String name) {
    this._name = name;
    return this;
  }

  private static class LeaseIdImpl implements LeaseId {

    private final Object _leaseId;

    private final String _name;

    public LeaseIdImpl(Object leaseId, String name) {
      Preconditions.checkNotNull(leaseId, "lease id cannot be null");
      Preconditions.checkNotNull(name, "lease name cannot be null");

      this._leaseId = leaseId;
      this._name = name;
    }

    @Override
    public Object getId() {
      return _leaseId;
    }

    @Override
    public String getName() {
      return _name;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
                    .add("_leaseId", _leaseId)
                    .add("_name", _name)
                    .toString();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Comparing exact classes means a different LeaseId implementation holding the same id and
      // name is never equal to this one.
      if (o == null || getClass() != o.getClass()) return false;
      LeaseIdImpl leaseId = (LeaseIdImpl) o;
      return Objects.equal(this._leaseId, leaseId._leaseId) &&
             Objects.equal(this._name, leaseId._name);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(_leaseId, _name);
    }
  }
}
