package com.selrezo.app.bean;

/**
 * 账号信息（DataManager 以 JSON 存于 config id 0；目前无调用方读取其内容）
 */
public class Account {
}
