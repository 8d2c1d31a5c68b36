/*
 * Binds a list of ContractInfo entries to invite rows and lets a side index jump between letter
 * groups. getView shows a row's header label only on the first row of each header group. Each
 * row's invite button carries its phone number as a tag for one shared click listener. After a
 * login check, that listener opens the SMS composer with the static inviteFriend text or a
 * built-in default. getSections builds the two SparseIntArray maps that getPositionForSection and
 * getSectionForPosition read, so it has to run before either lookup; until then both maps are
 * null.
 */
package com.galnerex.weitu.app.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galnerex.weitu.R;
import com.galnerex.weitu.app.utils.TiplandingDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdaterInviteFriend extends BaseAdapter implements SectionIndexer{

	
	/**
	 * Used as the SMS body when non-empty; otherwise the click listener falls back to its own
	 * default text. Being static, it is shared by every adapter instance.
	 */
	public static String inviteFriend = "";
	
	/**
	 * Not read in this class; PhoneFriendFrament.initshare copies it into the circle-share title
	 * when that method runs.
	 */
	public static String inviteCircleFriend = "";
	
	List<String> list; // 存放各分组的首字母
	
	private Context mContext;
	
	/**
	 * Section index to the first list position of that section, filled by getSections.
	 */
	private SparseIntArray positionOfSection;
	
	/**
	 * List position to section index; position 0 is never stored, so a lookup for it falls back to
	 * SparseIntArray's default of 0.
	 */
	private SparseIntArray sectionOfPosition;
	
	private List<ContractInfo> mContractList;
	
	public AdaterInviteFriend(Context mContext,
			List<ContractInfo> mContactList) {
		super();
		this.mContext = mContext;
		this.mContractList = mContactList;
	}

	public int getCount() {
		return mContractList.size();
	}

	public Object getItem(int position) {
		return mContractList.get(position);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View conertView, ViewGroup viewGroup) {
		Holde mholde = null;
		if (null == conertView) {
			mholde = new Holde();
			conertView = View.inflate(mContext, R.layout.item_inviter_phone_friend, null);
			mholde.header = (TextView) conertView.findViewById(R.id.inviter_header);
			mholde.name = (TextView) conertView.findViewById(R.id.contact_name);
			mholde.number = (TextView) conertView.findViewById(R.id.contact_number);
			mholde.buttonInvite = (TextView) conertView.findViewById(R.id.invite);
			conertView.setTag(mholde);
		}else{
			mholde = (Holde) conertView.getTag();
		}
		ContractInfo mContactInfosTemp = mContractList.get(position);
		
		if(mContactInfosTemp != null){
			
			String username = mContactInfosTemp.getName();
			String number = mContactInfosTemp.getPhoneNumber();
			String header = mContactInfosTemp.getHeader();
			
			// A label shows at position 0 or when the header differs from the previous row's. For
			// example, headers A, A, B show labels on rows 0 and 2, which relies on the list being
			// sorted by header.
			if (position == 0
					|| (header != null && !header
							.equals(mContractList.get(position - 1)
									.getHeader()))) {
				if(header == null || "".equals(header)){
					mholde.header.setVisibility(View.GONE);
				}else{
					mholde.header.setVisibility(View.VISIBLE);
					mholde.header.setText(header);
				}
			}
			else{
				// Rows are recycled, so GONE has to be set explicitly or a reused view could keep
				// an earlier row's label.
				mholde.header.setVisibility(View.GONE);
			}
			mholde.name.setText(username);
			mholde.number.setText(number);
			// The number travels as the button's tag so the single shared listener knows which
			// contact was tapped.
			mholde.buttonInvite.setTag(number);
			mholde.buttonInvite.setOnClickListener(onClick);
		}
		return conertView;
	}
	
	private void sendMessage(String number,String inviteFriend){
		Uri uri=Uri.parse("smsto:"+number);
		Intent it=new Intent(Intent.ACTION_VIEW,uri);
		it.putExtra("sms_body", inviteFriend);
		mContext.startActivity(it);
	}

	class Holde {
		TextView header;
		TextView name;
		TextView number;
		TextView buttonInvite;
	}
	
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When pleaseLoad returns true nothing is sent; a row whose tag is an empty number is
			// also ignored.
			if(TiplandingDialogUtil.pleaseLoad(mContext,"请登录后使用该功能")){
				
			}else{
				String numberTag = (String) v.getTag();
				if(!TextUtils.isEmpty(numberTag)){
					if(!TextUtils.isEmpty(inviteFriend)){
						sendMessage(numberTag, inviteFriend);
					}else{
						sendMessage(numberTag, "全景App里有不少漂亮又专业的图片，挺有意思的，推荐你用一下。下载地址：http://app.example");
					}
				}
			}
		}
	};
	
	@Override
	public Object[] getSections() {
		// Both maps and the label list are rebuilt on each call, so they reflect the adapter list
		// as it was at the last call.
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int section = 0;
		int count = getCount();
		list = new ArrayList<String>();
		// Section 0 is the search label and the loop starts at position 1, so position 0 stays in
		// section 0. For headers #, A, A, B: i=1 adds A as section 1 starting at 1, i=2 stays in
		// section 1, and i=3 adds B as section 2 starting at 3.
		list.add(mContext.getString(R.string.search_header));
		for (int i = 1; i < count; i++) {
				String letter = mContractList.get(
						i).getHeader();
				System.err.println("contactadapter getsection getHeader:" + letter +" name:"+mContractList.get(i).getName());
				// Compares only with the last added label, so a header reappearing after another
				// group starts a new section.
				if (list.get(section) != null && !list.get(section).equals(letter)) {
					list.add(letter);
					section++;
					positionOfSection.put(section, i);
				}
			sectionOfPosition.put(i, section);
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	public int getPositionForSection(int paramInt) {
		// A key that was never stored returns 0, so an unknown section maps to position 0.
		return positionOfSection.get(paramInt);
	}

	@Override
	public int getSectionForPosition(int paramInt) {
		return sectionOfPosition.get(paramInt);
	}

}
