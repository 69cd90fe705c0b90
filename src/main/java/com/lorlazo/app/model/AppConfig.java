/*
 * Plain fields that DataModel fills by name from the config JSON: nested theme and settings
 * objects and an array of grid items, each becoming its own model. The theme keeps colours as text
 * and turns them into colour ints only when asked, through ResourceUtils.
 */
package com.lorlazo.app.model;

import com.lorlazo.app.ResourceUtils;
import com.zenrirex.data.DataModel;

/**
 * The congregation's build-time configuration (assets/config.json): the backend, the home screen's
 * theme and grid, and its settings.
 */
public class AppConfig extends DataModel
{
    public String baseUrl;
    public Theme theme;
    public GridItem[] gridItems;
    public Settings settings;

    public static class Theme extends DataModel
    {
        public String name;
        public String headerImage;
        public String logoImage;
        public String brandColor;
        public String footerColor;
        public String datesBackgroundColor;

        public Integer getBrandColor()
        {
            return ResourceUtils.parseColor(brandColor);
        }

        public Integer getFooterColor()
        {
            return ResourceUtils.parseColor(footerColor);
        }

        public Integer getDatesBackgroundColor()
        {
            return ResourceUtils.parseColor(datesBackgroundColor);
        }
    }

    public static class Settings extends DataModel
    {
        /**
         * A missing key leaves this false.
         */
        public boolean ashkenazi;
    }
}
