/*
 * Builds a searchable list of course content from the modules held in Cache and shows it under the
 * host activity's search bar. When the view is created, onCreateView flattens the lectures of
 * every released module into the content list and stamps each item with its module name and
 * lecture id. getData then puts a text watcher on the activity's search box. On each change the
 * watcher refilters content into searchArray, adding a header row before each module's first match
 * and a gap row at the end. SearchAdapter draws searchArray with one layout per row background
 * value, and wires taps that open a player or document reader and buttons that start, stop or
 * delete downloads through DownloadService. DownloadReceiver is registered in onResume and
 * unregistered in onPause; it copies progress from broadcasts into matching rows, while the query
 * itself is kept in Cache.searchPause across a pause and put back in onResume, which reruns the
 * filter.
 */
package com.taldelia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taldelia.R;
import com.taldelia.model.BaseUser;
import com.taldelia.model.Content;
import com.taldelia.model.User;
import com.taldelia.service.DownloadService;
import com.taldelia.utilities.Cache;
import com.taldelia.utilities.LocalStoreManager;
import com.taldelia.utilities.Logger;
import com.taldelia.utilities.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Works inside an activity whose layout supplies the search box, the clear icon, the cancel label,
 * the class label and the header views; the fragment's own layout supplies only the result list
 * and the no-result message. All widgets taken from the activity are shared with the rest of that
 * activity, so the visibility changes made here stay in force after this fragment's view goes
 * away.
 */
public class SearchFragment extends Fragment {

    /**
     * Result list in this fragment's own layout; the watcher gives it a fresh SearchAdapter on
     * every text change and replaces its scroll listener at the same time.
     */
    private ListView contentlistView;
    /**
     * Rows on screen, in display order: synthetic MODULE_TITLE and GAP rows mixed with matched
     * items. Every SearchAdapter is built over this same list object, so the watcher, the clear
     * icon and DownloadReceiver change what is shown by editing this list and then calling
     * notifyDataSetChanged.
     */
    private final ArrayList<Content> searchArray = new ArrayList<Content>();
    /**
     * Every released item found in Cache.modules when the view was last built. The watcher reads
     * it on each change and never adds or removes entries, but it does rewrite the background
     * value of each item that matches.
     */
    private final ArrayList<Content> content = new ArrayList<Content>();
    /** The watcher getData puts on the activity's search box. */
    private TextWatcher searchWatcher;
    /**
     * Search box owned by the activity; the watcher reads its text directly on each change, and
     * onPause copies that text into Cache.searchPause.
     */
    private EditText search;
    private ImageView cancelSearchText;
    private TextView headerText;
    private TextView cancelSearch;
    /**
     * Null until the watcher first runs, then replaced on every text change. onResume and the
     * receiver wrap their notify calls in catches because of that null start.
     */
    SearchAdapter searchAdapter = null;
    /**
     * A new instance is made and registered in each onResume; onPause unregisters whichever
     * instance is current.
     */
    DownloadReceiver downloadReceiver;
    /**
     * Message shown in place of the list when a query finds no rows; the first match of a later
     * query hides it again.
     */
    private TextView noResultFound;
    SharedPreferences sharedPref;
    private final String tempLectId = "";
    RelativeLayout searchRelativeLayout;
    private TextView classText;
    private TextView testLinkTitle;
    int progress = 0;
    private RelativeLayout headerLayout;
    /**
     * Scratch file shared by all rows: getView sets it for the row being drawn, and the delete
     * handler looks its own file up again at click time rather than trusting the value left here
     * by the last row drawn.
     */
    File contentFile = null;
    /**
     * Holds the intent most recently passed to startService by a row's download button.
     */
    Intent serviceIntent;
    /**
     * Read from the preference file in onCreateView. When true, opening or downloading an item
     * goes through getCloseCaptionUrl. A change to the preference while this view exists is not
     * seen until the view is built again.
     */
    boolean isCloseCaption = false;
    SharedPreferences closeCaptionPreferences;

    public static final String TAG = "SearchFragment$";

    /**
     * Public no-argument constructor, which the framework uses to recreate the fragment from saved
     * state; all setup happens in the lifecycle methods below.
     */
    public SearchFragment() {

    }

