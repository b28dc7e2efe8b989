/*
 * Plain holder for a user's id, name, screen name and avatar URL, filled by JsonUtilSina. Strings
 * start as "" and id as 0, so the getters return null only if a setter was given null.
 */
package cn.pelvivio.weibo;

/**
 * 新浪微博用户信息 (users/show).
 */
public class UserInfoSina {

	private long id;

	private String name = "";

	private String screen_name = "";

	private String profile_image_url = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
