package com.lorlazo.app.model;

import android.content.Context;

import com.lorlazo.app.ResourceUtils;
import com.zenrirex.data.DataModel;

/**
 * A home screen tile and drawer entry: its title, link (a page or an action name such as
 * "donate"), whether the link opens outside the app, and its drawable names.
 */
public class GridItem extends DataModel
{
    public String title;
    public String url;
    /**
     * Text, not a boolean, kept as the config gives it.
     */
    public String external;
    public String image;
    public String icon;

    public int getImageResource(Context context)
    {
        Integer id = ResourceUtils.getDrawableId(context, image);
        // 0 is never a valid resource id, so it stands for a missing drawable.
        return id == null ? 0 : id;
    }

    /**
     * Null when the item has no icon.
     */
    public Integer getIconRes(Context context)
    {
        return ResourceUtils.getDrawableId(context, icon);
    }
}
