/*
 * Holds an icon ID and title ID for one row.
 */
package models;

public class SlideMenuRowItem {
    public int TitleID;
    public int IconID;
    /**
     * Arguments go icon first, then title.
     */
    public SlideMenuRowItem(int iconId, int titleId){
        TitleID = titleId;
        IconID = iconId;
    }
}
