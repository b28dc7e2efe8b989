// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.FeedPublishResponseBean): the answer to a
// published feed.
package cn.pelvivio.weibo.renren;

public class FeedPublishResponseBean {
	private long postId;

	public FeedPublishResponseBean(long postId) {
		this.postId = postId;
	}

	@Override
	public String toString() {
		return "post_id: " + postId;
	}
}
