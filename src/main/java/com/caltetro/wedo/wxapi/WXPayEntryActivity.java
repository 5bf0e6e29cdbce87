package com.caltetro.wedo.wxapi;

/** WeChat starts this activity with its answer to a payment; WXEntryActivity settles it. */
public final class WXPayEntryActivity extends WXEntryActivity {
}
