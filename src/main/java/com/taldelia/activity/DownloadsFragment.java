/*
 * Shows the user's downloaded media as a list grouped by module, and lets them open an item,
 * delete one, or delete all. onCreateView sets up the host activity's header views and, when local
 * media files exist, calls getDownloadedData. That method turns file names into urlData, matches
 * them against contents of a reversed copy of Cache.modules on a background thread, and builds
 * contents with a header row before each module's items. onPostExecute hands contents to
 * DownloadAdapter, which shares that same list, so removals through the adapter and clears in the
 * fragment act on one list. Row shapes, progress tags and the removal of an emptied module header
 * all read neighbouring entries of contents.
 */
package com.taldelia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.Content;
import com.taldelia.model.Lecture;
import com.taldelia.model.Modules;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists downloaded media grouped under module header rows. Rows come from Cache.modules contents
 * whose ids match local file names, and each row's background code picks both its layout and its
 * shape.
 */
public class DownloadsFragment extends Fragment {
	/**
	 * classText, headerText, headerLayout, searchLayout and removeAll are looked up in the host
	 * activity's layout, not the fragment's own, so hiding or retitling them here changes the
	 * activity's shared header.
	 */
	private TextView classText;
	private TextView headerText;
	ImageView tapIcon;
	public static final String TAG = "DownloadFragment$";
	int progress = 0;
	TextView removeAll;
	ProgressBar mainProgressBar;
	RelativeLayout searchLayout;
	RelativeLayout headerLayout;
	TextView noDataText;
	TextView noDataText1;
	TextView noDataText2;
	ListView downloadListView;
	/**
	 * Created only once the background scan yields at least one row; it stays null otherwise,
	 * which the remove-all handler checks for and onResume absorbs in its catch.
	 */
	DownloadAdapter adapter = null;
	/**
	 * A reversed copy of Cache.modules, filled by the background scan.
	 */
	ArrayList<Modules> downloadArrayList = new ArrayList<Modules>();
	/**
	 * Names of the local media files with their last four characters removed; each is compared
	 * against content ids.
	 */
	ArrayList<String> urlData = new ArrayList<String>();
	File file;
	String fileNameWithExtension;
	/**
	 * The rows on screen: header rows plus matched contents. This same list object is handed to
	 * DownloadAdapter, so removing through the adapter shrinks it too.
	 */
	ArrayList<Content> contents = new ArrayList<Content>();
	/**
	 * Contents whose ids appear in urlData, in module scan order, before header rows are inserted.
	 */
	ArrayList<Content> downloadArray = new ArrayList<Content>();
	SharedPreferences sharedPref;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout params are not resolved against
		// container.
		View view = getLayoutInflater(savedInstanceState).inflate(
				R.layout.layout_fragment_downloads, null);
		FlurryAgent.logEvent("S_DOWNLOADS");
		FlurryAgent.onPageView();

		// These lookups go through getActivity(), so the host layout must contain these ids; a
		// missing id yields null and the next call on it throws.
		classText = (TextView) getActivity().findViewById(R.id.classText);
		classText.setVisibility(View.GONE);
		headerText = (TextView) getActivity().findViewById(R.id.testLinkTitle);
		headerText.setText("Downloads");
		headerText.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Nexa Bold.otf"));
		headerLayout = (RelativeLayout) getActivity().findViewById(
				R.id.headerTest);
		headerLayout.setVisibility(View.VISIBLE);

		searchLayout = (RelativeLayout) getActivity().findViewById(
				R.id.search);
		searchLayout.setVisibility(View.GONE);

		downloadListView = (ListView) view.findViewById(R.id.listViewContent);
		mainProgressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		removeAll = (TextView) getActivity().findViewById(R.id.removeAll);
		noDataText = (TextView) view.findViewById(R.id.noDataDownloads);
		noDataText1 = (TextView) view.findViewById(R.id.noDataDownloads1);
		tapIcon = (ImageView) view.findViewById(R.id.tapIcon);
		noDataText2 = (TextView) view.findViewById(R.id.noDataDownloads2);
		noDataText.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Nexa Light.otf"));
		noDataText1.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Nexa Light.otf"));
		noDataText2.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/Nexa Light.otf"));
		// When Cache.density exceeds 300, the first two empty-state texts get extra top padding
		// and the third gets looser line spacing.
		if (Cache.density > 300) {
			noDataText.setPadding(0, 45, 0, 0);
			noDataText1.setPadding(0, 45, 0, 0);
			noDataText2.setLineSpacing(10, 1.4f);
		}

