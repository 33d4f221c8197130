/*
 * Shows the user's notifications in a pull-to-refresh list, opens one for reading, and deletes one
 * after a confirmation dialog. Work runs on ThreadPoolManager: getList_Runnable posts a page
 * request (what 154) and delete_Runnable a delete request (what 155). Both answer through the
 * shared callback, which advances pageIndex and feeds messageAdapter. pageIndex, notificationId
 * and the isRefershFirst and isLoadMore flags are shared between the UI listeners, the runnables
 * and the callback, so each request reads whatever the last listener stored.
 */
package com.belmebex.herbuy101.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;
import telromex.util.used.view.XListView;

public class MyMessageActivity extends AymActivity
{

    /**
     * Starts at page 1 with load-more disabled until a page response enables it. It hides the buy
     * button in the no-data layout and requests the first page at once.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        initActivityTitle(getString(R.string.title_activity_my_message),true);
        ViewUtils.inject(this);
        pageIndex = 1;
        xlist.setPullLoadEnable(false);
        xlist.setPullRefreshEnable(true);
        xlist.setXListViewListener(onLoadMore);
        xlist.setOnItemClickListener(message);
        xlist.setOnItemLongClickListener(deleteItem);
        loadingToast.dismiss();
        ((TextView)loading_no_data_message.findViewById(R.id.strnodata)).setText(R.string.nomessage);
        ((Button)loading_no_data_message.findViewById(R.id.shopping_cart_home_buy)).setVisibility(View.GONE);
        ThreadPoolManager.getInstance().execute(getList_Runnable);
    }

    /**
     * Builds a new dialog on each call. A long press has already stored notificationId by then,
     * and delete_Runnable reads it after confirmation.
     */
    public void dialog()
    {
    	dialogLogin = new Dialog(MyMessageActivity.this, R.style.loginDialogTheme);
    	dialogLogin.setCanceledOnTouchOutside(false);
    	dialogLogin.setCancelable(true);
        View view = LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.dialog, null);
        dialog_name = (TextView)view.findViewById(R.id.dialog_name);
        dialog_name.setText(getString(R.string.are_you_sure_you_delete_the_message));
        dialog_confirm = (TextView)view.findViewById(R.id.dialog_confirm);
        dialog_confirm.setText(getString(R.string.affirm));
        dialog_cancel=(TextView)view.findViewById(R.id.dialog_cancel);
        dialog_cancel.setText(getString(R.string.not_cancel));
        dialogLogin.setContentView(view);

        dialog_confirm.setOnClickListener(onClickListener);
        dialog_cancel.setOnClickListener(onClickListener);
        dialogLogin.show();
    
    }

    private View.OnClickListener onClickListener = new android.view.View.OnClickListener()
    {

        public void onClick(View v)
        {
            int id = v.getId();
            switch(id)
            {
            // Confirm starts the delete on a pool thread and closes the dialog; the list is
            // refreshed later, in the 155 branch of callback.
            case R.id.dialog_confirm: {

                loadingToast.dismiss();
                ThreadPoolManager.getInstance().execute(delete_Runnable);
                dialogLogin.cancel();
            }
                break;

            case R.id.dialog_cancel: {
            	dialogLogin.cancel();
            }
                break;
            default:
                break;
            }

        }

    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The item click starts MyMessageContentActivity with request code 2, and that activity
        // sets result 2 when it finishes. So this match reloads from page 1 after a message has
        // been viewed.
        if(requestCode == resultCode)
        {
            pageIndex = 1;
            loadingToast.dismiss();
            ThreadPoolManager.getInstance().execute(getList_Runnable);
        }
    }

    /**
     * The callback increments pageIndex before calling this, so pageIndex 2 means the first page
     * just arrived: the list is replaced and a new adapter is set. Any later page is appended to
     * data_pageIndex and the existing adapter is notified. The empty view follows the total item
     * count, not this page alone.
     */
    private void messageAdapter(List list)
    {
        if(2 == pageIndex)
        {
            data_pageIndex = list;
            myMessageAdapter = new MyMessageAdapter(data_pageIndex, this);
            xlist.setAdapter(myMessageAdapter);
        } else
        {
            data_pageIndex.addAll(list);
            myMessageAdapter.notifyDataSetChanged();
        }
        if(data_pageIndex.size() == 0)
        {
            loading_no_data_message.setVisibility(View.VISIBLE);
        } else
        {
            loading_no_data_message.setVisibility(View.GONE);
        }
        validateData(list);
    }

    /**
     * Load-more stays enabled only when the page size is a non-zero multiple of 10: 30 items
     * enable it, 7 or 0 disable it. This runs last in messageAdapter, so it overrides the
     * setPullLoadEnable(true) the callback set just before.
     */
    private void validateData(List list)
    {
        if(list.size() % 10 == 0 && list.size() != 0)
            xlist.setPullLoadEnable(true);
        else
            xlist.setPullLoadEnable(false);
    }

    /**
     * The callback calls this on every successful response to end both the refresh and the
     * load-more indicators.
     */
    private void onLoad()
    {
        xlist.stopRefresh();
        xlist.stopLoadMore();
        xlist.setRefreshTime(getString(R.string.txt_time_just));
    }

    AdapterView.OnItemClickListener message = new AdapterView.OnItemClickListener()
    {

        // The row position is reduced by one to index data_pageIndex, so row 1 reads item 0. A
        // missing NotificationId becomes -1 and is still sent as text.
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            notificationId = data_pageIndex.get(position - 1).getInt("NotificationId",-1);
            Intent myMessageContent = new Intent(MyMessageActivity.this,MyMessageContentActivity.class);
            myMessageContent.putExtra("notificationId", "" + notificationId);
            startActivityForResult(myMessageContent, 2);
        }

    };

    AdapterView.OnItemLongClickListener deleteItem = new AdapterView.OnItemLongClickListener()
    {

        // Stores the row and id for the later delete, then asks for confirmation. Returning true
        // consumes the press, so no item click follows.
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
        {
        	MyMessageActivity.this.position=position;
        	notificationId = data_pageIndex.get(position - 1).getInt("NotificationId",-1);
        	dialog();
            return true;
        }

    }
	
