package com.lormeza.ehelper.helper.fresco.instrumentation;

/**
 * Receives the image-loading timings of Instrumented views (none report to it yet).
 */
public class PerfListener {
}
