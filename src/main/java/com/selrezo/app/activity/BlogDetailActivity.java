/*
 * Shows one blog passed as the "blog" extra: text fields, plus one tappable cover image per URL
 * that opens DetailViewFlipperActivity at that index. Commenting and favoriting go through
 * CommentPopup and MainAction.addFavorites. Their results come back as UI messages that onRefresh
 * turns into toasts. Registration with the UI handler in onCreate is matched by removal in
 * onDestroy, so the activity stops receiving messages once it is destroyed.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.utils.Xutils;
import com.selrezo.app.view.CommentPopup;

import java.util.List;

/**
 * 博文详情：标题、来源、时间、正文和封面；可进入来源列表、看大图、评论和收藏
 */
public class BlogDetailActivity extends Activity implements View.OnClickListener, OnUIRefresh {

	private BlogDTO blog;
	private long blogid;
	private View back, sourceView, commentView, favoriteView;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The blog extra must be present, because its fields are read right away.
		blog = (BlogDTO) intent.getSerializableExtra("blog");
		// FavoritesActivity passes only "blog", so the blog's own id stands in for "blogid".
		blogid = intent.getLongExtra("blogid", blog.getBlogid());
		setContentView(R.layout.blogdetail);
		// Registered before any request can start, so the comment and favorite results below reach
		// onRefresh.
		Utils.registerUIHandler(this);

		((TextView) findViewById(R.id.title)).setText(blog.getTitle());
		TextView source = (TextView) findViewById(R.id.source);
		source.setText(blog.getOriginName());
		sourceView = source;
		((TextView) findViewById(R.id.createtime)).setText(Utils.getTimeDescription(blog.getUpdatetime()));
		((TextView) findViewById(R.id.content)).setText(blog.getMsgText());

		// 每张封面一个图片，点击进入大图浏览
		LinearLayout covers = (LinearLayout) findViewById(R.id.multiphoto);
		List<String> coverList = blog.getCoverList();
		if (coverList != null && coverList.size() > 0) {
			// One array serves every cover listener, and each listener keeps its own index, so
			// tapping the third cover opens the viewer at index 2.
			urls = coverList.toArray(new String[coverList.size()]);
			for (int i = 0; i < urls.length; i++) {
				final int index = i;
				ImageView cover = new ImageView(this);
				cover.setAdjustViewBounds(true);
				cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The placeholder shows until Xutils.display has loaded the image.
				cover.setImageResource(R.drawable.default_big);
				covers.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				Xutils.display(this, cover, urls[i], false);
				cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BlogDetailActivity.this, DetailViewFlipperActivity.class);
						intent.putExtra("urls", urls);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				});
			}
		}

		back = findViewById(R.id.back);
		commentView = findViewById(R.id.comment);
		favoriteView = findViewById(R.id.favorite);
		back.setOnClickListener(this);
		sourceView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		favoriteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == sourceView) {
			Intent intent = new Intent(this, BlogBySourceActivity.class);
			intent.putExtra("originalId", blog.getOriginid());
			intent.putExtra("originName", blog.getOriginName());
			startActivity(intent);
		} else if (v == commentView) {
			View layout = findViewById(R.id.blogdetails_layout);
			// The popup gets blogid, which differs from blog.getBlogid() only when the caller
			// passed a separate "blogid" extra.
			CommentPopup commentPopup = new CommentPopup(this, blogid);
			commentPopup.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
		} else if (v == favoriteView) {
			// The outcome arrives later as message 60000 or 60001 in onRefresh.
			MainAction.getInstance().addFavorites(blogid);
		}
	}

	@Override
	public void onRefresh(Object obj) {
		// Every UI message reaches every registered screen, so codes outside the four below are
		// ignored. A comment or favorite result started elsewhere also toasts here while this
		// activity is registered.
		if (obj == null || !(obj instanceof Message)) {
			return;
		}
		Message msg = (Message) obj;
		if (msg.what == 40000) {
			Utils.Toast(getResources().getString(R.string.comment_success), true);
		} else if (msg.what == 40001) {
			Utils.Toast(getResources().getString(R.string.comment_failed), false);
		} else if (msg.what == 60000) {
			Utils.Toast("收藏成功", true);
		} else if (msg.what == 60001) {
			Utils.Toast("收藏失败", false);
		}
	}

	@Override
	protected void onDestroy() {
		Utils.unRegisterUIHandler(this);
		super.onDestroy();
	}
}
