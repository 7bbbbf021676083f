package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.MenuLink;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of menu items.
 */

public final class MenuList extends MenuLink {

    /**
     * Entries are MenuLink, and MenuList is itself a MenuLink, so lists can nest.
     */
    @SerializedName("items")
    private List<MenuLink> items;

    /**
     * (INTERNAL ONLY) Tracks whether or not this menu item is expanded!
     */
    private boolean expanded;

    public final List<MenuLink> getItems() {
        return this.items;
    }

    /**
     * Every list starts collapsed, because the field defaults to false.
     */
    public final void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

}
