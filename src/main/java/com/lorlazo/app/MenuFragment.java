/*
 * Builds the navigation drawer's list from two sources: the configured grid items, minus the one
 * whose url is "website", and a "MORE PAGES" section parsed from the activity's cached JSON, where
 * each entry may carry indented children. onPrepare binds the list, fills it through loadMenu and
 * wires clicks, doing so only when the view was not restored. MenuAdapter, a SectionedListAdapter,
 * renders MenuEntry rows and string headers, and a single footer view is kept across reloads.
 * Clicking an entry hands its url and external flag to the activity and closes the drawer.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrirex.app.managed.CustomManagedFragment.ViewFlags;
import com.zenrirex.util.MiscUtils;
import com.zenrirex.widget.SectionedListAdapter;
import com.lorlazo.app.model.GridItem;
import com.lorlazo.app1122.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu fragment
 */

public class MenuFragment extends BaseFragment
{
    //region VARIABLES
    private MenuAdapter adapter;
    /**
     * Inflated once and then reused; loadMenu checks it so that repeated calls never add a second
     * footer.
     */
    private View footerView;
    /**
     * Set to each key of the more-pages object in turn, so after loadMenu it holds the last key
     * visited, or stays null if there were none; getTitle returns it.
     */
    private String currentKey;
    //endregion

    //region VIEWS
    private ListView listView;

    private void bindViews()
    {
        listView = findView(R.id.listView1);
    }
    //endregion

