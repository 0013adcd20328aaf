/*
 * One page of the order list: a ListView filled by MyOrdersAdapter for one side (orderType) and
 * one set of statuses, inside a SwipeRefreshLayout. The constructor stores type and statuses in
 * both fields and the arguments bundle. initData reads them back from the arguments, so a page the
 * system rebuilds keeps the same values. Tapping an order opens OrderDetailActivity for request
 * 509; a reply with ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE reloads the list. The parent fragment
 * calls setOrderType and then notifyDataSetChanged to switch sides.
 */
package cn.nordalor.chengjiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.nordalor.base.BaseFragment;
import cn.nordalor.chengjiao.R;
import cn.nordalor.chengjiao.activity.OrderDetailActivity;
import cn.nordalor.chengjiao.adapter.MyOrdersAdapter;
import cn.nordalor.chengjiao.vo.OrderVo;

import java.lang.reflect.Field;

/**
 * 我的订单item页
 */
public class MyOrdersItemFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 订单状态变更后需刷新页面的结果码
     */
    public final static int ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE = 95577;

    private SwipeRefreshLayout informationItemsSwipe;
    private ListView ordersLv;
    private OrderVo.OrderStatus[] statuses;
    private MyOrdersAdapter ordersAdapter;
    private String orderType;

    /**
     * Stores type and statuses in the arguments too, so they survive the system recreating the
     * page.
     */
    public MyOrdersItemFragment(String type, OrderVo.OrderStatus[] status) {
        this.orderType = type;
        this.statuses = status;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putSerializable("status", status);
        setArguments(args);
    }

    /**
     * For the system, which restores the page from its arguments.
     */
    public MyOrdersItemFragment() {
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.listview_myorders, null);
    }

    @Override
    public void initData(View view) {
        // Needs arguments: set by the two-argument constructor, or restored by the system for a
        // page rebuilt through the empty constructor. These values override the fields.
        orderType = getArguments().getString("type");
        statuses = (OrderVo.OrderStatus[]) getArguments().getSerializable("status");
        // 接收全部订单所显示的listView以及其容器
        informationItemsSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe_information_items);
        ordersLv = (ListView) view.findViewById(R.id.lv_information_item);
        ordersLv.setVisibility(ListView.VISIBLE);

        // The adapter gets the activity, side and statuses once; later side changes go through
        // setOrderType on it.
        ordersAdapter = new MyOrdersAdapter(getActivity(), orderType, statuses);
        ordersLv.setAdapter(ordersAdapter);
        ordersLv.setOnItemClickListener(this);

        informationItemsSwipe.setColorSchemeColors(getResources().getColor(R.color.white));
        informationItemsSwipe.setSize(SwipeRefreshLayout.LARGE);
        informationItemsSwipe.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.orange));
        // Pull distance in pixels before a refresh starts.
        informationItemsSwipe.setDistanceToTriggerSync(50);
        informationItemsSwipe.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored, so tapping it does nothing.
        OrderVo order = (OrderVo) ordersAdapter.getItem(position);
        if (order != null) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("intent_order_type", orderType);
            intent.putExtra("intent_order_id", order.getId());
            // 509 is the request code that onActivityResult checks.
            startActivityForResult(intent, 509);
        }
    }

    /**
     * Does nothing until initData has built the adapter. The side still applies later, because
     * setOrderType also writes the arguments.
     */
    public void notifyDataSetChanged() {
        if (ordersAdapter != null) {
            ordersAdapter.setOrderType(orderType);
            ordersAdapter.reloadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when both the request code is 509 and the result code is the status-change
        // code.
        if (requestCode == 509 && resultCode == ACTIVITY_REQUEST_CODE_ORDERSTATUS_CHANGE) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection after
            // detach; a missing field is rethrown unchecked.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRefresh() {
        // Waits 500 ms, calls reloadData, then stops the spinner as soon as that call returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ordersAdapter.reloadData();
                informationItemsSwipe.setRefreshing(false);
            }
        }, 500);
    }

    public void setOrderType(String flagType) {
        this.orderType = flagType;
        // Also written into the arguments, so a view built later by initData uses the new side.
        getArguments().putString("type", flagType);
    }
}
