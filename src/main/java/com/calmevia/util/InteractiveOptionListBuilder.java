/*
 * Turns a list of InteractiveOptionModel entries into a single-choice list. setOptionListAdapter
 * builds image-and-text rows, binds them to the ListView, sizes the view and registers this object
 * for clicks. Each click records the option's id and name, moves the checked image from the
 * previous row to the clicked one by editing the adapter's row maps in place, and passes position,
 * name and id on for delivery to the handler.
 */
package com.calmevia.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calmevia.entity.InteractiveOptionModel;
import com.calmevia.ui.R;
import com.calmevia.ui.interactive.InteractiveListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InteractiveOptionListBuilder implements AdapterView.OnItemClickListener
{
	private Context mContext;
	private ArrayList<Map<String, Object>> mOptionList;
	/**
	 * Each builder reports its selections to the handler it was constructed with.
	 */
	private Handler mOptionSelectedHandler;
	private ArrayList<InteractiveOptionModel> mInteractiveOptionList = new ArrayList<InteractiveOptionModel>();
	private ListView mInteractiveOptionListView;
	private BaseAdapter mOptionAdapter;
	/**
	 * Row currently shown as checked; it starts at 0, so the first click resets row 0 before
	 * checking the clicked row.
	 */
	private int mOptionItemPosition;
	private String mSelectedOptionId;
	private String mSelectedOptionName;

	public InteractiveOptionListBuilder(Context context, ArrayList<InteractiveOptionModel> interactiveOptionList, ListView interactiveOptionListView, BaseAdapter optionAdapter, Handler optionSelectedHandler)
	{
		mContext = context;
		mInteractiveOptionList = interactiveOptionList;
		mInteractiveOptionListView = interactiveOptionListView;
		mOptionSelectedHandler = optionSelectedHandler;
		mOptionAdapter = optionAdapter;
	}

	public SimpleAdapter setOptionListAdapter()
	{
		//创建一个SimpleAdapter,绑定列表到一个数据源
		mOptionAdapter = new SimpleAdapter(mContext, getOptionsData(), R.layout.interactive_content_options_item, new String[] { "option_img", "option_txt" }, new int[] { R.id.interactive_content_options_item_img, R.id.interactive_content_options_item_txt });
		mInteractiveOptionListView.setAdapter(mOptionAdapter);
		// The cast truncates only the dimension, before it is multiplied by what
		// QGUtils.getListViewHeight returns for the options: 48.6 px and 3 gives 48 * 3 = 144 px.
		mInteractiveOptionListView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.interactive_list_option_item_height) * QGUtils.getListViewHeight(mInteractiveOptionList);
		mInteractiveOptionListView.setOnItemClickListener(this);

		return (SimpleAdapter) mOptionAdapter;
	}
	
	/** 添加Adapter的数据(ArrayList<HashMap<String, Object>>) */
	private ArrayList<Map<String, Object>> getOptionsData()
	{
		// Rebuilt on each call; every row starts with the unchecked image, and the map keys must
		// match the from-keys given to the SimpleAdapter.
		mOptionList = new ArrayList<Map<String, Object>>();
		Map<String, Object> mItemOption;
		
		for (int i = 0; i < mInteractiveOptionList.size(); i++) // 添加Adapter数据
		{
			mItemOption = new HashMap<String, Object>();
			mItemOption.put("option_img", R.drawable.btn_content_options_item_check_bg); // 将图片id添加到hashmap中
			mItemOption.put("option_txt", mInteractiveOptionList.get(i).getOptionName()); // 将文字添加到hashmap中
			mOptionList.add(mItemOption); 
		}
		
		return mOptionList;// 返回添加好数据的ArrayList<HaspMap<String, Object>>
	}

	/** 改变RadioButton的背景 */
	private void ChangeRadioImg(int position, boolean bn) 
	{
		// Edits the row's HashMap returned by getItem, so the image only redraws after
		// notifyDataSetChanged. Any exception, such as a failed cast, is printed and that row
		// keeps its image.
		try
		{
			HashMap<String, Object> map = (HashMap<String, Object>) mOptionAdapter.getItem(position);
			
			if (bn)
			{
				map.put("option_img", R.drawable.btn_content_options_item_check_on);
			}
			else 
			{
				map.put("option_img", R.drawable.btn_content_options_item_check_bg);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		mSelectedOptionId = mInteractiveOptionList.get(position).getOptionId();
		mSelectedOptionName = mInteractiveOptionList.get(position).getOptionName();
		// With row 2 checked and row 4 clicked, row 2 is unchecked, row 4 is checked, the list
		// redraws and 4 is stored. Because the old row is unchecked first, a repeat click on the
		// same row leaves it checked.
		ChangeRadioImg(mOptionItemPosition, false);
		ChangeRadioImg(position, true);
		mOptionAdapter.notifyDataSetChanged(); // 改变SimpleAdapter的数据
		mOptionItemPosition = position;
		// Sends through InteractiveOptionGVBuilder's helper with this builder's handler, not
		// through the method below.
		InteractiveOptionGVBuilder.sendOptionSelectedHandler(mOptionItemPosition, mSelectedOptionName, mSelectedOptionId, mOptionSelectedHandler);
	}
	
	/**
	 * Posts what = 1 with position, name and id in the Bundle to this builder's handler.
	 */
	public void sendOptionSelectedHandler(int mOptionItemPosition, String mSelectedOptionName, String mSelectedOptionId)
	{
		// The handler must read these same three keys from msg.getData().
		Bundle mBundle = new Bundle();
	
		mBundle.putInt("selected_option_position", mOptionItemPosition);
		mBundle.putString("selected_option_name", mSelectedOptionName);
		mBundle.putString("selected_option_id", mSelectedOptionId);
		
		Message msg = new Message();
		
		msg.what = InteractiveListActivity.INTERACTIVE_OPTION_MSG;
		msg.setData(mBundle);
		mOptionSelectedHandler.sendMessage(msg);
	}
}
