/*
 * Builds a menu whose submenus are NavigationSubMenu objects, so that a change inside a submenu
 * also reaches this menu.
 */
package android.support.design.internal;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.SubMenu;

public class NavigationMenu
        extends MenuBuilder
{
    public NavigationMenu(Context context)
    {
        super(context);
    }

    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title)
    {
        MenuItemImpl item = (MenuItemImpl)addInternal(group, id, categoryOrder, title);
        // The submenu is bound to the new item and to this menu as its parent, and setSubMenu
        // links the item back to it.
        NavigationSubMenu subMenu = new NavigationSubMenu(getContext(), this, item);
        item.setSubMenu(subMenu);
        return subMenu;
    }
}
