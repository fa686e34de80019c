/*
 * Static helpers for cluster code: they turn a Serializable message into bytes with Java
 * serialization and back, and build a label from the current build version and the metadata
 * version. The private constructor keeps the class from being instantiated.
 */
package com.elnovio.pl.system.cluster.impl;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.ConfigurationBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ClusterUtils {

  private ClusterUtils() {
  }

  public static byte[] toByteArray(Serializable message) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(baos)) {
      out.writeObject(message);
      return baos.toByteArray();
    }
  }

  public static Object fromByteArray(byte[] data) throws IOException, ClassNotFoundException {
    // Reads through the stream that ServerDependencies' factory creates rather than a plain
    // ObjectInputStream. Callers must cast the returned Object.
    try (ObjectInputStream in = ServerDependencies.getSecureObjectInputStreamFactory().createInputStream(
        new ByteArrayInputStream(data))) {
      return in.readObject();
    }
  }

  public static String formatCurrentBuildWithVersion() {
    // Joins the build version string and the metadata version string with one space.
    return ConfigurationBuilder.getCurrentBuildVersionString() + " " + MetadataDependencies.getMetadataProperties()
        .getVersionString();
  }
}
