/*
 * Adapter for a list of route entries, where each row shows a place with a remark and a time,
 * drawn as a dot on a vertical line. getView inflates a new row view on every call and styles it
 * by the row's position and the list size: the first entry gets a red dot and red text, and the
 * line above it is hidden. Lines are coloured or hidden so that the line appears to start at the
 * first entry and end at the last. setList replaces the list and refreshes the view.
 */
package com.belmebex.herbuy101.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.GetRouteBean.ListEntry;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter{

	private Context context;
	private List<ListEntry> list;
	public List<ListEntry> getList() {
		return list;
	}
	
	public void setList(List<ListEntry> list) {
		this.list = list;
		//更新数据
		notifyDataSetChanged();
	}

	public LogisticsAdapter(Context context,List<ListEntry> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView still index the list directly.
		return list==null ? 0 :list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListEntry info = list.get(position);
		
		// convertView is not reused, so each row starts from the layout defaults and its styling
		// never leaks from another position.
		View view = View.inflate(context, R.layout.item_logistics, null);
		
		System.out.println("position="+position);
		ImageView iv_dot = (ImageView)view.findViewById(R.id.iv_dot);//小点
		View v_line = view.findViewById(R.id.v_line);//上线
		View v_line1 = view.findViewById(R.id.v_line1);//下线
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_dot_line);//上线和小点的之间
		LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.ll_wuliuxinxi);//这里的物流信息
		TextView tv_logistics_name = (TextView)view.findViewById(R.id.tv_logistics_name);//主题
		TextView tv_logistics_time = (TextView)view.findViewById(R.id.tv_logistics_time);//时间
		View v_last_line = view.findViewById(R.id.v_last_line);
				
		// With one entry, both line pieces are hidden, leaving a single red dot with red text and
		// no bottom separator.
		if(list.size()==1){
			v_line.setVisibility(View.INVISIBLE);
			v_line1.setVisibility(View.INVISIBLE);
			iv_dot.setBackgroundResource(R.drawable.wuliu_dot_red);
			tv_logistics_name.setTextColor(Color.parseColor("#FF1E64"));
			tv_logistics_time.setTextColor(Color.parseColor("#FF1E64"));
			v_last_line.setVisibility(View.GONE);
		}
		// With two entries, row 0 hides its upper line and colours its lower one. Row 1 is always
		// the last row, so it colours its upper line to meet that, and removes its lower line and
		// separator.
		if(list.size()==2){
			if(position==0){
				v_line.setVisibility(View.INVISIBLE);
				iv_dot.setBackgroundResource(R.drawable.wuliu_dot_red);
				v_line1.setBackgroundResource(R.color.sex_textColor_selected);
				tv_logistics_name.setTextColor(Color.parseColor("#FF1E64"));
				tv_logistics_time.setTextColor(Color.parseColor("#FF1E64"));
			}else if(list.size()-1==position){
				v_line.setBackgroundResource(R.color.sex_textColor_selected);
				v_line1.setVisibility(View.GONE);
				v_last_line.setVisibility(View.GONE);
			}
		}
		// With three or more entries, row 0 is styled as the first row, and row 1 colours its
		// upper line to join row 0. The last row hides its lower line and separator, and the rows
		// in between keep the layout's default look.
		if(list.size()>=3){
			if(position==0){
				v_line.setVisibility(View.INVISIBLE);
				iv_dot.setBackgroundResource(R.drawable.wuliu_dot_red);
				v_line1.setBackgroundResource(R.color.sex_textColor_selected);
				tv_logistics_name.setTextColor(Color.parseColor("#FF1E64"));
				tv_logistics_time.setTextColor(Color.parseColor("#FF1E64"));
			}else if(position==1){
				v_line.setBackgroundResource(R.color.sex_textColor_selected);
			}else if(list.size()-1==position){
				v_line1.setVisibility(View.INVISIBLE);
				v_last_line.setVisibility(View.GONE);
			}
			
		}
		
		// The address and remark are joined with two spaces. The time is shown as stored.
		tv_logistics_name.setText(info.AcceptAddress +"  "+info.Remark);
		tv_logistics_time.setText(info.AcceptTime);
		return view;
	}

}
