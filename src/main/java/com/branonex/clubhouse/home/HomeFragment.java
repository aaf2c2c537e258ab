/*
 * Runs the home screen around one DatabaseManager whose room-list and room-added callbacks come
 * back to this fragment. Each resume refreshes the avatar, the joined-room bar and the room list:
 * fetchData starts the query, and onDataChanged builds a list of SearchBean rows with each room id
 * once and hands it to SearchAdapter. Tapping a room or the start button first checks the
 * microphone permission. The start dialog fills newRoomBean and calls addRoom; onRoomAdded then
 * enters that same object and sends the push announcing it. The leave control calls leaveChannel
 * on the running voice service and hides the bar.
 */
package com.branonex.clubhouse.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.branonex.clubhouse.MainActivity;
import com.branonex.clubhouse.R;
import com.branonex.clubhouse.VoiceService;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.SearchBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.my_db.DatabaseManager;
import com.branonex.clubhouse.profile.ProfileFragment;
import com.branonex.clubhouse.search.SearchAdapter;
import com.branonex.clubhouse.search.SearchFragment;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppDialog;
import com.branonex.clubhouse.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the rooms the user may enter (open ones and those whose members hold the user), shows the
 * room being joined and starts new rooms. It reads the rooms with its own DatabaseManager, since
 * the voice service holds the data listener of the application's one.
 */
public class HomeFragment extends Fragment implements DatabaseManager.OnDatabaseDataChanged, DatabaseManager.OnRoomAddedListener {

    /**
     * Request code for the microphone request in checkAudioPermission. The tap that made the
     * request does not go on, so the user taps again once access is granted.
     */
    private static final int PERMISSION_REQUEST_CODE_AUDIO = 10003;

