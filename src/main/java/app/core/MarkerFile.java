/*
 * Tracks an empty marker file in FileStorage, resolving its path again on each exists, delete or
 * create call.
 */
package app.core;

import java.io.File;
import java.io.IOException;

public class MarkerFile {

  public final String markerName;

  public final FileStorage storage;

  public MarkerFile(String markerName, FileStorage storage) {
    this.markerName = markerName;
    this.storage = storage;
  }

  public final File resolveFile() {
    return storage.getFile(markerName);
  }

  public boolean exists() {
    return resolveFile().exists();
  }

  public boolean delete() {
    return resolveFile().delete();
  }

  public boolean create() {
    try {
      // createNewFile returns false when the file already exists, so true means this call created
      // it.
      return resolveFile().createNewFile();
    } catch (IOException e) {
      AppLogger.getInstance().error("Error creating marker: " + markerName, e);
    }
    return false;
  }
}
