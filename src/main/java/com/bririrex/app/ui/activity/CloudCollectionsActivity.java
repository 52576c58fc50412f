/*
 * Shows a paged, pull-to-refresh list of cloud collections for the device whose id arrives in the
 * launching intent's "extra_uuid". Pages of five are loaded from CloudCollectionsDao on a
 * background task and added to collectionList, which the inner adapter reads directly. Tapping the
 * select text view enters a select mode: rows show check images, a bottom dialog with a delete
 * button opens, pulling is disabled, and chosen items are kept in selectSet. Deleting sends the
 * chosen storyIds as JSON to the DAO, removes matching items locally and leaves select mode. An
 * empty first page, or deleting every item, swaps the list for an empty view that reloads page one
 * when tapped.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cam.ddpai_overseas.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.cloudalbum.db.CloudCollectionsDao;
import com.bririrex.app.sdk.bz.cloudalbum.model.CloudCollections;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshBase;
import com.bririrex.app.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudCollectionsActivity extends AbsActionbarActivity implements View.OnClickListener {
	/**
	 * Reads collectionList and selectSet from the enclosing activity rather than holding its own
	 * copy, so every change to either must be followed by notifyDataSetChanged to reach the
	 * screen.
	 */
	public class CollectionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return collectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CloudCollections collections = collectionList.get(position);
			VLog.v(TAG, position + "isLastItem" + collections.isLastItem);
			CollectionsViewHolder holder = null;
			// Rows are recycled: a new row stores its holder as the view tag so later binds skip
			// findViewById. Click listeners are set again on every bind so they capture the item
			// of the current position, not the one the row last showed.
			if (convertView == null) {
				VLog.v(TAG, "CollectionsViewHolder");

				holder = new CollectionsViewHolder();
				convertView = View.inflate(CloudCollectionsActivity.this, R.layout.activity_cloud_collections_item, null);
				holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.locTextView = (TextView) convertView.findViewById(R.id.tv_loc);
				holder.selectImg = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			} else if (convertView.getTag() instanceof CollectionsViewHolder) {
				holder = (CollectionsViewHolder) convertView.getTag();
			}
			Glide.with(CloudCollectionsActivity.this).load(collections.coverUrl).into(holder.coverImage);

			// Picks the date label: "today" if startTime falls on the current day, "yesterday" if
			// it falls on the day that begins at getBeginDay(-1), otherwise a formatted date. For
			// example, a collection started at 23:00 the previous evening gets the yesterday
			// string.
			if (TimeUtils.isSameDay(System.currentTimeMillis(), collections.startTime)) {
				holder.timeTextView.setText(getString(R.string.title_today));
			} else if (TimeUtils.isSameDay(TimeUtils.getBeginDay(-1), collections.startTime)) {
				holder.timeTextView.setText(getString(R.string.title_yestoday));
			} else {
				holder.timeTextView.setText(TimeUtils.formatYYMMddData(collections.startTime));
			}
			holder.locTextView.setText(collections.addr);
			if (isSelectMode) {
				holder.selectImg.setVisibility(View.VISIBLE);
				// The check image follows membership in selectSet, not the item's isSelect flag,
				// so selectAll and cancelSelectAll, which only change the set, still redraw
				// correctly.
				if (selectSet.size() > 0 && selectSet.contains(collections)) {
					holder.selectImg.setImageResource(R.drawable.ic_file_selected);
				} else {
					holder.selectImg.setImageResource(R.drawable.ic_file_unselected);
				}
			} else {
				holder.selectImg.setVisibility(View.GONE);
			}
			// Outside select mode, a cover tap opens the single-collection screen with this item's
			// storyId and the bssid this activity received. In select mode the tap does nothing,
			// so only the check image changes the selection.
			holder.coverImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isSelectMode) {
						Intent it = new Intent(CloudCollectionsActivity.this, SingleCloudCollectionsActivity.class);
						it.putExtra("COLLECTIONS_ID", collections.storyId);
						it.putExtra("extra_collision_bssid", bssid);
						startActivity(it);
					}
				}
			});
			// Toggles this item in selectSet and keeps its isSelect flag in step, then refreshes
			// the header so the selected count in the title stays current.
			holder.selectImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectSet.contains(collections)) {
						selectSet.remove(collections);
						collections.isSelect = false;
					} else {
						selectSet.add(collections);
						collections.isSelect = true;
					}
					updateSelectView();
					adapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}
	public class CollectionsViewHolder {
		public ImageView coverImage;
		public TextView timeTextView;
		public TextView locTextView;
		public ImageView selectImg;
	}
	public class LastItemViewHolder {
		public TextView aboutCollectionsTv;
	}

	private final String TAG = "CloudCollectionsActivity";
	private CollectionsAdapter adapter;
	private PullToRefreshListView collectionsRefreshListView;
	private TextView selectTextView;
	private TextView titleTextView;
	private LinearLayout delLlayout;
	private ProgressBar progressBar;
	private TextView backTextView;
	private TextView footAboutView;
	private View footView;
	/**
	 * Holds every loaded page in order; it is cleared only when page one comes back with data, so
	 * a pull-down refresh replaces the list and a pull-up appends to it.
	 */
	private ArrayList<CloudCollections> collectionList = new ArrayList<CloudCollections>();
	private String uuid;
	private String bssid;

	private WaitingDialog waitingDialog;
	private CloudCollectionsDao dao = new CloudCollectionsDao();

	/**
	 * Page for the next pull: pull-up increments it, pull-down resets it to PAGE_ONE. onPreExecute
	 * also reads it to decide whether to show the refresh header.
	 */
	private int curPage = 1;
	private final int PAGE_ONE = 1;

	private final int PAGE_SIZE = 5;
	private BottomDialog bottomDialog;
	private View bottomView;
	private boolean isSelectMode;
	private boolean isSelectAll;
	private final String aboutCollectionsUrl = "http://static.cdn.example/MicroApps/SR/index.html";
	private View emptyView;
	private ImageView emptyIv;
	private TextView aboutCollectionsTv;

	private boolean isAddLastItem;
	/**
	 * True while a reload started from the empty view is running. It makes refreshEnd and
	 * updatEmptyView wait 3000 ms before changing the views, and each of them sets it back to
	 * false.
	 */
	private boolean emptyViewRefresh;

	/**
	 * Membership is decided by CloudCollections' equals and hashCode, because HashSet uses them;
	 * selectAll adds every list entry here.
	 */
	private HashSet<CloudCollections> selectSet = new HashSet<CloudCollections>();

	/**
	 * Set when a page-one load begins and cleared once its data is shown. While it is set, a
	 * pull-down only resets curPage and starts no second fetch.
	 */
	private boolean isAutoRefresh = false;

	/**
	 * Adds a placeholder entry marked isLastItem to the end of the list and records that it was
	 * added.
	 */
	private void addLastView() {
		CloudCollections collections = new CloudCollections();
		collections.isLastItem = true;
		collectionList.add(collections);
		isAddLastItem = true;
	}

	/**
	 * Does nothing when the set is already empty. It does not redraw the header; the tv_back
	 * branch of onClick calls updateSelectView afterwards.
	 */
	private void cancelSelectAll() {
		if (selectSet.size() == 0) {
			return;
		}
		selectSet.clear();
		isSelectAll = false;
		adapter.notifyDataSetChanged();
		VLog.v(TAG, "cancelSelectAll;isSelectAll:" + isSelectAll);

	}

	/**
	 * Does nothing outside select mode. Otherwise it hides the bottom dialog, clears the selection
	 * and flags, redraws header and rows, and turns both pull directions back on.
	 */
	private void exitSelectMode() {
		if (!isSelectMode) {
			return;
		}
		bottomDialog.dismiss();
		selectTextView.setText(R.string.select_file_title);
		isSelectMode = false;
		isSelectAll = false;
		selectSet.clear();
		updateSelectView();
		adapter.notifyDataSetChanged();
		collectionsRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		VLog.v(TAG, "exitSelectMode");
	}

	/**
	 * The DAO query runs off the main thread. onPostExecute gives the result to updateViewShow
	 * together with the page that was asked for, so the caller's page, not the current curPage,
	 * decides whether the list is replaced.
	 */
	private void fetchData(final int page) {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, ArrayList<CloudCollections>>() {

			@Override
			protected ArrayList<CloudCollections> doInBackground(Object[] params) {
				return dao.queryCloudCollections(page, PAGE_SIZE, uuid);
			}

			@Override
			protected void onPostExecute(ArrayList<CloudCollections> collections) {
                updateViewShow(collections, page);
			}

			@Override
			protected void onPreExecute() {
				// Checks the curPage field, not the page argument. For example, initData calls
				// fetchData(1) while curPage is 1, so the refresh header is shown unless it is
				// already refreshing.
				if (curPage == PAGE_ONE) {
					isAutoRefresh = true;
					if (collectionsRefreshListView.isRefreshing()) {
						return;
					}
					collectionsRefreshListView.setRefreshing();
				}
			}
		});
	}

    private void hidePorgress() {
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}

	}

	private void initData() {
		// With no connection it shows the empty view at once but still goes on to read the intent
		// extras and fetch page one.
		if (!NetworkUtils.isInternetConnected()) {
			VToast.makeLong(R.string.device_network_conncet_failed);
			collectionsRefreshListView.setVisibility(View.GONE);
			selectTextView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
		uuid = getIntent().getStringExtra("extra_uuid");
		bssid = getIntent().getStringExtra("extra_collision_bssid");
		fetchData(PAGE_ONE);

	}

	private void initListener() {
		selectTextView.setOnClickListener(this);
		delLlayout.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		aboutCollectionsTv.setOnClickListener(this);
		// Pull-down reloads from page one. Pull-up asks for the next page, which is appended.
		collectionsRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				curPage = PAGE_ONE;
				if (isAutoRefresh) {
					return;
				}
				fetchData(curPage);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Increments before fetching: after pages 1 and 2 have loaded, curPage goes from 2
				// to 3 and the DAO is asked for page 3 with PAGE_SIZE 5.
				curPage++;
				fetchData(curPage);
			}
		});
		footAboutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toColectsAboutPage();

			}
		});

		// Shows the list again and reloads page one. Setting emptyViewRefresh first makes the
		// result wait 3000 ms before the views change.
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emptyViewRefresh = true;
				collectionsRefreshListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				aboutCollectionsTv.setVisibility(View.GONE);
				fetchData(PAGE_ONE);
			}
		});
	}

	private void initView() {
		collectionsRefreshListView = (PullToRefreshListView) findViewById(R.id.cloud_collections_pullrefreshlist);
		collectionsRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		selectTextView = (TextView) findViewById(R.id.tv_select);
		progressBar = (ProgressBar) findViewById(R.id.wait_progress);
		// The title view's id comes from a different package's R class than the other views.
		titleTextView = (TextView) findViewById(cn.smssdk.gui.R.id.tv_title);
		bottomView = View.inflate(this, R.layout.album_file_bottom_layout_2new, null);
		delLlayout = (LinearLayout) bottomView.findViewById(R.id.file_delete_btn_lay);
		backTextView = (TextView) findViewById(R.id.tv_back);
		emptyView = findViewById(R.id.empty_layout);
		aboutCollectionsTv = (TextView) findViewById(R.id.tv_collections_about);
		waitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_loading));
		delLlayout.setVisibility(View.VISIBLE);
		bottomDialog = new BottomDialog(this, bottomView);
		// Passes the navigation bar height to the bottom dialog.
		int virtualBarHeigh = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext, false);
		bottomDialog.setVirtualBarHeigh(virtualBarHeigh);
		// The footer row with the about link is inflated here; onCreate adds it to the list.
		footView = View.inflate(this, R.layout.item_cloud_collections_about, null);
		footAboutView = (TextView) footView.findViewById(R.id.tv_collections_about);
		TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_view);
		emptyTextView.setText(getString(R.string.title_no_cloud_collections));
	}

	/**
	 * Ends the pull-to-refresh animation. After an empty-view reload it waits 3000 ms and shows
	 * the select button again, since updatEmptyView had made it invisible.
	 */
	private void refreshEnd() {
		if (emptyViewRefresh) {
			runOnUiDelayed(new Runnable() {

                @Override
                public void run() {
                    collectionsRefreshListView.onRefreshComplete();
                    selectTextView.setVisibility(View.VISIBLE);
                    emptyViewRefresh = false;

                }
            }, 3000);
        } else {
            collectionsRefreshListView.onRefreshComplete();
        }
    }

	private void selectAll() {
		// Returns early when the counts already match. For example, with 5 loaded items and 5
		// selected, nothing is redrawn and isSelectAll stays as it was.
		if (collectionList.size() == selectSet.size()) {
			return;
		}
		for (CloudCollections collections : collectionList) {
			selectSet.add(collections);
		}
		isSelectAll = true;
		adapter.notifyDataSetChanged();
		VLog.v(TAG, "selectAll;isSelectAll:" + isSelectAll);
	}

	private void showProgress() {
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * ids is the JSON string built in toDelete. On success, only the items still in selectSet are
	 * removed from the list, so the selection must not change while the task runs.
	 */
	private void startDelTask(final String ids) {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Object[] params) {
				return dao.delCloudAlbumCollections(ids);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// For each selected item, removes every list entry with the same storyId, so
					// duplicates of one id loaded on different pages are all removed.
					for (Iterator iterator = selectSet.iterator(); iterator.hasNext();) {
						CloudCollections collections = (CloudCollections) iterator.next();
						long storyId = collections.storyId;
						Iterator<CloudCollections> collectionIterator = collectionList.iterator();
						while (collectionIterator.hasNext()) {
							CloudCollections collection = collectionIterator.next();
							if (collection.storyId == storyId) {
								collectionIterator.remove();

							}
						}

					}
					VToast.makeLong(getString(R.string.item_del_success_msg));
					if (collectionList.isEmpty()) {
						updatEmptyView();
					}
				} else {
					VToast.makeLong(getString(R.string.item_del_fail_msg));
				}
				// Runs whether the delete succeeded or failed: hides the dialog, leaves select
				// mode and clears the selection.
				bottomDialog.dismiss();
				exitSelectMode();
				updateSelectView();
			}
		});
	}

	private void toColectsAboutPage() {
		Intent it = new Intent(this, WebActivity.class);
		it.putExtra("web_url", aboutCollectionsUrl);
		it.putExtra("title", getString(R.string.title_collections_about));
		startActivity(it);
	}

	private void toDelete() {
		// With nothing selected, shows a toast and returns without opening the confirm dialog.
		if (selectSet.size() == 0) {
			VToast.makeLong(R.string.cloudalbum_item_noselect_msg);
			return;
		}
		SimpleDialog dialog = new SimpleDialog(this);
		dialog.setSimpleDes(R.string.title_del_cloud_collections);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Sizes the confirm dialog from the screen: on a 1080×1920 screen it becomes 864×480
		// pixels.
		dialog.setViewLayoutParams((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.25));
		dialog.isBackCancel = true;
		dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
			@Override
			public void onConfirm(SimpleDialog dialog) {
				super.onConfirm(dialog);
				// Builds a body of the form {"storyIds":[id1,id2,...]} from the current selection.
				// Any exception is logged and no delete task starts.
				JSONObject jsonObject = new JSONObject();
				JSONArray array = new JSONArray();
				for (Iterator iterator = selectSet.iterator(); iterator.hasNext();) {
					CloudCollections collections = (CloudCollections) iterator.next();
					array.put(collections.storyId);

				}
				try {
					jsonObject.put("storyIds", array);
					startDelTask(jsonObject.toString());
				} catch (Exception e) {
					VLog.v(TAG, e.getMessage());
				}

			}
		});
		dialog.show();
	}

	private void toSelectMode() {
		// Refuses to enter select mode when nothing is loaded or when it is already active, so the
		// bottom dialog is never shown twice.
		if (collectionList.size() == 0) {
			return;
		}
		if (isSelectMode) {
			return;
		}
		bottomDialog.show();
		isSelectMode = true;
		updateSelectView();
		adapter.notifyDataSetChanged();
		// Pulling is turned off while selecting so that a refresh cannot swap out the list under
		// the selection.
		collectionsRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		VLog.v(TAG, "toSelectMode");
	}

	/**
	 * Hides the list and the select button and shows the empty view and the about link. After an
	 * empty-view reload this waits 3000 ms, then clears the flag.
	 */
	private void updatEmptyView() {
		if (emptyViewRefresh) {
			runOnUiDelayed(new Runnable() {

                @Override
                public void run() {
                    collectionsRefreshListView.setVisibility(View.GONE);
                    selectTextView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                    aboutCollectionsTv.setVisibility(View.VISIBLE);
                    emptyViewRefresh = false;

                }
            }, 3000);
        } else {
            collectionsRefreshListView.setVisibility(View.GONE);
            selectTextView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            aboutCollectionsTv.setVisibility(View.VISIBLE);
        }

	}

	private void updateSelectView() {
		VLog.v(TAG, "updateSelectView;isSelectAll:" + isSelectAll);
		if (isSelectMode) {
			// In select mode the back view becomes a select-all or unselect toggle, the select
			// view becomes cancel, and the title shows the number selected.
			int resId = isSelectAll ? R.string.album_fragment_select_file_un_select : R.string.comm_btn_check_all;
			backTextView.setText(getString(resId));
			selectTextView.setText(getString(R.string.comm_btn_cancel));
			DrawableUtils.updateNonDrawable(this, backTextView);
			titleTextView.setText(String.format(getString(R.string.title_select_item_count), selectSet.size()));
		} else {
			// Outside select mode the back view returns to a plain back arrow with no text.
			backTextView.setText("");
			selectTextView.setText(getString(R.string.share_already_select));
			DrawableUtils.updateLeftDrawable(this, backTextView, R.drawable.common_nav_back);
			titleTextView.setText(getString(R.string.wonderful_collections_title));
		}
	}

	private void updateViewShow(ArrayList<CloudCollections> collections, int page) {
		VLog.v(TAG, "updateViewShow,collections size" + collections.size());
		// Only an empty first page switches to the empty view. An empty later page ends the
		// refresh and adds nothing.
		if (collections.isEmpty() && page == PAGE_ONE) {
			updatEmptyView();
			return;
		}
		// A non-empty first page replaces what was loaded before; later pages are appended to it.
		if (page == PAGE_ONE && collectionList.size() > 0) {
			collectionList.clear();
		}
		refreshEnd();
		collectionList.addAll(collections);
		isAutoRefresh = false;
		adapter.notifyDataSetChanged();

	}

	@Override
	protected boolean isAutoRestoreAPDeviceWifi() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves select mode; only a second back press closes the screen.
		if (isSelectMode) {
			exitSelectMode();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_delete_btn_lay:
			toDelete();
			break;
		case R.id.tv_back:
			// The same view acts as back outside select mode and as the select-all toggle inside
			// it. The header is redrawn afterwards because the two select methods do not do it.
			if (isSelectMode) {
				if (isSelectAll) {
					cancelSelectAll();
				} else {
					selectAll();
				}
				updateSelectView();
			} else {
				finish();
			}

			break;
		case R.id.tv_select:
			if (isSelectMode) {
				exitSelectMode();
			} else {
				toSelectMode();
			}
			break;
		case R.id.tv_collections_about:
			toColectsAboutPage();
			break;
		default:
			break;
		}

	}

	/**
	 * Order matters: views must exist before the footer and adapter are attached, the footer is
	 * added before setAdapter, and listeners are set before initData starts the first fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_collections);
		getSupportActionBar().hide();
		initView();
		adapter = new CollectionsAdapter();
		collectionsRefreshListView.getRefreshableView().addFooterView(footView);
		collectionsRefreshListView.setAdapter(adapter);
		initListener();
		initData();

	}
}
