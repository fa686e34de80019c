package com.elnovio.pl.system.entity.proxy;

/**
 * Thrown when the versions of one effdated version list overlap: two versions with the same fixed
 * id are effective at the same date.
 */
public class EffDatedVersionListOverlapException extends IllegalStateException {

  public EffDatedVersionListOverlapException(String message) {
    super(message);
  }
}
