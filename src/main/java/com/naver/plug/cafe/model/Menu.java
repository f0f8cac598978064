/*
 * Carries a board's id and name and writes them to a Parcel, so a Menu can go wherever a
 * Parcelable is accepted. ALL_ARTICLES (0) marks the pseudo-board of all articles, which
 * allArticles() builds.
 */
package com.naver.plug.cafe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A board (menu) of the cafe, as the community server lists it. The id ALL_ARTICLES stands for
 * all the cafe's articles.
 */
public class Menu implements Parcelable {

    public static final int ALL_ARTICLES = 0;

    public int menuId;
    public String name;

    public Menu(int menuId, String name) {
        this.menuId = menuId;
        this.name = name;
    }

    public static Menu allArticles(String name) {
        return new Menu(ALL_ARTICLES, name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, the int and then the string, must match the order in which
        // createFromParcel reads them back.
        dest.writeInt(menuId);
        dest.writeString(name);
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel source) {
            return new Menu(source.readInt(), source.readString());
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
