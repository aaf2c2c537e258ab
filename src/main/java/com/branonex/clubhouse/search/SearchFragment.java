/*
 * Searches users and rooms as the user types, waiting 500 ms after the last growing edit before
 * asking the shared DatabaseManager, which answers through onSearchUserFound or
 * onSearchUserNotFound. Results fill a SearchAdapter. A user click opens ProfileFragment in
 * MainActivity, and a room click starts MyRoomActivity with a newly built room token. On API 23
 * and up a room needs RECORD_AUDIO first. The chosen room is kept in selectedRoom through the
 * permission request, its dialogs and a trip to the settings screen. onCreateView must run before
 * any search, since it binds the views and registers this fragment as the listener.
 */
package com.branonex.clubhouse.search;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.branonex.clubhouse.MainActivity;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.agora_rtc.media.RtcTokenBuilder;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.SearchBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.home.MyRoomActivity;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.profile.ProfileFragment;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppDialog;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;
import com.branonex.clubhouse.utils.ViewDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the search listener on the application-wide DatabaseManager, so the two callbacks
 * below touch this fragment's views and are meant to arrive only while those views exist.
 */
public class SearchFragment extends Fragment implements DatabaseManager.OnSearchUserListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.edtSearch)
    EditText edtSearch;

    @BindView(R.id.rvSearch)
    RecyclerView rvSearch;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.llError)
    LinearLayout llError;

    @BindView(R.id.txtError)
    TextView txtError;

    UserBean userBean;
    /**
     * Room waiting on the audio permission; set before the request so onRequestPermissionsResult
     * and onActivityResult know which room to open.
     */
    RoomBean selectedRoom;
    ArrayList<UserBean> arrUsers;
    ArrayList<SearchBean> arrSearch;
    DatabaseManager databaseManager;
    MyApplication myApplication;
    private ViewDialog viewDialog;
    /**
     * Length of the text at the last edit that grew or kept it; a shorter text only lowers it, so
     * deleting characters never posts a search.
     */
    int totalCh = 0;
    /**
     * Created with the looper of the thread that builds the fragment; posting and cancelling
     * searchRunnable through it is what delays the search while typing continues.
     */
    final Handler handler = new Handler();
    /**
     * Set when a search is posted and cleared only when the field empties, so it tells whether a
     * posted search may need cancelling, not whether one is still pending.
     */
    private boolean isRunning = false;
    /**
     * Lowercased text of the last growing edit, read by searchRunnable when it fires rather than
     * when it is posted.
     */
    String searchText;
    /**
     * Separate request codes let the permission result and the return from settings be told apart
     * in the callbacks below.
     */
    private static final int PERMISSION_REQUEST_CODE_AUDIO = 10003;
    private static final int SETTINGS_REQUEST_CODE_AUDIO = 10004;

    String[] appAudioPermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Hides old results and the error first. When online, it shows the spinner and queries with
     * the current user's id; only the two listener callbacks hide the spinner again.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            rvSearch.setVisibility(View.GONE);
            llError.setVisibility(View.GONE);
            if(AppUtils.isNetworkConnected(getActivity())) {
                progressBar.setVisibility(View.VISIBLE);
                databaseManager.searchUser(searchText,myApplication.getUserInfo().getId());
            }else{
                // Offline, only a dialog is shown and the list and error stay hidden.
                AppDialog.showAlertDialog(getString(R.string.err_internet),getActivity());
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this,view);
        // The application object holds the shared DatabaseManager and the signed-in user whose id
        // every search and adapter uses.
        myApplication = (MyApplication) getActivity().getApplicationContext();
        databaseManager = myApplication.getDatabaseManager();
        // Replaces any earlier listener on the shared manager; onDestroyView clears it only if it
        // is still this fragment.
        databaseManager.setOnSearchUserListener(SearchFragment.this);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                int totalCharacter = s.toString().length();
                // Search is scheduled (debounced) only while the text keeps growing
                if(totalCharacter >0){
                    // Example: typing a then b gives lengths 1 and 2, each at least totalCh, so
                    // the posted search is cancelled and posted again with text ab. Deleting b
                    // gives 1, below 2, so only totalCh drops to 1 and nothing new is posted.
                    if(totalCharacter < totalCh){
                        totalCh = totalCharacter;
                    }else{
                        if(isRunning){
                            isRunning = false;
                            handler.removeCallbacks(searchRunnable);
                        }
                        isRunning = true;
                        totalCh = totalCharacter;
                        handler.postDelayed(searchRunnable, 500);
                        // Setting searchText after posting still works, because the runnable reads
                        // it only once the delay has passed.
                        searchText = s.toString().toLowerCase();
                    }
                }else{
                    // A cleared field drops the search still waiting to run.
                    handler.removeCallbacks(searchRunnable);
                    searchText="";
                    totalCh=0;
                    isRunning=false;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides all three result views, undoing whatever the last search or
                // callback showed.
                int totalCharacter = s.toString().length();
                if(totalCharacter == 0){
                    rvSearch.setVisibility(View.GONE);
                    llError.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    private void setSearchAdapter(){
        // A new adapter is built for every result list and gets the manager and the current user's
        // id along with the rows.
        SearchAdapter searchAdapter = new SearchAdapter (arrSearch, getActivity(), databaseManager, myApplication.getUserInfo().getId());
        rvSearch.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onUserClickListener(int position, UserBean bean) {
                // The clicked user's id goes to ProfileFragment under the userId argument key, and
                // MainActivity swaps that fragment in.
                ProfileFragment profileFragment = new ProfileFragment ();
                Bundle args = new Bundle();
                args.putString("userId", bean.getId());
                profileFragment.setArguments(args);
                ((MainActivity) getActivity()).loadFragment(profileFragment);
            }

            @Override
            public void onRoomClickListener(int position, RoomBean bean) {
                if(AppUtils.isNetworkConnected(getActivity())){
                    // Runtime permissions exist only from API 23, so older devices open the room
                    // straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkAppPermissions(appAudioPermissions)) {
                            goToRoom(bean);
                        }else{
                            // The room opens once the permission is granted.
                            selectedRoom = bean;
                            requestAppAudioPermissions(appAudioPermissions);
                        }
                    }else{
                        goToRoom(bean);
                    }
                }else{
                    AppDialog.showAlertDialog(getString(R.string.err_internet),getActivity());
                }
            }

            @Override
            public void onViewHideListener(boolean hideShow) {

            }
        });
    }

    /**
     * Builds a publisher token for a channel named by the room id and hands it, with the room
     * itself, to MyRoomActivity.
     */
    public void goToRoom(RoomBean bean){
        String appID = getString(R.string.agora_app_id);
        String appCertificate = getString(R.string.agora_app_cert);
        String channelName = bean.getId();
        int uid = 0;
        int expirationTimeInSeconds = 3600;
        String token = "";
        try{
            RtcTokenBuilder tokenBuilder = new RtcTokenBuilder();
            // Expiry is an absolute time in seconds, not a duration: if the clock reads 1,000,000
            // s, the token expires at 1,003,600.
            int timestamp = (int)(System.currentTimeMillis() / 1000 + expirationTimeInSeconds);
            token = tokenBuilder.buildTokenWithUid(appID, appCertificate,
                    channelName, uid, RtcTokenBuilder.Role.Role_Publisher, timestamp);
        }catch (Exception e ){
            // If building fails, the stack trace is printed and the empty token is still passed
            // on.
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), MyRoomActivity.class);
        intent.putExtra("token",token);
        intent.putExtra(AppConstants.IntentExtra.BEAN_DATA,bean);

        // Started through the activity with MainActivity.REQUEST_CODE_ROOM, so the room's result
        // reaches the activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_ROOM);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The search still waiting to run and the shared manager's callback end with this fragment's
     * views; onCreateView sets the callback again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(searchRunnable);
        // The identity check leaves alone a listener that another fragment set in the meantime.
        if (databaseManager.getOnSearchUserListener() == this)
            databaseManager.setOnSearchUserListener(null);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // Makes this toolbar the activity's action bar, and its back icon calls
        // MainActivity.onBackPressed.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getActivity().getString(R.string.search));
        toolbar.setSubtitle("");
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> {
            ((MainActivity) getActivity()).onBackPressed();
        });
    }

    /**
     * A new ViewDialog is made on each call but shown only while the fragment is visible;
     * dismissProgressDialog hides the latest one.
     */
    public void  showProgressDialog(){
        viewDialog = new ViewDialog(getActivity());
        if(isVisible()){
            viewDialog.showDialog();
        }
    }
    public void  dismissProgressDialog(){
        if(viewDialog!=null){
            viewDialog.hideDialog();
        }
    }

    @Override
    public void onSearchUserFound(ArrayList<SearchBean> arrSearchList) {
        // The rows are copied into a new list, which the new adapter is built on.
        arrSearch = new ArrayList<>();
        arrSearch.addAll(arrSearchList);
        setSearchAdapter();
        llError.setVisibility(View.GONE);
        rvSearch.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSearchUserNotFound() {
        llError.setVisibility(View.VISIBLE);
        rvSearch.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns true only when every permission in the array is granted; an empty array also gives
     * true.
     */
    public boolean checkAppPermissions(String[] appPermissions) {

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String perm : appPermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perm);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    private void requestAppAudioPermissions(String[] appPermissions) {
        requestPermissions(appPermissions, PERMISSION_REQUEST_CODE_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {

        // Only the audio request code is handled; results for other codes do nothing here.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_AUDIO: {
                String permission = "";
                HashMap<String, Integer> permissionResultsAudio = new HashMap<>();
                int deniedCountAudio = 0;
                // Collects denied permissions by name. An empty grantResults array leaves the
                // count at zero, which is treated as all granted and opens selectedRoom.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionResultsAudio.put(permissions[i], grantResults[i]);
                        deniedCountAudio++;
                    }
                }
                if (deniedCountAudio == 0) {
                    Log.e("Permissions", "All permissions are granted!");
                    goToRoom(selectedRoom);
                } else {

                    // Only the first denied permission is handled
                    for (Map.Entry<String, Integer> entry : permissionResultsAudio.entrySet()) {
                        permission = entry.getKey();
                        // True when the user denied without choosing not to be asked again, so the
                        // system prompt can still appear; otherwise only the settings screen can
                        // grant it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                            builder.setMessage(getString(R.string.permission_msg));
                            builder.setCancelable(false)
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.yes_grant_permission), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            if (checkAppPermissions(appAudioPermissions)) {

                                            } else {
                                                // Asking again leads back into this method with the
                                                // new result.
                                                requestAppAudioPermissions(appAudioPermissions);
                                            }
                                        }
                                    });
                            builder.show();
                        } else {

                            // No system prompt will appear here, so Yes sends the user to this
                            // app's details page in settings.
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                            builder.setMessage(getString(R.string.permission_msg_never_checked));
                            builder.setCancelable(false)
                                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            openSettingsAudio();
                                        }
                                    });
                            builder.show();
                        }
                        break;
                    }
                }
            }

        }

    }

    private void openSettingsAudio() {

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI picks this app's own details page.
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // Started from the fragment, so the return arrives in this fragment's onActivityResult
        // under SETTINGS_REQUEST_CODE_AUDIO.
        startActivityForResult(intent, SETTINGS_REQUEST_CODE_AUDIO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The settings screen returns no result, so the permission is checked on every return.
        if (requestCode == SETTINGS_REQUEST_CODE_AUDIO) {
            // If the permission is now granted, the room kept in selectedRoom opens; if not, it is
            // requested again, which leads back to onRequestPermissionsResult.
            if (checkAppPermissions(appAudioPermissions)) {
                goToRoom(selectedRoom);
            } else {
                requestAppAudioPermissions(appAudioPermissions);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
