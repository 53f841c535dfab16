/*
 * Callback contract for passing a shop product with an operation string, or a product to remove.
 */
package com.norsavan.shoppingcart.shoppingcartdemo.assistant;

import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;

public interface ShopToDetailListener {
    void onUpdateDetailList(ShopProduct shopProduct, String operation);

    void onRemovePriduct(ShopProduct shopProduct);
}
