/*
 * Wraps Firestore reads and writes for users, follow records, rooms, room members and interests,
 * and turns each result into a callback on a listener the caller registers beforehand. Live
 * queries rebuild shared lists such as arrUsers, arrRooms, arrRoomMembers and arrInterest, then
 * signal OnDatabaseDataChanged with a table name; the caller reads the new list through the
 * matching getter. One-shot reads and writes report through their own listener interfaces. The
 * search path runs searchUser into searchRoom and delivers one combined list. Each listener slot
 * holds one object, so a later setter call replaces the earlier receiver, and each stored listener
 * is null-checked, so a result that arrives before its listener is set is dropped without error.
 */
package com.branonex.clubhouse.my_db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.branonex.clubhouse.bean.FollowingBean;
import com.branonex.clubhouse.bean.InterestsBean;
import com.branonex.clubhouse.bean.RoomBean;
import com.branonex.clubhouse.bean.RoomMember;
import com.branonex.clubhouse.bean.SearchBean;
import com.branonex.clubhouse.bean.UserBean;
import com.branonex.clubhouse.utils.AppConstants;
import com.branonex.clubhouse.utils.AppUtils;
import com.branonex.clubhouse.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    Context context;
    /**
     * Receives table-level notices from initUsers, getRooms, getRoomsCombinedQuery, getInterests
     * and getRoomMembers. It is set through setDatabaseManagerListener, and one object serves all
     * five methods.
     */
    private OnDatabaseDataChanged mDatabaseListener;
    private OnUserListener onUserListener;
    private OnUserAddedListener onUserAddedListener;
    private OnUserFollowListener onUserFollowListener;
    private OnUserUpdatedListener onUserUpdatedListener;
    private OnIsFollowingListener onIsFollowingListener;
    private OnFollowListener onFollowListener;
    private OnRoomMemberAddedListener onRoomMemberAddedListener;
    private OnRoomDeleteListener onRoomDeleteListener;
    private OnRoomAddedListener onRoomAddedListener;
    private OnRoomExistListener onRoomExistListener;
    private OnRoomMemberListener onRoomMemberListener;
    private OnSearchUserListener onSearchUserListener;
    private OnSearchUserNameListener onSearchUserNameListener;
    /**
     * Snapshot caches. Each delivery assigns a fresh list instead of clearing the old one, so a
     * list obtained earlier through a getter keeps the contents it had when it was fetched.
     */
    ArrayList<UserBean> arrUsers = new ArrayList<>();
    ArrayList<RoomBean> arrRooms = new ArrayList<>();
    ArrayList<RoomMember> arrRoomMembers = new ArrayList<>();
    ArrayList<FollowingBean> arrFollowing = new ArrayList<>();
    ArrayList<FollowingBean> arrFollowers = new ArrayList<>();
    /**
     * Holds the last user read by getUser or getUserDetailsById and is returned by getCurrentUser.
     * Both methods write it, so whichever result arrives last is what getCurrentUser returns.
     */
    UserBean userBean = null;
    /**
     * Working lists for getFollowingAndFollowerCommon and getFollowersWithFollowing. These are the
     * same list objects that are handed to FollowerFollowingListener.
     */
    ArrayList<FollowingBean> arrFollowingList = new ArrayList<>();
    ArrayList<FollowingBean> arrFollowerList = new ArrayList<>();
    ArrayList<InterestsBean> arrInterest = new ArrayList<>();
    /**
     * The followers listener of getFollowersWithFollowing, removed when the next one starts.
     */
    private ListenerRegistration followerRegistration;


    MyApplication myApplication;
    private FirebaseFirestore firestoreDB;
    /**
     * Collection handles are built once in the constructor from the AppConstants.Table names and
     * reused by each query below.
     */
    private CollectionReference docRefUser;
    private CollectionReference docRefFollowing;
    private CollectionReference docRefRooms;
    private CollectionReference docRefRoomMembers;
    private CollectionReference docRefInterest;

    /**
     * The application context must be a MyApplication, otherwise the cast throws
     * ClassCastException while the object is being constructed.
     */
    public DatabaseManager(Context context) {
        this.context = context;
        this.myApplication = (MyApplication) context.getApplicationContext();
        // FirebaseFirestore.getInstance returns the default shared instance, so several
        // DatabaseManager objects all talk to the same database client.
        firestoreDB = FirebaseFirestore.getInstance();
        docRefUser = firestoreDB.collection(AppConstants.Table.USERS);
        docRefFollowing = firestoreDB.collection(AppConstants.Table.FOLLOWING);
        docRefRooms = firestoreDB.collection(AppConstants.Table.ROOMS);
        docRefRoomMembers =firestoreDB.collection(AppConstants.Table.ROOM_MEMBERS);
        docRefInterest =firestoreDB.collection(AppConstants.Table.INTERESTS);
    }
    /**
     * Stamps updatedOn and merges the whole bean into the user's document. Fields the bean class
     * does not declare stay as stored. Success and failure are both ignored, so the caller learns
     * nothing about the outcome.
     */
    public void updateUserToken(UserBean userBean) {
        userBean.setUpdatedOn(AppUtils.getCreatedUpdatedDate());
        docRefUser.document(userBean.getId())
                .set(userBean,SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }
    /**
     * update writes only the bio field and fails if the user document does not exist yet. The
     * returned Task is not observed, so the caller gets no result.
     */
    public void updateUserBio(String userId, String bio) {
        docRefUser.document(userId).update("bio",bio);
    }

    /**
     * Replaces the whole interests array with the given list; no element-wise merge takes place.
     * As with updateUserBio, the outcome is not reported.
     */
    public void updateUserInterest(String userId, ArrayList<String> stringArrayList) {
        docRefUser.document(userId).update("interests",stringArrayList);
    }

    /**
     * Live listener on the entire users collection. Any change to any user rebuilds arrUsers from
     * every document. The registration is not kept, so each call adds another listener that this
     * class cannot remove.
     */
    public void initUsers() {
        Log.e("initUsers", "Called");
        docRefUser.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null value, which Firestore delivers together with an error, takes the same
                // path as an empty collection. onCancelled fires and the method returns before
                // arrUsers is rebuilt.
                if (value == null || value.isEmpty()) {
                    if (mDatabaseListener != null)
                        mDatabaseListener.onCancelled();
                    return;
                }
                arrUsers = new ArrayList<>();
                for (DocumentSnapshot doc : value.getDocuments()) {
                    // toObject maps document fields to UserBean by name. The loop keeps the
                    // snapshot's document order.
                    UserBean userBean = doc.toObject(UserBean.class);
                    arrUsers.add(userBean);

                }
                // The listener is told only after the list is fully rebuilt. USERS is passed so a
                // listener shared with the room and interest loaders can tell which cache changed.
                if (mDatabaseListener != null)
                    mDatabaseListener.onDataChanged(AppConstants.Table.USERS);
            }
        });
    }
    public ArrayList<UserBean> getUsers() {
        return arrUsers;
    }

    public ArrayList<FollowingBean> getArrFollowers() {
        return arrFollowers;
    }

    public ArrayList<FollowingBean> getArrFollowing() {
        return arrFollowing;
    }

    public UserBean getCurrentUser() {
        return userBean;
    }

    /**
     * Returns the same collection handle as getUserReference.
     */
    public CollectionReference getuserReference() {
        return docRefUser;
    }

    /**
     * Derives name_lower and writes the full bean as the document keyed by its id, so the id must
     * be set. For example, first name Ann and last name Lee give annlee, and a null or empty last
     * name gives ann, because TextUtils.isEmpty treats null as empty.
     */
    public void addUser(UserBean userBean) {

        String fName="";
        String lName="";

        if (!TextUtils.isEmpty(userBean.getFirstName())){
            fName=userBean.getFirstName();
        }
        if (!TextUtils.isEmpty(userBean.getLastName())){
            lName=userBean.getLastName();
        }

        // The names are joined without a space, so prefixes searched against name_lower must omit
        // it too. For example, annl reaches annlee but ann l does not, because a space sorts below
        // the letter l.
        String lowerName=fName+""+lName;

        // toLowerCase without arguments uses the device's default locale, so the stored key
        // follows that locale's case rules.
        userBean.setName_lower(lowerName.toLowerCase());

        // set without merge replaces any existing document with this id. Stored fields that the
        // bean class does not carry are removed.
        docRefUser.document(userBean.getId())
                .set(userBean)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e(TAG, "DocumentSnapshot successfully written!");
                        if (onUserAddedListener != null) {
                            // The callback receives the same bean object the caller passed in, now
                            // carrying name_lower.
                            onUserAddedListener.onSuccess(userBean);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        if (onUserAddedListener != null) {
                            onUserAddedListener.onFail();
                        }
                    }
                });
    }

    /**
     * Uses the same name_lower derivation as addUser and adds an updatedOn stamp, but writes with
     * merge. Stored fields that the bean class does not declare therefore survive the write.
     */
    public void updateUser(UserBean userBean) {
        String fName="";
        String lName="";

        if (!TextUtils.isEmpty(userBean.getFirstName())){
            fName=userBean.getFirstName();
        }
        if (!TextUtils.isEmpty(userBean.getLastName())){
            lName=userBean.getLastName();
        }

        String lowerName=fName+""+lName;

        userBean.setName_lower(lowerName.toLowerCase());
        userBean.setUpdatedOn(AppUtils.getCreatedUpdatedDate());
        docRefUser.document(userBean.getId())
                .set(userBean,SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (onUserUpdatedListener != null) {
                            // Hands back the caller's bean with name_lower and updatedOn filled
                            // in.
                            onUserUpdatedListener.onSuccess(userBean);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (onUserUpdatedListener != null) {
                            onUserUpdatedListener.onFail();
                        }
                    }
                });
    }

    /**
     * Live listener on one user document. Each change overwrites userBean and calls onUserFound
     * again, so one call can produce many callbacks over time. The registration is not kept.
     */
    public void getUser(String id) {
        Log.e(TAG, "getUser: " + id);
        docRefUser.document(id).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                // Three cases all end in onUserNotFound: a null snapshot (as delivered with an
                // error), a document that does not exist, and a document that maps to a null bean.
                if (value != null && value.exists()) {
                    Log.e("getUser", "User Found");
                    userBean = value.toObject(UserBean.class);
                    if (userBean == null) {
                        if (onUserListener != null)
                            onUserListener.onUserNotFound();
                    } else {
                        if (onUserListener != null)
                            onUserListener.onUserFound(userBean);
                    }
                } else {
                    Log.e("getUser", "User Not Found");
                    if (onUserListener != null)
                        onUserListener.onUserNotFound();
                }
            }
        });
    }

    /**
     * One-shot form of getUser. It reads the document once, reports through the same
     * onUserListener, and also overwrites userBean.
     */
    public void getUserDetailsById(String id) {
        Log.e(TAG, "getUserDetailsById: " + id);
        docRefUser.document(id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // getResult is read only on a successful task. exists separates a
                            // stored user from an id with no document.
                            if (document.exists()) {
                                userBean = document.toObject(UserBean.class);
                                if (userBean == null) {
                                    if (onUserListener != null)
                                        onUserListener.onUserNotFound();
                                } else {
                                    if (onUserListener != null)
                                        onUserListener.onUserFound(userBean);
                                }
                            } else {
                                Log.d(TAG, "No such document");
                                if (onUserListener != null)
                                    onUserListener.onUserNotFound();
                            }
                        } else {
                            if (onUserListener != null)
                                onUserListener.onUserNotFound();
                            Log.d(TAG, "get failed with ", task.getException());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // For a failed read, the unsuccessful branch of onComplete and this listener
                    // both run, so onUserNotFound can arrive twice for one failure.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (onUserListener != null)
                            onUserListener.onUserNotFound();
                    }
                });
    }

    /**
     * Live check for a follow record whose userId is id and whose followingUserId is
     * profileUserId. A later follow or unfollow fires the matching callback again without a new
     * call.
     */
    public void checkIsFollowing(String id, String profileUserId) {
        docRefFollowing.whereEqualTo("userId", id).whereEqualTo("followingUserId", profileUserId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null || value.isEmpty()) {
                    if (onIsFollowingListener != null)
                        onIsFollowingListener.onIsNotFollowing();
                } else {
                    // Only the first matching record is reported, because the return leaves the
                    // loop. Duplicate follow records therefore still produce one onIsFollowing
                    // call per event.
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        FollowingBean followingBean = doc.toObject(FollowingBean.class);
                        if (onIsFollowingListener != null)
                            onIsFollowingListener.onIsFollowing(followingBean);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Prefix match on name_lower over the range from title to title followed by '~'. For example,
     * ann covers ann, anna and annlee, because '~' sorts above lowercase letters and digits. The
     * stored key is lowercase, so an uppercase title such as Ann finds none of the lowercase keys.
     */
    public void searchUserByFullName(String title) {
        Log.e(TAG, "searchUser: " + title);
        docRefUser.orderBy("name_lower")
                .startAt(title)
                .endAt(title + '~')
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ArrayList<UserBean> arrUsers = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                UserBean userBean = document.toObject(UserBean.class);
                                arrUsers.add(userBean);
                            }
                        }
                    }
                });
    }


    /**
     * Prefix search on userNameLower that skips the user whose id equals id. It then hands the
     * partial list to searchRoom, which appends rooms and delivers users first and rooms after in
     * a single callback.
     */
    public void searchUser(String title, String id) {
        Log.e(TAG, "searchUser: " + title);
        docRefUser.orderBy("userNameLower")
                .startAt(title)
                .endAt(title + '~')
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The list is created before the success test, so a failed user query
                        // still lets searchRoom run with an empty list.
                        ArrayList<SearchBean> arrSearch = new ArrayList<>();
                        if (task.isSuccessful()) {
                            // This local list shadows the field arrUsers, so search results never
                            // change the users cache.
                            ArrayList<UserBean> arrUsers = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                UserBean userBean = document.toObject(UserBean.class);
                                arrUsers.add(userBean);
                                // For example, searching al with id u1 when users u1 and u2 both
                                // match yields only u2's entry.
                                if (!userBean.getId().equals(id)) {
                                    arrSearch.add(new SearchBean(userBean, null));
                                }
                            }
                            searchRoom(title, arrSearch);
                        } else {
                            searchRoom(title, arrSearch);
                        }
                    }
                });
    }

    /**
     * Appends rooms whose name_lower starts with title after any entries already in arrSearch,
     * then reports the whole list. It is public, so calling it with an empty list searches rooms
     * alone.
     */
    public void searchRoom(String title, ArrayList<SearchBean> arrSearch) {
        Log.e(TAG, "searchRoom: " + title);
        docRefRooms.orderBy("name_lower")
                .startAt(title)
                .endAt(title + '~')
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // This local list shadows the field arrRooms, so the rooms cache is
                            // untouched.
                            ArrayList<RoomBean>  arrRooms= new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                RoomBean roomBean = document.toObject(RoomBean.class);
                                arrRooms.add(roomBean);
                                Log.e("Name",roomBean.getRoomName());
                                // Room entries leave the user slot of SearchBean null, and user
                                // entries leave the room slot null.
                                arrSearch.add(new SearchBean(null, roomBean));
                            }
                            if (onSearchUserListener != null) {
                                // For example, two users and one room give a list of three
                                // entries. No users and no rooms give onSearchUserNotFound.
                                if (arrSearch.size() > 0) {
                                    onSearchUserListener.onSearchUserFound(arrSearch);
                                } else {
                                    onSearchUserListener.onSearchUserNotFound();
                                }

                            }
                        } else {
                            // A failed room query reports not found even when arrSearch already
                            // holds user entries.
                            if (onSearchUserListener != null) {
                                onSearchUserListener.onSearchUserNotFound();
                            }
                        }
                    }
                });
    }

    /**
     * Checks whether any user has a userNameLower equal to username. Only found or not found
     * is reported, without the matches.
     */
    public void searchUserName(String username) {
        Log.e(TAG, "searchUser: " + username);
        // The username is compared exactly and is not lowercased here, so it must match the stored
        // userNameLower value character for character.
        docRefUser.whereEqualTo("userNameLower", username)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        ArrayList<SearchBean> arrSearch = new ArrayList<>();
                        if (task.isSuccessful()) {
                            ArrayList<UserBean> arrUsers = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                UserBean userBean = document.toObject(UserBean.class);
                                arrUsers.add(userBean);
                            }
                            if (onSearchUserNameListener != null) {
                                if (arrUsers.size() > 0) {
                                    onSearchUserNameListener.onSearchUserNameFound();
                                } else {
                                    onSearchUserNameListener.onSearchUserNameNotFound();
                                }

                            }
                        } else {
                            // A failed query is reported as not found, the same as a query with no
                            // match.
                            if (onSearchUserNameListener != null) {
                                onSearchUserNameListener.onSearchUserNameNotFound();
                            }
                        }
                    }
                });
    }

    /**
     * The document reference is created first so its generated id can be written into the bean
     * before set. unfollow later deletes the record by this id.
     */
    public void addFollowing(FollowingBean followingBean) {
        DocumentReference documentRef = docRefFollowing.document();
        followingBean.setId(documentRef.getId());
        documentRef.set(followingBean)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (onUserFollowListener != null) {
                            onUserFollowListener.onUserFollowSuccess();
                        }
                        Log.e(TAG, "addFollowing successfully!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (onUserFollowListener != null) {
                            onUserFollowListener.onUserFollowFail();
                        }
                        Log.e(TAG, "addFollowing Error!");
                    }
                });
    }

    /**
     * docId is the follow record's own id, as set by addFollowing. In Firestore, deleting an id
     * that has no document still succeeds, so onUserUnFollowSuccess fires in that case too.
     */
    public void unfollow(String docId) {
        docRefFollowing.document(docId).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (onUserFollowListener != null) {
                            onUserFollowListener.onUserUnFollowSuccess();
                        }
                        Log.e(TAG, "addFollowing successfully!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (onUserFollowListener != null) {
                            onUserFollowListener.onUserUnFollowFail();
                        }
                        Log.e(TAG, "addFollowing Error!");
                    }
                });
    }


    /**
     * Loads a user's following list live. On each snapshot it starts a followers listener through
     * getFollowersWithFollowing, in place of the previous one, and hands over the current
     * following list. When there are no following records, the empty list is passed along.
     */
    public void getFollowingAndFollowerCommon(String userId, FollowerFollowingListener followerFollowingListener) {
        // Reset before the listener attaches, so arrFollowingList is empty until the first
        // snapshot arrives.
        arrFollowingList = new ArrayList<>();
        docRefFollowing.whereEqualTo("userId", userId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value != null && !value.isEmpty()) {
                    Log.e("getFollowing", "Following Found");
                    // A fresh list per snapshot means a list already handed to the caller is not
                    // altered when the following set changes.
                    arrFollowingList = new ArrayList<>();
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        FollowingBean followingBean = doc.toObject(FollowingBean.class);
                        arrFollowingList.add(followingBean);
                    }
                    getFollowersWithFollowing(arrFollowingList, userId, followerFollowingListener);

                } else {
                    Log.e("getFollowing", "getFollowing Not Found");
                    arrFollowingList = new ArrayList<>();
                    getFollowersWithFollowing(arrFollowingList, userId, followerFollowingListener);
                }
            }
        });

    }

    /**
     * Each call replaces the live followers listener of the previous call. It reports the
     * following list it was given together with the current followers. onFollowerFollowingNotFound
     * is never called from here; an empty result arrives as an empty list.
     */
    public void getFollowersWithFollowing(ArrayList<FollowingBean> arrList, String userId, FollowerFollowingListener followerFollowingListener) {
        // Cleared here, but the callback only ever receives lists built inside onEvent.
        arrFollowerList = new ArrayList<>();
        // Removing the old registration first keeps a single followers listener alive. Without
        // this, earlier listeners would keep reporting the following lists they captured from
        // older snapshots.
        if (followerRegistration != null)
            followerRegistration.remove();
        followerRegistration = docRefFollowing.whereEqualTo("followingUserId", userId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // For example, a user with three following records and no followers gets the list
                // of three and an empty list in one callback.
                if (value == null || value.isEmpty()) {
                    Log.e("getFollowers", "Followers Not Found");
                    arrFollowerList = new ArrayList<>();
                    if (followerFollowingListener != null) {
                        followerFollowingListener.onFollowerFollowingFound(arrList, arrFollowerList);
                    }
                } else {
                    Log.e("getFollowers", "Followers Found");
                    arrFollowerList = new ArrayList<>();
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        FollowingBean followingBean = doc.toObject(FollowingBean.class);
                        arrFollowerList.add(followingBean);
                    }
                    if (followerFollowingListener != null) {
                        followerFollowingListener.onFollowerFollowingFound(arrList, arrFollowerList);
                    }
                }
            }
        });
    }

    /**
     * Live listener that fills arrFollowing for getArrFollowing and signals through
     * onFollowListener. The list itself is not passed, so the caller reads it through the getter
     * after the callback.
     */
    public void getFollowing(String userId) {
        docRefFollowing.whereEqualTo("userId", userId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null or empty snapshot calls onFollowingNotFound without rebuilding
                // arrFollowing.
                if (value != null && !value.isEmpty()) {
                    Log.e("getFollowing", "Following Found");
                    arrFollowing = new ArrayList<>();
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        FollowingBean followingBean = doc.toObject(FollowingBean.class);
                        arrFollowing.add(followingBean);
                    }
                    if (onFollowListener != null && arrFollowing.size() > 0) {
                        onFollowListener.onFollowingFound();
                    } else {
                        if (onFollowListener != null) {
                            onFollowListener.onFollowingFound();
                        }
                    }
                } else {
                    Log.e("getFollowing", "getFollowing Not Found");
                    if (onFollowListener != null) {
                        onFollowListener.onFollowingNotFound();
                    }
                }
            }
        });

    }

    /**
     * Counterpart of getFollowing on the other side of the link. It matches records whose
     * followingUserId is userId, fills arrFollowers, and signals onFollowersFound or
     * onFollowersNotFound.
     */
    public void getFollowers(String userId) {
        docRefFollowing.whereEqualTo("followingUserId", userId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null || value.isEmpty()) {
                    Log.e("getFollowers", "Followers Not Found");
                    if (onFollowListener != null) {
                        onFollowListener.onFollowersNotFound();
                    }
                } else {
                    Log.e("getFollowers", "Followers Found");
                    arrFollowers = new ArrayList<>();
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        FollowingBean followingBean = doc.toObject(FollowingBean.class);
                        arrFollowers.add(followingBean);
                    }
                    if (onFollowListener != null && arrFollowers.size() > 0) {
                        onFollowListener.onFollowersFound();
                    } else {
                        if (onFollowListener != null) {
                            onFollowListener.onFollowersNotFound();
                        }
                    }
                }
            }
        });
    }

    public CollectionReference getUserReference() {
        return docRefUser;
    }

    /**
     * The room name must be non-null, because it is lowercased into name_lower before the write.
     * searchRoom matches on that key.
     */
    public void addRoom(RoomBean roomBean) {
        roomBean.setName_lower(roomBean.getRoomName().toLowerCase());
        // The generated id is written into the bean, so the stored room carries its own id. That
        // id is the one removeRoom and getRoomsByRoomId take.
        DocumentReference documentRef = docRefRooms.document();
        roomBean.setId(documentRef.getId());
        documentRef.set(roomBean)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (onRoomAddedListener != null) {
                            onRoomAddedListener.onRoomAdded();
                        }
                        Log.e(TAG, "addRoom successfully!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (onRoomAddedListener != null) {
                            onRoomAddedListener.onRoomNotAdded();
                        }
                        Log.e(TAG, "addRoom Error!");
                    }
                });

    }


    /**
     * Reads once the rooms whose members array contains userId and logs each room name.
     */
    public void getRoomsById(String userId) {
        docRefRooms.whereArrayContains("members", userId)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    Log.e(TAG, "getRoomsById: success ");
                    ArrayList<RoomBean> arrRooms = new ArrayList<>();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        RoomBean roomBean = document.toObject(RoomBean.class);
                        Log.e(TAG, "RoomName1: " + roomBean.getRoomName());
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "getRoomsById: onFailure ");
            }
        });
    }

    /**
     * One-shot existence check for a room id. The callback carries no room data.
     */
    public void getRoomsByRoomId(String roomId) {
        docRefRooms.document(roomId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The && order keeps getResult from being read on a failed task, where it
                        // would throw. A failed read and a missing room both report
                        // onRoomNotExist.
                        if (task.isSuccessful() && task.getResult().exists()) {
                            if (onRoomExistListener != null) {
                                onRoomExistListener.onRoomExist();
                            }
                            Log.e(TAG, "getRoomsByRoomId: onSuccess ");
                        } else {
                            if (onRoomExistListener != null) {
                                onRoomExistListener.onRoomNotExist();
                            }
                            Log.e(TAG, "getRoomsByRoomId: onFailure ");
                        }
                    }
                });
    }

    /**
     * Loads, once, the open rooms plus the rooms whose members array contains userId, and puts
     * them together into arrRooms.
     */
    public void getRoomsCombinedQuery(String userId) {
        Query allRoom = docRefRooms.whereEqualTo("type", AppConstants.ROOM_OPEN);
        Query closeRoom = docRefRooms.whereArrayContains("members", userId);
        Task<QuerySnapshot> allRoomTask = allRoom.get();
        Task<QuerySnapshot> closeRoomTask = closeRoom.get();

        // whenAllSuccess returns results in the order the tasks were passed, so open rooms come
        // first. If either query fails the combined task fails, and only a log line is written.
        Tasks.whenAllSuccess(allRoomTask, closeRoomTask)
                .addOnSuccessListener(new OnSuccessListener<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> objects) {
                        arrRooms = new ArrayList<>();
                        // Rooms are not deduplicated, so an open room that also lists userId
                        // appears twice. For example, three open rooms and two member rooms, one
                        // of which is open, give five entries.
                        for (int i = 0; i < objects.size(); i++) {
                            QuerySnapshot querySnapshot = (QuerySnapshot) objects.get(i);
                            for (DocumentSnapshot doc : querySnapshot.getDocuments()) {
                                RoomBean roomBean = doc.toObject(RoomBean.class);
                                Log.e(TAG, "roomBeanTest: " + roomBean.getRoomName());
                                arrRooms.add(roomBean);
                            }
                        }
                        Log.e(TAG, "arrRooms size: " + arrRooms.size());
                        // Signals ROOMS, the same table name getRooms uses, so the listener cannot
                        // tell which of the two methods refilled arrRooms.
                        if (mDatabaseListener != null)
                            mDatabaseListener.onDataChanged(AppConstants.Table.ROOMS);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "arrRooms Fail: ");
            }
        });
    }

    /**
     * Live listener on every room. It writes the same arrRooms field as getRoomsCombinedQuery, so
     * getRoomsList returns whichever result arrived last.
     */
    public void getRooms() {
        docRefRooms.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null || value.isEmpty()) {
                    if (mDatabaseListener != null)
                        mDatabaseListener.onCancelled();
                    return;
                }
                arrRooms = new ArrayList<>();
                for (DocumentSnapshot doc : value.getDocuments()) {
                    RoomBean roomBean = doc.toObject(RoomBean.class);
                    Log.e(TAG, "onEvent: " + roomBean.getRoomName());
                    arrRooms.add(roomBean);
                }
                if (mDatabaseListener != null)
                    mDatabaseListener.onDataChanged(AppConstants.Table.ROOMS);
            }
        });
    }

    public ArrayList<RoomBean> getRoomsList() {
        return arrRooms;
    }


    /**
     * Live listener on the interests collection that feeds arrInterest. Like the other cache
     * loaders, a null or empty snapshot goes to onCancelled.
     */
    public void getInterests() {
        docRefInterest.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null || value.isEmpty()) {
                    if (mDatabaseListener != null)
                        mDatabaseListener.onCancelled();
                    return;
                }
                arrInterest = new ArrayList<>();
                for (DocumentSnapshot doc : value.getDocuments()) {
                    InterestsBean interestsBean = doc.toObject(InterestsBean.class);
                    arrInterest.add(interestsBean);
                }
                if (mDatabaseListener != null)
                    mDatabaseListener.onDataChanged(AppConstants.Table.INTERESTS);
            }
        });

    }

    public ArrayList<InterestsBean> getInterestList() {
        return arrInterest;
    }

    /**
     * Deletes only the room document. This method does not touch member records in the room
     * members collection.
     */
    public void removeRoom(String id) {
        docRefRooms.document(id)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully deleted!");
                        if (onRoomDeleteListener != null) {
                            onRoomDeleteListener.onRoomDeleteListenerSuccess();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error deleting document", e);
                        if (onRoomDeleteListener != null) {
                            onRoomDeleteListener.onRoomDeleteListenerFailure();
                        }
                    }
                });
    }

    /**
     * document() with no argument supplies a new id, and document(getId()) then addresses that
     * same document, so the member is written under the id stored in the bean.
     */
    public void addRoomMember(RoomMember roomMember) {
        DocumentReference documentRef = docRefRoomMembers.document();
        roomMember.setId(documentRef.getId());
        docRefRoomMembers.document(roomMember.getId())
                .set(roomMember)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e(TAG, "DocumentSnapshot successfully written!");
                        if (onRoomMemberAddedListener != null) {
                            // Reports the new document id together with the member's int user id.
                            // The document id is what removeRoomMember and the role methods below
                            // address.
                            onRoomMemberAddedListener.onRoomMemberAdded(roomMember.getId(),roomMember.getIntUserId());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        if (onRoomMemberAddedListener != null) {
                            onRoomMemberAddedListener.onRoomNotAdded();
                        }
                    }
                });
    }

    /**
     * The member's id must be the one set by addRoomMember. The delete result is not observed.
     */
    public void removeRoomMember(RoomMember roomMember) {
        docRefRoomMembers.document(roomMember.getId())
                .delete();
    }

    /**
     * One-shot lookup of membership records for one user in one room. The listener argument is
     * used without a null check, so it must be non-null.
     */
    public void isUserExistInRoom(String roomId, String userId, OnUserExistInRoomMemberListener onUserExistInRoomMemberListener) {
        Log.e(TAG, "RoomId: " + roomId + " userId: " + userId + " ");

        docRefRoomMembers.whereEqualTo("userId", userId)
                .whereEqualTo("roomId", roomId).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot value) {
                        if (value == null || value.isEmpty()) {
                            onUserExistInRoomMemberListener.onUserNotExistRoomMember();
                        } else if (value.getDocuments().size() > 0) {
                            RoomMember roomMember;
                            // Each matching record fires onUserExistRoomMember, so duplicate
                            // records produce several calls.
                            for (DocumentSnapshot doc : value.getDocuments()) {
                                roomMember = doc.toObject(RoomMember.class);
                                onUserExistInRoomMemberListener.onUserExistRoomMember(roomMember);
                            }
                        } else {
                            onUserExistInRoomMemberListener.onUserNotExistRoomMember();
                        }
                    }
                });
    }

    /**
     * Callbacks for isUserExistInRoom. They are passed on each call instead of being held in a
     * field.
     */
    public interface OnUserExistInRoomMemberListener {
        void onUserExistRoomMember(RoomMember roomMember);

        void onUserNotExistRoomMember();
    }

    /**
     * Live listener on the members whose roomId is id, filling arrRoomMembers. When the last
     * member document goes away the snapshot is empty, and onCancelled fires instead of
     * onDataChanged.
     */
    public void getRoomMembers(String id) {
        docRefRoomMembers.whereEqualTo("roomId", id).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null || value.isEmpty()) {
                    if (mDatabaseListener != null)
                        mDatabaseListener.onCancelled();
                    return;
                }
                arrRoomMembers = new ArrayList<>();
                for (DocumentSnapshot doc : value.getDocuments()) {
                    RoomMember roomMember = doc.toObject(RoomMember.class);
                    arrRoomMembers.add(roomMember);
                }
                Log.e("RM", "" + arrRoomMembers.size());
                if (mDatabaseListener != null)
                    mDatabaseListener.onDataChanged(AppConstants.Table.ROOM_MEMBERS);
            }
        });
    }

    public void getRoomMemberDetails(String roomMemberId) {
        // Live listener on one member document. A deleted document gives a snapshot that does not
        // exist, which leads to onRoomMemberDetailNotFound.
        docRefRoomMembers.document(roomMemberId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value != null && value.exists()) {
                    if (onRoomMemberListener!=null)
                        onRoomMemberListener.onRoomMemberDetailFound(value.toObject(RoomMember.class));

                } else {
                    if (onRoomMemberListener!=null)
                        onRoomMemberListener.onRoomMemberDetailNotFound();
                }
            }
        });
    }

    public ArrayList<RoomMember> getRoomMembersList() {
        return arrRoomMembers;
    }

    /**
     * The flag is changed on the caller's object and then written with set without merge. The
     * stored member document is replaced with this bean's full state, so concurrent changes made
     * elsewhere are overwritten.
     */
    public void makeUserMute(boolean makeMute, RoomMember roomMember) {
        roomMember.setMuted(makeMute);
        docRefRoomMembers.document(roomMember.getId())
                .set(roomMember);
    }

    /**
     * Speaker state written: speaker true, moderator false, muted false.
     */
    public void inviteToSpeak(RoomMember roomMemberBottomSheet) {
        roomMemberBottomSheet.setSpeaker(true);
        roomMemberBottomSheet.setModerator(false);
        roomMemberBottomSheet.setMuted(false);
        docRefRoomMembers.document(roomMemberBottomSheet.getId())
                .set(roomMemberBottomSheet);
    }

    /**
     * This overload sets muted to false and writes the bean back. The other role flags are kept as
     * the bean holds them.
     */
    public void makeUserMute(RoomMember roomMemberBottomSheet) {
        roomMemberBottomSheet.setMuted(false);
        docRefRoomMembers.document(roomMemberBottomSheet.getId())
                .set(roomMemberBottomSheet);
    }


    /**
     * Audience state written: moderator false, speaker false, muted true.
     */
    public void moveToAudience(RoomMember roomMemberBottomSheet) {
        roomMemberBottomSheet.setModerator(false);
        roomMemberBottomSheet.setSpeaker(false);
        roomMemberBottomSheet.setMuted(true);
        docRefRoomMembers.document(roomMemberBottomSheet.getId())
                .set(roomMemberBottomSheet);
    }

    /**
     * Moderator state written: moderator true, speaker true, muted false, so after this call
     * moderator implies speaker.
     */
    public void makeModerator(RoomMember roomMemberBottomSheet) {
        roomMemberBottomSheet.setModerator(true);
        roomMemberBottomSheet.setSpeaker(true);
        roomMemberBottomSheet.setMuted(false);
        docRefRoomMembers.document(roomMemberBottomSheet.getId())
                .set(roomMemberBottomSheet);
    }

    public void setOnRoomMemberListener(OnRoomMemberListener onRoomMemberListener) {
        this.onRoomMemberListener = onRoomMemberListener;
    }

    /**
     * Callbacks for getRoomMemberDetails. They can fire many times, once for each change to the
     * document.
     */
    public interface OnRoomMemberListener {
        void onRoomMemberDetailFound(RoomMember roomMember);
        void onRoomMemberDetailNotFound();
    }

    public OnRoomMemberListener getOnRoomMemberListener() {
        return onRoomMemberListener;
    }

    public void setOnRoomExistListener(OnRoomExistListener onRoomExistListener) {
        this.onRoomExistListener = onRoomExistListener;
    }

    /**
     * Result of getRoomsByRoomId. A failed read arrives as onRoomNotExist.
     */
    public interface OnRoomExistListener {
        void onRoomExist();

        void onRoomNotExist();
    }

    public OnSearchUserNameListener getOnSearchUserNameListener() {
        return onSearchUserNameListener;
    }

    public void setOnSearchUserNameListener(OnSearchUserNameListener onSearchUserNameListener) {
        this.onSearchUserNameListener = onSearchUserNameListener;
    }

    public interface OnSearchUserNameListener {
        void onSearchUserNameFound();

        void onSearchUserNameNotFound();
    }

    public OnSearchUserListener getOnSearchUserListener() {
        return onSearchUserListener;
    }

    public void setOnSearchUserListener(OnSearchUserListener onSearchUserListener) {
        this.onSearchUserListener = onSearchUserListener;
    }

    /**
     * Receives the combined user and room list from searchRoom, with users first.
     */
    public interface OnSearchUserListener {
        void onSearchUserFound(ArrayList<SearchBean> arrSearch);

        void onSearchUserNotFound();
    }

    public OnRoomDeleteListener getOnRoomDeleteListener() {
        return onRoomDeleteListener;
    }

    public void setOnRoomDeleteListener(OnRoomDeleteListener onRoomDeleteListener) {
        this.onRoomDeleteListener = onRoomDeleteListener;
    }

    public interface OnRoomDeleteListener {
        void onRoomDeleteListenerFailure();

        void onRoomDeleteListenerSuccess();
    }

    public OnRoomAddedListener getOnRoomAddedListener() {
        return onRoomAddedListener;
    }

    public void setOnRoomAddedListener(OnRoomAddedListener onRoomAddedListener) {
        this.onRoomAddedListener = onRoomAddedListener;
    }

    public interface OnRoomAddedListener {
        void onRoomAdded();

        void onRoomNotAdded();
    }

    public OnRoomMemberAddedListener getOnRoomMemberAddedListener() {
        return onRoomMemberAddedListener;
    }

    public void setOnRoomMemberAddedListener(OnRoomMemberAddedListener onRoomMemberAddedListener) {
        this.onRoomMemberAddedListener = onRoomMemberAddedListener;
    }

    /**
     * Here onRoomNotAdded reports a failed addRoomMember write. OnRoomAddedListener has a method
     * of the same name that covers rooms.
     */
    public interface OnRoomMemberAddedListener {
        void onRoomMemberAdded(String docId, int userId);

        void onRoomNotAdded();
    }

    public OnFollowListener getOnFollowListener() {
        return onFollowListener;
    }

    public void setOnFollowListener(OnFollowListener onFollowListener) {
        this.onFollowListener = onFollowListener;
    }

    /**
     * Shared by getFollowing and getFollowers, each of which uses its own pair of methods.
     */
    public interface OnFollowListener {
        void onFollowersFound();

        void onFollowersNotFound();

        void onFollowingFound();

        void onFollowingNotFound();
    }

    /**
     * Passed on each call to getFollowingAndFollowerCommon rather than stored in a field.
     */
    public interface FollowerFollowingListener {
        void onFollowerFollowingFound(ArrayList<FollowingBean> arrFollowing, ArrayList<FollowingBean> arrFollower);

        void onFollowerFollowingNotFound();
    }

    public OnIsFollowingListener getOnIsFollowingListener() {
        return onIsFollowingListener;
    }

    public void setOnIsFollowingListener(OnIsFollowingListener onIsFollowingListener) {
        this.onIsFollowingListener = onIsFollowingListener;
    }

    /**
     * Fed by the live query in checkIsFollowing, so it can fire again after a follow or unfollow.
     */
    public interface OnIsFollowingListener {
        void onIsFollowing(FollowingBean followingBean);

        void onIsNotFollowing();
    }

    public OnUserFollowListener getOnUserFollowListener() {
        return onUserFollowListener;
    }

    /**
     * Replaces any earlier listener; only one object receives table changes at a time.
     */
    public void setDatabaseManagerListener(OnDatabaseDataChanged listener) {
        this.mDatabaseListener = listener;
    }

    public interface OnDatabaseDataChanged {

        /*Notify and Return the changed tableName or action*/
        void onDataChanged(String tableName);

        /**
         * Fired by initUsers, getRooms, getInterests and getRoomMembers on an empty or null
         * snapshot. It carries no table name.
         */
        void onCancelled();

    }

    public OnUserListener getOnUserListener() {
        return onUserListener;
    }

    public void setOnUserListener(OnUserListener onUserListener) {
        this.onUserListener = onUserListener;
    }

    public OnUserAddedListener getOnUserAddedListener() {
        return onUserAddedListener;
    }

    public void setOnUserAddedListener(OnUserAddedListener onUserAddedListener) {
        this.onUserAddedListener = onUserAddedListener;
    }

    /**
     * Shared by getUser and getUserDetailsById.
     */
    public interface OnUserListener {
        void onUserFound(UserBean userBean);

        void onUserNotFound();
    }

    public interface OnUserAddedListener {
        void onSuccess(UserBean userBean);

        void onFail();
    }

    /**
     * Same shape as OnUserAddedListener, but it lives in its own slot and is fed by updateUser.
     */
    public interface OnUserUpdatedListener {
        void onSuccess(UserBean userBean);

        void onFail();
    }

    public void setOnUserFollowListener(OnUserFollowListener onUserFollowListener) {
        this.onUserFollowListener = onUserFollowListener;
    }

    /**
     * Covers the outcomes of both addFollowing and unfollow.
     */
    public interface OnUserFollowListener {
        void onUserFollowSuccess();

        void onUserFollowFail();

        void onUserUnFollowSuccess();

        void onUserUnFollowFail();
    }

    public OnUserUpdatedListener getOnUserUpdatedListener() {
        return onUserUpdatedListener;
    }

    public void setOnUserUpdatedListener(OnUserUpdatedListener onUserUpdatedListener) {
        this.onUserUpdatedListener = onUserUpdatedListener;
    }
}