;

    /**
     * 请求列表
     */
    private Runnable getList_Runnable = new Runnable()
    {

        public void run()
        {
            try
            {
                // Nothing is requested while the stored user id is empty. Page is 1-based, and
                // each request asks for 30 items.
                if(!"".equals(sp.getString("id","")))
                {
                	JsonMap<String ,Object> params = new JsonMap<String, Object>();
                	
                	params.put("Page", pageIndex);
                	params.put("PageSize", 30);
                    mGetData.doPost(callback, "https://api.shop.example/Notify/GetList/"
                            + sp.getString("id",""), params, 154);
                }
            }
            catch(Exception e)
            {
                // Clearing isRefershFirst lets the next pull-to-refresh start a new request after
                // a failure here.
                e.printStackTrace();
                loadingToast.dismiss();
                isRefershFirst = false;
            }
        }

    };

    /**
     * 删除消息
     */
    private Runnable delete_Runnable = new Runnable()
    {

        public void run()
        {
            try
            {
                // Uses the notificationId stored by the last long press; what 155 selects the
                // delete branch in callback.
                mGetData.doPost(callback, "https://api.shop.example/Notify/Delete/"
                        + notificationId, 155,false);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                loadingToast.dismiss();
                isRefershFirst = false;
            }
        }

    };

    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack()
    {

        @Override
        public void response(JsonMap<String,Object> data, int what, int index)
        {
            // On success, the refresh guard is cleared, the indicators stop and the loading toast
            // closes before the branch for this request runs.
            if(GetData.HTTP_RESULT_STATUES_SUCCESS == index)
            {
                isLoadMore = true;
                isRefershFirst = false;
                onLoad();
                loadingToast.dismiss();
                switch(what)
                {
                case 154:
                	// Incremented before messageAdapter, so that method sees 2 after the first
                	// page. An empty List shows the footer text and stops further load-more.
                	pageIndex++;
                	List<JsonMap<String, Object>> list=data.getList_JsonMap("List");
                    // onLoadMore reads PageCount as the size of the last page received.
                    PageCount = list.size();
                    if(PageCount<1){
            			xlist.setFooterText();
            			isLoadMore=false;
            		}else{
            			xlist.setPullLoadEnable(true);
            			isLoadMore=true;
            			xlist.setFooterText(false);
            		}
                    messageAdapter(list);
                    break;

                case 155:
                	// A successful delete reloads from page 1 instead of removing the row locally,
                	// so the deleted row disappears through a fresh fetch.
                	if(data.getBoolean("IsSuccess")){
                		pageIndex=1;
                        loadingToast.dismiss();
                        ThreadPoolManager.getInstance().execute(getList_Runnable);
                        toast.showToast(getString(R.string.ShoppingCart_Dialog_tishi));
                	}else{
                		toast.showToast(data.getStringNoNull("ErrorMessage"));
                	}
                    // 此处去调用删除成功提示 并且刷新数据
                    break;
                }
            }else{
            	toast.showToast(data.getString("error_msg"));
            }
        }

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,int index) {

		}

    };

    private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener()
    {

        public void onRefresh()
        {
            // isRefershFirst blocks repeated refresh requests until a successful response or a
            // caught failure clears it.
            if(!isRefershFirst)
            {
                pageIndex=1;
                ThreadPoolManager.getInstance().execute(getList_Runnable);
                isRefershFirst = true;
            }
        }

        public void onLoadMore()
        {
        	// An empty last page only closes the indicator. Otherwise isLoadMore, set true by each
        	// successful response, allows one request and is then cleared. A second pull before
        	// the reply therefore only closes the indicator.
        	if(PageCount<1){
        		onLoad();
        	}else{
	            if(isLoadMore)
	                ThreadPoolManager.getInstance().execute(getList_Runnable);
	            else
	            	onLoad();
	            isLoadMore = false;
        	}
        }

    };
    
    /**
     * Renders message rows from the list it is given, which is data_pageIndex itself. Pages that
     * messageAdapter appends appear after notifyDataSetChanged.
     */
    class MyMessageAdapter extends BaseAdapter
    {
        private List<JsonMap<String, Object>> data;
        private Context context;
        private LayoutInflater mInflater;

        

        public MyMessageAdapter(List<JsonMap<String, Object>> data,
				Context context) {
			super();
			this.data = data;
			this.context = context;
			mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
        {
            return data.size();
        }

        public Object getItem(int position)
        {
            return data.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	MyMessage myMessage=null;
            // Views are looked up once per inflated row and kept in the tag holder, so recycled
            // rows skip the injection.
            if(null==convertView){
            	convertView=mInflater.inflate(R.layout.my_message_item, null);
            	myMessage=new MyMessage();
            	ViewUtils.inject(myMessage, convertView);
            	convertView.setTag(myMessage);
            }else{
            	myMessage=(MyMessage) convertView.getTag();
            }
            // A missing IsRead counts as unread and gets the unread icon.
            boolean IsRead=data.get(position).getBoolean("IsRead", false);
            if(IsRead){
            	 myMessage.message_iv_isread.setBackgroundResource(R.drawable.read_mail);
            }else{
            	 myMessage.message_iv_isread.setBackgroundResource(R.drawable.unread_mail);
            }
            myMessage.message_tv_notifytype.setText(data.get(position).getStringNoNull("Title", ""));
            
            String CreateTime=data.get(position).getStringNoNull("CreateTime", "");
           
            myMessage.message_tv_time.setText(stringManipulation(CreateTime));
            myMessage.message_tv_title.setText(data.get(position).getStringNoNull("NotifyTypeStr", ""));
            myMessage.message_tv_content.setText(data.get(position).getStringNoNull("Content", ""));

            return convertView;
        }
        
        /**
         * Cuts everything from the last ':' and replaces 'T' with a space, so a time part 10:30:45
         * becomes 10:30. With no ':' the substring call throws; the exception is caught and an
         * empty string is returned.
         */
        public String stringManipulation(String content)
    	{
    		String data = "";
    		try
    		{
    			
    			int indexOf = content.lastIndexOf(":");// 去掉 秒
    			content = content.substring(0, indexOf);
    			data = content.replace("T", " ");
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		return data;
    	}
        
        /**
         * ViewUtils.inject fills these fields from the ids in their annotations.
         */
        private class MyMessage{
        	@com.lidroid.xutils.view.annotation.ViewInject(R.id.message_iv_isread)
        	private ImageView message_iv_isread;
        	@com.lidroid.xutils.view.annotation.ViewInject(R.id.message_tv_notifytype)
        	private TextView message_tv_notifytype;
        	@com.lidroid.xutils.view.annotation.ViewInject(R.id.message_tv_time)
        	private TextView message_tv_time;
        	@com.lidroid.xutils.view.annotation.ViewInject(R.id.message_tv_title)
        	private TextView message_tv_title;
        	@com.lidroid.xutils.view.annotation.ViewInject(R.id.message_tv_content)
        	private TextView message_tv_content;
        	
        }

    }

	@ViewInject(id = R.id.my_message_xlist_telromex)
	private XListView xlist;
	@ViewInject(id = R.id.loading_no_data_message)
	private RelativeLayout loading_no_data_message;
	@ViewInject(id = R.id.loading_failed_message)
	private RelativeLayout loading_failed_message;
	/**
	 * 1-based page for the next list request. It is reset to 1 for refresh, reload and after a
	 * delete, and incremented on each page response.
	 */
	private int pageIndex;
	private int PageCount;
	private boolean isLoadMore;
	/**
	 * True while a refresh request is pending, so onRefresh does not start another.
	 */
	private boolean isRefershFirst;
	private List<JsonMap<String, Object>> data_pageIndex;
	private MyMessageAdapter myMessageAdapter;
	/**
	 * Id of the message being opened or deleted, shared by the listeners and delete_Runnable.
	 */
	private int notificationId;
	private Dialog dialogLogin;
	private TextView dialog_name;
	private TextView dialog_confirm;
	private TextView dialog_cancel;
	private String orderNumber;
	private int position;

}
