/*
 * Shows the course modules held in the shared Cache as a sorted list. If the device is offline and
 * the module or progress cache is empty, onCreate first refills Cache from the login and progress
 * objects saved on the device. onCreateView adjusts the host activity's header and calls getData,
 * which sorts Cache.modules on a background task and then binds the adapter, header and footer on
 * the UI thread. onResume works out which modules are fully viewed into moduleList and refreshes
 * the adapter. Each row then uses Cache.isAdmin, Cache.serverTime and moduleList to choose between
 * an enabled row that opens a test link or the module detail, and a locked grey row that shows its
 * availability date.
 */
package com.taldelia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.taldelia.model.BaseUser;
import com.taldelia.model.Content;
import com.taldelia.model.Modules;
import com.taldelia.model.ProgressUpdate;
import com.taldelia.model.User;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.Logger;
import com.taldelia.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment that lists the modules in Cache.modules, ordered by their order value. Each row shows
 * whether the module is completed and whether it is available yet. The fragment is also its own
 * Comparator, so a plain instance can be used for sorting.
 */
public class ModulesFragment extends Fragment implements Comparator<Modules> {

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG="ModuleFragment$";
    ListView listView;

    /**
     * Titles of the modules counted as completed in onResume, kept free of duplicates by a
     * contains check. The adapter shows the played image for rows whose title is listed here.
     */
    ArrayList<String>moduleList =new ArrayList<String>();

    /**
     * Raw entries read from the "pref" preferences in onResume, each split there as "id, percent,
     * moduleName". onResume appends to this list and does not clear it.
     */
    ArrayList<String>playPercentList=new ArrayList<String>();

    /**
     * Maps a content id to its module name for stored entries above 95 percent. In this class it
     * is only written and logged.
     */
    HashMap<String,String> playPercentHashMap =new HashMap<String, String>();

