/*
 * Single callback that receives a shop product together with an operation string.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.assistant;

import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;

public interface onCallBackListener {
    void updateProduct(ShopProduct product, String operation);
}
