/*
 * Stores and reads image files in an "images" folder under a package-named directory on external
 * storage. saveStream copies an input stream into that folder, creating missing parent directories
 * first, and returns the file path, or null on failure. imageExists and loadLocalDrawable check
 * and read the same path, so a file saved under a name is later found by that same name. Every
 * path is built by appending the bare file name to getImageDirectory, which already ends with a
 * slash.
 */
package com.pribenia.commsdk.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageFiles
{
  public static String getImageDirectory(Context context)
  {
    // The trailing slash lets callers append a file name directly. For example, package "a.b" and
    // "x.png" give "<external root>/a.b/images/x.png".
    return Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName() + "/images/";
  }

  public static String saveStream(Context context, String fileName, InputStream in)
  {
    // When external storage is not mounted this returns null without touching the disk, the same
    // result as a failed write.
    if (!isStorageMounted()) {
      return null;
    }
    String filePath = getImageDirectory(context) + fileName;
    File file = new File(filePath);
    File directory = new File(getImageDirectory(context));
    OutputStream localOutputStream = null;
    try
    {
      if (!directory.exists()) {
        // Passing the file path instead of the directory still builds the whole folder chain,
        // because ensureDirectory creates every prefix that ends before a separator.
        ensureDirectory(filePath);
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      localOutputStream = new BufferedOutputStream(new FileOutputStream(file));
      byte[] buffer = new byte[2048];
      int read;
      while (true)
      {
        read = in.read(buffer);
        // A read of -1 marks the end of the stream; each pass copies up to 2048 bytes.
        if (read <= 0) {
          break;
        }
        localOutputStream.write(buffer, 0, read);
      }
      localOutputStream.flush();
      return filePath;
    }
    catch (IOException e)
    {
      // drop the partly written file
      if (file.exists()) {
        file.delete();
      }
      return null;
    }
    finally
    {
      if (localOutputStream != null) {
        try
        {
          localOutputStream.close();
        }
        catch (IOException localIOException) {}
      }
    }
  }

  public static void ensureDirectory(String path)
  {
    // create every parent directory of the given path
    Matcher matcher = Pattern.compile("[/\\" + File.separator + "]").matcher(path);
    // Each separator match yields the prefix before it, so "/s/p/images/a.png" leads to "/s",
    // "/s/p" and "/s/p/images" being created in that order, outer folder first. The last segment
    // has no separator after it, so it is never made a directory.
    while (matcher.find())
    {
      String parent = path.substring(0, matcher.start());
      File localFile = new File(parent);
      if (!localFile.exists()) {
        localFile.mkdir();
      }
    }
  }

  public static boolean isStorageMounted()
  {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static boolean imageExists(Context context, String fileName)
  {
    boolean exists = false;
    try
    {
      // Any exception while checking is swallowed and reported as false.
      exists = new File(getImageDirectory(context) + fileName).exists();
    }
    catch (Exception localException) {}
    return exists;
  }

  public static Drawable loadLocalDrawable(Context context, String fileName)
  {
    String filePath = getImageDirectory(context) + fileName;
    if (new File(filePath).exists())
    {
      try
      {
        Drawable localDrawable = Drawable.createFromPath(filePath);
        // createFromPath gives null when the file can't be decoded, and that case falls through to
        // the same null result as a missing file.
        if (localDrawable != null)
        {
          return localDrawable;
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return null;
  }
}
