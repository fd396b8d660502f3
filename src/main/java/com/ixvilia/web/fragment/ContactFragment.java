/*
 * Shows a support-contact screen with four contact values, each next to a copy control that places
 * that value's on-screen text on the clipboard. The overridden hooks split the work: getLayoutId
 * names the layout, initViews looks up the eight text views by resource name, initData sets the
 * title and back-arrow visibility, and bindListeners attaches the copy handlers. Those handlers
 * dereference fields assigned in initViews, so initViews has to run before bindListeners.
 */
package com.ixvilia.web.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.StringUtil;

public class ContactFragment extends BaseFragment {
	
	@Override
	protected void initViews(View view) {
		// Ids are resolved from string names at runtime through ResUtil rather than generated
		// constants, so renaming an id in the layout breaks this lookup only when the screen
		// opens.
		qqText = (TextView) view.findViewById(ResUtil.getResId("zz_tv_qq", "id", getActivity()));
		qqCopy = (TextView) view.findViewById(ResUtil.getResId("zz_tv_qq_copy", "id", getActivity()));
		qunText = (TextView) view.findViewById(ResUtil.getResId("zz_tv_qunhao", "id", getActivity()));
		qunCopy = (TextView) view.findViewById(ResUtil.getResId("zz_tv_qunhao_copy", "id", getActivity()));
		telText = (TextView) view.findViewById(ResUtil.getResId("zz_tv_tell", "id", getActivity()));
		telCopy = (TextView) view.findViewById(ResUtil.getResId("zz_tv_tell_copy", "id", getActivity()));
		wechatText = (TextView) view.findViewById(ResUtil.getResId("zz_tv_wechat", "id", getActivity()));
		wechatCopy = (TextView) view.findViewById(ResUtil.getResId("zz_tv_wechat_copy", "id", getActivity()));
	}
	
	@Override
	protected void initData() {
		ImageView iBack = getBackView();
		// The back arrow is shown only in portrait; in landscape it is removed from layout
		// entirely (GONE, not INVISIBLE).
		if (AppConfig.landscape) {
			iBack.setVisibility(View.GONE);
		} else {
			iBack.setVisibility(View.VISIBLE);
		}
		setTitle(StringUtil.getString(getActivity(), "zz_kefu"));
	}
	
	@Override
	protected void bindListeners() {
		qunCopy.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// The text is read at click time, so whatever the value view shows at that moment
				// is what gets copied.
				StringUtil.copyToClipboard(getActivity(), qunText.getText().toString());
			}
		});
		qqCopy.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				StringUtil.copyToClipboard(getActivity(), qqText.getText().toString());
			}
		});
		telCopy.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				StringUtil.copyToClipboard(getActivity(), telText.getText().toString());
			}
		});
		wechatCopy.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				StringUtil.copyToClipboard(getActivity(), wechatText.getText().toString());
			}
		});
	}
	
	@Override
	protected void onReady() {
		
	}
	
	@Override
	protected int getLayoutId() {
		return ResUtil.getResId("zz_kefu_fragment", "layout", getActivity());
	}
	
	/**
	 * Each value view is paired with its copy view: qun, qq, tel and wechat.
	 */
	private TextView qunText, qunCopy, qqText, qqCopy, telText, telCopy, wechatText, wechatCopy;
}
