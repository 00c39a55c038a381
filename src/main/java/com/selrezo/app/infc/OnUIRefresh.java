package com.selrezo.app.infc;

/**
 * on ui refresh interface
 *
 */
public interface OnUIRefresh
{
    /**
     * on ui refresh
     * @param entity
     */
    public void onRefresh(Object entity);
}
