/*
 * Declares a generic factory whose make() builds a T and passes on the reflection exceptions that
 * creating it can raise.
 */
package com.dalsarix.videowatermark.scale;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
  T make()
      throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
