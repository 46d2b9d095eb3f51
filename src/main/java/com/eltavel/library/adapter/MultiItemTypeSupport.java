/*
 * Chooses a layout id for each item from its position and value.
 */
package com.eltavel.library.adapter;

public interface MultiItemTypeSupport<T> {


    int getLayoutId(int position,T t);

}
