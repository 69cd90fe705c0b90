/*
 * Holds a submenu that passes each change to its items up to its parent menu, so the parent
 * refreshes whenever the submenu does.
 */
package android.support.design.internal;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;

public class NavigationSubMenu
        extends SubMenuBuilder
{
    public NavigationSubMenu(Context context, NavigationMenu menu, MenuItemImpl item)
    {
        super(context, menu, item);
    }

    @Override
    public void onItemsChanged(boolean structureChanged)
    {
        // The submenu updates itself first, and the next line then hands the same structureChanged
        // flag to the parent menu.
        super.onItemsChanged(structureChanged);
        ((MenuBuilder)getParentMenu()).onItemsChanged(structureChanged);
    }
}
