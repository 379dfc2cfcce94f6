/*
 * Supplies the folder that downloads go into, as a File.
 */
package org.garteza.flasher.settings;

import java.io.File;

public interface IFlasherSettings {

  File getDownloadFolder();

}
