/*
 * Declares a hook that links an image URI string to a PerfListener for performance tracking.
 */
package com.lormeza.ehelper.helper.fresco.instrumentation;

public interface Instrumented {
  void initInstrumentation(
      String imageUriString,
      PerfListener listener);
}
