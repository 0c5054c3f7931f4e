/*
 * Rank tab that fetches the ranking for the logged-in user and shows it in a list. refresh builds
 * a LoadRank request with the user's uid and hands it to Api1.loadRank. On success the parsed
 * RankData list replaces ranks, and the inner adapter, which reads ranks directly, is told to
 * redraw. The adapter is created with the fragment, so it exists before onCreateView attaches it
 * to the list.
 */
package com.ixdevia.pet.ui.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixdevia.pet.R;
import com.ixdevia.pet.network.Api1;
import com.ixdevia.pet.network.callback.MyJsonHttpResponseHandler;
import com.ixdevia.pet.network.request.LoadRank;
import com.ixdevia.pet.network.response.RankData;
import com.ixdevia.pet.server.UserInfoServer;

import dolphin.tools.util.LogUtil;
import dolphin.tools.util.StringUtil;
import dolphin.tools.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rank tab: pets ranked by activity, as the cloud computes it (highest first). MainActivity calls
 * refresh() each time the tab is chosen; a failed load keeps the list shown before.
 */
public class RandFragment extends Fragment {

	/**
	 * Replaced as a whole on each successful load rather than changed in place, and never null, so
	 * the adapter always reads a valid list.
	 */
	private List<RankData> ranks = new ArrayList<RankData>();
	private RankAdapter adapter = new RankAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rank, container, false);
		((ListView) view.findViewById(R.id.list)).setAdapter(adapter);
		return view;
	}

	/**
	 * Loads the rank from the cloud for the logged-in user.
	 */
	public void refresh() {
		LoadRank bean = new LoadRank();
		// A database error ends the refresh before any request is sent, and the list keeps what it
		// showed.
		try {
			bean.setUsername(new UserInfoServer(getActivity()).getUserInfo().getUid());
		} catch (SQLException e) {
			LogUtil.e("读取用户失败：" + e);
			return;
		}
		Api1.loadRank(getActivity(), bean, new MyJsonHttpResponseHandler(getActivity(), true) {
			@Override
			public void onSuccess(Context context, String dataJson) {
				List<RankData> list = JSON.parseArray(dataJson, RankData.class);
				// A null parse result becomes an empty list, so getCount never meets null.
				ranks = (list == null ? new ArrayList<RankData>() : list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Context context, String stateCode, String msg) {
				LogUtil.i("--排行榜加载失败 " + stateCode + " " + msg);
				// A blank message gives the plain text; otherwise the server's message is added
				// after a colon.
				ToastUtil.shortShow(context, StringUtil.isBlank(msg) ? "排行榜加载失败" : "排行榜加载失败：" + msg);
			}
		});
	}

	private class RankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ranks.size();
		}

		@Override
		public RankData getItem(int position) {
			return ranks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, because the rows carry no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and every view is set again below so nothing from an earlier
			// position stays.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, parent, false);
			}
			// Pet type "1" shows the cat picture and any other value the dog one; the number shown
			// is position + 1, so the first row reads "1. name".
			RankData data = ranks.get(position);
			((ImageView) convertView.findViewById(R.id.ivPetHead)).setImageResource(
					"1".equals(data.getPettype()) ? R.drawable.cat_default : R.drawable.dog_default);
			((TextView) convertView.findViewById(R.id.tvPetName)).setText((position + 1) + ". " + data.getNickname());
			((TextView) convertView.findViewById(R.id.tvActiveTime)).setText(String.valueOf(data.getActivity()));
			return convertView;
		}
	}
}
