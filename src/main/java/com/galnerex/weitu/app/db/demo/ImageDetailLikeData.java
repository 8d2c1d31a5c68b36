/*
 * Serializable record of one user entry on an image's detail page, holding profile fields, a
 * follow flag, a creation time and an amount. equals and hashCode are built from the same fields,
 * so equal entries also hash alike.
 */
package com.galnerex.weitu.app.db.demo;

import java.io.Serializable;
import com.galnerex.weitu.app.protocol.RcAmount;

public class ImageDetailLikeData implements Serializable{

	public  int type;//1,喜欢，2评论 3被评论人
	public  int  id;
	public  String avatar;
	public  String nickName;
	public  boolean hasFollowed;
	public  String headName;
	public  long  creatTime;
	public  String  nickname;
	public  String  tag;
	public  RcAmount  amount;

	
	/**
	 * Equality covers every field except type, so entries that differ only in type are equal.
	 * Every String field and amount must be non-null on this object, because their equals is
	 * called directly.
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
		if (!headName.equals(that.headName))
			return false;
		if(!amount.equals(that.amount))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = avatar.hashCode();
		result = 31 * result + id;
		result = 31 * result + nickName.hashCode();
		result = 31 * result + nickname.hashCode();
		result = 31 * result + (hasFollowed ? 1 : 0);
		result = 31 * result + tag.hashCode();
		result = 31 * result + headName.hashCode();
		// Folds the 64-bit time into an int by XOR-ing its high and low halves, the same scheme
		// Long.hashCode uses.
		result = 31 * result + (int) (creatTime ^ (creatTime >>> 32));
		result = 31 * result + amount.hashCode();
		return result;
	}
}
