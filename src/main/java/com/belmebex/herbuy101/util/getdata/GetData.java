/*
 * Sends JSON bodies by HTTP POST and hands the parsed reply to a ResponseCallBack through an
 * Android Handler. Each doPost overload turns its parameters into a JSON string and calls post.
 * post checks connectivity, then runs the request and reads the body on the calling thread. It
 * reports the outcome as a Message: what selects the result, arg1 carries the caller's mark and
 * arg2 picks list or map parsing. handleMessage turns that message into callback calls with one of
 * the HTTP_RESULT_STATUES codes, reading the callback from a field that post writes.
 */
package com.belmebex.herbuy101.util.getdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.belmebex.herbuy101.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

import telromex.util.used.json.JsonMap;
import telromex.util.used.json.JsonMapOrListJsonMap2JsonUtil;
import telromex.util.used.json.JsonParseHelper;
import telromex.util.used.log.Log;
import telromex.util.used.toast.ToastUtil;

/**
 * 工具，网络数据获取：
 * <li>发送POST请求，结果通过Handler交给回调接口处理
 * <li>网络请求判断
 * <li>Json处理
 * 
 * 调用方法：JsonMap参数请求  doPost(ResponseCallBack callBack,String pathUrl, JsonMap<String, Object> params, int mark, boolean open);
 *                          doPost(ResponseCallBack callBack,String pathUrl, JsonMap<String, Object> params, int mark);
 *         ListJsonMap参数请求  doPost(ResponseCallBack callBack, String pathUrl,List<JsonMap<String,Object>> params, int mark);
 *         0参请求  doPost(ResponseCallBack callBack, String pathUrl, int mark, boolean open);
 *                          
 * 
 */
public class GetData
{
    private final String TAG = "GetData";

    /**
     * These are the status codes passed as the third argument of every callback call; success uses
     * -1 to keep it apart from the error codes 0 to 5.
     */
    public final static int HTTP_RESULT_STATUES_TimeOut = 0;// 网络请求超时
    public final static int HTTP_RESULT_STATUES_NetNotConnected = 1;// 没有网络连接
    public final static int HTTP_RESULT_STATUES_ServerError = 2;// 服务器异常
    public final static int HTTP_RESULT_STATUES_ResultFailure = 3;// 请求数据失败
    public final static int HTTP_RESULT_STATUES_NotLoggin = 4;// 未登录
    public final static int HTTP_RESULT_STATUES_SUCCESS = -1;// 请求数据成功

    protected ToastUtil toast;	//消息
    private ResponseCallBack callBack;		//回调接口
    /**
     * Holds the HTTP status of the last response received, whether or not it was 200.
     */
    public int StatusCode;		//返回结果代码
    /**
     * Static, so it is shared by every instance; it is set only when a response returns 200.
     */
    public static int Code;	
    /**
     * Static copy of the raw reply body from the last successful request made with mark 111.
     */
    public static String Exist;	
    
    private Context context;
    private final int ConnectTimeout = 5 * 1000; // 请求资源之前建立连接的时间
    private final int ReadTimeout = 5 * 1000; //读取从服务器返回进来可以利用的数据之间的最大时间量
    
