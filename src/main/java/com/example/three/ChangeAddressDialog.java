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
			"110000 北京|110100 北京:110101 东城区,110102 西城区,110105 朝阳区,110106 丰台区,110108 海淀区",
			"120000 天津|120100 天津:120101 和平区,120102 河东区,120103 河西区,120104 南开区",
			"130000 河北|130100 石家庄:130102 长安区,130104 桥西区,130105 新华区|130200 唐山:130202 路南区,130203 路北区",
			"310000 上海|310100 上海:310101 黄浦区,310104 徐汇区,310105 长宁区,310106 静安区,310107 普陀区,310109 虹口区,310110 杨浦区,310112 闵行区,310113 宝山区,310115 浦东新区",
			"320000 江苏|320100 南京:320102 玄武区,320104 秦淮区,320105 建邺区,320106 鼓楼区|320200 无锡:320205 锡山区,320206 惠山区,320211 滨湖区|320500 苏州:320505 虎丘区,320506 吴中区,320507 相城区,320508 姑苏区",
			"330000 浙江|330100 杭州:330102 上城区,330105 拱墅区,330106 西湖区,330108 滨江区|330200 宁波:330203 海曙区,330205 江北区,330212 鄞州区|330300 温州:330302 鹿城区,330303 龙湾区,330304 瓯海区",
			"350000 福建|350100 福州:350102 鼓楼区,350103 台江区,350104 仓山区|350200 厦门:350203 思明区,350205 海沧区,350206 湖里区,350211 集美区",
			"370000 山东|370100 济南:370102 历下区,370103 市中区,370104 槐荫区|370200 青岛:370202 市南区,370203 市北区,370211 黄岛区,370212 崂山区",
			"420000 湖北|420100 武汉:420102 江岸区,420103 江汉区,420106 武昌区,420111 洪山区",
			"440000 广东|440100 广州:440103 荔湾区,440104 越秀区,440105 海珠区,440106 天河区,440111 白云区|440300 深圳:440303 罗湖区,440304 福田区,440305 南山区,440306 宝安区,440307 龙岗区|440600 佛山:440604 禅城区,440605 南海区,440606 顺德区",
			"500000 重庆|500100 重庆:500103 渝中区,500105 江北区,500106 沙坪坝区,500112 渝北区",
			"510000 四川|510100 成都:510104 锦江区,510105 青羊区,510106 金牛区,510107 武侯区,510108 成华区" };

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
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		provinces = new String[AREAS.length];
		for (int i = 0; i < AREAS.length; i++) {
			provinces[i] = AREAS[i].substring(0, AREAS[i].indexOf('|'));
		}
		setItems(provinceList, provinces, checkJoin ? strProvince : null);
		updateCities(checkJoin ? strCity : null, checkJoin ? strArea : null);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
		parent.addView(list, new LinearLayout.LayoutParams(0, (int) (240 * getContext().getResources().getDisplayMetrics().density), 1));
		return list;
	}

	/** 选中的省变了：刷新市和区 */
	private void updateCities(String city, String area) {
		String province = AREAS[provinceList.getCheckedItemPosition()];
		cities = province.substring(province.indexOf('|') + 1).split("\\|");
		setItems(cityList, cities, city);
		updateAreas(area);
	}

	/** 选中的市变了：刷新区 */
	private void updateAreas(String area) {
		String city = cities[cityList.getCheckedItemPosition()];
		areas = city.substring(city.indexOf(':') + 1).split(",");
		setItems(areaList, areas, area);
	}

	private void setItems(ListView list, String[] items, String selected) {
		String[] names = new String[items.length];
		int value = 0;
		for (int i = 0; i < items.length; i++) {
			names[i] = name(items[i]);
			if (names[i].equals(selected)) {
				value = i;
			}
		}
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
		list.setItemChecked(value, true);
		list.setSelection(value);
	}

	private static String name(String item) {
		int end = item.indexOf(':');
		return item.substring(item.indexOf(' ') + 1, end < 0 ? item.length() : end);
	}

	private static HashMap<String, String> map(String item) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AreaName", name(item));
		map.put("AreaId", item.substring(0, item.indexOf(' ')));
		return map;
	}

	/** 初始选中的省市区（名称） */
	public void setAddress(String province, String city, String area) {
		strProvince = province;
		strCity = city;
		strArea = area;
	}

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
