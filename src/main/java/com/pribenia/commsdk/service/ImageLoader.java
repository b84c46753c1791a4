/*
 * Loads drawables for URLs, reusing a file already saved by ImageFiles or else downloading it over
 * HTTP and saving it there before decoding. loadDrawableAsync is the UI-side entry point. It
 * returns a drawable at once when the soft-reference cache still holds one; otherwise it queues
 * loadInBackground on the shared ThreadPool. That task calls loadDrawable, stores the result in
 * the cache and posts it to a Handler, so the callback runs on the thread that created the
 * Handler. The single instance keeps the first Context it is given.
 */
package com.pribenia.commsdk.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pribenia.commsdk.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class ImageLoader
{
  private Context context;
  private static ImageLoader instance;
  // Pool threads put while the UI thread reads and clears it.
  public Map<String, SoftReference<Drawable>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
  
  private ImageLoader(Context paramContext)
  {
    this.context = paramContext;
  }
  
  /**
   * Later calls ignore their argument and return the loader bound to the first Context.
   */
  public static synchronized ImageLoader getInstance(Context paramContext)
  {
    if (instance == null) {
      instance = new ImageLoader(paramContext);
    }
    return instance;
  }
  
  private InputStream downloadStream(String url)
  {
    HttpGet localHttpGet = new HttpGet(url);
    try
    {
      DefaultHttpClient localHttpClient = new DefaultHttpClient(new BasicHttpParams());
      HttpResponse localHttpResponse = localHttpClient.execute(localHttpGet);
      // Only a 200 response hands back its body stream, which the caller reads and closes. Other
      // statuses shut the client down and give null, and so do protocol and I/O errors.
      if (localHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        return localHttpResponse.getEntity().getContent();
      }
      localHttpClient.getConnectionManager().shutdown();
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return null;
  }
  
  public Drawable loadDrawable(String url)
  {
    InputStream localInputStream = null;
    try
    {
      // the local file name is the last path segment of the URL
      String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
      // A file saved earlier under the same name wins over the network, so a URL is fetched only
      // once while its file stays on storage.
      if (ImageFiles.imageExists(this.context, fileName)) {
        return ImageFiles.loadLocalDrawable(this.context, fileName);
      }
      boolean storageMounted = ImageFiles.isStorageMounted();
      localInputStream = downloadStream(url);
      if (localInputStream != null)
      {
        // Without mounted storage or a usable file name there is nowhere to save. In that case the
        // downloaded stream is dropped and the bundled "app_default" drawable is returned.
        if ((!TextUtils.isEmpty(fileName)) && (storageMounted)) {
          return Drawable.createFromPath(ImageFiles.saveStream(this.context, fileName, localInputStream));
        }
        return this.context.getResources().getDrawable(ResourceUtil.getResourceId(this.context, "drawable", "app_default"));
      }
      return this.context.getResources().getDrawable(ResourceUtil.getResourceId(this.context, "drawable", "app_default"));
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      // An out-of-memory error while loading also yields the default drawable instead of
      // propagating.
      localOutOfMemoryError.printStackTrace();
      return this.context.getResources().getDrawable(ResourceUtil.getResourceId(this.context, "drawable", "app_default"));
    }
    finally
    {
      if (localInputStream != null) {
        try
        {
          localInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
  }
  
  public Drawable loadDrawableAsync(final String url, final ImageCallback callback)
  {
    // The Handler binds to the calling thread's looper, so this method must be called on a thread
    // that has one, normally the UI thread. Message 0 carries the loaded drawable.
    Handler handler = new Handler()
    {
      public void handleMessage(Message paramAnonymousMessage)
      {
        switch (paramAnonymousMessage.what)
        {
        case 0:
          Drawable localDrawable = (Drawable)paramAnonymousMessage.obj;
          if (callback != null) {
            callback.onImageLoaded(localDrawable, url);
          }
          break;
        default:
          break;
        }
      }
    };
    if (this.cache.containsKey(url))
    {
      Drawable localDrawable = this.cache.get(url).get();
      if (localDrawable != null)
      {
        // A hit while more than ten entries are held clears the whole cache but still returns the
        // drawable just read. For example, a hit with eleven entries empties the map and returns
        // that entry's drawable.
        if (this.cache.size() > 10) {
          this.cache.clear();
        }
        return localDrawable;
      }
    }
    // A missing entry, or one whose drawable was already collected, falls through to a background
    // load. The null return tells the caller to show a placeholder until the callback fires.
    loadInBackground(url, handler);
    return null;
  }
  
  public void loadInBackground(final String url, final Handler handler)
  {
    ThreadPool.getInstance().execute(new Runnable()
    {
      public void run()
      {
        Drawable localDrawable = loadDrawable(url);
        // The result is cached even when null. A null entry later reads as a miss and triggers
        // another load.
        cache.put(url, new SoftReference(localDrawable));
        if ((localDrawable != null) && (handler != null))
        {
          Message localMessage = handler.obtainMessage(0, localDrawable);
          handler.sendMessage(localMessage);
        }
      }
    });
  }
  
  public static abstract interface ImageCallback
  {
    public abstract void onImageLoaded(Drawable paramDrawable, String paramString);
  }
}
