package com.selrezo.app.dto.activity;

import com.selrezo.app.dto.system.AboutRes;

/**
 * 当前活动：与关于我们一样是页面标题和地址（title、url）
 */
public class ActivityRes extends AboutRes {
}
