/*
 * Holds one grid cell that can be chosen: a title with either a boolean selected state or a
 * cardState text, plus an int id. It implements Parcelable so it can be passed between Android
 * components.
 */
package com.prisavan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectCourseGridData implements Parcelable {
    private String title;
    private boolean state;
    private String cardState;// 是否挂一火，挂两火
    private int id;

    /**
     * Reads the fields in the same order that writeToParcel writes them: id, title, state as a
     * byte, then cardState. Changing one order without the other mixes up the values.
     */
    protected SelectCourseGridData(Parcel in) {
        id = in.readInt();
        title = in.readString();
        state = in.readByte() != 0;
        cardState = in.readString();
    }

    public static final Creator<SelectCourseGridData> CREATOR = new Creator<SelectCourseGridData>() {
        @Override
        public SelectCourseGridData createFromParcel(Parcel in) {
            return new SelectCourseGridData(in);
        }

        @Override
        public SelectCourseGridData[] newArray(int size) {
            return new SelectCourseGridData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(id);
        dest.writeString(title);
        // The boolean is written as byte 1 or 0, and any nonzero byte is read back as true.
        dest.writeByte((byte) (state ? 1 : 0));
        dest.writeString(cardState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

   /**
    * The two-argument constructors set only the title and one of state or cardState, and id stays
    * 0 until setId is called.
    */
   public SelectCourseGridData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * 筛选界面实体数据
     *
     * @param title
     * @param state
     */
    public SelectCourseGridData(String title, boolean state) {
        this.title = title;
        this.state = state;
    }

    /**
     * 首页界面实体数据
     *
     * @param title
     * @param cardState
     */
    public SelectCourseGridData(String title, String cardState) {
        this.title = title;
        this.cardState = cardState;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

}
