package com.galnerex.weitu.app.ui.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnerex.weitu.app.ui.circle.CircleFragment;

/**
 * The circle posts of one event (the screen's ActivityEventCircle.EVENTTITLE): the square feed
 * filtered by the event, as CircleFragment shows it for a filter.
 */
public class FragmentEventCircle extends CircleFragment {

	public FragmentEventCircle() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// CircleFragment reads its filter from the arguments while it builds its view. Its search
		// word is a name: the event's title, which the server matches with the contest of a post.
		Bundle args = getArguments();
		if (args != null && !args.containsKey("ACTION")) {
			String eventTitle = getActivity().getIntent().getStringExtra(ActivityEventCircle.EVENTTITLE);
			args.putString("ACTION", eventTitle != null ? eventTitle : "");
			args.putBoolean("BOOLEAN", true);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
