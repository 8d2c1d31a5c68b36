/*
 * Serializable user summary with avatar, id, both nickName and nickname, follow state, type, tag,
 * head name, creation time and amount. equals and hashCode cover nine of these fields, leaving out
 * type. Users that differ only in type are therefore equal and hash alike.
 */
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


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ImageDetailLikeData that = (ImageDetailLikeData) o;

		if (id != that.id) return false;
		if (hasFollowed != that.hasFollowed) return false;
		if (creatTime != that.creatTime) return false;
		// String fields are compared null-safely: two nulls match, and null against non-null does
		// not.
		if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
		if (nickName != null ? !nickName.equals(that.nickName) : that.nickName != null) return false;
		if (nickname != null ? !nickname.equals(that.nickname) : that.nickname != null) return false;
		if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
		if (headName != null ? !headName.equals(that.headName) : that.headName != null) return false;
		// Delegates to RcAmount.equals, so amount matches by value only as far as that class
		// defines it.
		return amount != null ? amount.equals(that.amount) : that.amount == null;

	}

	@Override
	public int hashCode() {
		// Mixes the same nine fields equals compares, multiplying by 31 at each step. creatTime is
		// folded as high XOR low 32 bits.
		int result = avatar != null ? avatar.hashCode() : 0;
		result = 31 * result + id;
		result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
		result = 31 * result + (nickname != null ? nickname.hashCode() : 0);
		result = 31 * result + (hasFollowed ? 1 : 0);
		result = 31 * result + (tag != null ? tag.hashCode() : 0);
		result = 31 * result + (headName != null ? headName.hashCode() : 0);
		result = 31 * result + (int) (creatTime ^ (creatTime >>> 32));
		result = 31 * result + (amount != null ? amount.hashCode() : 0);
		return result;
	}
}
