// Stand-in: Umeng social SHARE_MEDIA — the platforms the app names (ordinals passed between its activities).
package com.umeng.socialize.bean;

/**
 * Three values only; Umeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
	SINA, QQ, WEIXIN
}