    //region ABSTRACT METHODS
    @Override
    public String getTitle(Context context)
    {
        return currentKey;
    }
    //endregion

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, ViewFlags flags)
    {
        super.onPrepare(savedInstanceState, flags);

        // bindViews must run first, because loadMenu and the click listener both use listView,
        // which is null until it is bound.
        if(!flags.viewRestored)
        {
            this.bindViews();
            this.loadMenu();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The row at the clicked position is cast to MenuEntry; its url and external
                    // flag decide how the activity opens it, and then the left drawer is closed.
                    MenuEntry menuEntry = (MenuEntry)adapter.getItem(position);
                    activity.handleUrl(menuEntry.url, menuEntry.external);
                    activity.drawer.closeDrawer(Gravity.LEFT);
                }
            });
        }
    }

    public void loadMenu()
    {
        // A fresh adapter is built on every call, so the list is rebuilt from scratch rather than
        // appended to.
        this.adapter = new MenuAdapter();

        // Grid items, except the website link
        for(GridItem gridItem : MyApplication.getConfig(this.activity).gridItems)
        {
            // Grid items keep their configured order; only the one whose url equals "website" is
            // left out.
            if(!MiscUtils.areEqual(gridItem.url, "website"))
            {
                this.adapter.addItem(new MenuEntry(gridItem));
            }
        }

        try
        {
            //noinspection ConstantConditions
            JSONObject jMorePages = new JSONObject(this.activity.cachedData.morePagesJson);
            // Expected shape is an object whose keys map to arrays of {title, url, children?}; for
            // example
            // {"Help":[{"title":"FAQ","url":"f","children":[{"title":"Billing","url":"b"}]}]}
            // yields a bold FAQ row followed by an indented Billing row.
            Iterator<String> iterator = jMorePages.keys();

            // More Pages
            this.adapter.addHeader("MORE PAGES");

            // The header is added before any key is read, so it appears even when the object has
            // no keys.
            while(iterator.hasNext())
            {
                this.currentKey = iterator.next();
                this.activity.supportInvalidateOptionsMenu();
                Object value = jMorePages.get(this.currentKey);

                // Values that are not arrays are skipped without any row or error.
                if(value instanceof JSONArray)
                {
                    JSONArray jsonArray = (JSONArray)value;
                    for(int a=0;a<jsonArray.length();a++)
                    {
                        JSONObject jObj = jsonArray.getJSONObject(a);
                        this.adapter.addItem(new MenuEntry(jObj.getString("title"), jObj.getString("url"), false));

                        // children is optional; when it is missing or not an array, the entry ends
                        // after its own row.
                        JSONArray jSubArray = jObj.optJSONArray("children");
                        if(jSubArray == null)
                        {
                            continue;
                        }

                        for(int b=0;b<jSubArray.length();b++)
                        {
                            JSONObject jSubObj = jSubArray.getJSONObject(b);
                            // Children are added straight after their parent with child set to
                            // true, which bindMenuItem renders indented and in normal weight.
                            this.adapter.addItem(new MenuEntry(jSubObj.getString("title"), jSubObj.getString("url"), true));
                        }
                    }
                }
            }
        }
        catch(JSONException e)
        {
            // A parse error stops the rest of the section but keeps the rows already added, and
            // the footer and adapter below are still set.
            e.printStackTrace();
        }

        // Footer - only add if we don't already have it
        if(this.footerView == null)
        {
            //noinspection ConstantConditions
            this.footerView = LayoutInflater.from(this.activity).inflate(R.layout.footer_menu, this.listView, false);
            // The footer image forwards its clicks to the activity's shared click handler.
            this.footerView.findViewById(R.id.ivPoweredByLorlaZo).setOnClickListener(this.activity.clickHandler);
            // The footer is added before setAdapter; older ListView versions accept footers only
            // before an adapter is attached.
            this.listView.addFooterView(this.footerView);
        }

        // Bind to list view
        this.listView.setAdapter(this.adapter);
    }

    //region POJO - MENU ENTRY
    private class MenuEntry
    {
        //region VARIABLES
        final String title;
        final String url;
        final boolean child;
        final boolean external;
        /**
         * Null means the row shows no icon; only entries built from grid items can have one.
         */
        final Integer iconRes;
        //endregion

        MenuEntry(GridItem gridItem)
        {
            this.title = gridItem.title;
            this.url = gridItem.url;
            this.external = MiscUtils.isTrue(gridItem.external);
            this.iconRes = gridItem.getIconRes(activity);
            this.child = false;
        }

        MenuEntry(String title, String url, boolean child)
        {
            this.title = title;
            this.url = url;
            // Entries from the more-pages JSON always open inside the app and carry no icon.
            this.external = false;
            this.iconRes = null;
            this.child = child;
        }
    }
    //endregion

    //region ADAPTER & BINDING
    private class MenuAdapter extends SectionedListAdapter
    {
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent, int viewType, Object item)
        {
            return this.bindMenuItem(position,
                                     convertView,
                                     parent,
                                     viewType,
                                     (MenuEntry)item);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent, int viewType, Object headerItem)
        {
            return this.bindHeader(position,
                    convertView,
                    parent,
                    viewType,
                    (String)headerItem);
        }

        //region MENU ITEM BINDING
        public View bindMenuItem(int position, View convertView, ViewGroup parent, int viewType, MenuEntry menuEntry)
        {
            // Attempt to reuse view if possible, otherwise inflate new view
            if(convertView == null)
            {
                //noinspection ConstantConditions,ConstantConditions
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_menu, parent, false);
            }

            // Get views
            ImageView ivIcon = convertView.findViewById(R.id.ivIcon);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            TextView tvIconOverlay = convertView.findViewById(R.id.tvIconOverlay);

            tvTitle.setText(menuEntry.title);

            // Icon rows show the image; the text overlay is meant only for the donate icon, where
            // it shows the cached donate text.
            if(menuEntry.iconRes == null)
            {
                ivIcon.setVisibility(View.GONE);
                tvIconOverlay.setVisibility(View.GONE);
            }
            else
            {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(menuEntry.iconRes);

                if(menuEntry.iconRes == R.drawable.donate)
                {
                    tvIconOverlay.setVisibility(View.VISIBLE);
                    tvIconOverlay.setText(activity.cachedData.info.donateText);
                }
            }

            // Set text on title
            tvTitle.setText(menuEntry.title);

            // Configure icon (if used) visibility
            if(menuEntry.iconRes != null)
            {
                // A recycled row may still have its overlay visible from a donate entry, so the
                // overlay visibility is set again for every icon row.
                tvIconOverlay.setVisibility((menuEntry.iconRes == R.drawable.donate) ? View.VISIBLE : View.GONE);
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(menuEntry.iconRes);
            }

            // Bold main headers, standard typeface for children
            int pad = MiscUtils.dpToPx(16.0F, activity);
            // Child rows get a 64dp left inset instead of 16dp, with 16dp on the other sides;
            // after that the background alternates by position, so 0 gets gray1_dark, 1 gets
            // gray2_light and 2 gets gray1_dark again.
            int indent = MiscUtils.dpToPx(64.0F, activity);

            if(menuEntry.child)
            {
                tvTitle.setTypeface(null, Typeface.NORMAL);
                convertView.setPadding(indent, pad, pad, pad);
            }
            else
            {
                tvTitle.setTypeface(null, Typeface.BOLD);
                convertView.setPadding(pad, pad, pad, pad);
            }

            // Alternate row colors
            convertView.setBackgroundColor(
                    ContextCompat.getColor(activity,
                                           (position % 2 == 0) ? R.color.gray1_dark : R.color.gray2_light));

            // Return view
            return convertView;
        }
        //endregion

        //region HEADER BINDING
        @SuppressWarnings("UnusedParameters")
        public View bindHeader(int position, View convertView, ViewGroup parent, int viewType, String headerLabel)
        {
            // Attempt to reuse view if possible, otherwise inflate new view
            if(convertView == null)
            {
                //noinspection ConstantConditions
                convertView = LayoutInflater.from(activity).inflate(R.layout.header_menu, parent, false);
            }

            // Setup item
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            // The label is the string passed to addHeader, such as "MORE PAGES".
            tvTitle.setText(headerLabel);

            // Return view
            return convertView;
        }
        //endregion
    }
    //endregion

    @Override
    public String getScreenName()
    {
        return "FragmentMenu";
    }
}
