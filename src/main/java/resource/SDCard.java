package resource;

import android.os.Environment;

import java.io.File;

/**
 * SDCard referred
 */
public class SDCard {
  private static String SDCARD_PATH;
  /**
   * Read once when the class loads, so a later mount or unmount is not reflected here.
   */
  public static boolean IS_MOUNTED = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

  /**
   * get the root directory of SDCard if exists
   * @return SD sdcardPath with "/"; null if not
   */
  public static String getSDCardPath() {
    if(!IS_MOUNTED)
      return null;
    if(SDCARD_PATH != null)
      return SDCARD_PATH;
    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    // Cached with a trailing separator, so callers can append a file name directly.
    return SDCARD_PATH = sdcardPath + (sdcardPath.endsWith(File.separator) ? "" : File.separator);
  }
}
