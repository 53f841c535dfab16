package com.evritec.mall.lietener;

/**
 * 接口回调，监听点击事件们
 */
public interface ClickListener {
    /**
     * 点击第几项
     *
     * @param position
     */
    void click(int position);
}
