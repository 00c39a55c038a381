/*
 * Shows the user's favorite blog entries in an XListView under a header with today's date, and
 * handles deleting them. onCreate registers the activity with Utils.registerUIHandler and asks
 * MainAction for the favorites. Results arrive later in onRefresh(Object) as Message objects. The
 * what code picks the case: list loaded, no favorites, delete succeeded or delete failed. The
 * adapter is given deleteListenerCallback, which passes a blog id to MainAction.deleteFavorites;
 * onRefresh then removes that entry from the adapter's list and redraws through onLoad. onDestroy
 * unregisters the handler.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.infc.ICallback;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.FavoritesAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 收藏页面
 *
 */
public class FavoritesActivity extends Activity implements View.OnClickListener, OnUIRefresh, XListView.IXListViewListener{
	
	private static final String TAG = "FavoritesActivity";
	/**
	 * 头部布局中的返回按钮
	 */
	private View back;
	/**
	 * 头部布局中的搜索按钮
	 */
	private View searchView;
	/**
	 * 收藏明细列表
	 */
	private XListView favoritesListView;
	/**
     * 收藏列表的适配器
     */
	private FavoritesAdapter adapter;
	
	/**
	 * Handed to every FavoritesAdapter created in onRefresh. Only a Long argument starts a delete;
	 * null or any other type is ignored. The row stays on screen until onRefresh gets the delete
	 * result.
	 */
	ICallback deleteListenerCallback = new ICallback() {
		
		@Override
		public void exceptionHandler(Object obj) {

		}
		
		@Override
		public void callback(Object obj) {
			if(obj!=null&&obj instanceof Long){
				long blogid=(Long)obj;
				MainAction.getInstance().deleteFavorites(blogid);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		
		// Reuses the shared header layout: no background, the centre part hidden, a dark title, a
		// back button on the left and a search button on the right.
		findViewById(R.id.header).setBackground(null);
		findViewById(R.id.head_center).setVisibility(View.GONE);
	    TextView titleView=(TextView)findViewById(R.id.header_title);
        titleView.setText(R.string.favorites);
        titleView.setTextColor(getResources().getColor(R.color.title_black));
        
        back=findViewById(R.id.head_left);
        ((ImageView)findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
        back.setOnClickListener(this);
        
        searchView=findViewById(R.id.head_right);
        searchView.setOnClickListener(this);
        
        ((ImageView)findViewById(R.id.head_right_image)).setImageResource(R.drawable.search_gray);
        // Registering before the request below puts this activity in place to receive the reply
        // through onRefresh(Object).
        Utils.registerUIHandler(this);
        
        // Only starts the request. The list gets its adapter when onRefresh handles the reply, so
        // the list shows no rows before that.
        MainAction.getInstance().getFavorites(0, 100);
		favoritesListView=(XListView) findViewById(R.id.favorites);
		// Must run after favoritesListView is assigned, because addHeader adds its view to that
		// list.
		addHeader();
		favoritesListView.setDivider(new ColorDrawable(getResources().getColor(R.color.profile_gray)));
		favoritesListView.setDividerHeight(1);
		// Both pull gestures are turned off, so the list depends on the single request made in
		// onCreate.
		favoritesListView.setPullLoadEnable(false);  //加载更多
		favoritesListView.setPullRefreshEnable(false); //刷新列表
        favoritesListView.setFooterDividersEnabled(false);
        favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 前两个位置是列表的头部视图
				if(position>=2){
					// Shifts the position past the two header rows; for example, position 2
					// becomes adapter item 0.
					BlogDTO blog=(BlogDTO) adapter.getItem(position-2);
					if(blog!=null){
						// Marks the entry as viewed in the local data only the first time, then
						// opens the detail screen with the BlogDTO as the "blog" extra.
						if(!blog.isView()){
							DataManager.getInstance().updateBlogById(blog.getBlogid(), "isView", true);
						}
						Intent intent=new Intent(FavoritesActivity.this,BlogDetailActivity.class);
						intent.putExtra("blog", blog);
						startActivity(intent);
					}
				}
			}
		});
   }
	
