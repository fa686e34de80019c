package com.elnovio.commons.entity;

/**
 * Handle to a version of a bundle, as pushVersion returns it; rollbackVersion takes it back to
 * undo every change made since.
 */
public interface EntityBundleVersion {
}