		try {
			// A null array from getMediaFiles throws here and lands in the NullPointerException
			// handler, which treats it like having no files.
			if (LocalStoreManager.getMediaFiles().length > 0) {
				// The list and Remove all are shown before loading starts; getDownloadedData
				// switches back to the empty state if no file matches a known content.
				noDataText.setVisibility(View.GONE);
				noDataText1.setVisibility(View.GONE);
				noDataText2.setVisibility(View.GONE);
				tapIcon.setVisibility(View.GONE);
				downloadListView.setVisibility(View.VISIBLE);
				removeAll.setVisibility(View.VISIBLE);
				removeAll.setTypeface(Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/Nexa Bold.otf"));
				getDownloadedData();
			} else {
				// With no files the list stays hidden and the spinner is removed; the empty-state
				// views keep the visibility the layout inflated them with.
				mainProgressBar.setVisibility(View.GONE);
				removeAll.setVisibility(View.GONE);
			}
		} catch (NullPointerException e1) {
			mainProgressBar.setVisibility(View.GONE);
			removeAll.setVisibility(View.GONE);
			Logger.i("tag else case", "else");
		} catch (Exception e) {
			mainProgressBar.setVisibility(View.GONE);
			removeAll.setVisibility(View.GONE);
		}

		// Remove all asks for confirmation in a non-cancelable dialog, so the user must pick Yes
		// or No to close it.
		removeAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage(
						"Are you sure you want to remove all your downloaded content?")
						.setCancelable(false).setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Deletes every media file first, then empties contents,
										// which is also the adapter's list, so the notify that
										// follows clears the rows on screen.
										LocalStoreManager.deleteAllMedia();
										contents.clear();
										if (adapter != null)
											adapter.notifyDataSetChanged();
										FlurryAgent
												.logEvent("BTN_ACTION_REMOVE_ALL");
										// contents was emptied just above, so this branch always
										// runs and switches the screen to the empty state.
										if (contents.size() < 1) {
											try {
												noDataText
														.setVisibility(View.VISIBLE);
												noDataText1
														.setVisibility(View.VISIBLE);
												tapIcon
														.setVisibility(View.VISIBLE);
												noDataText2
														.setVisibility(View.VISIBLE);
												mainProgressBar
														.setVisibility(View.GONE);
												removeAll
														.setVisibility(View.GONE);
												Logger.i(
														"tag lenght < 1",
														"else do in back");
											} catch (Exception e) {

											}
										}
										for (int i = 0; i < contents.size(); i++) {
											if (contents.get(i).getId() != null)
												contents.get(i).setProgress(-1);
										}
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();

			}
		});
		return view;
	}

	/**
	 * Each onStart opens a Flurry session that onStop closes, so the two calls stay paired with
	 * the fragment's visible lifetime.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * Builds the list in two steps: file names are read on the calling thread, then matching and
	 * grouping run in an AsyncTask whose onPostExecute either attaches the adapter or shows the
	 * empty state. The else branch changes views directly, so this must be called on the UI
	 * thread.
	 */
	public void getDownloadedData() {
		// A view created again on this fragment builds its lists afresh.
		urlData.clear();
		downloadArrayList.clear();
		downloadArray.clear();
		contents.clear();
		try {
			for (File file : LocalStoreManager.getMediaFiles()) {

				// Example: a file named abc123.mp4 becomes abc123, which must equal a content id
				// to be listed. Exactly four characters are cut, so only a dot plus a three-letter
				// extension leaves the bare id.
				fileNameWithExtension = file.getName();
				fileNameWithExtension = fileNameWithExtension.substring(0,
						fileNameWithExtension.length() - 4);
				urlData.add(fileNameWithExtension);
			}
			Logger.i("tag files in dir", "is=" + urlData.size());
		} catch (StringIndexOutOfBoundsException e) {
			Logger.i("tag files in dir", "exception");
			Logger.e(TAG, "StringIndexOutOfBoundsException", e);
		}
		// With no file names nothing can match, so the empty state is shown without starting the
		// background task.
		if(urlData.size()>0){
			// doInBackground fills fields shared with this fragment and touches no views; only
			// onPostExecute, which runs on the UI thread, changes views.
			AsyncTask<Void, Void, String> as = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				// Copies the cached module list before reversing it, so Cache.modules keeps its
				// own order while modules appear here in the opposite order.
				for (int i = 0; i < Cache.modules.size(); i++) {
					downloadArrayList.add(Cache.modules.get(i));
				}

				Collections.reverse(downloadArrayList);

				String currentModuleName = "";
				try {

					// Walks module, lecture, content in order. The pdf branch and the other branch
					// match in the same way and differ only in which exceptions they absorb for
					// each content.
					for (int i = 0; i < downloadArrayList.size(); i++) {
						for (int j = 0; j < downloadArrayList.get(i).getLectures()
								.size(); j++) {
							for (int k = 0; k < downloadArrayList.get(i).getLectures()
									.get(j).getContents().size(); k++) {
								if (downloadArrayList.get(i).getLectures().get(j)
										.getContents().get(k).getType()
										.equals("pdf")) {
									// Any exception for one pdf content is logged, and the scan
									// moves on to the next content.
									try {

										String contentId = downloadArrayList.get(i)
												.getLectures().get(j).getContents()
												.get(k).getId();
										Logger.i("tag files in dir encstr", ""
												+ contentId);
										// A match stamps the content with its module's title,
										// which is used for grouping below, and passes its
										// lecture's id to addLectureId before the content is kept
										// in downloadArray.
										if (urlData.contains(contentId)) {
											Logger.i("tag files in dir", "yes pdf");
											downloadArrayList.get(i).getLectures()
													.get(j).getContents().get(k)
													.setModuleName(downloadArrayList.get(i).getTitle());
	
											downloadArrayList.get(i).getLectures().get(j)
													.getContents().get(k).addLectureId(downloadArrayList.get(i).getLectures()
															.get(j).getId());
											
											downloadArray.add(downloadArrayList.get(i)
													.getLectures().get(j).getContents()
													.get(k));
										}
									} catch (Exception e) {
										Logger.e(TAG, "Exception", e);
									}
								} else {
									// Here only index and null-pointer errors are absorbed for
									// each content; other runtime exceptions reach the outer
									// catches.
									try{
									if (urlData.contains(downloadArrayList.get(i)
											.getLectures().get(j).getContents().get(k)
											.getId())) {
										Logger.i("tag files in dir",
												"yes audio or video");
										downloadArrayList.get(i).getLectures().get(j)
												.getContents().get(k)
												.setModuleName(downloadArrayList.get(i).getTitle());
										downloadArrayList.get(i).getLectures().get(j)
												.getContents().get(k).addLectureId(downloadArrayList.get(i).getLectures()
														.get(j).getId());
										downloadArray.add(downloadArrayList.get(i)
												.getLectures().get(j).getContents()
												.get(k));
									}
									Logger.i("tag download array size", ""
											+ downloadArray.size());
									}catch (IndexOutOfBoundsException e) {
									}catch (NullPointerException e) {
									}
								}
							}
						}
					}
				} catch (NullPointerException e) {
					Logger.e(TAG, "NullPointerException", e);

				}

				// Group the downloaded items under a module title row (background 5)
				Content c;

				try {
					for (int i = 0; i < downloadArray.size(); i++) {
						try {
							// currentModuleName holds the module name of the group being built.
							// Whenever an item's module name differs, a MODULE_TITLE header row
							// with only a title is inserted before it, and the item opens the
							// group as TOP_ROUNDED. This relies on each module's items arriving next to
							// each other, which the module-by-module scan above provides.
							if (!currentModuleName.equals(downloadArray.get(i).getModuleName())) {
								c = new Content();
								c.setBackground(Content.MODULE_TITLE);
								c.setTitle(downloadArray.get(i).getModuleName());
								contents.add(c);
								currentModuleName = downloadArray.get(i).getModuleName();
								downloadArray.get(i).setBackground(Content.TOP_ROUNDED);
							} else {
								// Same module as the previous item: if the last row added is the
								// header, this item follows it directly; otherwise it sits
								// mid-group. The next try block can override either choice.
								if (contents.get(contents.size() - 1)
										.getBackground() == Content.MODULE_TITLE)
									downloadArray.get(i).setBackground(Content.ALL_ROUNDED);
								else {
									downloadArray.get(i).setBackground(Content.ALL_SHARP);
								}

							}
						} catch (Exception e) {

						}

						// This second check compares the item's neighbours with the current group.
						// Worked example for module names A, A, B: item 0 stays TOP_ROUNDED; item
						// 1 has a different next name and the same previous name, so it becomes
						// BOTTOM_ROUNDED; item 2 has no next item, so the lookup throws and the
						// catch gives ALL_ROUNDED. The rows come out as header A, TOP, BOTTOM,
						// header B, ALL_ROUNDED.
						try {
							if ((!currentModuleName.equals(downloadArray.get(i + 1)
									.getModuleName()))
									&& (!currentModuleName.equals(downloadArray.get(i - 1)
											.getModuleName())))
								downloadArray.get(i).setBackground(Content.ALL_ROUNDED);
							else if ((!currentModuleName.equals(downloadArray.get(i + 1)
									.getModuleName()))
									&& currentModuleName.equals(downloadArray.get(i - 1)
											.getModuleName()))
								downloadArray.get(i).setBackground(Content.BOTTOM_ROUNDED);
						} catch (Exception e) {
							// Reached when i+1 or i-1 is out of range, so every last item becomes
							// ALL_ROUNDED. A first item does too when it is the only item or when
							// its next item starts another module.
							downloadArray.get(i).setBackground(Content.ALL_ROUNDED);
						}
						// Any header row was added before this item, so contents keeps each header
						// directly above its group.
						contents.add(downloadArray.get(i));
						Logger.i("tag on serach", "value added");
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// contents is empty when files exist but none matched a known content id; that
				// leads to the empty state rather than an empty adapter.
				try {
					if (contents.size() > 0) {
						// Resource ids of 0 are passed because getView inflates its own layouts
						// and never falls back to the ArrayAdapter default view.
						adapter = new DownloadAdapter(getActivity(),
								0, 0, contents);
						downloadListView.setAdapter(adapter);
					} else {
						noDataText.setVisibility(View.VISIBLE);
						noDataText1.setVisibility(View.VISIBLE);
						tapIcon.setVisibility(View.VISIBLE);
						noDataText2.setVisibility(View.VISIBLE);
						mainProgressBar.setVisibility(View.GONE);
						removeAll.setVisibility(View.GONE);
					}
				} catch (NullPointerException e) {

				}
				// The spinner is hidden in both outcomes.
				mainProgressBar.setVisibility(View.GONE);
				
				Logger.i("tag adapter set", "onpost");
			}

		};
		as.execute();
		
	}else{
		try{
		    noDataText.setVisibility(View.VISIBLE);
			noDataText1.setVisibility(View.VISIBLE);
			tapIcon.setVisibility(View.VISIBLE);
			noDataText2.setVisibility(View.VISIBLE);
			mainProgressBar.setVisibility(View.GONE);
			removeAll.setVisibility(View.GONE);
		Logger.i("tag lenght", "else do in back");
	}catch(Exception e){
		
	}
	}
	}

