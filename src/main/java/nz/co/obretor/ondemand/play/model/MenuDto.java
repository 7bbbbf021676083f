/*
 * Holds a menu's nav bar logo and its list of menu links, both read by Gson.
 */
package nz.co.obretor.ondemand.play.model;


import nz.co.obretor.ondemand.common.model.MenuLink;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.common.model.BaseModel;
import nz.co.obretor.ondemand.common.model.embedded.Image;

/**
 * Represents a menu!
 */

public final class MenuDto implements BaseModel {

    @SerializedName("navBarLogo")
    private Image navBarLogo;

    @SerializedName("items")
    private List<? extends MenuLink> items;

    public final Image getNavBarLogo() {
        return this.navBarLogo;
    }

    /**
     * Unchecked cast of the wildcard list to List<MenuLink>; it returns the stored list itself, or
     * null if the key was absent.
     */
    public final List<MenuLink> getItems() {
        return (List<MenuLink>) this.items;
    }

}
