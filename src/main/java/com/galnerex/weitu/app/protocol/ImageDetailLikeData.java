package com.galnerex.weitu.app.protocol;

import java.io.Serializable;

/**
 * 本用户的信息
 *
 *
 */
public class ImageDetailLikeData implements Serializable {

	public String avatar;
	public int id;
	public String nickName;

	public boolean hasFollowed;
	public int type ;
	public String nickname ;

	public String tag;
	public String headName;

	public long creatTime;

	public RcAmount amount;


	/**
	 * Compares every field except type, including both nickName and nickname. amount is compared
	 * through its own equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ImageDetailLikeData that = (ImageDetailLikeData) o;

		if (id != that.id) return false;
		if (hasFollowed != that.hasFollowed) return false;
		if (creatTime != that.creatTime) return false;
		if (!avatar.equals(that.avatar)) return false;
		if (!nickName.equals(that.nickName)) return false;
		if (!nickname.equals(that.nickname)) return false;
		if (!tag.equals(that.tag)) return false;
		if (!headName.equals(that.headName)) return false;
		return amount.equals(that.amount);

	}

	/**
	 * Built from the same fields as equals. Each long is folded to an int, e.g. creatTime
	 * contributes (int)(t ^ (t >>> 32)).
	 */
	@Override
	public int hashCode() {
		int result = avatar.hashCode();
		result = 31 * result + id;
		result = 31 * result + nickName.hashCode();
		result = 31 * result + nickname.hashCode();
		result = 31 * result + (hasFollowed ? 1 : 0);
		result = 31 * result + tag.hashCode();
		result = 31 * result + headName.hashCode();
		result = 31 * result + (int) (creatTime ^ (creatTime >>> 32));
		result = 31 * result + amount.hashCode();
		return result;
	}
}
