/*
 * Builds an order detail screen from the "goods" and "order" extras on the hosting activity's
 * intent. onCreateView inflates the layout and calls init, which binds the views and then calls
 * getData. getData reads both extras, appends each to its own list and calls setText. setText
 * fills the contact fields, shows or hides the code image by order type, and attaches two
 * adapters.
 */
package com.evritec.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.OrderDetailAdapter;
import com.evritec.mall.adapter.OrderDetailInfoAdapter;
import com.evritec.mall.custom.NestedListView;
import com.evritec.mall.image.Constants;
import com.evritec.mall.util.OrderListUtil;
import com.evritec.mall.util.OrderStoreUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewOrderInfoDetali extends Fragment {
    View rootView;
    private ImageView codeImage;
    private TextView codeText, nameText, phoneText, addText;
    private ExpandableListView orderList;
    private NestedListView myListView;
    private OrderListUtil orderListUtil;
    private OrderStoreUtil storeUtil;
    private OrderDetailAdapter detailAdapter;
    private OrderDetailInfoAdapter infoAdapter;
    /**
     * Each getData call appends one entry to each of these lists, so a view created again in the
     * same fragment instance adds entries rather than replacing them.
     */
    private ArrayList<OrderListUtil> orderListUtils = new ArrayList<OrderListUtil>();
    private ArrayList<OrderStoreUtil> storeUtils = new ArrayList<OrderStoreUtil>();
    private LinearLayout addLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_order_detail_infofragment, null);
        init();
        return rootView;
    }

    private void init() {
        codeImage = (ImageView) rootView.findViewById(R.id.new_order_detail_infofragment_qr_code);
        codeText = (TextView) rootView.findViewById(R.id.new_order_detail_infofragment_qr_code_text);
        nameText = (TextView) rootView.findViewById(R.id.new_order_detail_infofragment_name);
        phoneText = (TextView) rootView.findViewById(R.id.new_order_detail_infofragment_phone);
        addText = (TextView) rootView.findViewById(R.id.new_order_detail_infofragment_add);
        orderList = (ExpandableListView) rootView.findViewById(R.id.new_order_detail_infofragment_list);
        myListView = (NestedListView) rootView.findViewById(R.id.new_order_detail_infofragment_mylist);
        addLayout = (LinearLayout) rootView.findViewById(R.id.new_order_detail_infofragment_add_lay);
        getData();
    }

    private void getData() {
        orderListUtil = new OrderListUtil();
        storeUtil = new OrderStoreUtil();
        // Both extras are cast straight from the intent. A missing "order" extra leaves storeUtil
        // null, and setText then throws on its first call. A missing "goods" extra is still added
        // to the list as null.
        orderListUtil = (OrderListUtil) getActivity().getIntent().getSerializableExtra("goods");
        storeUtil = (OrderStoreUtil) getActivity().getIntent().getSerializableExtra("order");
        orderListUtils.add(orderListUtil);
        storeUtils.add(storeUtil);
        setText();
    }

    private void setText() {
        // This branch only ever makes addLayout visible and never hides it. When getYufu returns
        // anything other than "0", the view keeps the visibility set in the layout file. A null
        // getYufu result throws here.
        if (storeUtil.getYufu().equals("0")) {
            addLayout.setVisibility(View.VISIBLE);
        }

        nameText.setText(storeUtil.getOrderName());
        phoneText.setText(storeUtil.getOrderPhone());
        addText.setText(storeUtil.getOrderAdd());
        // Order types 3, 4 and 6 show no QR code
        if (storeUtil.getType().equals("3") || storeUtil.getType().equals("4")
                || storeUtil.getType().equals("6")) {
            codeImage.setVisibility(View.GONE);
            codeText.setVisibility(View.GONE);
        } else {
            codeText.setVisibility(View.VISIBLE);
            codeImage.setVisibility(View.VISIBLE);
            // The order code string is the image URI, and the image loads asynchronously into
            // codeImage.
            ImageLoader.getInstance().displayImage(storeUtil.getOrderCode(), codeImage, Constants.IM_IMAGE_OPTIONS);
        }
        detailAdapter = new OrderDetailAdapter(getActivity(), orderListUtils, storeUtils);
        detailAdapter.notifyDataSetChanged();
        orderList.setAdapter(detailAdapter);
        // The loop expands every group, so all child rows show without a tap. The group count
        // comes from the adapter built over the two lists.
        for (int j = 0; j < detailAdapter.getGroupCount(); j++) {
            orderList.expandGroup(j);
        }
        // Unlike the grouped list, this adapter receives the single storeUtil rather than the
        // list.
        infoAdapter = new OrderDetailInfoAdapter(getActivity(), storeUtil);
        infoAdapter.notifyDataSetChanged();
        myListView.setAdapter(infoAdapter);
    }
}
