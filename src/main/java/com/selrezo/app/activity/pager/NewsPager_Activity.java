/*
 * Pages through six news columns in a ViewPager and keeps the column title strip, which lives in
 * the host activity's layout, in step with it. onCreateView builds one page object per column, and
 * the adapter adds each object's ll view at its position from 0 to 5. Scrolling recolors the
 * matching title through MainActivity's static helpers. The first time positions 1 to 5 are
 * scrolled, MainAction is asked for their first 20 posts, and the state array records which
 * positions were asked. Selecting a page may scroll the title strip, and onDestroyView unregisters
 * the page objects.
 */
package com.selrezo.app.activity.pager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.activity.MainActivity;
import com.selrezo.app.activity.pager.news.Biomedicine;
import com.selrezo.app.activity.pager.news.Environmental_Protection;
import com.selrezo.app.activity.pager.news.Food_Safety;
import com.selrezo.app.activity.pager.news.Health;
import com.selrezo.app.activity.pager.news.Recommend;
import com.selrezo.app.activity.pager.news.Territory;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.fragment.BaseFragment;
import com.selrezo.app.utils.ScreenUtils;
import com.selrezo.app.utils.Utils;
import com.selrezo.app.view.ColumnView;

import java.util.ArrayList;

/*
 * (新闻)主页面
 */
public class NewsPager_Activity extends BaseFragment
{

    /**
     * Must be set before onCreateView, which inflates the layout and looks up every title with it.
     */
    private Activity mActivity;
    /**
     * Static, so it holds the pager of the most recently created view.
     */
    public static ViewPager vp;
    private LinearLayout ll;
    /**
     * One flag per page position, set by LoadNet once that position's first page was requested;
     * later scrolls then send nothing more.
     */
    private boolean[] state = new boolean[6];
    private final int loadNet_Delay = 1000;

    private ArrayList<TextView> arrayList;
    private LinearLayout tabll;
    private TextView column_recommand;

    private int columnSelectIndex = 0;
    
    private TextView column_location;
    private TextView column_medical;
    private TextView column_health;
    private TextView column_foodsecurity;
    private TextView column_env;
    private ColumnView category;

    // 六大主页
    private Recommend recommend;// 推荐
    private Territory territory;// 属地
    private Biomedicine biomedicine;// 医药
    public static View locationView;
    private Health health;// 健康
    private Food_Safety food_Safety;// 食安
    private Environmental_Protection environmental_Protection;// 环保

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Only the pager comes from this fragment's layout; the tab strip, the category view and
        // the titles are found in the host activity.
        ll = (LinearLayout) View.inflate(mActivity, R.layout.news_pager, null);
        vp = (ViewPager) ll.findViewById(R.id.news_vp);
        tabll = (LinearLayout) mActivity.findViewById(R.id.ll);// ID和MainActivty里的一样
        category = (ColumnView) mActivity.findViewById(R.id.category);

        column_env = (TextView) mActivity.findViewById(R.id.column_env);
        //	 获取六大主页
        territory = new Territory(mActivity);
        biomedicine = new Biomedicine(mActivity);
        health = new Health(mActivity);
        food_Safety = new Food_Safety(mActivity);
        environmental_Protection = new Environmental_Protection(mActivity);
        recommend = new Recommend(mActivity);

        vp.setAdapter(new pagerAdapter());
        vp.setOffscreenPageLimit(0);// 设置预加载页面数量为0
        // 获取Title
        column_recommand = (TextView) mActivity.findViewById(R.id.column_recommand);

        column_location = (TextView) mActivity.findViewById(R.id.column_location);
        column_medical = (TextView) mActivity.findViewById(R.id.column_medical);
        column_health = (TextView) mActivity.findViewById(R.id.column_health);
        column_foodsecurity = (TextView) mActivity.findViewById(R.id.column_foodsecurity);
        column_env = (TextView) mActivity.findViewById(R.id.column_env);
        // 给Title添加数组部件
        arrayList = new ArrayList<TextView>();
        arrayList.add(column_recommand);
        arrayList.add(column_location);
        arrayList.add(column_medical);
        arrayList.add(column_health);
        arrayList.add(column_foodsecurity);
        arrayList.add(column_env);