/**
 * Binds contents rows to three layouts chosen by background code: a header layout, a gap layout,
 * and the cell_modules layout for media items. The view type equals the background code, so a
 * recycled view always comes from a row with the same code, and its tag holds the matching holder
 * class.
 */
public class DownloadAdapter extends ArrayAdapter<Content> {
		
		Context context;
		ArrayList<Content> items;
		/**
		 * ListView expects every value returned by getItemViewType to lie from 0 to this count
		 * minus one, so every background code in use must fit that range.
		 */
		private final static int TYPE_MAX_COUNT = 7;
		public DownloadAdapter(Context c, int resource, int textViewResourceId,
				final ArrayList<Content> items) {
			super(c, resource, textViewResourceId, items);
			context = c;
			this.items = items;
		}
		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getItemViewType(int position) {

			Content content = items.get(position);
			return content.getBackground();
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {	
			case Content.MODULE_TITLE:
				final ModuleTitleViewHolder titleViewHolder;
				if (convertView == null) {
					// Inflated against parent without attaching, so the row gets the ListView's
					// layout params and the ListView attaches it itself.
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_search_module_title, parent, false);
					titleViewHolder = new ModuleTitleViewHolder();
					
					titleViewHolder.relativeHeaderTitle = (RelativeLayout) convertView
							.findViewById(R.id.relative_search_title);

					titleViewHolder.headerText = (TextView) convertView
							.findViewById(R.id.headerText);

					convertView.setTag(titleViewHolder);

				} else {
					titleViewHolder = (ModuleTitleViewHolder) convertView
							.getTag();

				}
				// Reads the title from contents, which is the same list as items, at this
				// position.
				titleViewHolder.headerText.setText(contents.get(position).getTitle());
				break;
			
			// Gap rows carry no data; only their layout is inflated and tagged.
			case Content.GAP:
				final GapViewHolder gapViewHolder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.layout_gap, parent, false);
					gapViewHolder = new GapViewHolder();
					convertView.setTag(gapViewHolder);

				} else {
					gapViewHolder = (GapViewHolder) convertView.getTag();

				}
				break;
			default:
				final Content content = getItem(position);
				final ViewHolder vh;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.cell_modules, parent, false);

					// Create view holder to store reference to child views
					vh = ViewHolder.create((RelativeLayout) convertView);
					// Fonts are set only when a view is first inflated; recycled views keep them,
					// so no font is loaded again on each bind.
					vh.cellModulesTitleTextview.setTypeface(Typeface
							.createFromAsset(getActivity().getAssets(),
									"fonts/Nexa Bold.otf"));
					vh.cellModulesInformationTextview.setTypeface(Typeface
							.createFromAsset(getActivity().getAssets(),
									"fonts/ProximaNova-Regular.otf"));
					vh.cellModulesTag.setTypeface(Typeface
							.createFromAsset(getActivity().getAssets(),
									"fonts/Nexa Bold.otf"));
					convertView.setTag(vh);
					Logger.i("convertview","null");

				} else {
					Logger.i("convertview","not null");
					vh = (ViewHolder) convertView.getTag();
				}
				try {
					// The shape drawable and the right-top image follow the background code
					// assigned during grouping. Fully rounded and top-rounded cells get the curved
					// image; sharp and bottom-rounded cells get the straight one.
					switch (content.getBackground()) {
					case Content.ALL_ROUNDED:
						vh.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
						vh.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.curved_green_down);
						break;
					case Content.TOP_ROUNDED:
						vh.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
						vh.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.curved_green_down);
						break;
					case Content.ALL_SHARP:
						vh.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
						vh.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.straight_green_down);
						break;
					case Content.BOTTOM_ROUNDED:
						vh.cellModulesRelativeLayout
								.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
						vh.cellModulesRightTopImage
								.setBackgroundResource(R.drawable.straight_green_down);

						break;
					default:
						Logger.i("in default","switch");	
						
					}
				} catch (IndexOutOfBoundsException e) {
					vh.cellModulesRelativeLayout
							.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);

				}

				// In this branch the view type, and so the background, is never GAP, so this block
				// always runs.
				if (content.getBackground() != Content.GAP) {
					String s = content.getTitle();
					vh.cellModulesTitleTextview.setText(s);
					vh.cellModulesInformationTextview.setText(content
							.getDescription());
					// Duration is divided by 1000, so it is read as milliseconds. Example: 125000
					// gives 125 seconds, shown as 02:05; 6000000 gives 100 minutes, which exceeds
					// 99 and is shown as 100m with no seconds.
					int time = content.getDuration() / 1000;
					Logger.i("time", String.valueOf(time));
					if (Integer.valueOf(twoDigitString(time / 60)) > 99) {
						vh.cellModuleTimeTextview.setText(twoDigitString(time / 60) + "m");
					} else {
						vh.cellModuleTimeTextview.setText(twoDigitString(time / 60) + ":"
								+ twoDigitString(time % 60));
					}
					vh.relativeLayoutGapViewCellModules.setVisibility(View.GONE);
					vh.cellModulesRelativeLayout.setVisibility(View.VISIBLE);
				}
				// Video and audio bind the same way and differ only in icon and log text; any
				// other type is handled as a pdf.
				if (content.getType().equals("video")) {
					vh.cellModulesLeftTopImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.time_background));
					vh.cellModuleTimeTextview.setVisibility(View.VISIBLE);
					if (Cache.progressUpdate != null
							&& Cache.progressUpdate.size() > 0) {
						for (int i = 0; i < Cache.progressUpdate.size(); i++) {

							// For video and audio, the first entry with this id and progress above
							// 95 shows the checked tag, and one from 1 to 95 shows the
							// percentage; both stop the scan. Entries for other ids, or with
							// exactly 0, set "New" and the scan goes on, so a later match
							// still wins.
							if (Cache.progressUpdate.get(i).getContentId()
									.equals(content.getId())
									&& Cache.progressUpdate.get(i)
											.getProgress() > 95) {
								Logger.i(TAG,
										content.getId() + "video 95");
								vh.cellModulesTag.setVisibility(View.GONE);
								vh.cellModulesTagChecked
										.setVisibility(View.VISIBLE);

								break;
							} else if (Cache.progressUpdate.get(i)
									.getContentId().equals(content.getId())
									&& Cache.progressUpdate.get(i)
											.getProgress() > 0
									&& Cache.progressUpdate.get(i)
											.getProgress() <= 95) {
								Logger.i(TAG,
										content.getId() + "video < 95");
								vh.cellModulesTag.setVisibility(View.VISIBLE);
								vh.cellModulesTagChecked.setVisibility(View.GONE);
								vh.cellModulesTag.setText(Cache.progressUpdate.get(i).getProgress()+"%");
								break;
							} else {
								
								Logger.i(TAG,
										content.getId() + "video 0");
								vh.cellModulesTag.setVisibility(View.VISIBLE);
								vh.cellModulesTagChecked.setVisibility(View.GONE);
								vh.cellModulesTag.setText("New");

							}
						}
					} else {

						vh.cellModulesTag.setVisibility(View.VISIBLE);
						vh.cellModulesTagChecked.setVisibility(View.GONE);
						vh.cellModulesTag.setText("New");
					}

				} else if (content.getType().equals("audio")) {
					vh.cellModulesLeftTopImage
							.setImageDrawable(getResources().getDrawable(
									R.drawable.square_sound));
					vh.cellModuleTimeTextview.setVisibility(View.VISIBLE);
					if (Cache.progressUpdate != null
							&& Cache.progressUpdate.size() > 0) {
						for (int i = 0; i < Cache.progressUpdate.size(); i++) {

							if (Cache.progressUpdate.get(i).getContentId()
									.equals(content.getId())
									&& Cache.progressUpdate.get(i)
											.getProgress() > 95) {
								Logger.i(TAG,
										content.getId() + "audio > 95");
								vh.cellModulesTag.setVisibility(View.GONE);
								vh.cellModulesTagChecked
										.setVisibility(View.VISIBLE);

								break;
							} else if (Cache.progressUpdate.get(i)
									.getContentId().equals(content.getId())
									&& Cache.progressUpdate.get(i)
											.getProgress() > 0
									&& Cache.progressUpdate.get(i)
											.getProgress() <= 95) {
								Logger.i(TAG,
										content.getId() + "audio < 95");
								vh.cellModulesTag.setVisibility(View.VISIBLE);
								vh.cellModulesTagChecked.setVisibility(View.GONE);
								vh.cellModulesTag.setText(Cache.progressUpdate.get(i).getProgress()+"%");
								break;
							} else {
								
								Logger.i(TAG,
										content.getId() + "audio 0");
								vh.cellModulesTag.setVisibility(View.VISIBLE);
								vh.cellModulesTagChecked.setVisibility(View.GONE);
								vh.cellModulesTag.setText("New");

							}
						}
					} else {

						vh.cellModulesTag.setVisibility(View.VISIBLE);
						vh.cellModulesTagChecked.setVisibility(View.GONE);
						vh.cellModulesTag.setText("New");
					}
				} else {
					// The time text is hidden for pdf rows, and media rows make it visible again,
					// so a recycled view shows it correctly for either type.
					vh.cellModulesLeftTopImage.setImageDrawable(getResources()
							.getDrawable(R.drawable.pdf_icon));
					vh.cellModuleTimeTextview.setVisibility(View.GONE);
					
					try {
						
						if (Cache.progressUpdate != null
								&& Cache.progressUpdate.size() > 0) {
								// For pdf, any entry with this id shows the checked tag, whatever
								// its progress. Other entries only change the text to "New", so
								// the visibility set by a match stays; a recycled row starts
								// unchecked.
								vh.cellModulesTag.setVisibility(View.VISIBLE);
								vh.cellModulesTagChecked.setVisibility(View.GONE);
								for (int i = 0; i < Cache.progressUpdate
										.size(); i++) {

									if (Cache.progressUpdate.get(i)
											.getContentId()
											.equals(content.getId())) {

										Logger.i(TAG,
												content.getId() + "pdf");
										vh.cellModulesTag
												.setVisibility(View.GONE);
										vh.cellModulesTagChecked
												.setVisibility(View.VISIBLE);
									} 
									else {
										vh.cellModulesTag.setText("New");
									}
								}
						} else {

							vh.cellModulesTag.setVisibility(View.VISIBLE);
							vh.cellModulesTagChecked.setVisibility(View.GONE);
							vh.cellModulesTag.setText("New");
						}
					} catch (Exception e) {
						Logger.e(TAG, "Exception", e);
					}
				}

				
				// The delete listener is set again on every bind, replacing the previous one, so
				// it always acts on the content and position of the current bind.
				vh.cellModulesRightTopImage
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// The row is removed from the list whether or not the file exists;
								// the two branches below differ only in deleting the file and
								// logging the Flurry event.
								File contentFile = LocalStoreManager
										.getFileForMedia(content);
					
								if (contents.get(position) != null) {
									contents.get(position).setProgress(-1);
								}

								if (contentFile.exists()) {
									FlurryAgent.logEvent("BTN_ACTION_REMOVE");
									contentFile.delete();
									try {
										Logger.i(
												"tag content del",
												"position="
														+ contents
																.get(position + 1)
																.getType());
										Logger.i(
												"tag content del",
												"position="
														+ contents
																.get(position - 1)
																.getType());
										// A null type on both neighbours means this item is the
										// only one under its header, so the header is marked for
										// removal through the shared Cache.isRemoveTitle flag. At
										// the end of the list, position+1 throws and only the
										// previous row is checked.
										if (contents.get(position + 1)
												.getType() == null
												&& contents
														.get(position - 1)
														.getType() == null) {
											Cache.isRemoveTitle = true;
											Logger.i("tag content isRemove",
													"true");
										}
									} catch (IndexOutOfBoundsException e) {

										if (contents.get(position - 1)
												.getType() == null) {
											Cache.isRemoveTitle = true;
										}

									}
									// ArrayAdapter removes from the list it was built on, which is
									// contents. After the item is removed, position-1 still points
									// to the row above it, so the second remove takes the header.
									adapter.remove(content);
									try {
										if (Cache.isRemoveTitle) {
											adapter.remove(contents
													.get(position - 1));
											// Clearing the flag here keeps it from removing a
											// header during a later deletion.
											Cache.isRemoveTitle = false;
											Logger.i("tag content del",
													"position-1 del");
										}
									} catch (Exception e) {

										Logger.e(TAG, "Exception",
												e);
										adapter.remove(contents.get(position - 1));

									}
									adapter.notifyDataSetChanged();
									Logger.i("tag content del",
											"notified");
									// Once no rows remain, the empty state replaces the list and
									// Remove all is hidden.
									if (contents.size() == 0) {
										noDataText.setVisibility(View.VISIBLE);
										noDataText1.setVisibility(View.VISIBLE);
										tapIcon.setVisibility(View.VISIBLE);
										noDataText2.setVisibility(View.VISIBLE);
										removeAll.setVisibility(View.GONE);
									}
								} else {
									// Same header check and removal as above, for a row whose file
									// no longer exists.
									try {
										Logger.i(
												"tag content del",
												"position="
														+ contents
																.get(position + 1)
																.getType());
										Logger.i(
												"tag content del",
												"position="
														+ contents
																.get(position - 1)
																.getType());
										if (contents.get(position + 1)
												.getType() == null
												&& contents
														.get(position - 1)
														.getType() == null) {
											Cache.isRemoveTitle = true;
											Logger.i("tag content isRemove",
													"true");
										}
									} catch (IndexOutOfBoundsException e) {

										if (contents.get(position - 1)
												.getType() == null) {
											Cache.isRemoveTitle = true;
										}

									}
									adapter.remove(content);
									try {
										if (Cache.isRemoveTitle) {
											adapter.remove(contents
													.get(position - 1));
											Cache.isRemoveTitle = false;
											Logger.i("tag content del",
													"position-1 del");
										}
									} catch (Exception e) {

										Logger.e(TAG, "Exception",
												e);
										adapter.remove(contents.get(position - 1));

									}
									adapter.notifyDataSetChanged();
									Logger.i("tag content del",
											"notified else");
									if (contents.size() == 0) {
										noDataText.setVisibility(View.VISIBLE);
										noDataText1.setVisibility(View.VISIBLE);
										tapIcon.setVisibility(View.VISIBLE);
										noDataText2.setVisibility(View.VISIBLE);
										removeAll.setVisibility(View.GONE);
									}
								}
							}
						});
				// Captured at bind time so ACTION_CANCEL can restore the shape set above after a
				// pressed shape has replaced it.
				final Drawable drawable = vh.cellModulesRelativeLayout
						.getBackground();
				vh.cellModulesRelativeLayout
						.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Walks up from this row to the first row with a non-null title
								// and takes its module name. For an item row that has a title,
								// that is the row itself, whose module name was set during the
								// scan.
								String moduleName = null;
								for (int i = position; i >= 0; i--) {

									try {
										if (contents.get(i).getTitle() != null) {
											moduleName = contents.get(i)
													.getModuleName();
											break;
										}
									} catch (NullPointerException e) {

									}
								}
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									// The pressed shape depends only on list position (first row,
									// last row, or any other), and ACTION_UP does not put the
									// original shape back.
									if (position == 0) {
										vh.cellModulesRelativeLayout
												.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
									} else if (position == contents.size() - 1) {
										vh.cellModulesRelativeLayout
												.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);
									} else {
										vh.cellModulesRelativeLayout
												.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);
									}
									break;

								// Releasing opens the content. Video and audio both go to
								// VideoActivity with the same extras; pdf goes to PDFReaderAct,
								// with the title sent under name.
								case MotionEvent.ACTION_UP:

									FlurryAgent.logEvent("C_"
											+ content.getTitle());
									if (content.getType().equals("video")) {
										Logger.i("tag", "video");
										Intent i = new Intent(getActivity(),
												VideoActivity.class);
										i.putExtra("url", content.getUrl());
										i.putExtra("id", content.getId());
										i.putExtra("moduleName", moduleName);
										i.putExtra("type", content.getType());
										i.putExtra("title", content.getTitle());
										i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(i);
									} else if (content.getType()
											.equals("audio")) {
										vh.cellModulesLeftTopImage
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.square_sound));
										Logger.i("tag", "audio");
										Intent i = new Intent(getActivity(),
												VideoActivity.class);
										i.putExtra("url", content.getUrl());
										i.putExtra("id", content.getId());
										i.putExtra("moduleName", moduleName);
										i.putExtra("type", content.getType());
										i.putExtra("title", content.getTitle());
										i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(i);
									} else {
										vh.cellModulesLeftTopImage
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.pdf_icon));
										vh.cellModuleTimeTextview
												.setVisibility(View.GONE);
										Logger.i("tag", "pdf");
										Intent i = new Intent(getActivity(),
												PDFReaderAct.class);
										i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										i.putExtra("url", content.getUrl());
										i.putExtra("id", content.getId());
										i.putExtra("moduleName", moduleName);
										i.putExtra("name", content.getTitle());
										startActivity(i);
									}
									break;
								case MotionEvent.ACTION_CANCEL:
									vh.cellModulesRelativeLayout
											.setBackgroundDrawable(drawable);
									break;
								default:
									break;
								}
								// Returning true consumes ACTION_DOWN, which the view needs in
								// order to receive the later ACTION_UP or ACTION_CANCEL of the
								// same gesture.
								return true;

							}
						});
				break;
			}
			return convertView;
		}
	}
	/**
	 * Holds the cell_modules child views found once per inflated view, so each bind reads fields
	 * instead of calling findViewById again.
	 */
	static class ViewHolder {
		public final RelativeLayout rootView;
		public final RelativeLayout cellModulesRelativeLayout;
		public final RelativeLayout cellModulesRelativeLeft;
		public final ImageView listviewCellNextImage;
		public final ImageView cellModulesLeftTopImage;
		public final ImageView cellModulesLeftBottomImage;
		public final TextView cellModuleTimeTextview;
		public final TextView cellModulesTag;
		public final TextView cellModulesTagChecked;
		public final TextView cellModulesTitleTextview;
		public final TextView cellModulesInformationTextview;
		public final ProgressBar cellModulesProgressbar;
		public final ImageView cellModulesRightTopImage;
		public final ImageView cellNext;
		public final RelativeLayout relativeLayoutGapViewCellModules;
		public final TextView headerText;
		public final ImageView searchLeftImage;
		public final ImageView searchRightImage;
		
		private ViewHolder(final RelativeLayout rootView,
				final RelativeLayout cellModulesRelativeLayout,
				final RelativeLayout cellModulesRelativeLeft,
				final TextView headerText,
				final ImageView listviewCellNextImage,
				final ImageView cellModulesLeftTopImage,
				final ImageView cellModulesLeftBottomImage,
				final TextView cellModuleTimeTextview,
				final TextView cellModulesTag,
				final TextView cellModulesTagChecked,
				final TextView cellModulesTitleTextview,
				final TextView cellModulesInformationTextview,
				final ProgressBar cellModulesProgressbar,
				final ImageView cellModulesRightTopImage,
				final ImageView cellNext,
				final RelativeLayout relativeLayoutGapViewCellModules,
				final ImageView searchLeftImage,
				final ImageView searchRightImage) {
			this.rootView = rootView;
			this.cellModulesRelativeLayout = cellModulesRelativeLayout;
			this.cellModulesRelativeLeft = cellModulesRelativeLeft;
			this.listviewCellNextImage = listviewCellNextImage;
			this.cellModulesLeftTopImage = cellModulesLeftTopImage;
			this.cellModulesLeftBottomImage = cellModulesLeftBottomImage;
			this.cellModuleTimeTextview =cellModuleTimeTextview;
			this.cellModulesTag = cellModulesTag;
			this.cellModulesTagChecked = cellModulesTagChecked;
			this.cellModulesTitleTextview = cellModulesTitleTextview;
			this.cellModulesInformationTextview = cellModulesInformationTextview;
			this.cellModulesProgressbar = cellModulesProgressbar;
			this.cellModulesRightTopImage = cellModulesRightTopImage;
			this.cellNext =cellNext;
			this.relativeLayoutGapViewCellModules = relativeLayoutGapViewCellModules;
			this.headerText = headerText;
			this.searchLeftImage = searchLeftImage;
			this.searchRightImage = searchRightImage;
		}

		/**
		 * Looks up each child by id under rootView; an id absent from the inflated layout leaves
		 * that field null.
		 */
		public static ViewHolder create(RelativeLayout rootView) {
			RelativeLayout cellModulesRelativeLayout = (RelativeLayout) rootView
					.findViewById(R.id.cell_modules_relative_layout);
			RelativeLayout cellModulesRelativeLeft = (RelativeLayout) rootView
					.findViewById(R.id.cell_modules_relative_left);
			ImageView listviewCellNextImage = (ImageView) rootView
					.findViewById(R.id.listview_cell_next_image);
			ImageView cellModulesLeftTopImage = (ImageView) rootView
					.findViewById(R.id.cell_modules_left_top_image);
			ImageView cellModulesLeftBottomImage = (ImageView) rootView
					.findViewById(R.id.cell_modules_left_bottom_image);
			TextView cellModuleTimeTextview = (TextView) rootView
					.findViewById(R.id.cell_module_time_textview);
			TextView cellModulesTag = (TextView) rootView
					.findViewById(R.id.cell_modules_tag);
			TextView cellModulesTagChecked = (TextView) rootView
					.findViewById(R.id.cell_modules_tag_checked);
			TextView cellModulesTitleTextview = (TextView) rootView
					.findViewById(R.id.cell_modules_title_textview);
			TextView cellModulesInformationTextview = (TextView) rootView
					.findViewById(R.id.cell_modules_information_textview);
			ProgressBar cellModulesProgressbar = (ProgressBar) rootView
					.findViewById(R.id.cell_modules_progressbar);
			ImageView cellModulesRightTopImage = (ImageView) rootView
					.findViewById(R.id.cell_modules_right_top_image);
			ImageView cellNext = (ImageView) rootView.findViewById(R.id.cell_next);
			ImageView searchLeftImage = (ImageView) rootView
					.findViewById(R.id.serach_title_left_image);
			ImageView searchRightImage = (ImageView) rootView
					.findViewById(R.id.serach_title_right_image);
			TextView headerText = (TextView) rootView
					.findViewById(R.id.headerText);
			RelativeLayout relativeLayoutGapViewCellModules = (RelativeLayout) rootView
					.findViewById(R.id.relative_layout_gap_view_cell_modules);
			// headerText is passed fourth to match the private constructor's parameter order,
			// which differs from the field order.
			return new ViewHolder(rootView, cellModulesRelativeLayout,
					cellModulesRelativeLeft, headerText, listviewCellNextImage,cellModulesLeftTopImage,
					cellModulesLeftBottomImage, cellModuleTimeTextview,cellModulesTag,cellModulesTagChecked,cellModulesTitleTextview,cellModulesInformationTextview,
					cellModulesProgressbar,cellModulesRightTopImage,cellNext,relativeLayoutGapViewCellModules,searchLeftImage,searchRightImage);

		}
	}

	/**
	 * Holder for header rows; relativeHeaderTitle is looked up, but only headerText is written
	 * while binding.
	 */
	public static class ModuleTitleViewHolder {
		TextView headerText;
		RelativeLayout relativeHeaderTitle;

	}

	/**
	 * Empty marker stored as the gap row's tag.
	 */
	public static class GapViewHolder {

	}
	/**
	 * Pads values from 0 to 9 with a leading zero: 0 gives 00 and 7 gives 07, while 42 and 125
	 * come back unchanged.
	 */
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}
		return String.valueOf(number);

	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try{
			// adapter stays null until the background task has built a non-empty list, and the
			// resulting exception is swallowed. Otherwise the notify rebinds the rows, which read
			// Cache.progressUpdate again and so show any progress that changed while the fragment
			// was away.
			adapter.notifyDataSetChanged();
			Logger.i("tag adapter notified", "onResume");
		}
		catch (Exception e) {
			
		}
	}
}
