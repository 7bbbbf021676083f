/*
 * Holds a button action that Gson fills from JSON: its type, label text and path, plus checks that
 * sort the type into watch or favourite actions.
 */
package nz.co.obretor.ondemand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An action attached to a button.
 */
public final class ButtonAction implements Serializable {
    public static final String BUTTON_ACTION_TYPE_DELETE_HISTORY = "delete";
    public static final String BUTTON_ACTION_TYPE_ADD = "add";
    public static final String BUTTON_ACTION_TYPE_REMOVE = "remove";
    public static final String BUTTON_ACTION_TYPE_LINK = "link";

    @SerializedName("type")
    public String type;

    @SerializedName("text")
    public String text;

    @SerializedName("path")
    public String path;

    /**
     * True only for type "link"; throws NullPointerException if type is null.
     */
    public boolean isWatchAction() {
        return type.equals("link");
    }

    /**
     * Only "add" or "remove" count, so "delete" matches neither check.
     */
    public boolean isFavouriteAction() {
        return type.equals("add") || type.equals("remove");
    }


}
