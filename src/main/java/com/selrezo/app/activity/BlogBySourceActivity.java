/*
 * Shows a paged list of blogs from one source, given by the "originalId" and "originName" extras.
 * The activity registers itself with Utils.registerUIHandler, so the MainAction requests it makes
 * come back asynchronously through onRefresh(Object), and it unregisters in onDestroy. The first
 * successful result creates the BlogAdapter. Later pages, asked for by onLoadMore, are appended to
 * the adapter's list. Tapping a row marks that blog viewed in DataManager and opens
 * BlogDetailActivity with it.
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
import android.widget.TextView;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.BlogAdapter;

import java.util.List;

import me.maxwin.view.XListView;

public class BlogBySourceActivity extends Activity implements View.OnClickListener, OnUIRefresh ,XListView.IXListViewListener{

	private static final String TAG = "BlogBySourceActivity";

	/**
	 * -1 means no source; onCreate finishes when the extra is absent or left at this default.
	 */
	private long originId = -1;

	private XListView blogListView;

	private BlogAdapter adapter;

	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent == null){
			finish();
		}else{
			originId = intent.getLongExtra("originalId",-1);
			String originName = intent.getStringExtra("originName");
			// Both extras are required; a missing name or id closes the screen before any layout
			// is set.
			if(originName == null || originId == -1){
				finish();
			}else{
				setContentView(R.layout.blog_source);
				Utils.registerUIHandler(this);
				
				findViewById(R.id.header).setBackground(null);
				findViewById(R.id.head_center).setVisibility(View.GONE);
				findViewById(R.id.head_right).setVisibility(View.GONE);

				TextView titleView = (TextView)findViewById(R.id.header_title);
				titleView.setText(originName);
				titleView.setTextColor(getResources().getColor(R.color.title_black));
				back = findViewById(R.id.head_left);
				((ImageView)findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
				back.setOnClickListener(this);

				// Asks for the first page, 20 blogs from offset 0; the list arrives later as
				// message 30007 in onRefresh.
				MainAction.getInstance().getBlogBySource(originId, 20, 0);

				blogListView = (XListView) findViewById(R.id.bloglist);
				blogListView.setDivider(new ColorDrawable(getResources().getColor(R.color.profile_gray)));
				blogListView.setDividerHeight(1);
				// Only pull-up loading is enabled, which is why the no-argument onRefresh() is
				// left empty.
				blogListView.setPullRefreshEnable(false);
				blogListView.setPullLoadEnable(true);
				blogListView.setXListViewListener(this);
				blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the list header
						if (position >= 1) {
							// Subtracts one to skip the header, so tapping position 3 opens
							// adapter item 2.
							BlogDTO blog = (BlogDTO)adapter.getItem(position - 1);
							if(blog != null){
								if(!blog.isView()){
									// Writes the isView flag only for blogs not yet read, sparing
									// a database update on revisits.
									DataManager.getInstance().updateBlogById(blog.getBlogid(), "isView", true);
								}
								Intent intent = new Intent(BlogBySourceActivity.this,BlogDetailActivity.class);
								intent.putExtra("blog", blog);
								intent.putExtra("blogid", blog.getBlogid());
								startActivity(intent);
							}
						}
					}
					
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The offset is the number already loaded, so with 40 blogs shown the next request is 20
		// from offset 40; nothing is requested while the list is empty.
		if(adapter.getBlogList() != null && adapter.getBlogList().size() > 0)
			MainAction.getInstance().getBlogBySource(originId, 20, adapter.getBlogList().size());
	}
	
	@Override
	public void onRefresh(Object obj) {
		if (obj != null && obj instanceof Message) {
			Message msg = (Message) obj;
			// 30007 carries the page as List<BlogDTO> in msg.obj, and 30008 is a failure.
			if (30007 == msg.what) {
				@SuppressWarnings("unchecked")
				List<BlogDTO> blogs = (List<BlogDTO>) msg.obj;
				LogPrinter.d(TAG, "favorites:" + (blogs != null ? blogs.size() : 0));
				if (blogs != null) {
					if (adapter == null) {
						adapter = new BlogAdapter(this, blogs);
						blogListView.setAdapter(adapter);
					} else {
						List<BlogDTO> bloglist = adapter.getBlogList();
						// Appends to the adapter's existing list, so pages accumulate in request
						// order.
						bloglist.addAll(blogs);
						adapter.setBlogList(bloglist);
						blogListView.stopLoadMore();
					}
					adapter.notifyDataSetChanged();
				}
			} else if (30008 == msg.what) {
				// The fixed text compared here marks the end of the data and gets its own toast;
				// any other failure text gets the generic one.
				if("结果集为空！".equals(msg.obj)){
					Utils.Toast("已经是最后一条了亲！", false);
				}else{
					Utils.Toast("获取资讯失败！", false);
				}
				// Called on both failure paths so the load-more footer stops spinning.
				blogListView.stopLoadMore();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}

}
