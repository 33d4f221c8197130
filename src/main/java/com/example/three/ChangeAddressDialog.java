/*
 * Three-column picker for province, city and district, built in code from the AREAS strings.
 * Picking a province rebuilds the cities and districts, and picking a city rebuilds the districts.
 * 确定 passes the three checked items to the listener as maps. onCreate reads setAddress and
 * isCheckJoin once to choose the first checked names, so both must be called before the dialog is
 * first shown.
 */
package com.example.three;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;

/**
 * 省市区三级联动选择框，确定时回调三个Map（AreaName：名称，AreaId：编号）
 */
public class ChangeAddressDialog extends Dialog {

	/** 地区数据：每项为 “省编号 省名|市编号 市名:区编号 区名,区编号 区名|…”，编号同服务器的AreaId */
	private static final String[] AREAS = {
			"310000 上海|310100 上海:310101 黄浦区,310104 徐汇区,310113 宝山区,310115 浦东新区",
			"110000 北京|110100 北京:110101 东城区,110105 朝阳区,110108 海淀区",
			"440000 广东|440100 广州:440104 越秀区,440106 天河区|440300 深圳:440304 福田区,440305 南山区",
			"330000 浙江|330100 杭州:330102 上城区,330106 西湖区" };

	private ListView provinceList, cityList, areaList;
	private String[] provinces; // “编号 名称”
	private String[] cities; // “编号 名称:区,区…”
	private String[] areas; // “编号 名称”
	private String strProvince, strCity, strArea; // 初始选中的名称
	private boolean checkJoin; // show()时为true：按setAddress的名称选中
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which comes later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout lists = new LinearLayout(context);
		provinceList = list(lists);
		cityList = list(lists);
		areaList = list(lists);
		root.addView(lists);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAddressCListener != null) {
					// Every rebuild through setItems checks one row, row 0 when no name matches,
					// so these positions index the current provinces, cities and areas arrays.
					onAddressCListener.onClick(map(provinces[provinceList.getCheckedItemPosition()]),
							map(cities[cityList.getCheckedItemPosition()]), map(areas[areaList.getCheckedItemPosition()]));
				}
				dismiss();
			}
		});
		buttons.addView(cancel);
		buttons.addView(ok);
		root.addView(buttons);
		setContentView(root);
		// Called after setContentView so the window spans the full width and is only as tall as
		// its content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		provinces = new String[AREAS.length];
		for (int i = 0; i < AREAS.length; i++) {
			// A province entry is the text before the first '|', for example "310000 上海".
			provinces[i] = AREAS[i].substring(0, AREAS[i].indexOf('|'));
		}
		// The province list must be checked before updateCities runs, because updateCities reads
		// that checked position.
		setItems(provinceList, provinces, checkJoin ? strProvince : null);
		updateCities(checkJoin ? strCity : null, checkJoin ? strArea : null);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// null means no name to match, so the city and district lists reset to their first
				// rows.
				updateCities(null, null);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				updateAreas(null);
			}
		});
	}

	private ListView list(LinearLayout parent) {
		ListView list = new ListView(getContext());
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Each list is 240dp high, and equal weight with zero width makes the three columns share
		// the width evenly.
		parent.addView(list, new LinearLayout.LayoutParams(0, (int) (240 * getContext().getResources().getDisplayMetrics().density), 1));
		return list;
	}

	/** 选中的省变了：刷新市和区 */
	private void updateCities(String city, String area) {
		String province = AREAS[provinceList.getCheckedItemPosition()];
		// Everything after the first '|' is split on '|', one entry per city. For 广东 this gives
		// "440100 广州:440104 越秀区,440106 天河区" and "440300 深圳:440304 福田区,440305 南山区".
		cities = province.substring(province.indexOf('|') + 1).split("\\|");
		setItems(cityList, cities, city);
		updateAreas(area);
	}

	/** 选中的市变了：刷新区 */
	private void updateAreas(String area) {
		String city = cities[cityList.getCheckedItemPosition()];
		// The text after ':' is split on ',', so 广州 gives "440104 越秀区" and "440106 天河区".
		areas = city.substring(city.indexOf(':') + 1).split(",");
		setItems(areaList, areas, area);
	}

	private void setItems(ListView list, String[] items, String selected) {
		String[] names = new String[items.length];
		int value = 0;
		for (int i = 0; i < items.length; i++) {
			names[i] = name(items[i]);
			// If names repeat, the last match wins; a null or unmatched name leaves value at 0.
			if (names[i].equals(selected)) {
				value = i;
			}
		}
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
		// setItemChecked is what getCheckedItemPosition later returns, and setSelection scrolls
		// that row into view.
		list.setItemChecked(value, true);
		list.setSelection(value);
	}

	private static String name(String item) {
		int end = item.indexOf(':');
		// The name runs from the first space to ':' or to the end: "440100 广州:…" gives "广州" and
		// "310101 黄浦区" gives "黄浦区".
		return item.substring(item.indexOf(' ') + 1, end < 0 ? item.length() : end);
	}

	private static HashMap<String, String> map(String item) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AreaName", name(item));
		// The id is the text before the first space, for example "310000".
		map.put("AreaId", item.substring(0, item.indexOf(' ')));
		return map;
	}

	/** 初始选中的省市区（名称） */
	public void setAddress(String province, String city, String area) {
		strProvince = province;
		strCity = city;
		strArea = area;
	}

	/**
	 * Only onCreate reads this flag, so changing it after the dialog has been created has no
	 * effect on the lists.
	 */
	public void isCheckJoin(boolean check) {
		checkJoin = check;
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	/** 确定选择的回调 */
	public interface OnAddressCListener {
		void onClick(HashMap<String, String> province, HashMap<String, String> city, HashMap<String, String> area);
	}
}
