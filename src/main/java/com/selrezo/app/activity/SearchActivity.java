/*
 * Searches posts by a typed key and shows the matches in a list that loads more as it is scrolled.
 * The launching intent's "source" extra picks the endpoint: 0 chooses the blog search path, any
 * other value except -1 the favorites path. Pressing the commit view sends the first request
 * through MainAction and turns the button into a cancel button. Results come back as messages to
 * onRefresh, which is registered with Utils.registerUIHandler in onCreate. Reaching the bottom of
 * the list asks for the next batch, and pressing cancel or clearing the text resets the screen.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrezo.app.Consts;
import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.dto.blog.BlogDTO;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.utils.StringUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.BlogAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class SearchActivity extends Activity implements OnUIRefresh, View.OnClickListener, XListView.IXListViewListener
{
    private final static String TAG = "SearchActivity";

    /**
     * Key of the current search, reused by onLoadMore so later pages repeat the same query and
     * handed to the adapter with setSearchKey; null after resetSearch.
     */
    private String searchKey;

    private View backView;

    private TextView commitView;

    private EditText searchEdit;

    private XListView blogList;

    private View progressView;

    /**
     * True while the commit view acts as a search button, false once a search was sent and it acts
     * as cancel; onClick and the text watcher both branch on it.
     */
    private boolean isSearch = true;

    private BlogAdapter adapter;

    private RelativeLayout searchLayout;
    /**
     * Endpoint chosen in onCreate from the "source" extra; the first search and every load-more
     * request use it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Intent intent = getIntent();
        // With no intent, or a source of -1, no view is looked up, no listener is set and no UI
        // handler is registered.
        if (null != intent)
        {
            // getIntExtra returns the default -1 when the extra is absent, so a missing "source"
            // takes the early return.
            source = intent.getIntExtra("source", -1);
            if (source == -1)
            {
                return;
            }
            else
            {
                // Source 0 searches blogs; any other value searches favorites.
                if (source == 0)
                {
                    url = Consts.SELREZO_HTTP_URL + "/search/blog";
                }
                else
                {
                    url = Consts.SELREZO_HTTP_URL + "/search/favorites";
                }
            }
            findViewById(R.id.header).setBackground(null);
            searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
            searchEdit = (EditText) findViewById(R.id.search_edit);
            commitView = (TextView) findViewById(R.id.search_commit);
            progressView = findViewById(R.id.progress_layout);
            blogList = (XListView) findViewById(R.id.search_list);
            blogList.setPullRefreshEnable(false);// 关闭刷新
            blogList.setPullLoadEnable(true);// 开启加载更多
            blogList.setXListViewListener(this);
            backView = findViewById(R.id.head_left);
            ((ImageView) findViewById(R.id.head_left_image)).setImageResource(R.drawable.back_darkgray);
            backView.setOnClickListener(this);
            commitView.setOnClickListener(this);
            searchEdit.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Emptying the box after a search was sent resets the screen as cancel would.
                    // resetSearch itself calls setText(""), which fires this again, but isSearch
                    // is already true by then, so it does not loop.
                    if (s.toString().equals("") && !isSearch)
                    {
                        resetSearch();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }

            });
            // The list stays hidden until a results message (code 70000) makes it visible.
            blogList.setVisibility(View.GONE);
            blogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The item is read from the list's current adapter; a null item opens nothing.
                    BlogDTO blog = (BlogDTO) blogList.getAdapter().getItem(position);
                    if (null != blog)
                    {
                        // 跳转博客详情
                        Intent intent = new Intent(SearchActivity.this, BlogDetailActivity.class);
                        // The detail screen gets both the whole BlogDTO and its id as extras.
                        intent.putExtra("blog", blog);
                        intent.putExtra("blogid", blog.getBlogid());
                        startActivity(intent);
                    }
                }
            });
            ((ImageView) findViewById(R.id.head_center)).setImageResource(R.drawable.logo_detail);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.head_right).setVisibility(View.GONE);
            // Registration lets onRefresh receive search results; onDestroy removes it.
            Utils.registerUIHandler(this);
        }

    }

    protected void onDestroy()
    {
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    };

    /**
     * 关闭输入法
     */
    private void closeInputMethod(View view)
    {
        // The keyboard is hidden only while the input method is active, using the given view's
        // window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private int source;
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            finish();
        }
    };

    /**
     * Only Message objects with code 70001 or 70000 are handled; anything else is ignored.
     */
    @Override
    public void onRefresh(Object obj)
    {
        if (null != obj && obj instanceof Message)
        {
            Message msg = (Message) obj;
            if (msg.what == 70001)
            {
                // arg1 above zero shows the no-more-items toast, zero or below the no-match toast;
                // either way the load-more footer and progress overlay are cleared.
                int count = msg.arg1;
                if (count > 0)
                {
                    Utils.Toast("暂无更多信息", false);
                }
                else
                {
                    Utils.Toast("暂无满足条件的信息", false);
                }
                blogList.stopLoadMore();
                progressView.setVisibility(View.GONE);
            }
            else if (msg.what == 70000)
            {
                // The first results create the adapter over msg.obj's list and attach it to the
                // list view.
                blogList.setVisibility(View.VISIBLE);
                if (null == adapter)
                {
                    adapter = new BlogAdapter(SearchActivity.this, (List<BlogDTO>) msg.obj);
                    blogList.setAdapter(adapter);
                    adapter.setSearchKey(searchKey);
                }
                else
                {
                    // Later pages are appended to the adapter's list. After resetSearch that list
                    // is null and the adapter is detached, so the new page becomes its list and
                    // the adapter is attached again.
                    List<BlogDTO> blogs = adapter.getBlogList();
                    if (blogs != null)
                    {
                        blogs.addAll((List<BlogDTO>) msg.obj);
                    }
                    else
                    {
                        adapter.setBlogList((List<BlogDTO>) msg.obj);
                        adapter.setSearchKey(searchKey);
                        blogList.setAdapter(adapter);
                    }
                }
                // The keyboard is closed and focus moves to the search layout, so the edit box
                // loses its cursor once results show.
                closeInputMethod(searchEdit);
                searchEdit.clearFocus();
                searchLayout.requestFocus();
                blogList.stopLoadMore();
                progressView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == backView)
        {
            finish();
        }
        else if (v == commitView)
        {
            String key = searchEdit.getText().toString();
            // An empty key does nothing, even in the cancel state; clearing the text is handled by
            // the text watcher instead.
            if (!StringUtils.isEmpty(key))
            {
                if (isSearch)
                {
                    isSearch = false;
                    commitView.setText(getResources().getString(R.string.search_cancel));
                    // The first page starts at offset 0 with 10 items.
                    MainAction.getInstance().search(key, url, 0, 10);
                    searchKey = key;
                    progressView.setVisibility(View.VISIBLE);
                }
                else
                {
                    resetSearch();
                }

            }
        }
    }

    /**
     * Returns to the pre-search state. The adapter object is kept but its list is nulled, so the
     * next search's first page goes through the setBlogList branch in onRefresh.
     */
    private void resetSearch()
    {
        isSearch = true;
        searchKey = null;
        commitView.setText(getResources().getString(R.string.search_commit));
        searchEdit.setText("");
        blogList.setAdapter(null);
        if (adapter != null)
        {
            adapter.setBlogList(null);
        }
        blogList.setVisibility(View.GONE);
    }

    /**
     * 加入头部信息
     */
    private void addHeader()
    {
        // Builds a header row with today's date as yyyy.MM.dd and the weekday from Utils, and adds
        // it above the list.
        View timeView = RelativeLayout.inflate(RuntimeInfo.context, R.layout.today, null);
        SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
        String day = ft.format(new Date());
        ((TextView) timeView.findViewById(R.id.day)).setText(day);
        ((TextView) timeView.findViewById(R.id.weekday)).setText(Utils.getWeekday());
        blogList.addHeaderView(timeView);
    }

    /**
     * Left empty because pull-to-refresh is switched off in onCreate.
     */
    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onLoadMore()
    {
        // The offset is the number of rows already shown: after two pages of 10 the next request
        // starts at 20 for 10 more. Nothing is requested before the first results arrive or after
        // a reset.
        if (adapter != null && adapter.getBlogList() != null && adapter.getBlogList().size() != 0)
        {
            MainAction.getInstance().search(searchKey, url, adapter.getBlogList().size(), 10);
        }
    }

}