    /**
     * When the device is offline and either the cached module list or the cached progress list is
     * empty, refills the static Cache from the user stored on disk, so onCreateView has modules to
     * list. Online, or with both lists non-empty, Cache is left exactly as it is.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both Cache lists are read for their sizes here before any other step, so both must
        // already be non-null when the fragment is created.
        Logger.i(TAG, "on create" + Cache.modules.size() + Cache.progressUpdate.size());
        if (!isOnline()) {
            if (Cache.modules.size() == 0 || Cache.progressUpdate.size() == 0) {

                Logger.i(TAG, "on create");
                // deserializeFile reads the object stored under the name login and casts it to
                // BaseUser; a null result leaves every Cache field untouched.
                BaseUser baseUser = (BaseUser) Utility
                        .deserializeFile("login", getActivity());
                if (baseUser != null) {

                    User user = baseUser.getResults();

                    // Catches a null user or a null value met along the way; fields assigned
                    // before the throw keep their new values, and fields after it keep their old
                    // ones.
                    try {
                        // Credential id and admin hash are copied only when non-null, so an
                        // earlier value survives a null in the stored user. The five fields after
                        // them are assigned whatever the stored user returns, null included.
                        if (user.getCredentialId() != null) {
                            Cache.credentialId = user.getCredentialId();
                        }

                        if (user.getAdminHash() != null) {
                            Cache.adminHash = user.getAdminHash();
                        }

                        Cache.modules = user.getModules();
                        Cache.userData = user;
                        Cache.currentUserEmail = user.getEmail();
                        Cache.isAdmin = user.isAdmin();
                        Cache.classId = user.getClassId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                }
            }

        }
    }

    /**
     * Switches the activity's header into search mode, builds content from Cache.modules, attaches
     * the search watcher and the listeners of the two buttons, and returns the fragment's own
     * view. Most widgets come from the host activity through getActivity().findViewById, so the
     * activity's layout must contain those ids; a missing one gives a null reference and the next
     * call on it throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates with no parent, so the returned view is not attached to container here; the
        // framework adds the returned view itself.
        LayoutInflater lf = getLayoutInflater(savedInstanceState);
        View view = lf.inflate(R.layout.layout_fragment_search, null);

        // Logs the search screen to Flurry each time the view is built, not once per fragment.
        FlurryAgent.logEvent("S_SEARCH");
        FlurryAgent.onPageView();
        classText = (TextView) getActivity().findViewById(R.id.classText);
        // These three visibility changes put the shared activity header into search mode: class
        // label hidden, search bar shown, test header hidden. Nothing in this fragment sets them
        // back when the view is destroyed.
        classText.setVisibility(View.GONE);

        headerText = (TextView) getActivity().findViewById(R.id.testLinkTitle);
        // createFromAsset loads the font from the app's assets on every call; a path that names no
        // asset makes it throw a RuntimeException, which would end onCreateView.
        headerText.setTypeface(Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/Nexa Bold.otf"));
        searchRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.search);
        searchRelativeLayout.setVisibility(View.VISIBLE);
        headerLayout = (RelativeLayout) getActivity().findViewById(R.id.headerTest);
        headerLayout.setVisibility(View.GONE);
        Logger.i("tag", "" + content.size());

        contentlistView = (ListView) view.findViewById(R.id.listViewContent);
        // The search box is taken from the activity, so its text outlives this view; that is why
        // onDestroyView must remove the watcher added by getData.
        search = (EditText) getActivity().findViewById(R.id.seachBox);
        cancelSearchText = (ImageView) getActivity().findViewById(
                R.id.cancelSearchText);

        cancelSearch = (TextView) getActivity().findViewById(R.id.cancel);
        cancelSearch.setTypeface(Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/Nexa Bold.otf"));


        // Unlike the widgets above, this message and the list belong to the view inflated here.
        noResultFound = (TextView) view.findViewById(R.id.noResultFound);
        noResultFound.setTypeface(Typeface.createFromAsset(getActivity()
                .getAssets(), "fonts/Nexa Light.otf"));


        // The preference file name comes from a string resource, so it must match the file the
        // caption setting is written to elsewhere in the app, or the read below always sees the
        // default.
        closeCaptionPreferences = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Defaults to false when the key has never been written.
        isCloseCaption = closeCaptionPreferences.getBoolean("isCloseCaption", false);

        // A view created again on this fragment fills content afresh.
        content.clear();
        try {
            // If Cache.modules is null, the NullPointerException ends the loop silently and the
            // search list stays empty.
            for (int i = 0; i < Cache.modules.size(); i++) {

                // lessonReleaseDate stays null when the availability date cannot be read or
                // parsed. The null then makes before() below throw, and the per-module catch turns
                // that into skipping the whole module. Example: a module whose availability date
                // is missing adds none of its lectures to content.
                Date lessonReleaseDate = null;
                try {
                    Long longReleaseDate = Long.valueOf(Cache.modules.get(i).getAvailabilityDate());
                    lessonReleaseDate = new Date(longReleaseDate);
                } catch (NullPointerException e) {
                    Logger.e(TAG, "NullPointerException", e);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                }

                // Cache.serverTime is taken as milliseconds since the epoch, the unit the Date
                // constructor expects.
                Date currentDate = null;
                try {
                    currentDate = new Date(Cache.serverTime);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "MMM dd, yyyy", Locale.getDefault());
                // Device clock reading, used as the reference only when no positive server time is
                // known.
                Calendar calendar = Calendar.getInstance();


                try {
                    // A positive server time wins over the device clock, so the device's own date
                    // does not decide which modules are released. The test is strictly before:
                    // with serverTime 1,000, a module released at 999 is listed and one released
                    // at 1,000 is not.
                    if (Cache.serverTime > 0) {
                        if (lessonReleaseDate.before(currentDate)) {
                            // Walks every lecture of the module and every item in each lecture.
                            // Each item gets its module's title and its lecture's id before it
                            // joins content, because the watcher groups results by module name and
                            // the touch handler passes the module name on to the activity it
                            // opens.
                            for (int j = 0; j < Cache.modules.get(i)
                                    .getLectures().size(); j++) {
                                for (int k = 0; k < Cache.modules.get(i)
                                        .getLectures().get(j).getContents()
                                        .size(); k++) {
                                    // The per-item catch keeps one bad item from dropping the rest
                                    // of its lecture.
                                    try {
                                        Logger.i(
                                                "tag",
                                                ""
                                                        + Cache.modules
                                                        .get(i)
                                                        .getLectures()
                                                        .get(j)
                                                        .getContents()
                                                        .get(k).getTitle());
                                        // The setters act on the objects the module's lecture
                                        // lists return, and content keeps those same returned
                                        // objects, so the module name set here is the one the
                                        // watcher later groups by.
                                        Cache.modules.get(i).getLectures()
                                                .get(j).getContents().get(k)
                                                .setModuleName(Cache.modules.get(i).getTitle());
                                        // Called on every view creation for every released item,
                                        // not once per item over the app's life.
                                        Cache.modules.get(i).getLectures()
                                                .get(j).getContents().get(k)
                                                .addLectureId(Cache.modules.get(i).getLectures().get(j).getId());
                                        content.add(Cache.modules.get(i)
                                                .getLectures().get(j)
                                                .getContents().get(k));
                                    } catch (Exception e) {
                                        Logger.e(TAG, "Exception", e);
                                    }

                                }
                            }

                        } else {

                            // Modules whose release time has not passed contribute nothing.
                            Logger.i(TAG, "else");
                        }
                    } else {
                        // Same walk as the branch above, with the device clock as the reference
                        // time.
                        if (lessonReleaseDate.before(calendar.getTime())) {
                            for (int j = 0; j < Cache.modules.get(i)
                                    .getLectures().size(); j++) {
                                for (int k = 0; k < Cache.modules.get(i)
                                        .getLectures().get(j).getContents()
                                        .size(); k++) {
                                    try {
                                        Logger.i(
                                                "tag",
                                                ""
                                                        + Cache.modules
                                                        .get(i)
                                                        .getLectures()
                                                        .get(j)
                                                        .getContents()
                                                        .get(k).getTitle());
                                        Cache.modules.get(i).getLectures()
                                                .get(j).getContents().get(k)
                                                .setModuleName(Cache.modules.get(i).getTitle());
                                        Cache.modules.get(i).getLectures()
                                                .get(j).getContents().get(k)
                                                .addLectureId(Cache.modules.get(i).getLectures().get(j).getId());
                                        content.add(Cache.modules.get(i)
                                                .getLectures().get(j)
                                                .getContents().get(k));
                                    } catch (Exception e) {
                                        Logger.e(TAG, "Exception", e);
                                    }

                                }
                            }

                        } else {

                            Logger.i(TAG, "else");
                        }
                    }

                } catch (NullPointerException e) {
                    Logger.e(TAG, "Exception", e);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                }
            }


        } catch (NullPointerException e) {
        }

        // Attaches the watcher after content is filled. Text already in the box is not filtered
        // here; the list stays empty until the text changes, which onResume triggers when it puts
        // back a non-empty saved query.
        getData();

        // The cancel label only hides the soft keyboard; the query and the shown results stay as
        // they are.
        cancelSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String searchText = search.getText().toString();
                    Logger.i("tag in cancel search text", "" + searchText);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    // Any view attached to the window yields a usable token; the flags value 0
                    // requests no special hiding behaviour.
                    imm.hideSoftInputFromWindow(cancelSearch.getWindowToken(),
                            0);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                }

            }
        });

        // The clear icon empties the query and the results, then hides itself.
        cancelSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String searchText = search.getText().toString();
                Logger.i("tag in cancel search text", "" + searchText);
                try {
                    searchArray.clear();
                    // setText runs the watcher synchronously. With an empty query contains("") is
                    // true for any non-null title, so the watcher first matches all of content,
                    // then its empty-text branch clears searchArray and hides this icon. By the
                    // time setText returns, searchAdapter is set and searchArray is already empty.
                    search.setText("");

                    if (search.getText().equals("")
                            || search.getText().length() == 0) {

                        searchArray.clear();
                        try {
                            // ListView, being an AdapterView, answers removeAllViews with an
                            // UnsupportedOperationException; the catch logs it and lets the notify
                            // below run.
                            contentlistView.removeAllViews();

                        } catch (UnsupportedOperationException e) {
                            Logger.e(TAG, "UnsupportedOperationException", e);
                        }
                        // searchAdapter is non-null here because the setText above has already run
                        // the watcher, which creates it.
                        searchAdapter.notifyDataSetChanged();
                    }
                    // The icon is hidden on both the normal path and the failure path, so it does
                    // not linger over an empty box.
                    cancelSearchText.setVisibility(View.GONE);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception", e);
                    cancelSearchText.setVisibility(View.GONE);
                }
            }
        });

        return view;

    }

    /**
     * Opens a Flurry session on every start; onStop closes it, so the two calls stay paired with
     * the time the fragment is visible.
     */
    @Override
    public void onStart() {

        super.onStart();
        // Turns on the library's own log output and event logging for this session.
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {

        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search box is the activity's, so the watcher goes with this fragment's view.
        search.removeTextChangedListener(searchWatcher);
    }

    /**
     * Adds a new watcher to the activity's search box and stores it in searchWatcher. Each call
     * adds one more watcher, so the method is called once per created view, and each call is
     * paired with the removal in onDestroyView. All the filtering happens in onTextChanged, which
     * reads the box itself rather than the CharSequence it is handed.
     */
    public void getData() {
        search.addTextChangedListener(searchWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    try {
                        // Results are rebuilt from scratch on every change.
                        if (searchArray.size() != 0) {
                            searchArray.clear();

                        }

                        // Module name of the last header row added during this pass; it restarts
                        // with each change, so grouping starts over for the new result set.
                        String currentModuleName = "";

                        try {
                            for (int i = 0; i < content.size(); i++) {
                                try {
                                    // An item matches when its title, tags or description,
                                    // lowercased, contains the trimmed, lowercased query. Example:
                                    // the query " Math " becomes "math" and matches the title
                                    // "Basic Mathematics". The three tests short-circuit, so a
                                    // null title throws before the tags are tried, and the catch
                                    // below skips that item even if its tags would match.
                                    if (content.get(i)
                                            .getTitle()
                                            .toLowerCase()
                                            .contains(
                                                    search.getText().toString().toLowerCase().trim())
                                            || (content.get(i).getTags()
                                            .toLowerCase()
                                            .contains(
                                                    search.getText().toString().toLowerCase().trim()))
                                            || (content.get(i).getDescription()
                                            .toLowerCase()
                                            .contains(
                                                    search.getText().toString().toLowerCase().trim()))) {

                                        // Logging only; a null field met here is ignored and the
                                        // match still goes on to be added.
                                        try {
                                            Logger.i(
                                                    "tag",
                                                    ""
                                                            + content.get(i)
                                                            .getTitle()
                                                            .toLowerCase());
                                            Logger.i("tag",
                                                    ""
                                                            + content.get(i)
                                                            .getTags()
                                                            .toLowerCase());
                                            Logger.i("tag",
                                                    ""
                                                            + content.get(i)
                                                            .getDescription()
                                                            .toLowerCase());
                                            Logger.i("tag", ""
                                                    + search.getText());
                                        } catch (NullPointerException e) {


                                        }

                                        // The first match makes the list visible again after an
                                        // earlier empty result hid it.
                                        try {
                                            noResultFound.setVisibility(View.GONE);
                                            contentlistView
                                                    .setVisibility(View.VISIBLE);
                                        } catch (Exception e) {

                                        }

                                        // This step builds the grouped layout of the result list.
                                        // currentModuleName holds the module name of the last
                                        // header row added. A match whose module differs from it
                                        // gets a new header row (MODULE_TITLE) in front of it and
                                        // is itself marked TOP_ROUNDED, the top cell of a group. A
                                        // match in the same module becomes ALL_SHARP, a middle cell.
                                        try {
                                            if (!currentModuleName.equals(content.get(i)
                                                    .getModuleName())) {
                                                Content c = new Content();
                                                c.setBackground(Content.MODULE_TITLE);
                                                c.setTitle(content.get(i)
                                                        .getModuleName());

                                                searchArray.add(c);
                                                currentModuleName = content.get(i)
                                                        .getModuleName();
                                                content.get(i)
                                                        .setBackground(Content.TOP_ROUNDED);

                                            } else if (searchArray.get(
                                                    searchArray.size() - 1)
                                                    .getBackground() == Content.MODULE_TITLE) {

                                                content.get(i).setBackground(Content.ALL_ROUNDED);

                                            } else {

                                                content.get(i).setBackground(Content.ALL_SHARP);
                                            }
                                        } catch (Exception e) {

                                        }

                                        // Second shaping pass, which can overwrite the first. It
                                        // looks at the neighbours in content, the full list, not
                                        // at the other matches. If neither neighbour is in the
                                        // current module the row becomes ALL_ROUNDED; if only the
                                        // previous one is, BOTTOM_ROUNDED; otherwise the first
                                        // pass's value stays. At index 0 or the last index get()
                                        // throws and the catch sets ALL_ROUNDED. Example: modules
                                        // A, A, B with only index 1 matching gives a header, then
                                        // BOTTOM_ROUNDED.
                                        try {
                                            if (!currentModuleName.equals(content.get(i + 1)
                                                    .getModuleName())
                                                    && !currentModuleName.equals(content
                                                    .get(i - 1)
                                                    .getModuleName())) {

                                                content.get(i).setBackground(Content.ALL_ROUNDED);
                                            } else if (!currentModuleName.equals(content
                                                    .get(i + 1)
                                                    .getModuleName())
                                                    && currentModuleName.equals(content.get(
                                                    i - 1).getModuleName())) {

                                                content.get(i).setBackground(Content.BOTTOM_ROUNDED);

                                            }
                                        } catch (Exception e) {
                                            content.get(i).setBackground(Content.ALL_ROUNDED);
                                        }

                                        // The item goes in after its header row, if a header was
                                        // added for it in this pass.
                                        searchArray.add(content.get(i));
                                        Logger.i("tag on serach", "value added");

                                    }

                                } catch (Exception e) {
                                    Logger.e(TAG, "Exception", e);
                                }
                            }

                            // A GAP row closes any non-empty result list; the new Content gets
                            // only its background value set.
                            if (searchArray.size() != 0) {
                                Content c = new Content();
                                c.setBackground(Content.GAP);
                                searchArray.add(c);
                            }

                        } catch (NullPointerException e) {
                            Logger.e(TAG, "NullPointerException", e);
                        }

                    } catch (NullPointerException e) {
                        Logger.e(TAG, "NullPointerException", e);
                    }

                    try {
                        // The display step below runs even when the filter step was ended early by
                        // a caught exception, so it shows whatever searchArray holds at that
                        // point.
                        Logger.i("search array size",
                                String.valueOf(searchArray.size()));

                        try {
                            // No rows shows the message and hides the list. An empty query with
                            // any item in content that has a non-null title takes the other path
                            // instead: it matches, the list is made visible, and the empty-text
                            // branch further down clears searchArray, leaving a blank visible list
                            // with no message.
                            if (searchArray.size() == 0) {
                                noResultFound.setVisibility(View.VISIBLE);
                                contentlistView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "Exception", e);
                        }

                        // A new adapter over the same searchArray on every change. ArrayAdapter
                        // keeps the list object it is given, so later edits to searchArray reach
                        // it through notifyDataSetChanged without building another adapter.
                        searchAdapter = new SearchAdapter(getActivity(), 0, 0,
                                searchArray);

                        contentlistView.setAdapter(searchAdapter);

                        // The scroll listener is set again with each adapter; it hides the
                        // keyboard on every scroll state change, including when scrolling stops.
                        contentlistView
                                .setOnScrollListener(new AbsListView.OnScrollListener() {

                                    @Override
                                    public void onScrollStateChanged(
                                            AbsListView view, int scrollState) {
                                        // Hide the keyboard while scrolling
                                        try {
                                            // Any view in the activity's window gives a usable
                                            // token, so the cancel label's token serves for the
                                            // search box too.
                                            InputMethodManager imm = (InputMethodManager) getActivity()
                                                    .getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);

                                            imm.hideSoftInputFromWindow(
                                                    cancelSearch
                                                            .getWindowToken(),
                                                    0);
                                        } catch (NullPointerException e) {
                                            Logger.e(TAG, "NullPointerException", e);
                                        }

                                    }

                                    @Override
                                    public void onScroll(AbsListView view,
                                                         int firstVisibleItem, int visibleItemCount,
                                                         int totalItemCount) {

                                    }
                                });

                        // The clear icon shows whenever the box holds text. With the box empty the
                        // results are dropped, so clearing the query leaves no rows instead of the
                        // full list.
                        if (search.getText().toString().length() > 0) {
                            cancelSearchText.setVisibility(View.VISIBLE);

                        } else {
                            cancelSearchText.setVisibility(View.GONE);
                            if (search.getText().equals("")
                                    || search.getText().length() == 0) {
                                searchArray.clear();
                                searchArray.clear();
                                searchAdapter.notifyDataSetChanged();
                            }
                        }

                        Logger.i("set adapter", "Search");

                    } catch (NullPointerException e) {
                        Logger.e(TAG, "NullPointerException", e);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Logger.e(TAG, "ArrayIndexOutOfBoundsException", e);
                    } catch (IllegalArgumentException e) {
                        Logger.e(TAG, "IllegalArgumentException", e);
                    }
                } catch (NullPointerException e) {
                    Logger.e(TAG, "NullPointerException", e);
                }

            }

