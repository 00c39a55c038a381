package com.selrezo.app.dto.qrcode;

import com.selrezo.app.dto.system.AboutRes;

/**
 * 二维码扫描结果：与关于我们一样是页面标题和地址（title、url）
 */
public class QRCodeScanRes extends AboutRes {
}
