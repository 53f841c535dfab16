/*
 * Single callback method that takes one float value named x.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.assistant;

public interface onMoveListener {
    public void contentMove(float x);
}
