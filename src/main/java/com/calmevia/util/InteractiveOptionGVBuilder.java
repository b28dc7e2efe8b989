/*
 * Fills an interactive option GridView from a list of option models and tracks a single selection.
 * setOptionsGridAdapter builds one map per option, attaches the adapter, sizes the grid and
 * registers this object as the click listener. Each click swaps the background image of the
 * previous and the new item, refreshes the adapter and posts the chosen position, name and id to
 * the handler as an INTERACTIVE_OPTION_MSG message. setOptionsGridAdapter must run before any
 * click, since onItemClick uses the adapter it creates.
 */
package com.calmevia.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.calmevia.adapter.InteractiveOptionGridAdapter;
import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InteractiveOptionGVBuilder implements AdapterView.OnItemClickListener {

    // 互动竞猜选项列表
    private ArrayList<InteractiveOptionModel> mInteractiveOptionList = new ArrayList<InteractiveOptionModel>();

    private ArrayList<Map<String, Object>> mOptionList;

    private BaseAdapter mOptionGridAdapter;

    // 互动竞猜选项GridView
    private GridView mInteractiveOptionsGrid;

    // 当前选中的选项GridView的Position
    private int mOptionItemPosition;

    private String mSelectedOptionId;

    private String mSelectedOptionName;

    /**
     * Each instance reports its picks to the handler it was built with.
     */
    private Handler mOptionSelectedHandler;

    private Context mContext;

    public InteractiveOptionGVBuilder(Context context,
            ArrayList<InteractiveOptionModel> mInteractiveOptionList,
            GridView mInteractiveOptionsGrid, BaseAdapter mOptionGridAdapter,
            Handler mOptionSelectedHandler) {
        this.mContext = context;
        this.mInteractiveOptionList = mInteractiveOptionList;
        this.mInteractiveOptionsGrid = mInteractiveOptionsGrid;
        this.mOptionSelectedHandler = mOptionSelectedHandler;
    }

    public InteractiveOptionGridAdapter setOptionsGridAdapter() {
        mOptionGridAdapter = new InteractiveOptionGridAdapter(mContext,
                getOptionsGridData());
        mInteractiveOptionsGrid.setAdapter(mOptionGridAdapter);
        // The grid height is the item height dimension times the value QGUtils.getGridViewHeight
        // returns for the list: an 80 px item height and a result of 3 give 240 px. The grid must
        // already have layout params for this line to work.
        mInteractiveOptionsGrid.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.interactive_options_grid_item_height) * QGUtils.getGridViewHeight(mInteractiveOptionList);
        mInteractiveOptionsGrid.setOnItemClickListener(this);

        return (InteractiveOptionGridAdapter) mOptionGridAdapter;
    }

    /**
     * Each map holds the background drawable id under "option_img_bg" plus the option's image and
     * name. The list is rebuilt on every call and handed to the adapter.
     */
    private ArrayList<Map<String, Object>> getOptionsGridData() {
        mOptionList = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < mInteractiveOptionList.size(); i++) {
            Map<String, Object> mItemOption = new HashMap<String, Object>();
            mItemOption.put("option_img_bg",
                    R.drawable.interactive_list_grid_item_img);
            mItemOption.put("option_img", mInteractiveOptionList.get(i)
                    .getOptionImg());
            mItemOption.put("option_txt", mInteractiveOptionList.get(i)
                    .getOptionName());
            mOptionList.add(mItemOption);
        }

        return mOptionList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        mSelectedOptionId = mInteractiveOptionList.get(position).getOptionId();
        mSelectedOptionName = mInteractiveOptionList.get(position)
                .getOptionName();

        // mOptionItemPosition starts at 0, so the first click resets item 0's background before
        // highlighting the clicked item. Clicking the selected item again leaves it highlighted
        // and still posts a message.
        ChangeOptionGridImg(mOptionItemPosition, false);
        ChangeOptionGridImg(position, true);
        mOptionGridAdapter.notifyDataSetChanged();
        mOptionItemPosition = position;

        sendOptionSelectedHandler(mOptionItemPosition, mSelectedOptionName,
                mSelectedOptionId, mOptionSelectedHandler);
    }

    /**
     * Being static, it can post the same message without an instance. Any receiver must read the
     * keys selected_option_position, selected_option_name and selected_option_id. A null handler
     * throws NullPointerException.
     */
    public static void sendOptionSelectedHandler(int mOptionItemPosition,
            String mSelectedOptionName, String mSelectedOptionId,
            Handler mOptionSelectedHandler) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("selected_option_position", mOptionItemPosition);
        mBundle.putString("selected_option_name", mSelectedOptionName);
        mBundle.putString("selected_option_id", mSelectedOptionId);
        Message msg = new Message();
        msg.what = InteractiveListActivity.INTERACTIVE_OPTION_MSG;
        msg.setData(mBundle);

        mOptionSelectedHandler.sendMessage(msg);
    }

    /**
     * Edits the item's map in place to swap its background drawable. A failed cast or a missing
     * item is caught and printed, and the item then keeps its old background.
     */
    private void ChangeOptionGridImg(int selectedItem, boolean selected) {
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) mInteractiveOptionsGrid.getItemAtPosition(selectedItem);
            if (selected) {
                map.put("option_img_bg", R.drawable.interactive_list_grid_item_on_img);
            } else {
                map.put("option_img_bg", R.drawable.interactive_list_grid_item_img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
