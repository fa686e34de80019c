package com.elnovio.pl.system.gosu.entity;

/**
 * A node of rule content that is identified by a content id.
 */
public interface IContentNode {
  Object getContentId();
}
