// Stand-in for the UMeng social SDK (com.umeng.socialize.bean.SocializeEntity): the social state of
// one descriptor (like count and like status), kept in memory.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public boolean initialized = false;

	private int likeCount = 0;
	private LIKESTATUS likeStatus = LIKESTATUS.UNLIKE;

	public int getLikeCount() {
		return likeCount;
	}

	public LIKESTATUS getLikeStatus() {
		return likeStatus;
	}

	/** Turns a like into no like and back, and counts it. */
	public void changeLike() {
		if (likeStatus == LIKESTATUS.LIKE) {
			likeStatus = LIKESTATUS.UNLIKE;
			likeCount--;
		} else {
			likeStatus = LIKESTATUS.LIKE;
			likeCount++;
		}
	}
}
