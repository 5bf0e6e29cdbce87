/*
 * Reports every long click as handled, so the view runs no default long-press action.
 */
package com.tencent.cloud.huiyansdk.ui;

import android.view.View;

// 消费长按事件，不做其他处理
public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
