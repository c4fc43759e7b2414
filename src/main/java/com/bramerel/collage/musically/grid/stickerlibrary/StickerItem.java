/*
 * Describes one sticker category; only isNew can change after construction, while the title, icon
 * and id stay fixed.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * A sticker category in the drawer: its name, its icon, its id, and whether it is new.
 */
public class StickerItem {
    public final String title;
    public final int iconRes;
    public final int id;
    public boolean isNew;

    public StickerItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
