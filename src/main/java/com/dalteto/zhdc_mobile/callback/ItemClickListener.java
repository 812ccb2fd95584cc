/*
 * Generic click callback given the view, a position and a typed item.
 */
package com.dalteto.zhdc_mobile.callback;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View v, int position, T itemData);
}
