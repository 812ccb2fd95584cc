/*
 * One picker entry: a display name plus an id and guid passed on to load its children.
 */
package com.dalteto.zhdc_mobile.widget.bottomdialog;

/**
 * 底部选择框的一项
 */
public interface BottomDialogItem {
    String getName();

    String getId();

    String getGuid();
}
