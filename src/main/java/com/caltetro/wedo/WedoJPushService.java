/*
 * Subclasses JCommonService without overrides, keeping its behavior unchanged.
 */
package com.caltetro.wedo;

import cn.jpush.android.service.JCommonService;

public final class WedoJPushService extends JCommonService {
}