	/**
	 * Inflates the shared "today" layout with no parent, fills it with the current date as
	 * yyyy.MM.dd and the weekday from Utils, colours all three texts gray, and adds it as a list
	 * header.
	 */
	private void addHeader() {
		View headerView=RelativeLayout.inflate(RuntimeInfo.context, R.layout.today, null);
		headerView.setBackground(null);
		TextView  dayTextView= (TextView) headerView.findViewById(R.id.day);
		TextView weekday = (TextView) headerView.findViewById(R.id.weekday);
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd");  
		String day = formatter.format(new Date());
		dayTextView.setText(day);
		dayTextView.setTextColor(getResources().getColor(R.color.text_gray));
		
		weekday.setText(Utils.getWeekday());
		weekday.setTextColor(getResources().getColor(R.color.text_gray));
		
		TextView today = (TextView) headerView.findViewById(R.id.today);
		today.setTextColor(getResources().getColor(R.color.text_gray));
		
		favoritesListView.addHeaderView(headerView);
	}
	
	/**
	 * Handle the click events.
	 */
	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
		}else if(v==searchView){
			Intent intent=new Intent(this,SearchActivity.class);
			// SearchActivity receives source = 1 as an extra.
			intent.putExtra("source", 1);
			startActivity(intent);
		}
	}
	
	/**
	 * 检索收藏列表;
	 * 删除收藏成功或失败
	 */
	@Override
	public void onRefresh(Object obj) {
		// Anything that is not a Message, including null, is ignored.
		if(obj==null||!(obj instanceof Message)){
			return;
		}
		
		Message msg=(Message)obj;
		List<BlogDTO> favorites;
	    
		// A 60004 reply carries the list in msg.obj. Each such reply builds a new adapter that
		// replaces the old one.
		if(60004==msg.what){
			favorites=(List<BlogDTO>) msg.obj;
			LogPrinter.d(TAG, "favorites:"+favorites.size());
			if(favorites!=null){
				adapter= new FavoritesAdapter(FavoritesActivity.this, favorites,deleteListenerCallback);
				favoritesListView.setAdapter(adapter);
				onLoad();
			}
		}else if(60005==msg.what){
			// A 60005 reply only shows a toast; the list is left as it is.
			Utils.Toast("您暂无收藏信息", false);
		}else if(60002==msg.what ){
			// On delete success msg.obj holds the blog id. The adapter exists only after a 60004
			// reply, so this branch assumes the list was loaded first. The first entry with that
			// id is removed from the adapter's own list.
			long blogId=(Long)msg.obj;
			List<BlogDTO> blogList=adapter.getBlogList();
			
			if(blogList==null){
				return ;
			}
			BlogDTO deleteBlog=null;
			for (BlogDTO blogDTO : blogList) {
				if(blogDTO.getBlogid()==blogId){
					deleteBlog=blogDTO;
					break;
				}
			}
			if(deleteBlog!=null){
				blogList.remove(deleteBlog);
			}
			// Redraws and shows the success toast even when no entry matched the id.
			onLoad();
			Utils.Toast(getResources().getString(R.string.delete_success), true);
		}else if(60003==msg.what ){
			Utils.Toast(getResources().getString(R.string.delete_failed), false);
		}
	}
	
	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}
	
	/**
	 * XListView 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh handler. When offline it shows a toast and calls onLoad to reset the
		// list state at once. When online, the result comes back through onRefresh(Object).
		if(Utils.isNetworkAvailable(this)){
			MainAction.getInstance().getFavorites(0, 10);
		}else{
			Toast.makeText(this, R.string.network_disconnect, Toast.LENGTH_SHORT).show();
			onLoad();
		}	
	}

	@Override
	public void onLoadMore() {
		LogPrinter.d(TAG, "onLoadMore...");
	}
	/**
	 * 重置XListView的状态
	 */
	private void onLoad() {
		LogPrinter.d(TAG, "FavoritesActivity favoritesListView onLoad===============");
		favoritesListView.stopRefresh();
		favoritesListView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}
}
