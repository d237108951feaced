/*
 * Copies a resource bundled with the plugin to saveDir under the same filename, creating the
 * directory first, but only when no such file exists; otherwise it calls realSaveConfig instead.
 */
package com.github.selnolio.signcart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * This is entirely to make me able to write a file in a .jar
 * to disk.
 *
 */
public class PluginFileUtil {

  public static void extractFile(SignCart plugin, File saveDir, String filename) {
    File file = new File(saveDir.getAbsolutePath(), filename);
    if(!file.exists()) {
      if(!saveDir.exists()) {
        saveDir.mkdirs();
      }
      try {
        try(InputStream inStream = plugin.getResource(filename)) {
          Files.copy(inStream, Paths.get(saveDir.getCanonicalPath(), filename));
        }
      } catch(IOException ex) {
        // A failed copy is sent as the "save-config-fail" message rather than thrown, so the
        // caller gets no error back.
        Communications.sendMessage("save-config-fail", new NamedString("error", ex.getMessage()));
      }
    } else {
      plugin.realSaveConfig();
    }
  }
}