            // Only logs; the watcher does all its work in onTextChanged, and afterTextChanged
            // below only logs as well.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Logger.i("tag before text change", "search");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.i("tag after text change", "search");
            }
        });
    }


    /**
     * Restores the saved query, redraws for progress that changed while paused, and starts
     * listening for download broadcasts. Putting back a non-empty query with setText runs the
     * watcher, which rebuilds searchArray and gives the list a new adapter.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Only a non-empty saved query is put back; otherwise the box keeps whatever text it
        // already has.
        if (!Cache.searchPause.equals("")) {
            search.setText(Cache.searchPause);
        }
        // Puts the cursor after the last character of whatever text the box now holds.
        int position = search.getText().length();
        search.setSelection(position);
        Cache.moduleClicked = false;

        // searchAdapter is still null on a first resume with no saved query; the empty catch
        // covers that case.
        try {
            searchAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        // Broadcasts must carry this action. Adding the default category lets intents that carry
        // it still match; an intent carrying some other category would not.
        IntentFilter filter = new IntentFilter(
                DownloadReceiver.PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        // Registered without a handler, so onReceive runs on the main thread and can edit
        // searchArray and the adapter directly. A sticky broadcast matching the filter is
        // delivered right after registration.
        getActivity().registerReceiver(downloadReceiver, filter);

    }

    /**
     * Saves the query to Cache.searchPause before the view may go away, then stops listening until
     * the next onResume. Non-sticky broadcasts sent while paused are not seen here; sticky ones
     * are picked up by the next registration.
     */
    @Override
    public void onPause() {
        super.onPause();
        Cache.searchPause = search.getText().toString();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch logs it.
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }

    }

    /**
     * Receives download progress and error broadcasts
     */
    public class DownloadReceiver extends BroadcastReceiver {
        /**
         * Action the receiver is registered for in onResume; a sender must use this exact string
         * for its progress and failure broadcasts to reach this screen.
         */
        public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_RESPONSE";

        /**
         * Without an exception extra, copies the broadcast's progress to every row whose id equals
         * the broadcast id and redraws. With one, it removes the sticky broadcast and shows a
         * dialog whose Ok button applies the same progress update. Progress defaults to 0 when the
         * extra is missing.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int progress = intent.getIntExtra("progress", 0);
            intent.getStringExtra("url");
            // Broadcast id, compared with each row's id; a null here matches no row, since
            // equals(null) is false.
            final String broadcastId = intent.getStringExtra("id");

            if (!intent.getExtras().containsKey("exception")) {

                // More than one row can carry the same id; each of them gets the progress.
                for (int i = 0; i < searchArray.size(); i++) {
                    try {
                        Logger.i("tag onRreceive content class", "id="
                                + searchArray.get(i).getId() + "size ="
                                + searchArray.size());
                        Logger.i("tag onReceive from intent", "id="
                                + broadcastId);
                        Logger.i("tag onReceive from intent", "progress="
                                + progress);

                        // A row with a null id throws here; the catch logs it and the loop goes on
                        // to the next row, so header and gap rows do not stop the update.
                        if (searchArray.get(i).getId().equals(broadcastId)) {
                            searchArray.get(i).setProgress(progress);
                            Logger.i("tag set progress", "progress=" + progress);
                        }

                    } catch (NullPointerException e) {
                        Logger.e(TAG, "Null Pointer Exception", e);
                    }

                }
                try {
                    // Redraws the visible rows, and getView rereads each row's progress. A null
                    // adapter, before the first text change, is ignored.
                    searchAdapter.notifyDataSetChanged();
                } catch (NullPointerException e) {

                }

                // Removing the sticky copy stops the same progress from being delivered again when
                // a receiver is next registered in onResume.
                context.removeStickyBroadcast(intent);

            } else {
                // The failure broadcast is removed before the dialog opens, so a later
                // registration does not show the same dialog again.
                context.removeStickyBroadcast(intent);

                String exString = intent.getStringExtra("exception");
                // The exception text picks the message: one string for a lost connection, one for
                // a missing file, and any other text is reported as the memory card being
                // unavailable.
                if (exString.equals("internet disconnected")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage("Some error occurred. Download could not complete at this moment");
                    // Not cancelable, so the progress update in the Ok handler waits until Ok is
                    // pressed.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        // Same id match as the progress branch, but null ids are
                                        // skipped explicitly; the progress applied is whatever the
                                        // failure broadcast carried, 0 when it had none.
                                        for (int i = 0; i < searchArray.size(); i++) {

                                            Logger.i("tag onRreceive content class",
                                                    "id="
                                                            + searchArray.get(i).getId()
                                                            + "size =" + searchArray.size()
                                            );
                                            Logger.i("tag onReceive from intent", "id="
                                                    + broadcastId);
                                            Logger.i("tag onReceive from intent", "progress="
                                                    + progress);
                                            if (searchArray.get(i).getId() != null) {
                                                if (searchArray.get(i).getId()
                                                        .equals(broadcastId)) {
                                                    searchArray.get(i)
                                                            .setProgress(progress);
                                                    Logger.i("tag set progress",
                                                            "progress=" + progress);
                                                }
                                            }
                                        }
                                        // Redraws after the update, so the row's icon and progress
                                        // bar follow the new value.
                                        searchAdapter.notifyDataSetChanged();
                                    } catch (NullPointerException e) {
                                    }
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (exString.equals("file not found")) {

                    // Same dialog flow as the connection case, with a file-not-found message and
                    // the same Ok handling.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage("File not found. Download could not complete at this moment");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        for (int i = 0; i < searchArray.size(); i++) {

                                            Logger.i("tag onRreceive content class",
                                                    "id="
                                                            + searchArray.get(i).getId()
                                                            + "size =" + searchArray.size()
                                            );
                                            Logger.i("tag onReceive from intent", "id="
                                                    + broadcastId);
                                            Logger.i("tag onReceive from intent", "progress="
                                                    + progress);
                                            if (searchArray.get(i).getId() != null) {
                                                if (searchArray.get(i).getId()
                                                        .equals(broadcastId)) {
                                                    searchArray.get(i)
                                                            .setProgress(progress);
                                                    Logger.i("tag set progress",
                                                            "progress=" + progress);
                                                }
                                            }
                                        }
                                        searchAdapter.notifyDataSetChanged();
                                    } catch (NullPointerException e) {
                                    }
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    context.removeStickyBroadcast(intent);

                    // Dialog for every other exception text, with the same non-cancelable Ok
                    // handling as the two cases above.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage("Memory card is not available");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        for (int i = 0; i < searchArray.size(); i++) {

                                            Logger.i("tag onRreceive content class in exception",
                                                    "id="
                                                            + searchArray.get(i).getId()
                                                            + "size =" + searchArray.size()
                                            );
                                            Logger.i("tag onReceive from intent in exception", "id="
                                                    + broadcastId);
                                            Logger.i("tag onReceive from intent in exception", "progress="
                                                    + progress);
                                            if (searchArray.get(i).getId() != null) {
                                                if (searchArray.get(i).getId()
                                                        .equals(broadcastId)) {
                                                    searchArray.get(i)
                                                            .setProgress(progress);
                                                    Logger.i("tag set progress in exception",
                                                            "progress=" + progress);
                                                }

                                            }
                                        }
                                        searchAdapter.notifyDataSetChanged();
                                    } catch (NullPointerException e) {
                                    }
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

    }

    /**
     * Holds the header text view of a module title row, so a recycled header view skips the
     * lookup.
     */
    public static class ModuleTitleViewHolder {

        TextView headerText;

    }

    /**
     * Empty holder set as the tag of gap views; a gap row has nothing to fill.
     */
    public static class GapViewHolder {

    }

    /**
     * Draws searchArray with one layout for each row kind: module titles, gaps, and content cells
     * for every other background value. The view type is the row's background value, so each shape
     * has its own pool of recycled views, and a convertView handed to getView was last drawn for a
     * row with the same background.
     */
    public class SearchAdapter extends ArrayAdapter<Content> {

        Context context;
        ArrayList<Content> items;


        /**
         * resource and textViewResourceId are passed as 0; getView inflates its own layouts, so
         * ArrayAdapter's default view building is not used.
         */
        public SearchAdapter(Context context, int resource,
                             int textViewResourceId, ArrayList<Content> items) {
            super(context, resource, textViewResourceId, items);

            this.context = context;
            this.items = items;
        }

        /**
         * ListView requires getItemViewType to return a value from 0 to getViewTypeCount() - 1, so
         * every background value placed in searchArray, MODULE_TITLE and GAP included, must lie in
         * 0 to 6.
         */
        private static final int TYPE_MAX_COUNT = 7;

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        /**
         * Returns the row's background value directly as its view type.
         */
        @Override
        public int getItemViewType(int position) {

            Content content = items.get(position);
            return content.getBackground();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }


        /**
         * Fills one row. A content cell goes through four steps in order: shape and text, the
         * progress tag, the touch handler that opens the item, then the download button and its
         * state. The final state step sets the background and the right icon again, so its choice
         * is what shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);

            switch (type) {

                case Content.MODULE_TITLE: {

                    ModuleTitleViewHolder titleViewHolder;
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_search_module_title, parent, false);
                        titleViewHolder = new ModuleTitleViewHolder();
                        titleViewHolder.headerText = (TextView) convertView.findViewById(R.id.headerText);

                        convertView.setTag(titleViewHolder);
                    } else {
                        titleViewHolder = (ModuleTitleViewHolder) convertView.getTag();
                    }

                    // A header row's title holds its module name, set when the watcher built the
                    // row.
                    titleViewHolder.headerText.setText(searchArray.get(position).getTitle());
                    break;
                }

                case Content.GAP: {
                    GapViewHolder gapViewHolder;
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_gap, parent, false);
                        gapViewHolder = new GapViewHolder();
                        convertView.setTag(gapViewHolder);
                    } else {
                        gapViewHolder = (GapViewHolder) convertView.getTag();
                    }
                    break;
                }
                default: {
                    // getItem reads the adapter's list, which is searchArray, so this is the same
                    // object as searchArray.get(position).
                    final Content content = getItem(position);
                    final  ViewHolder vh;

                    if (convertView == null) {
                        // Fonts are set only when a view is first inflated; a recycled view keeps
                        // the typefaces it already has.
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.cell_modules, parent, false);
                        vh = ViewHolder.create((RelativeLayout) convertView);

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
                        Logger.i("convertview", "null");
                    } else {
                        Logger.i("convertview", "not null");
                        vh = (ViewHolder) convertView.getTag();
                    }

                    try {
                        // Shape by position in its group, with the red download arrow of an item
                        // not yet saved. The download and state steps further down repaint both
                        // once they know the file and the progress.
                        switch (content.getBackground()) {
                            case Content.ALL_ROUNDED: {

                                vh.cellModulesRelativeLayout
                                        .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                vh.cellModulesRightTopImage
                                        .setBackgroundResource(R.drawable.curved_red_down);
                                break;
                            }

                            case Content.TOP_ROUNDED: {

                                vh.cellModulesRelativeLayout
                                        .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                vh.cellModulesRightTopImage
                                        .setBackgroundResource(R.drawable.curved_red_down);

                                break;
                            }

                            case Content.ALL_SHARP: {

                                vh.cellModulesRelativeLayout
                                        .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                vh.cellModulesRightTopImage
                                        .setBackgroundResource(R.drawable.straight_red_down);

                                break;
                            }

                            case Content.BOTTOM_ROUNDED: {

                                vh.cellModulesRelativeLayout
                                        .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                vh.cellModulesRightTopImage
                                        .setBackgroundResource(R.drawable.straight_red_down);

                                break;
                            }

                            default: {
                                Logger.i("in default", "switch");
                                break;
                            }
                        }

                    } catch (IndexOutOfBoundsException e) {
                        vh.cellModulesRelativeLayout
                                .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                    }

                    // setting the content to view
                    if (searchArray.get(position).getBackground() != Content.GAP) {

                        String s = searchArray.get(position).getTitle();
                        vh.cellModulesTitleTextview.setText(s);
                        vh.cellModulesInformationTextview.setText(searchArray
                                .get(position).getDescription());
                        // Duration is read as milliseconds and shown as minutes and seconds, or as
                        // minutes alone above 99. Example: 125,000 ms gives 125 s, "02" minutes
                        // and "05" seconds, so "02:05"; 6,000,000 ms gives 6,000 s, 100 minutes,
                        // shown as "100m".
                        int time = content.getDuration() / 1000;
                        if(Integer.valueOf(twoDigitString(time / 60)) >99)
                        {
                            vh.cellModuleTimeTextview.setText(twoDigitString(time / 60)
                                    + "m");
                        }
                        else {
                            vh.cellModuleTimeTextview.setText(twoDigitString(time / 60)
                                    + ":"
                                    + twoDigitString(time % 60));
                        }

                        // A recycled cell may have been drawn in another state, so the inner gap
                        // view is hidden and the cell shown on every call.
                        vh.relativeLayoutGapViewCellModules
                                .setVisibility(View.GONE);
                        vh.cellModulesRelativeLayout
                                .setVisibility(View.VISIBLE);

                    }

                    try {
                        // A null type throws here, and the empty catch below leaves the tag and
                        // the icon as the recycled view last had them.
                        if (content.getType().equals("video")) {
                            vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.time_background));
                            vh.cellModuleTimeTextview.setVisibility(View.VISIBLE);
                            // With no progress records at all, every item is tagged New.
                            if (Cache.progressUpdate == null
                                    || Cache.progressUpdate.size() <= 0) {
                                vh.cellModulesTag.setVisibility(View.VISIBLE);
                                vh.cellModulesTagChecked.setVisibility(View.GONE);
                                vh.cellModulesTag.setText("New");
                            } else {
                                // Example: records (x, 100) then (y, 40), drawing item y: the
                                // first record is for another id and sets New, the second is y's
                                // own with 40 and shows "40%" and ends the loop.
                                for (int i = 0; i < Cache.progressUpdate
                                        .size(); i++) {
                                    // The first record for this id with a value above 95 shows the
                                    // check mark, and one from 1 to 95 shows the percentage. Both
                                    // end the search. A record for this id at exactly 0, and
                                    // any record for another id, sets "New" and the search goes
                                    // on.
                                    if (Cache.progressUpdate.get(i)
                                            .getContentId()
                                            .equals(content.getId())
                                            && Cache.progressUpdate
                                            .get(i).getProgress() > 95) {

                                        Logger.i(TAG,
                                                content.getId()
                                                        + "video 95"
                                        );
                                        // The check mark replaces the tag; both views share the
                                        // slot, so one is shown and the other hidden each time.
                                        vh.cellModulesTag.setVisibility(View.GONE);
                                        vh.cellModulesTagChecked
                                                .setVisibility(View.VISIBLE);
                                        break;
                                    } else if (Cache.progressUpdate.get(i)
                                            .getContentId()
                                            .equals(content.getId())
                                            && Cache.progressUpdate
                                            .get(i).getProgress() > 0
                                            && Cache.progressUpdate
                                            .get(i).getProgress() <= 95) {

                                        Logger.i(TAG,
                                                content.getId()
                                                        + "video < 95"
                                        );
                                        vh.cellModulesTag
                                                .setVisibility(View.VISIBLE);
                                        vh.cellModulesTagChecked
                                                .setVisibility(View.GONE);
                                        vh.cellModulesTag
                                                .setText(Cache.progressUpdate
                                                        .get(i)
                                                        .getProgress()
                                                        + "%");
                                        break;
                                    } else {

                                        Logger.i(TAG,
                                                content.getId()
                                                        + "video 0"
                                        );
                                        vh.cellModulesTag.setVisibility(View.VISIBLE);
                                        vh.cellModulesTagChecked
                                                .setVisibility(View.GONE);
                                        vh.cellModulesTag.setText("New");
                                    }

                                }
                            }
                        } else if (content.getType().equals("audio")) {
                            // Audio rows follow the same record rules as video rows; only the left
                            // icon and the log text differ.
                            vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.square_sound));
                            vh.cellModuleTimeTextview.setVisibility(View.VISIBLE);
                            if (Cache.progressUpdate == null
                                    || Cache.progressUpdate.size() <= 0) {
                                vh.cellModulesTag.setVisibility(View.VISIBLE);
                                vh.cellModulesTagChecked.setVisibility(View.GONE);
                                vh.cellModulesTag.setText("New");
                            } else {
                                for (int i = 0; i < Cache.progressUpdate
                                        .size(); i++) {
                                    if (Cache.progressUpdate.get(i)
                                            .getContentId()
                                            .equals(content.getId())
                                            && Cache.progressUpdate
                                            .get(i).getProgress() > 95) {

                                        Logger.i(TAG,
                                                content.getId()
                                                        + "audio > 95"
                                        );
                                        vh.cellModulesTag.setVisibility(View.GONE);
                                        vh.cellModulesTagChecked
                                                .setVisibility(View.VISIBLE);
                                        break;
                                    } else if (Cache.progressUpdate.get(i)
                                            .getContentId()
                                            .equals(content.getId())
                                            && Cache.progressUpdate
                                            .get(i).getProgress() > 0
                                            && Cache.progressUpdate
                                            .get(i).getProgress() <= 95) {

                                        Logger.i(TAG,
                                                content.getId()
                                                        + "audio < 95"
                                        );
                                        vh.cellModulesTag
                                                .setVisibility(View.VISIBLE);
                                        vh.cellModulesTagChecked
                                                .setVisibility(View.GONE);
                                        vh.cellModulesTag
                                                .setText(Cache.progressUpdate
                                                        .get(i)
                                                        .getProgress()
                                                        + "%");
                                        break;
                                    } else {

                                        Logger.i(TAG,
                                                content.getId()
                                                        + "audio 0"
                                        );
                                        vh.cellModulesTag.setVisibility(View.VISIBLE);
                                        vh.cellModulesTagChecked
                                                .setVisibility(View.GONE);
                                        vh.cellModulesTag.setText("New");
                                    }

                                }
                            }
                        }

                        else {
                            // Every type other than video or audio is drawn as a document:
                            // document icon, duration hidden.
                            vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
                            vh.cellModuleTimeTextview
                                    .setVisibility(View.GONE);
                            try {
                                if (Cache.progressUpdate == null
                                        || Cache.progressUpdate.size() <= 0) {
                                    vh.cellModulesTag.setVisibility(View.VISIBLE);
                                    vh.cellModulesTagChecked
                                            .setVisibility(View.GONE);
                                    vh.cellModulesTag.setText("New");
                                } else {

                                    // For documents, any record with this id shows the check mark,
                                    // whatever its progress. Records for other ids only set the
                                    // tag text to "New" and leave its visibility alone, so a
                                    // recycled row starts unchecked.
                                    vh.cellModulesTag.setVisibility(View.VISIBLE);
                                    vh.cellModulesTagChecked.setVisibility(View.GONE);
                                    // Example: records (x, 0) then (y, 10), drawing item x: the
                                    // first record is x's own and shows the check mark even at 0,
                                    // and the second only sets New on the now hidden tag.
                                    for (int i = 0; i < Cache.progressUpdate
                                            .size(); i++) {
                                        if (Cache.progressUpdate.get(i)
                                                .getContentId()
                                                .equals(content.getId())) {

                                            Logger.i(TAG,
                                                    content.getId()
                                                            + "pdf"
                                            );
                                            vh.cellModulesTag
                                                    .setVisibility(View.GONE);
                                            vh.cellModulesTagChecked
                                                    .setVisibility(View.VISIBLE);
                                        } else {
                                            vh.cellModulesTag
                                                    .setText("New");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, "Exception", e);
                            }

                        }
                    } catch (NullPointerException e) {
                    }


                    // Background as set by the shape step above; the touch handler and its dialogs
                    // put this drawable back to undo the pressed look.
                    final Drawable drawable = vh.cellModulesRelativeLayout.getBackground();

                    // Touches on the cell are handled here, and the handler returns true for every
                    // event, so the cell consumes the whole gesture and no click listener on that
                    // layout would fire.
                    vh.cellModulesRelativeLayout
                            .setOnTouchListener(new View.OnTouchListener() {


                                @Override
                                public boolean onTouch(View v, MotionEvent event) {


                                    String moduleName = null;
                                    // Walks from this row toward the top and takes the module name
                                    // of the first row whose title is non-null; for a content row
                                    // with a title, that is the row itself.
                                    for (int i = position; i >= 0; i--) {
                                        try {
                                            if (searchArray.get(i).getTitle() != null) {
                                                moduleName = searchArray.get(i).getModuleName();
                                                break;
                                            }
                                        } catch (NullPointerException e) {

                                        }
                                    }
                                    Logger.i(TAG, "moduleName: " + moduleName);

                                    switch (event.getAction()) {

                                        case MotionEvent.ACTION_DOWN: {
                                            // The pressed look follows list position, not the
                                            // row's background value: the first row gets the
                                            // top-rounded disabled shape, the last row the
                                            // bottom-rounded one, and every other row the square
                                            // one.
                                            if (position == 0) {
                                                vh.cellModulesRelativeLayout
                                                        .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded_disabled);
                                            } else if (position == searchArray.size() - 1) {
                                                vh.cellModulesRelativeLayout
                                                        .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded_disabled);
                                            } else {

                                                vh.cellModulesRelativeLayout
                                                        .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded_disabled);
                                            }
                                            break;
                                        }
                                        // Opens the item on release. ACTION_MOVE is not handled,
                                        // so moving the finger off the cell before lifting still
                                        // opens it.
                                        case MotionEvent.ACTION_UP: {

                                            FlurryAgent
                                                    .logEvent("C_"
                                                            + content.getTitle());
                                            // A saved copy on the device opens the item at once,
                                            // online or not; without one, a network and a usable
                                            // URL are both needed.
                                            File clickedContentFile = LocalStoreManager
                                                    .getFileForMedia(content);

                                            // With captions on, the URL sent comes from
                                            // getCloseCaptionUrl, and an item counts as available
                                            // when either its caption URL or its plain URL is
                                            // non-empty.
                                            if (isCloseCaption) {

                                                if (content.getType().equals(
                                                        "video")) {
                                                    Logger.i("tag", "video");

                                                    // Video and audio both open VideoActivity, with the
                                                    // extras url, id, moduleName, type and title.
                                                    Intent i = new Intent(
                                                            getActivity(),
                                                            VideoActivity.class);
                                                    i.putExtra("url", getCloseCaptionUrl(content));
                                                    i.putExtra("id",
                                                            content.getId());
                                                    i.putExtra("moduleName",
                                                            moduleName);
                                                    i.putExtra("type",
                                                            content.getType());
                                                    i.putExtra("title",
                                                            content.getTitle());

                                                    // SINGLE_TOP reuses the activity if it is already on
                                                    // top, handing it this intent through onNewIntent
                                                    // instead of starting a second copy.
                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    // The saved-file test comes before the network test,
                                                    // so a saved item opens even with no connection.
                                                    if (clickedContentFile
                                                            .exists()) {

                                                        startActivity(i);

                                                    } else {

                                                        if (isOnline()) {


                                                            // Either a non-empty caption URL or a non-empty
                                                            // plain URL is enough to start the activity.
                                                            if (
                                                                    (content.getCcUrl() != null && content.getCcUrl().length() > 0) ||
                                                                            (content.getUrl().length() > 0)
                                                                    ) {
                                                                startActivity(i);
                                                            } else {
                                                                // No URL to play: the dialog says so, and its Ok
                                                                // restores the cell's normal background.
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setMessage("The content you are trying to view is not available. Please try again later");
                                                                builder.setCancelable(false);
                                                                builder.setPositiveButton(
                                                                        "Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                dialog.dismiss();

                                                                                vh.cellModulesRelativeLayout
                                                                                        .setBackgroundDrawable(drawable);
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder
                                                                        .create();
                                                                alert.show();
                                                            }

                                                        } else {

                                                            // Offline with no saved copy: the dialog asks for a
                                                            // connection, and its Ok restores the background.
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                    getActivity());
                                                            builder.setMessage("Please connect to the Internet");
                                                            builder.setCancelable(false);
                                                            builder.setPositiveButton(
                                                                    "Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {
                                                                            dialog.dismiss();

                                                                            // Dismissing restores the saved background, since
                                                                            // ACTION_UP left the pressed shape from ACTION_DOWN
                                                                            // in place.
                                                                            vh.cellModulesRelativeLayout
                                                                                    .setBackgroundDrawable(drawable);
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder
                                                                    .create();
                                                            alert.show();

                                                        }

                                                    }
                                                } else if (content.getType()
                                                        .equals("audio")) {

                                                    vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.square_sound));
                                                    Logger.i("tag", "audio");
                                                    Intent i = new Intent(
                                                            getActivity(),
                                                            VideoActivity.class);

                                                    i.putExtra("url", getCloseCaptionUrl(content));
                                                    i.putExtra("id",
                                                            content.getId());
                                                    i.putExtra("moduleName",
                                                            moduleName);
                                                    i.putExtra("type",
                                                            content.getType());
                                                    i.putExtra("title",
                                                            content.getTitle());

                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    if (clickedContentFile
                                                            .exists()) {
                                                        startActivity(i);
                                                    } else {
                                                        if (isOnline()) {

                                                            if (
                                                                    (content.getCcUrl() != null && content.getCcUrl().length() > 0) ||
                                                                            (content.getUrl().length() > 0)

                                                                    ) {
                                                                startActivity(i);
                                                            } else {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setMessage("The content you are trying to view is not available. Please try again later");
                                                                builder.setCancelable(false);
                                                                builder.setPositiveButton(
                                                                        "Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                dialog.dismiss();

                                                                                vh.cellModulesRelativeLayout
                                                                                        .setBackgroundDrawable(drawable);
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder
                                                                        .create();
                                                                alert.show();
                                                            }

                                                        } else {

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                    getActivity());
                                                            builder.setMessage("Please connect to the Internet");
                                                            builder.setCancelable(false);
                                                            builder.setPositiveButton(
                                                                    "Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {
                                                                            dialog.dismiss();

                                                                            vh.cellModulesRelativeLayout
                                                                                    .setBackgroundDrawable(drawable);
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder
                                                                    .create();
                                                            alert.show();

                                                        }

                                                    }

                                                } else {

                                                    vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
                                                    vh.cellModuleTimeTextview
                                                            .setVisibility(View.GONE);
                                                    Logger.i("tag", "pdf");
                                                    // Documents open PDFReaderAct, which receives the
                                                    // title under the key name rather than title, and
                                                    // gets no type extra.
                                                    Intent i = new Intent(
                                                            getActivity(),
                                                            PDFReaderAct.class);

                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    i.putExtra("url", getCloseCaptionUrl(content));
                                                    i.putExtra("id",
                                                            content.getId());
                                                    i.putExtra("moduleName",
                                                            moduleName);
                                                    i.putExtra("name",
                                                            content.getTitle());
                                                    if (clickedContentFile
                                                            .exists()) {
                                                        startActivity(i);
                                                    } else {
                                                        if (isOnline()) {

                                                            if (
                                                                    (content.getCcUrl() != null && content.getCcUrl().length() > 0) ||
                                                                            (content.getUrl().length() > 0)

                                                                    ) {
                                                                startActivity(i);
                                                            } else {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setMessage("The content you are trying to view is not available. Please try again later");
                                                                builder.setCancelable(false);
                                                                builder.setPositiveButton(
                                                                        "Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                dialog.dismiss();

                                                                                vh.cellModulesRelativeLayout
                                                                                        .setBackgroundDrawable(drawable);
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder
                                                                        .create();
                                                                alert.show();
                                                            }

                                                        } else {

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                    getActivity());
                                                            builder.setMessage("Please connect to the Internet");
                                                            builder.setCancelable(false);
                                                            builder.setPositiveButton(
                                                                    "Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {
                                                                            dialog.dismiss();

                                                                            vh.cellModulesRelativeLayout
                                                                                    .setBackgroundDrawable(drawable);
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder
                                                                    .create();
                                                            alert.show();

                                                        }

                                                    }
                                                }

                                            } else {

                                                // Without captions the plain URL is sent, and only
                                                // its length decides whether the item counts as
                                                // available.
                                                if (content.getType().equals(
                                                        "video")) {
                                                    Logger.i("tag", "video");

                                                    Intent i = new Intent(
                                                            getActivity(),
                                                            VideoActivity.class);
                                                    i.putExtra("url",
                                                            content.getUrl());
                                                    i.putExtra("id",
                                                            content.getId());
                                                    i.putExtra("moduleName",
                                                            moduleName);
                                                    i.putExtra("type",
                                                            content.getType());
                                                    i.putExtra("title",
                                                            content.getTitle());

                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    if (clickedContentFile
                                                            .exists()) {

                                                        startActivity(i);

                                                    } else {

                                                        if (isOnline()) {

                                                            // Only the plain URL counts here; a caption URL is
                                                            // not consulted on this path.
                                                            if (content
                                                                    .getUrl()
                                                                    .length() > 0) {
                                                                startActivity(i);
                                                            } else {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setMessage("The content you are trying to view is not available. Please try again later");
                                                                builder.setCancelable(false);
                                                                builder.setPositiveButton(
                                                                        "Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                dialog.dismiss();

                                                                                vh.cellModulesRelativeLayout
                                                                                        .setBackgroundDrawable(drawable);
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder
                                                                        .create();
                                                                alert.show();
                                                            }

                                                        } else {

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                    getActivity());
                                                            builder.setMessage("Please connect to the Internet");
                                                            builder.setCancelable(false);
                                                            builder.setPositiveButton(
                                                                    "Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {
                                                                            dialog.dismiss();

                                                                            vh.cellModulesRelativeLayout
                                                                                    .setBackgroundDrawable(drawable);
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder
                                                                    .create();
                                                            alert.show();

                                                        }

                                                    }
                                                } else if (content.getType()
                                                        .equals("audio")) {

                                                    vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.square_sound));
                                                    Logger.i("tag", "audio");
                                                    Intent i = new Intent(
                                                            getActivity(),
                                                            VideoActivity.class);

                                                    i.putExtra("url",
                                                            content.getUrl());
                                                    i.putExtra("id",
                                                            content.getId());
                                                    i.putExtra("moduleName",
                                                            moduleName);
                                                    i.putExtra("type",
                                                            content.getType());
                                                    i.putExtra("title",
                                                            content.getTitle());

                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                                    if (clickedContentFile
                                                            .exists()) {
                                                        startActivity(i);
                                                    } else {
                                                        if (isOnline()) {

                                                            if (content
                                                                    .getUrl()
                                                                    .length() > 0) {
                                                                startActivity(i);
                                                            } else {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setMessage("The content you are trying to view is not available. Please try again later");
                                                                builder.setCancelable(false);
                                                                builder.setPositiveButton(
                                                                        "Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                dialog.dismiss();

                                                                                vh.cellModulesRelativeLayout
                                                                                        .setBackgroundDrawable(drawable);
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder
                                                                        .create();
                                                                alert.show();
                                                            }

                                                        } else {

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                    getActivity());
                                                            builder.setMessage("Please connect to the Internet");
                                                            builder.setCancelable(false);
                                                            builder.setPositiveButton(
                                                                    "Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {
                                                                            dialog.dismiss();

                                                                            vh.cellModulesRelativeLayout
                                                                                    .setBackgroundDrawable(drawable);
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder
                                                                    .create();
                                                            alert.show();

                                                        }

                                                    }

                                                } else {

                                                    // Same document handling as the caption branch, with
                                                    // the plain URL in the url extra.
                                                    vh.cellModulesLeftTopImage.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
                                                    vh.cellModuleTimeTextview
                                                            .setVisibility(View.GONE);
                                                    Logger.i("tag", "pdf");
                                                    Intent i = new Intent(
                                                            getActivity(),
                                                            PDFReaderAct.class);

                                                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                    i.putExtra("url",
                                                            content.getUrl());
                                                    i.putExtra("id",
                                                            content.getId());
                                                    i.putExtra("moduleName",
                                                            moduleName);
                                                    i.putExtra("name",
                                                            content.getTitle());
                                                    if (clickedContentFile
                                                            .exists()) {
                                                        startActivity(i);
                                                    } else {
                                                        if (isOnline()) {

                                                            if (content
                                                                    .getUrl()
                                                                    .length() > 0) {
                                                                startActivity(i);
                                                            } else {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                        getActivity());
                                                                builder.setMessage("The content you are trying to view is not available. Please try again later");
                                                                builder.setCancelable(false);
                                                                builder.setPositiveButton(
                                                                        "Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                dialog.dismiss();

                                                                                vh.cellModulesRelativeLayout
                                                                                        .setBackgroundDrawable(drawable);
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder
                                                                        .create();
                                                                alert.show();
                                                            }

                                                        } else {

                                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                    getActivity());
                                                            builder.setMessage("Please connect to the Internet");
                                                            builder.setCancelable(false);
                                                            builder.setPositiveButton(
                                                                    "Ok",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {
                                                                            dialog.dismiss();

                                                                            vh.cellModulesRelativeLayout
                                                                                    .setBackgroundDrawable(drawable);
                                                                        }
                                                                    });
                                                            AlertDialog alert = builder
                                                                    .create();
                                                            alert.show();

                                                        }

                                                    }
                                                }
                                            }

                                            break;

                                        }
                                        // A cancelled gesture restores the background saved before
                                        // the press.
                                        case MotionEvent.ACTION_CANCEL: {
                                            vh.cellModulesRelativeLayout
                                                    .setBackgroundDrawable(drawable);
                                            break;
                                        }
                                    }

                                    return true;
                                }
                            });

                    // Resolved again for this row, because contentFile is shared by all rows and
                    // still holds the last row drawn.
                    contentFile = LocalStoreManager
                            .getFileForMedia(content);

                    // A saved file gets the green arrow, and its button deletes the file instead
                    // of downloading.
                    if (contentFile.exists()) {

                        try {
                            // Same shape resources as the first step, now with the green icons of
                            // a saved item.
                            switch (content.getBackground()) {
                                case Content.ALL_ROUNDED: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.curved_green_down);
                                    break;
                                }

                                case Content.TOP_ROUNDED: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.curved_green_down);

                                    break;
                                }

                                case Content.ALL_SHARP: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.straight_green_down);

                                    break;
                                }

                                case Content.BOTTOM_ROUNDED: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.straight_green_down);

                                    break;
                                }

                                default: {

                                    Logger.i("in default", "switch");
                                    break;
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            vh.cellModulesRelativeLayout
                                    .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                        }

                        // Setting the listener replaces whatever listener this recycled button had
                        // for its previous row.
                        vh.cellModulesRightTopImage
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Looks the file up again at click time, since contentFile
                                        // may by now belong to another row.
                                        contentFile = LocalStoreManager
                                                .getFileForMedia(content);

                                        if (contentFile.exists()) {
                                            contentFile.delete();

                                            // Progress -1 marks no download running. Setting it
                                            // and redrawing makes the row show the not-saved
                                            // state, whether or not a file was found to delete.
                                            content.setProgress(-1);
                                            searchAdapter.notifyDataSetChanged();
                                            Logger.i("tag content del",
                                                    "notified");
                                        } else {

                                            content.setProgress(-1);
                                            searchAdapter.notifyDataSetChanged();
                                            Logger.i("tag content del",
                                                    "notified else");
                                        }

                                    }
                                });

                    } else {
                        // Without a saved file the button starts or stops a download, and it acts
                        // only over Wi-Fi.
                        vh.cellModulesRightTopImage
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        if (isWifiConnected()) {
                                            // -1 means no download is running, so the tap starts
                                            // one; any other value means one is running and the
                                            // tap stops it. Example: an item at -1 goes to 0 and
                                            // the service starts; a second tap sees 0, resets it
                                            // to -1 and records the id as stopped.
                                            if (content.getProgress() == -1) {
                                                FlurryAgent
                                                        .logEvent("BTN_ACTION_START");
                                                // Progress 0 puts the row in the running range, so
                                                // redraws show the stop icon and the bar until
                                                // broadcasts raise the value.
                                                content.setProgress(0);
                                                Logger.i("tag service",
                                                        "clicked on start");

                                                try {
                                                    // Switches the icon to stop at once, before any
                                                    // broadcast arrives.
                                                    switch (content
                                                            .getBackground()) {
                                                        case Content.ALL_ROUNDED: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.curved_red_stop);
                                                            break;
                                                        }

                                                        case Content.TOP_ROUNDED: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.curved_red_stop);

                                                            break;
                                                        }

                                                        case Content.ALL_SHARP: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.straight_red_stop);

                                                            break;
                                                        }

                                                        case Content.BOTTOM_ROUNDED: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.straight_red_stop);

                                                            break;
                                                        }

                                                        default: {

                                                            Logger.i("in default",
                                                                    "switch");
                                                            break;
                                                        }
                                                    }
                                                } catch (IndexOutOfBoundsException e) {

                                                    vh.cellModulesRelativeLayout
                                                            .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                                }
                                                // The description drops to three lines while the bar
                                                // shows, matching the state step further down.
                                                vh.cellModulesProgressbar
                                                        .setVisibility(View.VISIBLE);
                                                vh.cellModulesInformationTextview
                                                        .setMaxLines(3);

                                                // The service gets the URL, the type and the id;
                                                // DownloadReceiver matches the id extra of incoming
                                                // broadcasts against row ids.
                                                serviceIntent = new Intent(
                                                        getActivity(),
                                                        DownloadService.class);

                                                // With captions on, the service downloads the URL
                                                // chosen by getCloseCaptionUrl, otherwise the plain
                                                // URL.
                                                if (isCloseCaption) {
                                                    serviceIntent.putExtra("url", getCloseCaptionUrl(content));
                                                } else {
                                                    serviceIntent.putExtra("url", content.getUrl());
                                                }

                                                serviceIntent.putExtra("type", content.getType());
                                                serviceIntent.putExtra("id", content.getId());
                                                getActivity().startService(serviceIntent);

                                            } else {
                                                // Stop branch: the icon goes back to the download
                                                // arrow, the bar is hidden and the id is recorded as
                                                // stopped.
                                                Logger.i("tag service",
                                                        "clicked on stop");
                                                FlurryAgent
                                                        .logEvent("BTN_ACTION_STOP");

                                                try {
                                                    switch (content
                                                            .getBackground()) {
                                                        case Content.ALL_ROUNDED: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.curved_red_down);
                                                            break;
                                                        }

                                                        case Content.TOP_ROUNDED: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.curved_red_down);

                                                            break;
                                                        }

                                                        case Content.ALL_SHARP: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.straight_red_down);

                                                            break;
                                                        }

                                                        case Content.BOTTOM_ROUNDED: {

                                                            vh.cellModulesRelativeLayout
                                                                    .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                                            vh.cellModulesRightTopImage
                                                                    .setBackgroundResource(R.drawable.straight_red_down);

                                                            break;
                                                        }

                                                        default: {

                                                            Logger.i("in default",
                                                                    "switch");
                                                            break;
                                                        }
                                                    }
                                                } catch (IndexOutOfBoundsException e) {

                                                    vh.cellModulesRelativeLayout
                                                            .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                                }
                                                vh.cellModulesProgressbar
                                                        .setVisibility(View.INVISIBLE);
                                                vh.cellModulesInformationTextview
                                                        .setMaxLines(4);
                                                // Cache.stopContentArrayList collects ids of
                                                // downloads stopped here; a failure to add is
                                                // logged, and the row still shows stopped.
                                                content.setProgress(-1);
                                                try {
                                                    Cache.stopContentArrayList
                                                            .add(content.getId());
                                                } catch (Exception e) {
                                                    Logger.i("tag service start", "click on stop but exception");
                                                    Logger.e(TAG, "Exception", e);
                                                }

                                            }
                                            // Redraws after either branch, so the state step in
                                            // getView agrees with the new progress.
                                            searchAdapter.notifyDataSetChanged();

                                        } else {
                                            // Without Wi-Fi nothing changes; a dialog says saving
                                            // needs Wi-Fi.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    getActivity());
                                            builder.setMessage("Saving requires a Wi-Fi connection.");
                                            builder.setCancelable(false);
                                            builder.setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {

                                                            dialog.dismiss();
                                                        }
                                                    });
                                            AlertDialog alert = builder
                                                    .create();
                                            alert.show();

                                        }

                                    }
                                });
                    }
                    // Final state step, run after the icon set above, so its result is what shows.
                    // Progress from 0 to 99 shows the red stop icon and the bar with the value
                    // unscaled; anything else, -1 or 100 and up, hides the bar and picks the green
                    // or red arrow by whether the file exists. Example: progress 50 with a file
                    // present still shows stop.
                    if (content.getProgress() >= 0
                            && content.getProgress() < 100) {

                        Logger.i("tag progress", "updating progress");
                        try {
                            switch (content.getBackground()) {
                                case Content.ALL_ROUNDED: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.curved_red_stop);
                                    break;
                                }

                                case Content.TOP_ROUNDED: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.curved_red_stop);

                                    break;
                                }

                                case Content.ALL_SHARP: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.straight_red_stop);

                                    break;
                                }

                                case Content.BOTTOM_ROUNDED: {

                                    vh.cellModulesRelativeLayout
                                            .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                    vh.cellModulesRightTopImage
                                            .setBackgroundResource(R.drawable.straight_red_stop);

                                    break;
                                }

                                default: {

                                    Logger.i("in default", "switch");
                                    break;
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {

                            vh.cellModulesRelativeLayout
                                    .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                        }
                        // The bar is shown and set on every redraw, so a recycled cell takes this
                        // row's value rather than keeping the old one.
                        vh.cellModulesProgressbar.setVisibility(View.VISIBLE);
                        vh.cellModulesInformationTextview.setMaxLines(3);
                        vh.cellModulesProgressbar.setProgress(content.getProgress());
                    } else {
                        Logger.i("tag progress", " not updating progress");
                        // contentFile still holds this row's file, set earlier in this same call.
                        if (contentFile.exists()) {

                            try {
                                switch (content.getBackground()) {
                                    case Content.ALL_ROUNDED: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.curved_green_down);
                                        break;
                                    }

                                    case Content.TOP_ROUNDED: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.curved_green_down);

                                        break;
                                    }

                                    case Content.ALL_SHARP: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.straight_green_down);

                                        break;
                                    }

                                    case Content.BOTTOM_ROUNDED: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.straight_green_down);

                                        break;
                                    }

                                    default: {

                                        Logger.i("in default", "switch");
                                        break;
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {

                                vh.cellModulesRelativeLayout
                                        .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                            }

                        } else {
                            // set the background
                            Logger.i("progress",
                                    "" + content.getProgress());

                            try {
                                switch (content.getBackground()) {
                                    case Content.ALL_ROUNDED: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_rounded_corners);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.curved_red_down);
                                        break;
                                    }

                                    case Content.TOP_ROUNDED: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_top_rounded);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.curved_red_down);

                                        break;
                                    }

                                    case Content.ALL_SHARP: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_without_rounded);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.straight_red_down);

                                        break;
                                    }

                                    case Content.BOTTOM_ROUNDED: {

                                        vh.cellModulesRelativeLayout
                                                .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                                        vh.cellModulesRightTopImage
                                                .setBackgroundResource(R.drawable.straight_red_down);

                                        break;
                                    }

                                    default: {

                                        Logger.i("in default", "switch");
                                        break;
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {

                                vh.cellModulesRelativeLayout
                                        .setBackgroundResource(R.drawable.listview_custom_shape_bottom_rounded);
                            }
                        }

                        // Hiding the bar gives the description its fourth line back.
                        vh.cellModulesProgressbar.setVisibility(View.INVISIBLE);
                        vh.cellModulesInformationTextview.setMaxLines(4);
                    }
                    break;

                }

            }

            return convertView;

        }
    }

    /**
     * True when the active network is connected or still connecting, of any type; no active
     * network, as in airplane mode, gives false.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the test below turns
        // into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Pads a value to at least two digits: 0 gives "00", 7 gives "07", 42 gives "42" and 125 gives
     * "125".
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

    /**
     * True only for a Wi-Fi network that is fully connected. Unlike isOnline, connecting does not
     * count and mobile data is ignored, so the download button acts only on a connected Wi-Fi
     * network.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Caches the child views of one cell_modules row, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        public final RelativeLayout rootView;
        public final RelativeLayout cellModulesRelativeLayout;
        public final RelativeLayout cellModulesRelativeLeft;
        public final ImageView listviewCellNextImage;
        public final ImageView cellModulesLeftTopImage;
        public final ImageView cellModulesLeftBottomImage;
        public final ImageView searchRightImage;
        public final ImageView searchLeftImage;
        public final TextView cellModuleTimeTextview;
        public final TextView cellModulesTag;
        public final TextView cellModulesTagChecked;
        public final TextView cellModulesTitleTextview;
        public final TextView cellModulesInformationTextview;
        public final ProgressBar cellModulesProgressbar;
        public final ImageView cellModulesRightTopImage;
        public final ImageView cellNext;
        public final TextView headerText;
        public final RelativeLayout relativeLayoutGapViewCellModules;

        /**
         * Parameter order differs from field order: headerText comes fourth and the two search
         * images come last, left before right. create passes them in this order, and since many
         * parameters share a type, a reordering not mirrored there would swap views without a
         * compile error.
         */
        private ViewHolder(
                RelativeLayout rootView,
                RelativeLayout cellModulesRelativeLayout,
                RelativeLayout cellModulesRelativeLeft,
                TextView headerText,
                ImageView listviewCellNextImage,
                ImageView cellModulesLeftTopImage,
                ImageView cellModulesLeftBottomImage,
                TextView cellModuleTimeTextview,
                TextView cellModulesTag,
                TextView cellModulesTagChecked,
                TextView cellModulesTitleTextview,
                TextView cellModulesInformationTextview,
                ProgressBar cellModulesProgressbar,
                ImageView cellModulesRightTopImage,
                ImageView cellNext,
                RelativeLayout relativeLayoutGapViewCellModules,
                ImageView searchLeftImage,
                ImageView searchRightImage) {
            this.rootView = rootView;
            this.cellModulesRelativeLayout = cellModulesRelativeLayout;
            this.cellModulesRelativeLeft = cellModulesRelativeLeft;
            this.listviewCellNextImage = listviewCellNextImage;
            this.cellModulesLeftTopImage = cellModulesLeftTopImage;
            this.cellModulesLeftBottomImage = cellModulesLeftBottomImage;
            this.cellModuleTimeTextview = cellModuleTimeTextview;
            this.cellModulesTag = cellModulesTag;
            this.cellModulesTagChecked = cellModulesTagChecked;
            this.cellModulesTitleTextview = cellModulesTitleTextview;
            this.cellModulesInformationTextview = cellModulesInformationTextview;
            this.cellModulesProgressbar = cellModulesProgressbar;
            this.cellModulesRightTopImage = cellModulesRightTopImage;
            this.cellNext = cellNext;
            this.relativeLayoutGapViewCellModules = relativeLayoutGapViewCellModules;

            this.headerText = headerText;
            this.searchLeftImage = searchLeftImage;
            this.searchRightImage = searchRightImage;

        }

        /**
         * Looks up each child by id inside the given row; an id absent from the inflated layout
         * leaves that field null.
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
            ImageView cellNext = (ImageView) rootView
                    .findViewById(R.id.cell_next);

            ImageView searchLeftImage = (ImageView) rootView
                    .findViewById(R.id.serach_title_left_image);
            ImageView searchRightImage = (ImageView) rootView
                    .findViewById(R.id.serach_title_right_image);

            TextView headerText = (TextView) rootView.findViewById(R.id.headerText);
            RelativeLayout relativeLayoutGapViewCellModules = (RelativeLayout) rootView
                    .findViewById(R.id.relative_layout_gap_view_cell_modules);

            return new ViewHolder(rootView, cellModulesRelativeLayout,
                    cellModulesRelativeLeft, headerText, listviewCellNextImage,
                    cellModulesLeftTopImage, cellModulesLeftBottomImage,
                    cellModuleTimeTextview, cellModulesTag,
                    cellModulesTagChecked, cellModulesTitleTextview,
                    cellModulesInformationTextview, cellModulesProgressbar,
                    cellModulesRightTopImage, cellNext,
                    relativeLayoutGapViewCellModules, searchLeftImage, searchRightImage);
        }
    }

    /**
     * Called when opening an item and when starting its download with captions on. It returns the
     * plain URL when captions are off or the caption URL is null or empty.
     */
    private String getCloseCaptionUrl(Content content) {
        // Prefer the closed-caption URL when captions are enabled and one is set
        if (isCloseCaption) {

            if (content.getCcUrl() != null && content.getCcUrl().length() > 0)
                return content.getCcUrl();

        }

        return content.getUrl();
    }

}
