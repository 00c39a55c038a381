/*
 * Provides the instant-messaging tab as a fragment whose view is the im_activity layout, inflated
 * with RuntimeInfo.context rather than the supplied inflater; it prints a console line when
 * created.
 */
package com.selrezo.app.activity.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.fragment.BaseFragment;

/**
 * 即时通讯页面
 */
public class IM_Activity extends BaseFragment
{
    private LinearLayout ll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        System.out.println("IM_Activity 创建成功");

        ll = (LinearLayout) View.inflate(RuntimeInfo.context, R.layout.im_activity, null);

        return ll;
    }
}
