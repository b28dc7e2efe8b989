// Stand-in for the UMeng social SDK (com.umeng.socialize.bean.LIKESTATUS): whether the user likes
// an entity.
package com.umeng.socialize.bean;

public enum LIKESTATUS {
	LIKE, UNLIKE
}