    ProgressBar progressBar;
    private TextView classText;
    RelativeLayout headerLayout;
    RelativeLayout searchLayout;
    TextView removeAll;
    private TextView headerText;
    /**
     * Stays null until the first onPostExecute of getData, so onResume can reach
     * notifyDataSetChanged before it exists.
     */
    AsyncAdapter adapter;
    /**
     * The task from the latest getData call. onPause cancels it and onResume checks it.
     */
    AsyncTask moduleAsyncTask;
    /**
     * The header and footer are separate inflations of the same layout, because one view cannot be
     * attached in two places.
     */
    View headerFooterLayout;
    View footerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cached data is restored only when there is no connection and at least one of the two
        // caches is empty. Cache.modules and Cache.progressUpdate must already be non-null for
        // this check.
        if ((!isOnline()) && (Cache.modules.size() == 0 || Cache.progressUpdate.size()==0)) {
            // Each file is read back as a BaseUser. A null result for either file skips only the
            // block that uses it.
            BaseUser loginResponse = (BaseUser) Utility.deserializeFile("login", getActivity());
            BaseUser contentProgressResponse = (BaseUser) Utility.deserializeFile("progress", getActivity());
            if (contentProgressResponse != null) {
                ArrayList<ProgressUpdate> progressUpdate = contentProgressResponse.getContentProgress();
                // The saved progress replaces Cache.progressUpdate as a whole, not entry by entry.
                Cache.progressUpdate = progressUpdate;
            }
            if (loginResponse != null) {
                User loginData = loginResponse.getResults();

                try {
                    // Credential id and admin hash are replaced only when the saved login has
                    // them, so values already in Cache are kept otherwise.
                    if (loginData.getCredentialId() != null)
                        Cache.credentialId = loginData.getCredentialId();
                    if (loginData.getAdminHash() != null)
                        Cache.adminHash = loginData.getAdminHash();
                    // load variables
                    Cache.modules = loginData.getModules();
                    Cache.userData = loginData;
                    Cache.currentUserEmail = loginData.getEmail();
                    Cache.isAdmin = loginData.isAdmin();
                    Cache.classId=loginData.getClassId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without a parent, so the container passed in is not used.
        final View view = getLayoutInflater(savedInstanceState).inflate(R.layout.layout_listview, null);
        FlurryAgent.logEvent("S_MODULES");
        FlurryAgent.onPageView();
        // These views come from the host activity's layout, not from this fragment's view, so the
        // activity must contain these ids. The class text, search bar and remove-all control are
        // hidden and the header is shown.
        classText = (TextView) getActivity().findViewById(R.id.classText);
        classText.setVisibility(View.GONE);
        headerText = (TextView) getActivity().findViewById(R.id.testLinkTitle);
        headerText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Nexa Bold.otf"));
        headerLayout = (RelativeLayout) getActivity().findViewById(R.id.headerTest);
        headerLayout.setVisibility(View.VISIBLE);

        searchLayout = (RelativeLayout) getActivity().findViewById(R.id.search);
        searchLayout.setVisibility(View.GONE);
        removeAll = (TextView) getActivity().findViewById(R.id.removeAll);
        removeAll.setVisibility(View.GONE);

        headerFooterLayout = getActivity().getLayoutInflater().inflate(R.layout.header_footer, null);
        footerLayout = getActivity().getLayoutInflater().inflate(R.layout.header_footer, null);
        // The list and the progress bar belong to this fragment's own view.
        listView = (ListView) view.findViewById(R.id.listview_modules);
        progressBar = (ProgressBar) view.findViewById(R.id.listview_progressbar);
        // The progress bar stays visible until getData's onPostExecute hides it.
        getData();




        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        // Starts an analytics session for the activity. onStop ends it.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that onPause cancelled before it ended (the progress bar is not yet hidden and
        // nulled) starts again.
        if (moduleAsyncTask != null && moduleAsyncTask.isCancelled() && progressBar != null) {
            getData();
        }
        // Holds the percent of the last parsed entry. It is not used after the loop.
        int percentInt=0;
        // Resets the flag so that rows bound after this point get a touch listener in getView.
        Cache.moduleClicked=false;

        // setting the classId
        Context context = getActivity();
        SharedPreferences sharedPref = context.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String loginClassId=getResources().getString(R.string.loggedin);
        // The string resource loggedin is the fallback class id when none is stored.
        Cache.classId=sharedPref.getString(getString(R.string.classId),loginClassId);
        // A serverTime of 0, the default, makes the adapter compare availability dates with the
        // device clock instead of server time.
        Cache.serverTime=sharedPref.getLong("serverTime",0);

        SharedPreferences sharedPreferences=context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Entries are stored under the keys percentValue0 to percentValue(n-1), where n is
        // percentSize. A missing key falls back to the loggedin string.
        int listSize = sharedPreferences.getInt("percentSize",0);
        for (int i = 0; i<listSize; i++){
            playPercentList.add(sharedPreferences.getString("percentValue"+i,loginClassId));
        }
        Logger.i(TAG,"playpercentList size is: "+playPercentList.size());

        if (playPercentList.size()>0){
            for (int i=0;i<playPercentList.size();++i){
                String percentContentId=playPercentList.get(i);
                // The split pattern also trims spaces around the commas. For example, "c12 , 97 ,
                // Intro" gives id c12, percent 97 and module Intro. Because 97 > 95, c12 maps to
                // Intro.
                String[] parts = percentContentId.split("\\s*,\\s*");
                String id =  parts[0];
                percentInt= Integer.valueOf(parts[1]);
                String moduleName=parts[2];
                Logger.i(TAG,"id="+id+"percent="+percentInt+"moduleName="+moduleName);
                // The test is strictly greater than 95, so an entry of exactly 95 is not recorded.
                if (percentInt>95){
                    playPercentHashMap.put(id,moduleName);
                    Logger.i(TAG,"hashmap size: "+playPercentHashMap.size());
                }

            }
        }

        Logger.i(TAG,"hashmap size is: "+playPercentHashMap.size());

        // Any IndexOutOfBoundsException ends the whole pass quietly. Modules already added to
        // moduleList stay there.
        try{
            // Per-module counters, set back to zero at the end of each outer iteration.
            int tagTotalContent=0;
            int tagViewedContent=0;
        if (Cache.modules.size()!=0){
        for (int i=0;i<Cache.modules.size();i++){
            // For each lecture, its content count is added to the total. Then every progress entry
            // is scanned for each content, and a match with progress above 95 adds one to viewed.
            // If a content has two such entries it is counted twice, so viewed can exceed total.
            for (int j=0;j<Cache.modules.get(i).getLectures().size();j++){
                        tagTotalContent=tagTotalContent+Cache.modules.get(i).getLectures().get(j).getContents().size();
                        for (int k=0;k<Cache.modules.get(i).getLectures().get(j).getContents().size();k++){
                            for (int l=0;l<Cache.progressUpdate.size();l++){
                                if (Cache.modules.get(i).getLectures().get(j).getContents().get(k).getId().equals(Cache.progressUpdate.get(l).getContentId())){
                                    if (Cache.progressUpdate.get(l).getProgress().intValue()>95){
                                        tagViewedContent=tagViewedContent+1;
                                        Logger.i(TAG,"viewed content: "+tagViewedContent);
                                    }
                                }
                            }
                        }

            }
            // a module counts as completed when all its contents have been viewed
            if (!moduleList.contains(Cache.modules.get(i).getTitle())) {
                // Example: a module with lectures of 3 and 2 contents has a total of 5. It is
                // marked completed only if exactly 5 qualifying matches were found. A module with
                // no contents has a total of 0 and is never added.
                if (tagTotalContent==tagViewedContent){
                    if (tagTotalContent !=0){
                moduleList.add(Cache.modules.get(i).getTitle());
                Logger.i(TAG,"moduleList size is: "+moduleList.size());
                    }

                  }
            }

                Logger.i(TAG, "progress arraylist size: " + Cache.progressUpdate.size());
                Logger.i(TAG, "tag total content" + tagTotalContent);

                Logger.i(TAG, "tag viewed content" + tagViewedContent);
                tagTotalContent = 0;
                tagViewedContent = 0;
        }
        }
        }
        catch(IndexOutOfBoundsException e){

        }

        try{
            // On the first resume the adapter is still null. The exception is caught and logged,
            // and the adapter built later in onPostExecute reads moduleList when it binds rows.
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            Logger.i(TAG, "error"+e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling prevents onPostExecute from running, so list views are not touched after the
        // fragment has paused; onResume starts the load again.
        if (moduleAsyncTask != null) {
            // Passing true also allows the background thread to be interrupted. After this call
            // isCancelled returns true, which onResume relies on.
            moduleAsyncTask.cancel(true);
        }

    }

    public void getData() {
        // Each call creates a new task and replaces the previous reference, so only the latest
        // task can be cancelled.
        moduleAsyncTask = new AsyncTask<Void, Void, ArrayList<Modules>>() {

            @Override
            protected ArrayList<Modules> doInBackground(Void... arg0) {

                // Sorts the shared Cache.modules in place by ascending order. The same list
                // object is returned and also read by the adapter.
                Collections.sort(Cache.modules, new ModulesFragment());
                return Cache.modules;
            }

            @Override
            protected void onPostExecute(ArrayList<Modules> result) {
                // The result is the same list as Cache.modules, which the adapter reads from.
                if (result != null) {
                    try{
                    Logger.i(TAG, "in post execute"+Cache.modules.size());
                    // Resource ids of 0 are passed because getView inflates its own row layout.
                    adapter= new AsyncAdapter(getActivity(), 0, 0, Cache.modules);
                    try {
                        // Removing the header and footer (two copies of one layout, as a view
                        // has one parent) first lets getData run again without adding them twice.
                        listView.removeHeaderView(headerFooterLayout);
                        listView.removeFooterView(footerLayout);
                    } catch (Exception e) {
                        Logger.e(TAG,"Exception",e);

                    }

                    // The header and footer are added before setAdapter, which older ListView
                    // versions require.
                    listView.addHeaderView(headerFooterLayout);
                    listView.addFooterView(footerLayout);
                    listView.setAdapter(adapter);
                    }
                    catch (NullPointerException e){
                        Logger.e(TAG,"NullPointerException",e);

                    }

                }
                // Clearing the field marks the load as finished for onResume's restart check. A
                // later run finds the field null, and the resulting exception is ignored.
                try {
                    progressBar.setVisibility(View.GONE);
                    progressBar = null;
                } catch (Exception e) {
                }
            }
        }.execute();

    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds rows from the module list together with the fragment's moduleList and the Cache
     * flags, so a change to any of these shows after notifyDataSetChanged.
     */
    public class AsyncAdapter extends ArrayAdapter<Modules> {
        Context context;
        ArrayList<Modules> items;

        public AsyncAdapter(Context context, int resource, int textViewResourceId, ArrayList<Modules> items) {
            super(context, resource, textViewResourceId, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            try {
                // The count comes from Cache.modules, not from items. Both refer to the list
                // passed in getData.
                return Cache.modules.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the adapter position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row is inflated and its child views looked up only once. Recycled rows reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.row_listview, null);
                holder = new ViewHolder();
                holder.moduleTitle = (TextView) convertView.findViewById(R.id.listview_module_title_textview);
                holder.date = (TextView) convertView.findViewById(R.id.listview_textview_hidden);
                holder.playedImage = (ImageView) convertView.findViewById(R.id.listview_played_image);
                holder.cellNextImage = (ImageView) convertView.findViewById(R.id.listview_cell_next_image);
                holder.relativeLayout=(RelativeLayout)convertView.findViewById(R.id.listViewRelatvieLayout);
                holder.moduleTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Nexa Bold.otf"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // getItem reads from the list given to the constructor.
            Modules module = getItem(position);

            // The background shape depends on position. With 3 modules, row 0 is top-rounded, row
            // 2 is bottom-rounded and row 1 is square. With a single module, row 0 takes the
            // top-rounded shape.
            if (position == 0) {
                holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
            } else if (position == Cache.modules.size() - 1) {
                holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
            } else {
                holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
            }

            // The position is stored in the tag at every bind, so a recycled row's touch handler
            // and the played check look up the module currently bound to it.
            holder.relativeLayout.setTag(position);
            holder.moduleTitle.setText(module.getTitle());

            // Completion is matched by title, and admins never see the played image.
            if (moduleList.size()>0 && moduleList.contains(Cache.modules.get((Integer)holder.relativeLayout.getTag()).getTitle())&& Cache.isAdmin==false){
                holder.playedImage.setVisibility(View.VISIBLE);
            }
            else{
                holder.playedImage.setVisibility(View.GONE);
            }

            // Captured after the background is set. It is restored on cancel and after a release.
            final Drawable drawable = holder.relativeLayout.getBackground();

            // A listener is attached only while moduleClicked is false, which onResume and every
            // touch set.
            if (Cache.moduleClicked==false){
                holder.relativeLayout.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Cache.moduleClicked=false;
                        Logger.i(TAG," in touch");
                        switch (event.getAction()) {
                            // Pressing a row swaps in the disabled variant of its shape as visual
                            // feedback.
                            case MotionEvent.ACTION_DOWN: {
                                Logger.i(TAG,"down");

                                 if (position == 0) {
                                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
                                            }
                                            else if (position == Cache.modules.size() - 1) {
                                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);
                                            }
                                            else{
                                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);
                                            }
                                            break;
                                 }
                                 // ACTION_MOVE and other actions fall to default and change
                                 // nothing.
                                 case MotionEvent.ACTION_CANCEL:
                                    holder.relativeLayout.setBackgroundDrawable(drawable);
                                    break;
                                 default:
                                    break;

                            // Any release starts an activity, even after the finger has slid. Test
                            // modules open EmailTestLinkActivity with their test URL, and the
                            // others open ModuleDetailActivity. Both receive the title, and the
                            // SINGLE_TOP flag is set.
                            case MotionEvent.ACTION_UP: {
                                Logger.i(TAG,"released");
                                Intent i;

                                   if (Cache.modules.get((Integer) holder.relativeLayout.getTag()).isTest()) {
                                   i = new Intent(getActivity(), EmailTestLinkActivity.class);
                                   i.putExtra("Test Link", Cache.modules.get((Integer)holder.relativeLayout.getTag()).getTestUrl());
                                   } else {
                                            i = new Intent(getActivity(), ModuleDetailActivity.class);
                                    FlurryAgent.logEvent("M_"+holder.moduleTitle.getText());
                                            }
                                 i.putExtra("Title", holder.moduleTitle.getText());
                                  i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                  startActivity(i);
                                  holder.relativeLayout.setBackgroundDrawable(drawable);
                                  }

                                 }
                                     // Returning true consumes every event, so this row receives
                                     // the whole gesture.
                                     return true;
                                 }
                             });
                         }


            // The availability date is parsed as epoch milliseconds. If it is null or unparsable,
            // publishedDate stays null, the after() call below throws and is caught, and the row
            // keeps the states left from its previous binding.
            Date publishedDate = null;
            try
            {
                long dateLong = Long.valueOf(module.getAvailabilityDate());
                publishedDate = new Date(dateLong);
            }
            catch (NullPointerException e)
            {
                Logger.e(TAG, "NullPointerException", e);
            }
            catch (Exception e)
            {
                Logger.e(TAG, "Exception", e);
            }

            Date serverDate = null;
            try
            {
                serverDate = new Date(Cache.serverTime);
            }
            catch (Exception e)
            {
                Logger.e(TAG, "Exception", e);
            }

            // The date shown on a locked row uses the device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            try
            {
                // For admins every row is enabled and shows no date, whatever its availability.
                if (Cache.isAdmin)
                {
                    holder.date.setVisibility(View.GONE);
                    holder.cellNextImage.setVisibility(View.VISIBLE);
                    holder.moduleTitle.setTextColor(ModulesFragment.this.getResources().getColor(R.color.module_name));
                }
                else if (Cache.serverTime>0){

                    if (publishedDate.after(serverDate))
                    {

                        holder.date.setText(formatter.format(publishedDate));
                        holder.date.setVisibility(View.VISIBLE);
                        holder.cellNextImage.setVisibility(View.GONE);
                        holder.playedImage.setVisibility(View.GONE);
                        holder.moduleTitle.setTextColor(ModulesFragment.this.getResources().getColor(R.color.moduleDisabledGrey));
                        if (position == 0) {
                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
                        }
                        else if (position == Cache.modules.size()-1) {
                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);
                        }
                        else {
                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);
                        }
                        // With the touch listener removed, a locked row ignores touches until a
                        // later bind attaches a new listener.
                        holder.relativeLayout.setOnTouchListener(null);

                    }
                    else
                    {
                        holder.date.setVisibility(View.GONE);
                        holder.cellNextImage.setVisibility(View.VISIBLE);
                        holder.moduleTitle.setTextColor(ModulesFragment.this.getResources().getColor(R.color.module_name));
                    }
                }
                else
                {
                    // Without a server time, the device's current time is the reference instead.
                    if (publishedDate.after(cal.getTime()))
                    {
                        holder.date.setText(formatter.format(publishedDate));
                        holder.date.setVisibility(View.VISIBLE);
                        holder.cellNextImage.setVisibility(View.GONE);
                        holder.playedImage.setVisibility(View.GONE);
                        holder.moduleTitle.setTextColor(ModulesFragment.this.getResources().getColor(R.color.moduleDisabledGrey));
                        if (position == 0) {
                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
                        }
                        else if (position == Cache.modules.size()-1) {
                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);
                        }
                        else {
                            holder.relativeLayout.setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);
                        }
                        holder.relativeLayout.setOnTouchListener(null);
                    }
                    else
                    {
                        holder.date.setVisibility(View.GONE);
                        holder.cellNextImage.setVisibility(View.VISIBLE);
                        holder.moduleTitle.setTextColor(ModulesFragment.this.getResources().getColor(R.color.module_name));
                    }
                }
            }
            catch (NullPointerException e)
            {
                Logger.e(TAG, "NullPointerException", e);
            }
            catch (Exception e)
            {
                Logger.e(TAG, "Exception", e);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView avoids a repeated findViewById for each of them.
     */
    static class ViewHolder {
        TextView moduleTitle;
        TextView date;
        ImageView playedImage;
        ImageView cellNextImage;
        RelativeLayout relativeLayout;
    }

    @Override
    public int compare(Modules lhs, Modules rhs) {
        return Integer.valueOf(lhs.getOrder()).compareTo(Integer.valueOf(rhs.getOrder()));
    }

}
