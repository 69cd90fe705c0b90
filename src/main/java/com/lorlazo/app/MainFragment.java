/*
 * Builds the home screen: a themed header with civil and Hebrew dates from a new JewishCalendar,
 * the parsha and a sponsor line, above a three-column grid of configured links and a footer. For a
 * fresh view, onPrepare finds the views and applies the configured theme, which inflates one of
 * two header layouts and sets layoutStyle. It then wires the footer and sponsor taps to the
 * activity's click handler and builds the grid. On every call it refreshes the dates and the
 * sponsor line. The adapter, span lookup and view holders share one item array, so a lone item on
 * the last row can span the full width.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.jewishutil.JewishCalendar;
import com.zenrirex.jewishutil.Parsha;
import com.zenrirex.util.DateFormats;
import com.zenrirex.util.MiscUtils;
import com.zenrirex.widget.AutoResizeTextView;
import com.zenrirex.widget.BaseViewHolder;
import com.lorlazo.app.model.GridItem;
import com.lorlazo.app1122.R;

public class MainFragment extends BaseFragment {

    /**
     * Created in setupGrid; updateSponsor calls notifyDataSetChanged on it, so setupGrid must have
     * run at least once before that.
     */
    private ItemAdapter adapter;
    private RecyclerView gridRecyclerView;
    /**
     * Set by inflateHeader and read by applyLightTheme.
     */
    private HeaderStyle headerStyle;
    /**
     * Set by applyLightTheme or applyDefaultTheme and passed to ItemAdapter in setupGrid, so the
     * theme has to be applied before the grid is built.
     */
    private LayoutStyle layoutStyle;

    private RelativeLayout rootLayout;
    private FrameLayout headerFrame;
    private RelativeLayout footerLayout;
    private TextView shareAltText;
    private ImageView poweredByImage;


    private ImageView logoImage;
    private LinearLayout datesBackground;
    private AutoResizeTextView hebrewDateEngView;
    private AutoResizeTextView hebrewDateHebView;
    private AutoResizeTextView englishDateView;
    private AutoResizeTextView parshaView;
    private AutoResizeTextView parshaHebView;
    /**
     * Null when the inflated header layout has no tvSponsor view; every use checks for null first.
     */
    private TextView sponsorView;
    private ImageView headerImage;

    private void findViews() {
        rootLayout = findView(R.id.layRoot);
        headerFrame = findView(R.id.frameHeader);
        gridRecyclerView = findView(R.id.navGrid);

        footerLayout = findView(R.id.layFooter);
        shareAltText = findView(R.id.tvShareAlt);
        poweredByImage = findView(R.id.ivPoweredByLorlaZo);
    }

    /**
     * Must run after a header layout is inflated into headerFrame, since these views live in that
     * layout. The date and parsha views are used without null checks in updateDates, so both
     * header layouts must contain them.
     */
    private void findHeaderViews() {
        logoImage = findView(R.id.ivLogo);
        datesBackground = findView(R.id.layoutDatesBg);
        englishDateView = findView(R.id.tvEnglishDate);
        hebrewDateEngView = findView(R.id.tvHebrewDateEng);
        hebrewDateHebView = findView(R.id.tvHebrewDateHeb);
        parshaView = findView(R.id.tvParsha);
        parshaHebView = findView(R.id.tvParshaHeb);
        sponsorView = findView(R.id.tvSponsor);
        headerImage = findView(R.id.ivHeader);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState, CustomManagedFragment.ViewFlags flags) {
        super.onPrepare(savedInstanceState, flags);

        if (!flags.viewRestored) {
            findViews();
            // applyTheme comes before setupGrid because it sets layoutStyle, which picks the grid
            // item layouts.
            applyTheme();

            MainActivity.ClickHandler clickHandler = activity.clickHandler;

            poweredByImage.setOnClickListener(clickHandler);
            shareAltText.setOnClickListener(clickHandler);
            if (sponsorView != null) {
                sponsorView.setOnClickListener(clickHandler);
                // Cleared here and filled later by updateSponsor once cached data is available.
                sponsorView.setText("");
            }

            setupGrid();
        }

        // Runs for restored views too, so the dates and the sponsor line are refreshed on every
        // onPrepare.
        updateDates();
    }

    private void applyTheme() {
        String chosenTheme = MyApplication.getConfig(activity).theme.name;
        // The default label sits above case "default", so any other theme name, such as "dark",
        // gets the default header and theme.
        switch (chosenTheme) {
            case "light_imageHeader":
                inflateHeader(HeaderStyle.LIGHT_IMAGE_HEADER);
                applyLightTheme();
                break;
            default:
            case "default":
                inflateHeader(HeaderStyle.DEFAULT);
                applyDefaultTheme();
                break;
        }
    }

    private void inflateHeader(HeaderStyle headerStyle) {
        this.headerStyle = headerStyle;
        int headerLayoutRes;
        // These stay null for the default header, so no header image or logo is set for it.
        Integer headerImageId = null;
        Integer headerLogoId = null;

        switch (headerStyle) {
            case LIGHT_IMAGE_HEADER:
                headerLayoutRes = R.layout.fragment_main_light_image_header;
                headerImageId = ResourceUtils.getDrawableId(activity, MyApplication.getConfig(activity).theme.headerImage);
                headerLogoId = ResourceUtils.getDrawableId(activity, MyApplication.getConfig(activity).theme.logoImage);
                break;
            default:// DEFAULT
                headerLayoutRes = R.layout.fragment_main_header_default;
                break;
        }

        // With attachToRoot true the header is added straight into headerFrame, and only after
        // this can findHeaderViews find its views.
        LayoutInflater.from(activity).inflate(headerLayoutRes, headerFrame, true);
        findHeaderViews();

        if (headerImageId != null) {
            headerImage.setImageResource(headerImageId);
        }
        if (headerLogoId != null) {
            logoImage.setImageResource(headerLogoId);
        }
    }

    private void applyLightTheme() {
        rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_bg));

        int padding = activity.getResources().getDimensionPixelSize(R.dimen.gridPaddingTight);
        gridRecyclerView.setPadding(padding, padding, padding, padding);

        layoutStyle = LayoutStyle.LIGHT;

        // An unset footer colour leaves both the footer and the date background as the layout
        // defines them.
        Integer footerBgLight = MyApplication.getConfig(activity).theme.getFooterColor();
        if (footerBgLight != null) {
            footerLayout.setBackgroundColor(footerBgLight);
            // englishDateView takes the footer colour only under the image header.
            if (headerStyle == HeaderStyle.LIGHT_IMAGE_HEADER) {
                englishDateView.setBackgroundColor(footerBgLight);
            }
        }

        DrawableCompat.setTint(poweredByImage.getDrawable(), Color.WHITE);
    }

    private void applyDefaultTheme() {
        layoutStyle = LayoutStyle.NORMAL;

        Integer datesBgColor = MyApplication.getConfig(activity).theme.getDatesBackgroundColor();
        if (datesBgColor != null) {
            datesBackground.setBackgroundColor(datesBgColor);
        }
    }

    private void setupGrid() {
        GridItem[] items = MyApplication.getConfig(activity).gridItems;
        adapter = new ItemAdapter(items, layoutStyle);
        GridLayoutManager mainGridLayoutManager = new GridLayoutManager(activity, ItemAdapter.SPAN_COUNT);
        // ColumnSpanLookup asks the adapter for each position's view type to choose between one
        // column and all three.
        mainGridLayoutManager.setSpanSizeLookup(new ColumnSpanLookup());
        gridRecyclerView.setLayoutManager(mainGridLayoutManager);
        // With nested scrolling off and auto-measure on, the grid sizes to its content and scrolls
        // with its parent.
        gridRecyclerView.setNestedScrollingEnabled(false);
        gridRecyclerView.setHasFixedSize(true);
        mainGridLayoutManager.setAutoMeasureEnabled(true);
        gridRecyclerView.setAdapter(adapter);
    }

    private void updateDates() {
        JewishCalendar jewishCalendar = new JewishCalendar();
        englishDateView.setText(DateFormats.fullDate.format(jewishCalendar.calendar.getTime()));
        hebrewDateEngView.setText(jewishCalendar.getDateString());
        hebrewDateHebView.setText(jewishCalendar.getHebrewDateString());

        Parsha parshaInfo = new Parsha();
        // The Ashkenazi setting is applied after the date strings are read and before the parsha
        // is calculated, so it is in place for that calculation.
        jewishCalendar.setAshkenazi(MyApplication.getConfig(activity).settings.ashkenazi);
        parshaInfo.calculate(jewishCalendar);

        parshaView.setText(parshaInfo.getName());
        parshaHebView.setText(parshaInfo.getHebrewName());

        updateSponsor();
    }

    private void updateSponsor() {
        // The loading indicator is shown only when no cached data exists yet; the callback always
        // hides it.
        if (activity.cachedData == null) {
            activity.showLoading();
        }
        // The callback reads activity.cachedData.info without a null check, so cachedData must be
        // set by the time it runs.
        activity.installProviderThen(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                // Rebinding the grid lets the donate tile show its currency overlay now that
                // cachedData exists, since bind checks for it.
                adapter.notifyDataSetChanged();

                if (sponsorView != null) {
                    String sponsorText = activity.cachedData.info.sponsorText;
                    // For example, stored text holding "A", a backslash, "n" and then "B" is shown
                    // as "A" and "B" on two lines.
                    if (!TextUtils.isEmpty(sponsorText)) {
                        // custom text must be set with "\n" designations, wherever there is a line break wanted
                        sponsorText = sponsorText.replace("\\n", System.getProperty("line.separator"));
                        sponsorView.setText(sponsorText);
                    } else {
                        // Without sponsor text, the sponsored_by_ format string is filled with the
                        // sponsor name, and with no name the line is emptied.
                        String sponsorName = activity.cachedData.info.sponsorName;
                        if (TextUtils.isEmpty(sponsorName)) {
                            sponsorView.setText("");
                        } else {
                            sponsorView.setText(String.format(activity.getString(R.string.sponsored_by_), sponsorName));
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks two tile layouts from LayoutStyle: a normal tile and a full-width variant for a lone
     * last item.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Number of grid columns; getItemViewType and ColumnSpanLookup both depend on it.
         */
        static final int SPAN_COUNT = 3;

        private final GridItem[] items;
        private final int fullSpanLayoutRes;
        private final int itemLayoutRes;


        ItemAdapter(GridItem[] items, LayoutStyle layoutStyle) {
            this.items = items;

            switch (layoutStyle) {
                case LIGHT:
                    itemLayoutRes = R.layout.item_grid_light;
                    fullSpanLayoutRes = R.layout.item_grid_full_span_light_footer;
                    break;
                default: // NORMAL
                    itemLayoutRes = R.layout.item_grid;
                    fullSpanLayoutRes = R.layout.item_grid_full_span;
                    break;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Type 1 gets the full-span layout and any other type gets the normal tile.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(fullSpanLayoutRes, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            }
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
            viewHolder.bind(items[position]);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public int getItemViewType(int position) {
            // With 7 items, 7 % 3 = 1, so position 6 is type 1 and spans all three columns. With 8
            // items the remainder is 2 and every item stays type 0.
            if (items.length % SPAN_COUNT == 1 && position == items.length - 1) {
                // a single item left alone on the last row gets the full-span layout
                return 1;
            }
            return 0;
        }
    }

    public class ColumnSpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Turns the adapter's view type into a width counted in SPAN_COUNT columns.
            switch (adapter.getItemViewType(position)) {
                case 0:
                    // like most Grids
                    return 1;
                case 1:
                    // the single item with full span is A-OK
                    return MainFragment.ItemAdapter.SPAN_COUNT;
                default:
                    return -1;
            }
        }
    }

    public class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

        private LinearLayout itemLayout;
        private ImageView itemImage;
        private TextView overlayText;
        private TextView itemText;

        /**
         * Set on each bind, so a recycled holder opens the link of the item it shows now.
         */
        private String linkUrl;
        private boolean isExternal;

        private void findViews() {
            itemLayout = findView(R.id.layoutItem);
            itemImage = findView(R.id.ivItem);
            overlayText = findView(R.id.tvItemOverlay);
            itemText = findView(R.id.tvItem);
        }

        ItemViewHolder(View itemView) {
            super(itemView);
            findViews();
            // The click target is the item layout, which must exist in both tile layouts.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Hands the link and external flag stored at the last bind to activity.handleUrl.
            activity.handleUrl(linkUrl, isExternal);
        }

        void bind(GridItem gridItem) {
            int imageResource = gridItem.getImageResource(itemImage.getContext());
            itemImage.setImageResource(imageResource);
            itemText.setText(gridItem.title);
            linkUrl = gridItem.url;
            isExternal = MiscUtils.isTrue(gridItem.external);

            // Null when the inflated tile layout has no tvItemOverlay view.
            if (overlayText != null) {
                // Only the tile with the donate image shows the currency, and only once cachedData
                // is loaded. All other tiles set the overlay to GONE explicitly, because holders
                // are reused between items.
                if (imageResource == R.drawable.donate && activity.cachedData != null) {
                    overlayText.setVisibility(View.VISIBLE);
                    overlayText.setText(activity.cachedData.info.currency);
                } else {
                    overlayText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return "FragmentMain";
    }

    @Override
    public String getTitle(Context context) {
        // A fixed title string, not read from resources or from the config.
        return "Sample Congregation";
    }

    /**
     * Chooses which header layout inflateHeader adds to headerFrame.
     */
    public enum HeaderStyle {
        DEFAULT,
        LIGHT_IMAGE_HEADER
    }

    /**
     * Chooses which tile layouts ItemAdapter inflates.
     */
    public enum LayoutStyle {
        NORMAL,
        LIGHT
    }
}
