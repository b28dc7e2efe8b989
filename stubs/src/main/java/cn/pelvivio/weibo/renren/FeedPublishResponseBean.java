// Stand-in for the Renren SDK (cn.pelvivio.weibo.renren.FeedPublishResponseBean): the answer to a
// published feed.
package cn.pelvivio.weibo.renren;

public class FeedPublishResponseBean {
}
