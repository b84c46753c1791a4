/*
 * Adapts a list of PushModel entries to ListView rows that show an icon, a name and a description.
 * getView reuses rows through a ViewHolder stored in the row's tag and asks the shared ImageLoader
 * for the icon. A cached drawable is set at once; otherwise the default drawable is shown and the
 * callback later sets the downloaded one. The ListView passed in is kept so that callback can find
 * the icon view by its URL tag.
 */
package com.pribenia.commsdk.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenia.commsdk.model.PushModel;
import com.pribenia.commsdk.util.ResourceUtil;

import java.util.List;

public class PushListAdapter extends BaseAdapter
{
  private List<PushModel> pushModels;
  private ListView listView;
  private ImageLoader imageLoader;
  private Context context;

  public PushListAdapter(Context paramContext, List<PushModel> paramList, ListView paramListView)
  {
    this.context = paramContext;
    this.pushModels = paramList;
    if (this.imageLoader == null) {
      this.imageLoader = ImageLoader.getInstance(paramContext);
    }
    this.listView = paramListView;
  }

  public PushModel getPushModel(int paramInt)
  {
    return this.pushModels.get(paramInt);
  }

  public int getCount()
  {
    return this.pushModels.size();
  }

  public Object getItem(int paramInt)
  {
    return getPushModel(paramInt);
  }

  public long getItemId(int paramInt)
  {
    // The position serves as the id, so an item's id changes if the list changes.
    return paramInt;
  }

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    final PushModel model = this.pushModels.get(paramInt);
    ViewHolder holder;
    // Only a fresh row inflates the layout and looks up its views; a recycled row reads its holder
    // back from the tag.
    if (paramView == null)
    {
      holder = new ViewHolder();
      paramView = LayoutInflater.from(this.context).inflate(ResourceUtil.getResourceId(this.context, "layout", "wallpaperlistview_item"), null);
      holder.icon = ((ImageView)paramView.findViewById(ResourceUtil.getResourceId(this.context, "id", "tvWallpaperIcon")));
      holder.name = ((TextView)paramView.findViewById(ResourceUtil.getResourceId(this.context, "id", "tvWallpaperName")));
      holder.description = ((TextView)paramView.findViewById(ResourceUtil.getResourceId(this.context, "id", "tvWallpaperDesc")));
      paramView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)paramView.getTag();
    }
    // the icon view is tagged with its URL so the async callback can find it
    holder.icon.setTag(model.getWallpaperIconURL());
    Drawable localDrawable = this.imageLoader.loadDrawableAsync(model.getWallpaperIconURL(), new ImageLoader.ImageCallback()
    {
      public void onImageLoaded(Drawable paramAnonymousDrawable, String paramAnonymousString)
      {
        // The view is looked up by URL instead of through the holder. That way a row recycled for
        // another item, whose tag now holds a different URL, is not overwritten by a late result,
        // and if no row still shows this URL nothing changes.
        View localView = listView.findViewWithTag(model.getWallpaperIconURL());
        if (localView != null) {
          localView.setBackgroundDrawable(paramAnonymousDrawable);
        }
      }
    });
    // Null means the load is running in the background, so the default icon fills in until the
    // callback replaces it.
    if (localDrawable == null)
      holder.icon.setBackgroundResource(ResourceUtil.getResourceId(this.context, "drawable", "app_default"));
    else
      holder.icon.setBackgroundDrawable(localDrawable);

    holder.name.setText(model.getWallpaperName());
    holder.description.setText(model.getWallpaperDesc());
    return paramView;
  }

  /**
   * Holds the three child views of a row so that rebinding a recycled row skips findViewById.
   */
  class ViewHolder
  {
    ImageView icon;
    TextView name;
    TextView description;
    ViewHolder()
    {
    }
  }
}
