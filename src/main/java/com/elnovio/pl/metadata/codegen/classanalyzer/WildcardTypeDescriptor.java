/*
 * Immutable description of a wildcard type argument: unbounded, with an upper (extends) bound, or
 * with a lower (super) bound. Instances come only from the three factory methods, so at most one
 * bound is ever set.
 */
package com.elnovio.pl.metadata.codegen.classanalyzer;

public class WildcardTypeDescriptor implements TypeDescriptor {

	public static WildcardTypeDescriptor wildcard() {
		return new WildcardTypeDescriptor(null, null);
	}

	public static WildcardTypeDescriptor wildcardExtends(TypeDescriptor upperBound) {
		return new WildcardTypeDescriptor(upperBound, null);
	}

	public static WildcardTypeDescriptor wildcardSuper(TypeDescriptor lowerBound) {
		return new WildcardTypeDescriptor(null, lowerBound);
	}

	/**
	 * Null means there is no bound of that kind.
	 */
	private final TypeDescriptor _upperBound;
	private final TypeDescriptor _lowerBound;

	private WildcardTypeDescriptor(TypeDescriptor upperBound, TypeDescriptor lowerBound) {
		_upperBound = upperBound;
		_lowerBound = lowerBound;
	}

	public TypeDescriptor getLowerBound() {
		return _lowerBound;
	}

	public TypeDescriptor getUpperBound() {
		return _upperBound;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		WildcardTypeDescriptor that = (WildcardTypeDescriptor) o;
		// Fields are compared null-safely. Two unbounded wildcards are equal, and an extends
		// wildcard never equals a super wildcard with the same bound.
		return (_lowerBound == null ? that._lowerBound == null : _lowerBound.equals(that._lowerBound))
				&& (_upperBound == null ? that._upperBound == null : _upperBound.equals(that._upperBound));
	}

	@Override
	public int hashCode() {
		int result = _upperBound != null ? _upperBound.hashCode() : 0;
		result = 31 * result + (_lowerBound != null ? _lowerBound.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append('?');
		// The lower bound is checked first. wildcardSuper(X) prints as ? super followed by X's
		// toString, and wildcard() prints as a lone ?.
		if (_lowerBound != null) {
			buf.append(" super ").append(_lowerBound);
		} else if (_upperBound != null) {
			buf.append(" extends ").append(_upperBound);
		}
		return buf.toString();
	}

}