    /**
     * Shown in place of the list when a ROOMS result has no rooms, and hidden again when each
     * fetch starts.
     */
    @BindView(R.id.llError)
    LinearLayout llError;
    @BindView(R.id.txtError)
    TextView txtError;
    /**
     * Room list; each ROOMS result gives it a new adapter.
     */
    @BindView(R.id.rvDonor)
    RecyclerView rvDonor;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.txtNameInitial)
    TextView txtNameInitial;
    @BindView(R.id.imgUserPic)
    ImageView imgUserPic;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btnStartRoom)
    MaterialButton btnStartRoom;
    /**
     * Bar for the room the voice service is in. setActiveRoom sets it on each resume, and the
     * leave control hides it.
     */
    @BindView(R.id.llActiveRoom)
    LinearLayout llActiveRoom;
    @BindView(R.id.llLeaveRoom)
    LinearLayout llLeaveRoom;
    @BindView(R.id.txtRoomName)
    TextView txtRoomName;

    MyApplication myApplication;
    DatabaseManager databaseManager;
    /**
     * The signed-in user, read again in setUserData on each resume. Its id goes to the room
     * adapter, the new room's creator and member list, and the profile link.
     */
    UserBean userBean;
    /**
     * Rooms from the latest ROOMS result, with each id only once. Each is wrapped in a SearchBean
     * with a null first argument for SearchAdapter.
     */
    ArrayList<SearchBean> arrRooms;
    /**
     * The room being stored by addRoom; onRoomAdded enters it.
     */
    RoomBean newRoomBean;

    /**
     * The views are bound and both listeners are set here, before onResume's first fetchData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // The cast needs the application class to be MyApplication; any other class throws
        // ClassCastException.
        myApplication = (MyApplication) getActivity().getApplicationContext();
        databaseManager = new DatabaseManager(getActivity());
        databaseManager.setDatabaseManagerListener(this);
        databaseManager.setOnRoomAddedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is emptied before the toolbar becomes the action bar; the cast below needs the
        // host activity to be MainActivity.
        toolbar.setTitle("");
        ((MainActivity) getActivity()).setSupportActionBar(toolbar);
    }

    /**
     * The user data, the active-room bar and the room list are read again each time the screen
     * comes back, so a room joined or left elsewhere shows here.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserData();
        setActiveRoom();
        fetchData();
    }

    /**
     * Reads the rooms again; the result comes back through onDataChanged(ROOMS).
     */
    public void fetchData() {
        // Hides an earlier empty message and shows the spinner until onDataChanged answers. The
        // query is keyed by the signed-in user's id.
        llError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        databaseManager.getRoomsCombinedQuery(myApplication.getUserInfo().getId());
    }

    /**
     * With a picture, only the picture shows. Otherwise the initials show: first name "sam" and
     * last name "lee" give "SL", and a missing last name gives "S".
     */
    private void setUserData() {
        userBean = myApplication.getUserInfo();
        if (!TextUtils.isEmpty(userBean.getProfilePic())) {
            txtNameInitial.setVisibility(View.GONE);
            imgUserPic.setVisibility(View.VISIBLE);
            Picasso.get().load(userBean.getProfilePic()).placeholder(R.drawable.avatar).into(imgUserPic);
        } else {
            imgUserPic.setVisibility(View.GONE);
            txtNameInitial.setVisibility(View.VISIBLE);
            // Each initial is added only when its name is non-empty, so a user with neither name
            // shows an empty initials view.
            String initials = "";
            if (!TextUtils.isEmpty(userBean.getFirstName()))
                initials += userBean.getFirstName().charAt(0);
            if (!TextUtils.isEmpty(userBean.getLastName()))
                initials += userBean.getLastName().charAt(0);
            txtNameInitial.setText(initials.toUpperCase());
        }
    }

    /**
     * The bar of the joined room shows while the voice service runs.
     */
    private void setActiveRoom() {
        // The service is checked first so that the channel is only read from a running service.
        if (VoiceService.getInstance() != null) {
            txtRoomName.setText(VoiceService.getInstance().getChannel().getRoomName());
            llActiveRoom.setVisibility(View.VISIBLE);
        } else {
            llActiveRoom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataChanged(String tableName) {
        if (tableName.equalsIgnoreCase(AppConstants.Table.ROOMS)) {
            // A room that is open and lists the user comes from both queries: it is shown once.
            arrRooms = new ArrayList<>();
            // roomIds keeps the first room seen for each id, so the order follows getRoomsList.
            // For example, ids a, b, a give two rows: a, then b.
            ArrayList<String> roomIds = new ArrayList<>();
            for (RoomBean roomBean : databaseManager.getRoomsList()) {
                if (!roomIds.contains(roomBean.getId())) {
                    roomIds.add(roomBean.getId());
                    arrRooms.add(new SearchBean(null, roomBean));
                }
            }
            // The spinner hides on every ROOMS result, whether empty or not.
            progressBar.setVisibility(View.GONE);
            if (arrRooms.isEmpty()) {
                rvDonor.setVisibility(View.GONE);
                llError.setVisibility(View.VISIBLE);
            } else {
                // A new adapter is built for each result instead of updating the old one.
                setRoomAdapter();
                llError.setVisibility(View.GONE);
                rvDonor.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nothing changes on a cancelled read, so the spinner stays as fetchData left it.
     */
    @Override
    public void onCancelled() {

    }

    private void setRoomAdapter() {
        // SearchAdapter's constructor keeps only the list and the activity from these arguments.
        SearchAdapter searchAdapter = new SearchAdapter(arrRooms, getActivity(), databaseManager, userBean.getId());
        searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onUserClickListener(int position, UserBean bean) {

            }

            @Override
            public void onRoomClickListener(int position, RoomBean bean) {
                // Entering a room needs the microphone; without it, only the permission request is
                // made.
                if (checkAudioPermission())
                    ((MainActivity) getActivity()).goToRoom(bean);
            }

            @Override
            public void onViewHideListener(boolean hideShow) {

            }
        });
        rvDonor.setAdapter(searchAdapter);
    }

    /**
     * True when the microphone may be used; otherwise asks for it.
     */
    private boolean checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            return true;
        // Asking through the fragment sends the answer to this fragment rather than to the
        // activity.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE_AUDIO);
        return false;
    }

    @OnClick({R.id.btnStartRoom, R.id.llLeaveRoom, R.id.llProfile, R.id.imgSearch})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartRoom:
                if (checkAudioPermission())
                    showStartRoomDialog();
                break;
            case R.id.llLeaveRoom:
                // The bar is hidden even when no service is running, so a leftover bar is cleared
                // too.
                if (VoiceService.getInstance() != null)
                    VoiceService.getInstance().leaveChannel();
                llActiveRoom.setVisibility(View.GONE);
                break;
            case R.id.llProfile:
                // ProfileFragment reads its user from the "userId" argument. Here it is the
                // signed-in user, for whom that screen hides the follow button.
                ProfileFragment profileFragment = new ProfileFragment();
                Bundle args = new Bundle();
                args.putString("userId", userBean.getId());
                profileFragment.setArguments(args);
                ((MainActivity) getActivity()).loadFragment(profileFragment);
                break;
            case R.id.imgSearch:
                ((MainActivity) getActivity()).loadFragment(new SearchFragment());
                break;
        }
    }

    /**
     * Asks for the new room's name (required), description and type, then stores it.
     */
    private void showStartRoomDialog() {
        // Inflated with no parent because the dialog supplies the container.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_start_room, null);
        EditText edtRoomName = dialogView.findViewById(R.id.edtRoomName);
        EditText edtRoomDescription = dialogView.findViewById(R.id.edtRoomDescription);
        RadioGroup rgRoomType = dialogView.findViewById(R.id.rgRoomType);
        // Both buttons get null listeners: Cancel just closes the dialog, and the positive button
        // gets its own handler below.
        AlertDialog dialog = new MaterialAlertDialogBuilder(getActivity())
                .setTitle(R.string.home_start_room)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.home_lets_go, null)
                .show();
        // Set after show() so that an empty name keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String roomName = edtRoomName.getText().toString().trim();
            if (TextUtils.isEmpty(roomName)) {
                edtRoomName.setError(getString(R.string.home_err_room_name));
                return;
            }
            // Open is the default, so a group with no button checked also gives an open room.
            String type = AppConstants.ROOM_OPEN;
            if (rgRoomType.getCheckedRadioButtonId() == R.id.rbSocial)
                type = AppConstants.ROOM_SOCIAL;
            else if (rgRoomType.getCheckedRadioButtonId() == R.id.rbClosed)
                type = AppConstants.ROOM_CLOSED;
            // The creator is the room's only member at first.
            ArrayList<String> members = new ArrayList<>();
            members.add(userBean.getId());
            newRoomBean = new RoomBean();
            newRoomBean.setRoomName(roomName);
            newRoomBean.setRoomDescription(edtRoomDescription.getText().toString().trim());
            newRoomBean.setType(type);
            newRoomBean.setCreatedBy(userBean.getId());
            newRoomBean.setMembers(members);
            // The dialog closes straight after the call. The manager reports the outcome through
            // onRoomAdded or onRoomNotAdded, both set in onCreateView.
            databaseManager.addRoom(newRoomBean);
            dialog.dismiss();
        });
    }

    /**
     * addRoom has set the new id on newRoomBean: the creator enters it and the others are told.
     */
    @Override
    public void onRoomAdded() {
        ((MainActivity) getActivity()).goToRoom(newRoomBean);
        // The push uses the same newRoomBean as its payload, so the others receive the room the
        // creator enters.
        myApplication.getMyPushNotification().sendRoomCreated(newRoomBean);
    }

    @Override
    public void onRoomNotAdded() {
        // Only an alert is shown. newRoomBean keeps the unsaved room until the next start replaces
        // it.
        AppDialog.showAlertDialog(getString(R.string.something_went_wrong), getActivity());
    }
}
