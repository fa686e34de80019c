package com.elnovio.commons.metadata;

/**
 * Why a column is a denormalized copy of another: for linguistic search, or for search across
 * entities.
 */
public enum DenormColumnType {
  LINGUISTIC,
  SEARCH
}