        msg = new Message();

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int PagerPosition)
            {
                TitleAutoMove(PagerPosition);
            }

            @Override
            public void onPageScrolled(int PagerPosition, float positionOffset, int positionOffsetPixels)
            {
                // This fires repeatedly during a drag, with the position of the leftmost visible
                // page, so LoadNet can be called many times; the state flags let only the first
                // call per position send a request. Position 0 is recolored but never loaded here.
                if (PagerPosition == 0)
                {
                    MainActivity.TextColorChane(0, MainActivity.columnsView);
                }
                else if (PagerPosition == 1)
                {
                    MainActivity.TextColorChane(1, MainActivity.columnsView);
                    LoadNet(PagerPosition);
                }
                else if (PagerPosition == 2)
                {
                    MainActivity.TextColorChane(2, MainActivity.columnsView);
                    LoadNet(PagerPosition);
                }
                else if (PagerPosition == 3)
                {
                    MainActivity.TextColorChane(3, MainActivity.columnsView);
                    LoadNet(PagerPosition);
                }
                else if (PagerPosition == 4)
                {
                    MainActivity.TextColorChane(4, MainActivity.columnsView);
                    LoadNet(PagerPosition);
                }
                else if (PagerPosition == 5)
                {
                    MainActivity.TextColorChane(5, MainActivity.columnsView);
                    LoadNet(PagerPosition);
                }
                // Runs after every scroll callback, page 0 included.
                MainActivity.endAnimation();

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        return ll;
    }

    /**
     * The pages that onCreateView built registered for results. They are let go here, so pages left
     * from an old view no longer take (and edit) the results meant for the pages built next.
     */
    @Override
    public void onDestroyView()
    {
        Utils.unRegisterUIHandler(recommend);
        Utils.unRegisterUIHandler(territory);
        Utils.unRegisterUIHandler(biomedicine);
        Utils.unRegisterUIHandler(health);
        Utils.unRegisterUIHandler(food_Safety);
        Utils.unRegisterUIHandler(environmental_Protection);
        super.onDestroyView();
    }

    /**
     * HOME_Category列目标题的自动移动
     */
    private void TitleAutoMove(int PagerPosition)
    {
        // Reads the on-screen x of the first and last titles; only pages 0 and 5 can scroll the
        // strip, and other pages leave it where it is.
        int[] column_env_location = new int[2];
        column_env.getLocationInWindow(column_env_location);
        int[] column_recommand_location = new int[2];
        column_recommand.getLocationInWindow(column_recommand_location);

        // On page 0, a negative x means the first title sits partly left of the window; that x
        // goes through Utils.dip2px and becomes the scroll target.
        if (column_recommand_location[0] < 0 && PagerPosition == 0)
        {
            // 列目左边界小于0时自动滚动
            category.smoothScrollTo(Utils.dip2px(mActivity, column_recommand_location[0]), 0);
        }
        // Scrolls by the part of the last column past the right edge. For example, width 120, left
        // 700 and screen 720 give overflow 100, already in pixels like the scroll position.
        if (column_env.getWidth() + column_env_location[0] > ScreenUtils.getScreenWidth(mActivity) && PagerPosition == 5)
        {
            // column_env超出屏幕右侧时滚动
            int overflow = column_env.getWidth() + column_env_location[0] - ScreenUtils.getScreenWidth(mActivity);
            category.smoothScrollTo(overflow, 0);
        }
    }

    /**
     * Serves the six prebuilt page views. instantiateItem adds the view for the position and
     * returns the view itself as the page key, which isViewFromObject compares by identity.
     * destroyItem removes the view again, so the same view can be re-added later, because a view
     * that still has a parent cannot be added again.
     */
    class pagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View mCurrentPagerView = null;

		/*
         * 在viewpager里面加载View with 参数position
		 */
            if (position == 0)
            {
                container.addView(recommend.ll);
                mCurrentPagerView = recommend.ll;

            }
            else if (position == 1)
            {
                container.addView(territory.ll);
                mCurrentPagerView = territory.ll;
            }
            else if (position == 2)
            {
                container.addView(biomedicine.ll);
                mCurrentPagerView = biomedicine.ll;
            }
            else if (position == 3)
            {
                container.addView(health.ll);
                mCurrentPagerView = health.ll;
            }
            else if (position == 4)
            {
                container.addView(food_Safety.ll);
                mCurrentPagerView = food_Safety.ll;
            }
            else if (position == 5)
            {
                container.addView(environmental_Protection.ll);
                mCurrentPagerView = environmental_Protection.ll;
            }

            return mCurrentPagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

    }

    private Message msg;

    /**
     * Maps page positions to requests, each from offset 0 with 20 items: 1 uses the stored
     * location, and 2 to 5 ask for industry ids 1 to 4. The flag is set after any call, whether or
     * not a request went out.
     */
    private void LoadNet(int position)
    {
        if (position == 0 && !state[0])
        {
            MainAction.getInstance().getNewBlog(0, 20);
        }
        else if (position == 1 && !state[1])
        {
            MainAction.getInstance().getLocationBlog(0, DataManager.getInstance().getLocation(), false, 20);
        }
        else if (position == 2 && !state[2])
        {
            MainAction.getInstance().getIndustryBlog(0, 1, 20);
        }
        else if (position == 3 && !state[3])
        {
            MainAction.getInstance().getIndustryBlog(0, 2, 20);
        }
        else if (position == 4 && !state[4])
        {
            MainAction.getInstance().getIndustryBlog(0, 3, 20);
        }
        else if (position == 5 && !state[5])
        {
            MainAction.getInstance().getIndustryBlog(0, 4, 20);
        }
        state[position] = true;
    }

    /**
     * The host activity comes in through the constructor, or through onAttach when the system
     * recreates the fragment. The column titles and tab strip are looked up in it, not in this
     * fragment's layout.
     */
    public NewsPager_Activity(Activity activity)
    {
        mActivity = activity;
    }

    public NewsPager_Activity()
    {
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * 将选中的列目滚动到居中
     * 
     * @param tab_postion
     */
    private void selectTab(int tab_postion)
    {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < tabll.getChildCount(); i++)
        {
            View checkView = tabll.getChildAt(tab_postion);
            int left = checkView.getLeft();
            int width = checkView.getMeasuredWidth();
            // Centers the chosen title: scrollX = left + width/2 − screenWidth/2. For example,
            // left 500, width 100 and screen 720 give 50 + 500 − 360 = 190.
            int scrollX = width / 2 + left - ScreenUtils.getScreenWidth(mActivity) / 2;
            category.smoothScrollTo(scrollX, 0);
        }
    }

}
