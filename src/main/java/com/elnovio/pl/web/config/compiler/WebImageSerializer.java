/*
 * Resolves a scalar field to a WebImage by treating its string as the name of a public static
 * field on ImageConstants and reading that field reflectively.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.render.html.WebImage;

import java.lang.reflect.Field;

public class WebImageSerializer implements FieldSerializer<WebImage> {

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public WebImage deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    try {
      // getField finds only public fields. A name with no such field, or a field value that is not
      // a WebImage, ends as a RuntimeException wrapping the cause.
      final Field field = ImageConstants.class.getField(value.getValue());
      return (WebImage) field.get(null);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
