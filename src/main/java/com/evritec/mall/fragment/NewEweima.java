/*
 * Shows an order's code image and two text lines for the order handed over by the hosting
 * activity. onCreateView inflates the layout, init binds the three views, getData reads the order,
 * and setText fills the views. Each step needs the one before it, because setText uses the views
 * from init and the order from getData.
 */
package com.evritec.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.OrderStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewEweima extends Fragment {
    View view;
    ImageView eweima;
    TextView dingdanhao, dingdanmima;
    private OrderStoreUtil storeUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.eweima, null);
        init();
        return view;
    }

    private void init() {
        eweima = (ImageView) view.findViewById(R.id.order_eweima);
        dingdanhao = (TextView) view.findViewById(R.id.dingdanhao);
        dingdanmima = (TextView) view.findViewById(R.id.dingdanmima);
        getData();
    }

    private void getData() {
        storeUtil = new OrderStoreUtil();
        // The activity's intent must carry an OrderStoreUtil under the "order" key. If that extra
        // is missing, storeUtil becomes null and the first call on it in setText throws.
        storeUtil = (OrderStoreUtil) getActivity().getIntent().getSerializableExtra("order");
        setText();
    }


    private void setText() {
        // The order code string is passed to the image loader as the image URI, and the loader
        // fills eweima asynchronously.
        ImageLoader.getInstance().displayImage(storeUtil.getOrderCode(), eweima, Constants.IM_IMAGE_OPTIONS);
        dingdanhao.setText("订单号：" + storeUtil.getOrderId());
        dingdanmima.setText("订单密码：" + storeUtil.getOrderPwd());
    }
}
