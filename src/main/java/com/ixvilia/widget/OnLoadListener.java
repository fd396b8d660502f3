/*
 * DialogLoader's loaders call this after storing new data, not on failure.
 */
package com.ixvilia.widget;

// 数据加载完成的回调
public interface OnLoadListener {
    void onLoaded();
}
