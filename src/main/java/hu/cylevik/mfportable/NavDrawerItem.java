/*
 * Serializable data for one navigation drawer entry: a title, an icon resource id, an optional
 * counter text, and two ints, clickitem and clicktype, which it only stores and returns. The
 * counter starts hidden with text "0" unless the six-argument constructor sets both.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;

public class NavDrawerItem implements Serializable {
    private String title;
    private int icon;
    /**
     * The counter text is a String, so it can hold any label; "0" is kept until set.
     */
    private String count = "0";
    private boolean isCounterVisible = false;
    private int clickitem;
    private int clicktype;
    private static final long serialVersionUID = 1L;
    /**
     * Leaves the title null, the ints 0 and the counter hidden with "0".
     */
    public NavDrawerItem(){}

    /**
     * Keeps the counter hidden with count "0".
     */
    public NavDrawerItem(String title, int icon, int clickitem, int clicktype){
        this.title = title;
        this.icon = icon;
        this.clickitem=clickitem;
        this.clicktype=clicktype;
    }

    public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count, int clickitem, int clicktype){
        this.title = title;
        this.icon = icon;
        this.isCounterVisible = isCounterVisible;
        this.count = count;
        this.clickitem=clickitem;
        this.clicktype=clicktype;
    }

    public String getTitle(){
        return this.title;
    }

    public int getIcon(){
        return this.icon;
    }

    public String getCount(){
        return this.count;
    }

    public boolean getCounterVisibility(){
        return this.isCounterVisible;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setIcon(int icon){
        this.icon = icon;
    }

    public void setCount(String count){
        this.count = count;
    }

    public void setCounterVisibility(boolean isCounterVisible){
        this.isCounterVisible = isCounterVisible;
    }

    public int getClickitem() {
        return clickitem;
    }

    public void setClickitem(int clickitem) {
        this.clickitem = clickitem;
    }

    public int getClicktype() {
        return clicktype;
    }

    public void setClicktype(int clicktype) {
        this.clicktype = clicktype;
    }
}
