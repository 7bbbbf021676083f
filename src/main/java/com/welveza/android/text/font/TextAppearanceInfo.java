/*
 * Reads one text appearance style into immutable public fields and can carry that snapshot through
 * a Parcel. Both factories get a TypedArray, hand it to the TypedArray constructor, which copies
 * every value at once, and then recycle the array. Writing to a Parcel and reading from it use the
 * same fixed field order.
 */
package com.welveza.android.text.font;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;

import com.welveza.R;

public class TextAppearanceInfo implements Parcelable {
  /**
   * Resolves each attribute from the XML attribute set first, then from the theme's default style
   * attribute, then from the default style resource; recycling afterwards is safe because the
   * constructor has already copied every value.
   */
  public static TextAppearanceInfo create(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextAppearance, defStyleAttr, defStyleRes);
    TextAppearanceInfo info = new TextAppearanceInfo(array);
    array.recycle();
    return info;
  }

  /**
   * Reads a single style resource directly, with no layout attributes and no default style taken
   * into account.
   */
  public static TextAppearanceInfo create(Context context, @StyleRes int textAppearance) {
    TypedArray array = context.obtainStyledAttributes(textAppearance, R.styleable.TextAppearance);
    TextAppearanceInfo info = new TextAppearanceInfo(array);
    array.recycle();
    return info;
  }

  public final String family;
  public final int style;
  public final ColorStateList colours;
  public final ColorStateList linkColours;
  public final int highlightColor;
  public final int textSize;
  public final int shadowColour;
  public final float lineSpacingExtra;
  public final float lineSpacingMulti;
  public final float shadowDx;
  public final float shadowDy;
  public final float shadowRadius;

  /**
   * Fields for absent attributes get fixed defaults: -1 for highlight colour, text size and shadow
   * colour, FontManager.NO_FONT_STYLE for style, 0 for extra spacing and the shadow offsets and
   * radius, and 1 for the spacing multiplier, so line height is left as it is; family and both
   * colour lists are null.
   */
  public TextAppearanceInfo(TypedArray a) {
    family = a.getString(R.styleable.TextAppearance_fontFamily);
    style = a.getInt(R.styleable.TextAppearance_android_textStyle, FontManager.NO_FONT_STYLE);
    colours = a.getColorStateList(R.styleable.TextAppearance_android_textColor);
    linkColours = a.getColorStateList(R.styleable.TextAppearance_android_textColorLink);
    highlightColor = a.getColor(R.styleable.TextAppearance_android_textColorHighlight, -1);
    // Converted to whole pixels, e.g. 14sp at a scaled density of 2 gives 28.
    textSize = a.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, -1);
    shadowColour = a.getColor(R.styleable.TextAppearance_android_shadowColor, -1);
    lineSpacingExtra = a.getDimension(R.styleable.TextAppearance_android_lineSpacingExtra, 0);
    lineSpacingMulti = a.getFloat(R.styleable.TextAppearance_android_lineSpacingMultiplier, 1);
    shadowDx = a.getFloat(R.styleable.TextAppearance_android_shadowDx, 0);
    shadowDy = a.getFloat(R.styleable.TextAppearance_android_shadowDy, 0);
    shadowRadius = a.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The order of writes is the wire format, and the Parcel constructor reads in the same sequence,
   * so any field added, removed or moved here must change there in step.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.family);
    dest.writeInt(this.style);
    dest.writeParcelable(this.colours, 0);
    dest.writeParcelable(this.linkColours, 0);
    dest.writeInt(this.highlightColor);
    dest.writeInt(this.textSize);
    // writeValue stores a type tag before the boxed value, so the read side must use readValue and
    // unbox, not readInt.
    dest.writeValue(this.shadowColour);
    dest.writeFloat(this.lineSpacingExtra);
    dest.writeFloat(this.lineSpacingMulti);
    dest.writeFloat(this.shadowDx);
    dest.writeFloat(this.shadowDy);
    dest.writeFloat(this.shadowRadius);
  }

  protected TextAppearanceInfo(Parcel in) {
    this.family = in.readString();
    this.style = in.readInt();
    this.colours = in.readParcelable(ColorStateList.class.getClassLoader());
    this.linkColours = in.readParcelable(ColorStateList.class.getClassLoader());
    this.highlightColor = in.readInt();
    this.textSize = in.readInt();
    this.shadowColour = (Integer) in.readValue(Integer.class.getClassLoader());
    this.lineSpacingExtra = in.readFloat();
    this.lineSpacingMulti = in.readFloat();
    this.shadowDx = in.readFloat();
    this.shadowDy = in.readFloat();
    this.shadowRadius = in.readFloat();
  }

  /**
   * Parcelable requires this static CREATOR to rebuild instances, and it delegates to the
   * protected Parcel constructor.
   */
  public static final Parcelable.Creator<TextAppearanceInfo> CREATOR = new Parcelable.Creator<TextAppearanceInfo>() {
    @Override public TextAppearanceInfo createFromParcel(Parcel source) {
      return new TextAppearanceInfo(source);
    }

    @Override public TextAppearanceInfo[] newArray(int size) {
      return new TextAppearanceInfo[size];
    }
  };
}
