/*
 * Lets the user type a place name, waits for a pause in typing, looks up matching locations in the
 * background and lists them. Tapping a row resolves that entry to a WeatherLocation in a second
 * background task, appends it to the user's saved locations, selects it and finishes.
 * mVisibleLocations ties the shown rows to the click handler. At most one search task and one add
 * task are tracked, and a newer one cancels the older. An add still running is saved in the
 * instance state and restarted after the activity is recreated.
 */
package com.amazon.weather.preferences;

import amazon.util.SmartAmazonDialogFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.R;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherProvider;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.MetricsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AddLocationActivity extends Activity {
    private static final String TAG = AddLocationActivity.class.getSimpleName();
    private static final String EMPTY_STRING = "";
    private static final String PROGRESS_BAR_COLUMN = "progress";

    /**
     * Bundle key under which onSaveInstanceState stores the infos of an add still running, and
     * from which onCreate reads them back.
     */
    private static final String KEY_PENDING_ADD_LOCATION_INFOS = "pending_add_location_infos";
    /**
     * Message code for the delayed search. afterTextChanged removes any pending one, so only the
     * last edit in a burst leads to a search.
     */
    private static final int TRIGGER_SEARCH = 1;
    /**
     * A query equal to this after trimming adds the locations listed in resources instead of
     * running a search.
     */
    private static final String EASTER_EGG_SEARCH_STRING = ";hydra?!";

    static final String METRIC_SOURCE_NAME = AddLocationActivity.class.getSimpleName();
    static final String METRIC_ADD_LOCATION_ACTIVITY_TIMER = "AddLocationsActivityTimer";

    static final String METRIC_ADD_LOCATION_TIMER = "AddingLocationTimer";
    static final String METRIC_CANCEL_ADDING_LOCATION = "CancelAddingLocation";
    static final String METRIC_CANCEL_DURING_SEARCH =  METRIC_CANCEL_ADDING_LOCATION + ".DuringSearch";
    static final String METRIC_CANCEL_NO_SEARCH = METRIC_CANCEL_ADDING_LOCATION + ".NoSearch";
    /**
     * Counts the characters of the last query: recorded under the LocationFound name when an add
     * starts, and under LocationNotFound when the user cancels after typing.
     */
    static final String METRIC_LOCATION_SEARCH_CHAR_LENGTH = "NumberCharactersTyped";
    static final String METRIC_CHAR_LENGTH_LOCATION_FOUND = METRIC_LOCATION_SEARCH_CHAR_LENGTH + ".LocationFound";
    static final String METRIC_CHAR_LENGTH_LOCATION_NOT_FOUND = METRIC_LOCATION_SEARCH_CHAR_LENGTH + ".LocationNotFound";

    protected EditText mSearchText;
    private ListView mListView;

    /**
     * Null means no query (the hint is shown), and empty means no matches. Otherwise it holds the
     * rows in list order, and mLocationAdder indexes into it by row position.
     */
    private List<WeatherLocationInfo> mVisibleLocations;
    private AlertDialog mNoConnectionDialog;

    /**
     * Delay in milliseconds between the last edit and the search, read from resources in onCreate.
     */
    private long mSearchDelay;

    // Metrics
    private MetricEvent mMetricEvent;
    /**
     * Length of the trimmed query at the moment the delayed search fired. It feeds only the metric
     * counters.
     */
    private int searchQueryLength;

    private ProgressDialog mProgressDialog;

    /**
     * Queries shorter than this reset the list to the hint instead of searching; with a value of
     * 1, only the empty query does.
     */
    private static final int MIN_CHARS_FOR_AUTOCOMPLETE = 1;

    /**
     * The add or search in flight, or null. Each task's callbacks compare the field with
     * themselves to tell whether a newer task has replaced them.
     */
    private AddLocationsTask mExecutingAddLocationsTask;
    private RefreshListTask mExecutingRefreshListTask;

    private final TextWatcher mTextWatcher = new TextWatcher() {
        // Created while the activity is being constructed on the main thread, so handleMessage
        // runs on the UI thread and can touch the list.
        private Handler handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TRIGGER_SEARCH) {
                    // msg.obj is the Editable itself, so toString reads the field's text when the
                    // message fires.
                    String query = msg.obj.toString().trim();
                    searchQueryLength = query.length();
                    if (EASTER_EGG_SEARCH_STRING.equals(query)) {
                        addHydraLocations();
                    } else {
                        updateQueryResults(query);
                    }
                }
            }
        };

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted, so any pure deletion, not only
            // clearing the field, shows the hint at once. The delayed search queued by
            // afterTextChanged still follows and replaces it.
            if (count == 0) {
                mVisibleLocations = null;
                populateResultsList(mVisibleLocations);
            } else {
                displaySpinner();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each keystroke drops the pending search and schedules a new one after mSearchDelay.
            // Typing three letters in quick succession therefore runs a single search for all
            // three.
            handler.removeMessages(TRIGGER_SEARCH);

            Message msg = handler.obtainMessage(TRIGGER_SEARCH, s);
            handler.sendMessageDelayed(msg, mSearchDelay);
        }
    };

    private final AdapterView.OnItemClickListener mLocationAdder =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // Hint and no-match rows appear only when the list is null or empty, so a tap
                    // on them fails this check and adds nothing.
                    if (mVisibleLocations != null && position < mVisibleLocations.size()) {
                        List<WeatherLocationInfo> locationInfos = new ArrayList<WeatherLocationInfo>();
                        locationInfos.add(mVisibleLocations.get(position));
                        addLocations(locationInfos);
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_location);

        // One metric event for the activity's lifetime; timers and counters gather on it until
        // finish records it.
        mMetricEvent = MetricsUtil.getInstance().createMetricEvent(this, METRIC_SOURCE_NAME);

        Context context = getApplicationContext();

        mSearchDelay = context.getResources().getInteger(R.integer.default_search_delay_in_ms);

        mSearchText = (EditText) findViewById(R.id.location_text);
        mListView = (ListView) findViewById(R.id.info_container);
        mListView.setOnItemClickListener(mLocationAdder);

        // Keeps the input method from taking over the screen with its own extract editor, so the
        // result list stays visible while typing.
        mSearchText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mSearchText.requestFocus();
        mSearchText.addTextChangedListener(mTextWatcher);

        // Restore pending location additions if available.
        if (savedInstanceState != null) {
            // An add that was running when the activity was destroyed is started again with the
            // same infos; onDestroy had cancelled the old task.
            ArrayList<WeatherLocationInfo> pendingLocationInfos = (ArrayList<WeatherLocationInfo>)
                    savedInstanceState.getSerializable(KEY_PENDING_ADD_LOCATION_INFOS);

            if (pendingLocationInfos != null) {
                addLocations(pendingLocationInfos);
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the list starts with the hint row.
        populateResultsList(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on each resume and stopped on each pause, so the timer covers only the time in
        // the foreground.
        mMetricEvent.startTimer(METRIC_ADD_LOCATION_ACTIVITY_TIMER);
        // Checked on every resume, so the no-connection dialog appears or goes away as the network
        // changes while the activity is away.
        if (ConnectionUtil.getInstance().isConnected(this)) {
            hideNoConnectionDialog();
        } else {
            showNoConnectionDialog();
        }
    }

    @Override
    public void onPause() {
        mMetricEvent.stopTimer(METRIC_ADD_LOCATION_ACTIVITY_TIMER);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mExecutingAddLocationsTask != null) {
            // Only an add in flight is saved. The task's list is copied into an ArrayList because
            // the Bundle needs a Serializable value.
            ArrayList<WeatherLocationInfo> pendingLocationInfo =
                    new ArrayList<WeatherLocationInfo>(mExecutingAddLocationsTask.getLocationInfos());
            outState.putSerializable(KEY_PENDING_ADD_LOCATION_INFOS, pendingLocationInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Each field is cleared right after cancel, so the cancelled task's onCancelled no longer
        // matches itself and leaves the dialog alone; the dialog is hidden here instead.
        if (mExecutingRefreshListTask != null) {
            mExecutingRefreshListTask.cancel(true);
            mExecutingRefreshListTask = null;
        }
        if (mExecutingAddLocationsTask != null) {
            mExecutingAddLocationsTask.cancel(true);
            mExecutingAddLocationsTask = null;
        }
        hideProgressDialog();
        mProgressDialog = null;
        super.onDestroy();
    }

    private void showProgressDialog(String title) {
        // Built once and reused. It cannot be cancelled, so back does not dismiss it while an add
        // runs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    ProgressBarAdapter getProgressBarAdapter() {
        return new ProgressBarAdapter(this);
    }

    // List adapters to display progress and messages
    class ProgressBarAdapter extends ArrayAdapter<Object> {
        public ProgressBarAdapter(Context context) {
            // A list holding one null item gives exactly one row, which getView fills with the
            // spinner layout.
            super(context, 0, Collections.singletonList(null));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The only row always uses the same layout, so a recycled view is returned unchanged.
            return convertView == null ? View.inflate(AddLocationActivity.this,
                    R.layout.progressbar_item, null) : convertView;
        }
    }

    ListAdapter createMessageAdapter(int messageResId) {
        return new ArrayAdapter<String>(
                this,
                R.layout.add_location_item,
                R.id.item_text,
                Collections.singletonList(getString(messageResId))) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The message row's view is given no click handling of its own; a tap that still
                // reaches mLocationAdder is dropped by its bounds check.
                view.setClickable(false);
                view.setOnClickListener(null);
                return view;
            }
        };
    }

    ListAdapter createLocationsAdapter(List<WeatherLocationInfo> locationInfos) {
        List<String> locationNames = new ArrayList<String>();
        // Names are added in input order, so row i shows locationInfos.get(i), the same index
        // mLocationAdder reads from mVisibleLocations.
        for (WeatherLocationInfo locationInfo : locationInfos) {
            locationNames.add(DisplayUtil.getInstance().formatLocationInfo(this, locationInfo));
        }

        return new ArrayAdapter<String>(this, R.layout.add_location_item, R.id.item_text, locationNames);
    }

    /**
     * Null gives the hint, an empty list gives the no-matches message, and anything else gives one
     * row per location.
     */
    ListAdapter createAdapter(List<WeatherLocationInfo> locationInfos) {
        return locationInfos == null
                ? createMessageAdapter(R.string.add_location_hint)
                : locationInfos.isEmpty()
                ? createMessageAdapter(R.string.add_location_no_matches)
                : createLocationsAdapter(locationInfos);
    }

    void populateResultsList(List<WeatherLocationInfo> results) {
        mListView.setAdapter(createAdapter(results));
    }

    void displaySpinner() {
       mListView.setAdapter(getProgressBarAdapter());
    }

    public void cancelButtonAction(View view) {
        // A cancel after a 5-character query adds 1 to DuringSearch and 5 to LocationNotFound;
        // with no query yet, it adds 1 to NoSearch.
        if (searchQueryLength > 0) {
            mMetricEvent.addCounter(METRIC_CANCEL_DURING_SEARCH, 1);
            mMetricEvent.addCounter(METRIC_CHAR_LENGTH_LOCATION_NOT_FOUND, searchQueryLength);
        } else {
            mMetricEvent.addCounter(METRIC_CANCEL_NO_SEARCH, 1);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    void updateQueryResults(String query) {
        // The older search is cancelled first so that its late results cannot overwrite those of
        // this query.
        if (mExecutingRefreshListTask != null) {
            mExecutingRefreshListTask.cancel(true);
            mExecutingRefreshListTask = null;
        }

        if (query == null) {
            Log.e(TAG, "Null CharSequence passed to location selector");
        } else if (query.length() >= MIN_CHARS_FOR_AUTOCOMPLETE) {
            mExecutingRefreshListTask = new RefreshListTask();
            mExecutingRefreshListTask.execute(query);
        } else if (query.length() >= 0 && query.length() < MIN_CHARS_FOR_AUTOCOMPLETE) {
            mVisibleLocations = null;
            populateResultsList(mVisibleLocations);
        } else {
            mVisibleLocations = Collections.emptyList();
            populateResultsList(mVisibleLocations);
        }
        // Focus returns to the field so that typing can continue after the list changes.
        mSearchText.requestFocus();
    }

    void addLocations(List<WeatherLocationInfo> locationInfo) {
        // The add timer stops in addLocationsToPreferences once locations are saved. The counter
        // records the length of the query that led to this pick.
        mMetricEvent.startTimer(METRIC_ADD_LOCATION_TIMER);
        mMetricEvent.addCounter(METRIC_CHAR_LENGTH_LOCATION_FOUND, searchQueryLength);
        if (mExecutingAddLocationsTask != null) {
            // A second pick cancels the first. The field is replaced at once, so the old task's
            // onCancelled no longer matches and leaves the progress dialog to the new task.
            mExecutingAddLocationsTask.cancel(true);
        }

        mExecutingAddLocationsTask = new AddLocationsTask(locationInfo);
        mExecutingAddLocationsTask.execute();
    }

    private class RefreshListTask extends AsyncTask<String, Void, List<WeatherLocationInfo>> {
        private Context mContext;

        @Override
        protected void onPreExecute() {
            // Taken on the main thread before the background lookup starts.
            mContext = getApplicationContext();
        }

        @Override
        protected List<WeatherLocationInfo> doInBackground(final String... params) {
            // Returning null here makes onPostExecute set mVisibleLocations to null, which shows
            // the hint.
            if (params.length != 1) {
                Log.e(TAG, "Currently only one query at a time is supported.");
                return null;
            }

            String query = params[0];
            List<WeatherLocationInfo> results = null;
            try {
                results = WeatherManager.getInstance(mContext).getAutoCompleteLocationInfos(query, Locale.getDefault());
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to get autocomplete locations for search query.", ioe);
                // A failed lookup yields an empty list, so the user sees the no-matches message
                // rather than the hint.
                results = Collections.emptyList();
            }
            return results;
        }

        @Override
        protected void onCancelled() {
            // A newer search may already have taken the field; only this task's own is cleared.
            if (mExecutingRefreshListTask == this) {
                mExecutingRefreshListTask = null;
            }
        }

        @Override
        protected void onPostExecute(List<WeatherLocationInfo> result) {
            // A cancelled task never reaches onPostExecute, and every older search is cancelled,
            // so this is the current task and its field can be cleared.
            mExecutingRefreshListTask = null;
            mVisibleLocations = result;
            populateResultsList(mVisibleLocations);
        }
    }

    private class AddLocationsTask extends AsyncTask<Void, Void, List<WeatherLocation>> {
        /**
         * Set when the task is constructed in addLocations, on the main thread.
         */
        private Context mContext = getApplicationContext();
        private List<WeatherLocationInfo> mLocationInfos;

        public AddLocationsTask(List<WeatherLocationInfo> locationInfos) {
            mLocationInfos = locationInfos;
        }

        public List<WeatherLocationInfo> getLocationInfos() {
            return mLocationInfos;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(mContext.getString(R.string.adding_location_progress));
        }

        @Override
        protected List<WeatherLocation> doInBackground(Void... params) {
            List<WeatherLocation> locations = null;
            try {
                locations = new ArrayList<WeatherLocation>();
                Locale locale = Locale.getDefault();
                // Infos are resolved one at a time and null answers are skipped, so the result may
                // be shorter than the input. A single IOException discards everything, and null is
                // returned.
                for (WeatherLocationInfo locationInfo : mLocationInfos) {
                    WeatherLocation location = WeatherManager.getInstance(mContext).getLocationForLocationInfo(locationInfo, locale);

                    if (location != null) {
                        locations.add(location);
                    }
                }
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to get location for location infos.", ioe);
                locations = null;
            }
            return locations;
        }

        @Override
        protected void onCancelled() {
            // A newer add may already have taken the field and the dialog; those stay.
            if (mExecutingAddLocationsTask == this) {
                mExecutingAddLocationsTask = null;
                hideProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(List<WeatherLocation> result) {
            mExecutingAddLocationsTask = null;
            hideProgressDialog();
            // Null means the lookup failed: the dialog is hidden, nothing is added and the
            // activity stays open for another try.
            if (result != null) {
                addLocationsToPreferences(result);
            }
        }
    }

    void addLocationsToPreferences(List<WeatherLocation> locations) {
        // Appends at the end of the saved list: the index is the current count, so with 4 saved
        // locations the new ones start at index 4.
        List<WeatherLocation> userLocations = WeatherLocationManager.getInstance().getUserLocations();
        addLocationsToPreferences(locations, userLocations.size());
    }

    void addLocationsToPreferences(List<WeatherLocation> locations, int index) {
        List<WeatherLocation> userLocations = WeatherLocationManager.getInstance().getUserLocations();

        for (WeatherLocation location : locations) {
            // Duplicates are refused only when exactly one location is being added. The prompt
            // returns early, without saving, stopping the timer or finishing. Several locations at
            // once, such as from addHydraLocations, go through unchecked.
            if (userLocations.contains(location) && locations.size() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.duplicate_location_prompt, DisplayUtil.getInstance().formatLocationName(this, location)));
                builder.setNegativeButton(android.R.string.ok, null);
                builder.show();
                return;
            }
        }

        // The last location in the list becomes the selected one. If every info resolved to null,
        // nothing is added, but the activity still finishes.
        if (!locations.isEmpty()) {
            WeatherLocationManager.getInstance().addUserLocations(locations, index);
            WeatherLocationManager.getInstance().setSelectedLocation(locations.get(locations.size() - 1));
        }
        mMetricEvent.stopTimer(METRIC_ADD_LOCATION_TIMER);
        finish();
    }

    // Adds the static locations defined in the hydra location id and name resources.
    protected void addHydraLocations() {
        String[] locationIds = getResources().getStringArray(R.array.hydra_location_ids);
        String[] locationNames = getResources().getStringArray(R.array.hydra_location_names);

        // The two arrays are paired by index, so a length mismatch throws IllegalStateException on
        // the main thread from inside the search handler.
        if (locationIds.length != locationNames.length) {
            throw new IllegalStateException("Length of location id and location name" +
                    " arrays must match.");
        }

        List<WeatherLocationInfo> locationInfos = new ArrayList<WeatherLocationInfo>();
        for (int locationIndex = 0; locationIndex < locationIds.length; locationIndex++){
            String locationId = locationIds[locationIndex];
            String locationName = locationNames[locationIndex];
            // Only the provider, id and name are filled in; the other four fields are empty
            // strings.
            WeatherLocationInfo locationInfo = new WeatherLocationInfo(
                    WeatherProvider.ACCUWEATHER, locationId, locationName, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
            locationInfos.add(locationInfo);
        }
        addLocations(locationInfos);
    }

    @Override
    public void finish() {
        // Hides the keyboard before leaving and records the metric event on every path out,
        // including cancel and the no-connection dialog.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        }
        MetricsUtil.getInstance().recordMetricEvent(this, mMetricEvent);
        super.finish();
    }

    /**
     * Exposes the current search task, or null when none is in flight.
     */
    AsyncTask<String, Void, List<WeatherLocationInfo>> getAsyncRefreshListTask() {
        return mExecutingRefreshListTask;
    }

    AsyncTask<Void, Void, List<WeatherLocation>> getAsyncAddLocationTask() {
        return mExecutingAddLocationsTask;
    }

    protected void showNoConnectionDialog() {
        // Built once and reused. Cancelling the dialog finishes the activity, so the user does not
        // stay on the search screen without a network.
        if (mNoConnectionDialog == null) {
            SmartAmazonDialogFactory smartDialogFactory = new SmartAmazonDialogFactory();
            mNoConnectionDialog = smartDialogFactory.createNoNetworkConnectionDialog(this);
            mNoConnectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }
        mNoConnectionDialog.show();
    }

    protected void hideNoConnectionDialog() {
        // Only a visible dialog is dismissed, so calling this on every connected resume is
        // harmless.
        if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
            mNoConnectionDialog.dismiss();
        }
    }
}