    /**
     * The doPost overloads write this flag and the handler resets it; post itself takes the flag
     * as a parameter.
     */
    private boolean open = false;		//是否解析为ListMap数据

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds this
     * object, and messages sent from post are handled there. The what values are MAX_VALUE for
     * success, MAX_VALUE-1 for a data failure, -2 for a timeout, -3 for a server error, -4 for no
     * network and -5 for not logged in.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Each failure branch builds one map with an error_msg entry and passes it to both
            // response and responseList. A callback therefore gets two calls for one failed
            // request, both with the same mark and status.
            if (msg.what == Integer.MAX_VALUE-2)   //连接超时
            {
            	Log.e("handleMessage", "SocketTimeoutException");
            	JsonMap<String, Object> jsonData = new JsonMap<String, Object>();
    			jsonData.put("error_msg", "请求失败,请重试");
    			callBack.response(jsonData, msg.arg1, HTTP_RESULT_STATUES_TimeOut);
    			ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
    			list.add(jsonData);
    			callBack.responseList(list, msg.arg1, HTTP_RESULT_STATUES_TimeOut);
            } 
            else if (msg.what == Integer.MAX_VALUE - 4)		//没有网络连接
            {
            	JsonMap<String, Object> jsonData = new JsonMap<String, Object>();
    			jsonData.put("error_msg", "请求失败,请重试");
    			callBack.response(jsonData, msg.arg1, HTTP_RESULT_STATUES_NetNotConnected);
    			ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
    			list.add(jsonData);
    			callBack.responseList(list, msg.arg1, HTTP_RESULT_STATUES_NetNotConnected);
            }
            else if (msg.what == Integer.MAX_VALUE - 3) 	//服务器异常
            {
            	JsonMap<String, Object> jsonData = new JsonMap<String, Object>();
    			jsonData.put("error_msg", "请求失败,请重试");
    			callBack.response(jsonData, msg.arg1, HTTP_RESULT_STATUES_ServerError);
    			ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
    			list.add(jsonData);
    			callBack.responseList(list, msg.arg1, HTTP_RESULT_STATUES_ServerError);
            }
            else if (msg.what == Integer.MAX_VALUE) 		//请求成功	
            {
                // On success, obj holds the body read in post, with a newline after each line.
                String msage = msg.obj.toString();
            	// arg2 comes from post. It is 0 when open was true, so the body is parsed as a
            	// list of maps and only responseList is called. It is 1 when open was false, so
            	// the body is parsed as one map and only response is called.
            	if(msg.arg2 == 0)
            	{
            		open = false;
            		List<JsonMap<String, Object>> listdata = JsonParseHelper.getList_JsonMap(msage);
            		callBack.responseList(listdata, msg.arg1, HTTP_RESULT_STATUES_SUCCESS);
            	}
            	else if(msg.arg2 == 1)
            	{
            		Log.d(TAG,"strResult:"+msage);
            		JsonMap<String, Object> data = JsonParseHelper.getJsonMap(msage);
            		callBack.response(data, msg.arg1, HTTP_RESULT_STATUES_SUCCESS);
            	}
            } 
            else if (msg.what == Integer.MAX_VALUE - 1) 	//请求数据失败
            {
            	JsonMap<String, Object> jsonData = new JsonMap<String, Object>();
    			jsonData.put("error_msg", "请求失败,请重试");
    			callBack.response(jsonData, msg.arg1, HTTP_RESULT_STATUES_ResultFailure);
    			
    			ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
    			list.add(jsonData);
    			callBack.responseList(list, msg.arg1, HTTP_RESULT_STATUES_ResultFailure);
            }
            else if (msg.what == Integer.MAX_VALUE - 5)		//未登录
            {
            	JsonMap<String, Object> jsonData = new JsonMap<String, Object>();
    			jsonData.put("error_msg", "请求失败,请重试");
    			callBack.response(jsonData, msg.arg1, HTTP_RESULT_STATUES_NotLoggin);
    			ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
    			list.add(jsonData);
    			callBack.responseList(list, msg.arg1, HTTP_RESULT_STATUES_NotLoggin);
            }
        }
    };

    
    /**
     * 解析数据处理回调接口
     */
    public interface ResponseCallBack
    {
    	/**
    	 * 解析JsonMap数据
    	 * @param data：返回结果JsonMap数据
    	 * @param mark：请求代码，用于区分各个请求
    	 * @param staute：解析状态代码
    	 */
        public void response(JsonMap<String, Object> data, int mark,int staute);
        /**
         * 解析ListMpa数据
         * @param data：list数据结果
         * @param mark：请求代码，用于区分各个请求
         * @param staute：解析状态代码
         */
        public void responseList(List<JsonMap<String, Object>> data, int mark,int staute);
    }
    
    /**
     * Leaves callBack null until post sets it. A new object never has a toast yet, so a ToastUtil
     * is set up for this context each time.
     */
    public GetData(Context context)
    {
    	this.context = context;
    	if(toast==null)
        {
    		toast = ToastUtil.initToast(context);
        }
    }

    /**
     * Leaves context null, and post passes context to the connectivity check.
     */
    public GetData(ResponseCallBack callBack)
    {
        this.callBack = callBack;
 
    }

    /**
     * 多参数请求 JsonMap
     * @param callBack: 回调接口函数，对数据进行解析
     * @param pathUrl: URL地址
     * @param params: JsonMap类型请求参数
     * @param mark: 请求代码，用于区分各个请求
     */
    public void doPost(ResponseCallBack callBack, String pathUrl, JsonMap<String, Object> params, int mark) 
    {
    	// Clears the flag, so this overload always has the reply parsed as a single map.
    	open = false;
    	String json="";
        // A null params sends an empty body instead of being serialized.
        if (params!=null) 
        {
        	json=new JsonMapOrListJsonMap2JsonUtil<JsonMap<String, Object>>().map2Json(params).toString();
        }
        post(callBack, pathUrl, json, mark,open);
    }
    
    /**
     * 多参数请求 ListJsonMap
     * @param callBack: 回调接口函数，对数据进行解析
     * @param pathUrl: URL地址
     * @param params: ListJsonMap类型请求参数
     * @param mark: 请求代码，用于区分各个请求
     */
    public void doPost(ResponseCallBack callBack, String pathUrl, List<JsonMap<String, Object>> params, int mark) 
    {
    	open = false;
    	// Serializes the list of maps to JSON text; the reply is parsed as a single map because
    	// open is passed as false.
    	String json = new JsonMapOrListJsonMap2JsonUtil<Object>().listJsonMap2Json(params).toString();
    	post(callBack, pathUrl, json, mark,open);
    }
    
    /**
     * 多参数请求 JsonMap
     * @param callBack: 回调接口函数，对数据进行解析
     * @param pathUrl: URL地址
     * @param params: JsonMap类型请求参数
     * @param mark: 请求代码，用于区分各个请求
     * @param open: 标志返回的数据是否为LiatMap类型
     */
    public void doPost(ResponseCallBack callBack, String pathUrl, JsonMap<String, Object> params, int mark,boolean open) 
    {
    	// Unlike the overload without open, params is serialized with no null check, and the
    	// caller's flag decides the parse mode.
    	this.open = open;
    	String json = new JsonMapOrListJsonMap2JsonUtil<JsonMap<String, Object>>().map2Json(params).toString();
    	post(callBack, pathUrl, json, mark,open);
    }
    
    /**
     * 0参数请求
     * @param callBack: 回调接口函数，对数据进行解析
     * @param pathUrl: URL地址
     * @param mark: 请求代码，用于区分各个请求
     * @param open: 标志返回的数据是否为LiatMap类型
     */
    public void doPost(ResponseCallBack callBack, String pathUrl, int mark, boolean open) 
    {
    	this.open = open;
    	// With no parameters, the request body is an empty string.
    	String json = "";
    	post(callBack, pathUrl, json, mark,open);
    }
    
    
    /**
     * 在当前线程执行请求，结果通过Handler交给回调接口函数进行数据的解析
     * @param callBack: 回调接口函数，对数据进行解析
     * @param pathUrl: URL地址
     * @param json: Json类型请求参数
     * @param mark: 请求代码，用于区分各个请求
     * @param open: 标志返回的数据是否为LiatMap类型
     */
    public void post(final ResponseCallBack callBack, String pathUrl,final String json, final int mark,final boolean open)
    {
        // Stored before any message is sent, because the handler reads this field when it
        // delivers. A later post replaces the callback for messages still in the queue.
        this.callBack = callBack;
        
        // When detectionMesh returns "-1", no request is made and the handler reports
        // NetNotConnected with the caller's mark.
        if(("-1").equals(StringUtil.detectionMesh(context)))
        {
        	handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE-4, mark, 0,""));
        }
        else
        {
        	//创建一个http客户端 
        	org.apache.http.client.HttpClient client = new DefaultHttpClient(); 
        	//创建一个post方法 
        	HttpPost post = new HttpPost(pathUrl); 
        	post.setHeader("Content-Type", "application/json");
        	String auth = null;
        	
        	Log.i("GETdata", "pathUrl:"+pathUrl);
        	
        	try 
        	{
				// Builds the Basic authentication value from a fixed credential string: its UTF-8
				// bytes are encoded as Base64 with NO_WRAP, so the header stays on one line.
				auth = Base64.encodeToString("USERNAME:PASSWORD".getBytes("UTF-8"), Base64.NO_WRAP);
			} 
			catch (UnsupportedEncodingException e2) 
			{
				e2.printStackTrace();
			}
        	
        	post.addHeader("Authorization", "Basic " + auth);
        	
            try 
    		{
            	 //装载post的参数 
            	StringEntity se = new StringEntity(json,"utf-8"); 
        	    se.setContentEncoding(new BasicHeader("Content-Type","application/json"));  
        	    post.setEntity(se); 
        	    //将post的参数装载入entity中 
        	    post.setEntity(se);
        	    Log.i("test", "params:"+json);
        	    //执行http的post方法,返回一个response 
        	    HttpResponse response = client.execute(post);
        	    Log.i("My", ""+response.getStatusLine().getStatusCode());
        	    
        	    // Recorded before the 200 check, so it also holds error statuses.
        	    StatusCode = response.getStatusLine().getStatusCode();
        	    
        	    //判断server是否响应成功 
        		if (response.getStatusLine().getStatusCode() == 200)
        		{
        			Code = response.getStatusLine().getStatusCode();
        			EntityUtils.getContentCharSet(response.getEntity());
                	 // 获取内容流  
                    InputStream inStream = response.getEntity().getContent();  
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));  
                   
                     //终究返回结果  
                    StringBuilder strber = new StringBuilder();  
                    String line = null;  
                    // Each line is read and joined again with "\n", so the string passed on ends
                    // with a newline even if the body did not.
                    while ((line = reader.readLine()) != null)  
                    {  
                        strber.append(line+"\n");  
                    }  
                    inStream.close(); 
        			Log.i("MobilpriseActivity", strber.toString());
        			
        			Message msg = new Message();
        			Log.i("test", "post: "+strber.toString());
        			msg.obj = strber.toString();
                    Log.i("result", "result"+strber.toString());
        			
        			// Only mark 111 keeps a static copy of the body; every other mark is delivered
        			// through the handler alone.
        			if(mark==111)
        			{
        				Exist = strber.toString();
        			}

        			// For example, doPost(cb, url, params, 7, true) reaches this point with open
        			// true. It sends what MAX_VALUE, arg1 7 and arg2 0, so the handler calls
        			// cb.responseList with mark 7 and status -1.
        			if(open){
        				handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE, mark, 0, strber.toString()));
        			}
        			else{
        				handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE, mark, 1, strber.toString()));
        			}
        			
        		} 
        		else 
        		{
        			// Any status other than 200 is sent with the same what value as a missing
        			// connection, so the callback receives status NetNotConnected.
        			handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE - 4, mark, 0, ""));
        			HttpConnection.release();
        		}
    		} catch (SocketTimeoutException e) 
    		{
    			e.printStackTrace();
    			handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE - 2, mark, 0, ""));//连接超时执行操作
    			HttpConnection.release();
    		} catch (IOException e) 
    		{
    			// An IOException that is not a timeout sends the same message as a timeout, so the
    			// callback sees status TimeOut. SocketTimeoutException is itself an IOException,
    			// which is why it must be caught first.
    			e.printStackTrace();
    			handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE - 2, mark, 0, ""));//连接超时执行操作
    			HttpConnection.release();
    		} catch (Exception e) 
    		{
    			// Any other exception from building, running or reading the request is reported to
    			// the callback as ServerError.
    			e.printStackTrace(); 
    			handler.sendMessage(handler.obtainMessage(Integer.MAX_VALUE - 3, mark, 0, ""));//服务器错误操作
    			HttpConnection.release();
    		}
        }
    }

    /**
     * json对象解析，判断返回数据状态码
     * @param data JsonMap数据对象
     * @return
     */
    public boolean isOk1(JsonMap<String, Object> data)
	{		
		// Returns true only when the nested ResponseStatus map has ErrorCode equal to the text
		// "1". For example, {"ResponseStatus":{"ErrorCode":"1"}} gives true, while "0" gives
		// false. Because the comparison is "1".equals, a null ErrorCode gives false instead of
		// throwing.
		return "1".equals(data.getJsonMap("ResponseStatus").getStringNoNull("ErrorCode"));	//返回成功		
	}


}
