/*
 * Build-time constants: a debug flag and the application source label.
 */
package org.garteza.flasher.settings;

public interface LogConfig {

    boolean DEBUG = false;

    String APPLICATION_SOURCE = "SLIDE";
}
