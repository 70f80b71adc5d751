/*
 * Lists the audio files in the device media store, sorted into letter groups by the pinyin of
 * their names, and asks a remote endpoint for permission before playing a tapped item.
 * onCreateView asks for a media scan and calls initViews, which wires the side bar and, when the
 * host activity reports permission, starts loadingData. loadingData reads and filters rows into
 * mAllLists on an io thread, and updateView turns that list into sorted copies for a new
 * AudioAdapter on the main thread. A tapped item passes a one-second tap throttle, then goes to
 * checkAirAudio, whose response code decides between doAirAudio and a popup.
 */
package org.wx.share.ui.filepick.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.LanResultResp;
import org.wx.share.net.signal.SignalNetUtils;
import org.wx.share.net.signal.callback.CallbackRequest;
import org.wx.share.ui.filepick.FileItem;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.FileUtils;
import org.wx.share.utils.LogUtils;
import org.wx.share.utils.ToastUtils;

/**
 * The host must be a MediaActivity, because onCreateView casts getActivity() to it; loading
 * dialogs, popups and the sharing flags all go through that reference.
 */
public class AudioFragment extends Fragment {
    /**
     * Compared with the milliseconds since dbclickTime, so a tap within 1000 ms of the last
     * accepted tap is ignored.
     */
    private static final int DB_CLICK_TIME = 1000; // 防止重复点击的时间间隔
    private Context mContext;
    private FrameLayout tvEmpty;

    /**
     * Holds the sorted copies the adapter shows; each refresh replaces it with a new list from
     * filledData.
     */
    private List<FileItem> SourceDateList = new ArrayList<>();
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private AudioAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Raw items read from the media store; loadingData clears and refills it on an io thread, and
     * updateView reads it on the main thread.
     */
    private ArrayList<FileItem> mAllLists = new ArrayList<>();
    /**
     * Overwritten by every scannerFile call, so it only holds the last path checked.
     */
    private File file;
    /**
     * Time in milliseconds of the last accepted tap; starting at 0 lets the first tap through.
     */
    private long dbclickTime = 0;
    private MediaActivity aty;
    private WxAudioLoader mediaAudioLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        aty = (MediaActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        // The scan request has no callback, so the query below does not wait for it; any exception
        // is only printed, so the view is still built.
        try {
            // 通知媒体库重新扫描音乐目录
            MediaScannerConnection.scanFile(mContext, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music"}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViews may start loading at once, so the views must be bound before the view is
        // returned.
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void initViews(View view) {
        tvEmpty = view.findViewById(R.id.tv_empty);
        sortListView = view.findViewById(R.id.country_lvcountry);
        sideBar = view.findViewById(R.id.sidrbar);
        dialog = view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter is only created when mAllLists holds items, so this guard also keeps
                // adapter from being used before it exists.
                if (mAllLists != null && mAllLists.size() > 0) {
                    // The section is the first character of the touched letter; -1 means no item
                    // falls under it, and the list is left where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });
        // Without permission nothing is loaded here; loadingData is public, so it can be run
        // later.
        if (aty.isPermission) {
            loadingData();
        }
    }

    /**
     * 查询外部存储中的音频
     *
     * @return 返回Cursor
     */
    protected Cursor querySearchData() {
        // Requests all columns for external audio, newest modification first; the cursor may be
        // null, and that case shows the empty view.
        ContentResolver mContentResolver = mContext.getContentResolver();
        if (mContentResolver == null) {
            sortListView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        Cursor mCursor = mContentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        if (mCursor == null) {
            sortListView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        return mCursor;
    }

    public void loadingData() {
        // This dialog is closed in both onNext and onError below.
        aty.showLoadingDialog(aty, getString(R.string.jiansuozhong));
        Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> e) throws Exception {
                // A null cursor passed to onNext is turned into an error by RxJava 2, so the map
                // step is skipped and onError runs instead.
                e.onNext(querySearchData());
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Function<Cursor, List<FileItem>>() {
                    @Override
                    public List<FileItem> apply(Cursor cursor) throws Exception {
                        // Runs on the io thread, since subscribeOn applies and no observeOn comes
                        // before this step.
                        if (null != cursor) {
                            // Cleared first so that a repeated load does not add the same files
                            // twice.
                            mAllLists.clear();
                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                long filesize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                                // DATE_MODIFIED is in seconds and DURATION in milliseconds, which
                                // is why both are converted below.
                                long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                // A row without a path is skipped like a missing file.
                                if (path == null) {
                                    continue;
                                }
                                File f = new File(path);
                                // Media store rows whose file is gone or empty are skipped.
                                if (!f.exists() || f.length() <= 0) {
                                    continue;
                                }
                                // Falls back to the last path segment, e.g. "/sdcard/Music/a.mp3"
                                // gives "a.mp3".
                                if (name == null) {
                                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                }

                                // Names starting with "." are left out as hidden files.
                                if (scannerFile(path) && !name.startsWith(".")) {
                                    String ext = FileUtils.getExtensionName(name);
                                    // The extension must equal one of these four strings exactly,
                                    // as FileUtils.getExtensionName returns it.
                                    if (ext.equals("mp3") || ext.equals("wav") || ext.equals("aac") || ext.equals("midi")) {
                                        FileItem bean = new FileItem();
                                        if (EmptyUtil.isEmpty(name)) {
                                            name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                        }
                                        bean.setName(name);
                                        bean.setFile(true);
                                        bean.setType(0);
                                        bean.setPath(path);
                                        bean.setFileSize(filesize);
                                        // Example: 125000 ms becomes 125 s and then "00:02:05".
                                        bean.setTimelen(getTimeLen(duration / 1000));
                                        bean.setLastModifyTime(date * 1000);
                                        bean.setData(true);
                                        mAllLists.add(bean);
                                    }
                                }
                            }
                            // The cursor is closed once every row has been read.
                            cursor.close();
                        }
                        // Returns the shared field itself, not a copy.
                        return mAllLists;
                    }
                })
                // The rows are read above on the io thread; only the result is handed to the main
                // thread.
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FileItem> mFiles) {
                        aty.closeLoadingDialog(aty);
                        // updateView ignores its argument and reads mAllLists instead.
                        updateView(mFiles);
                    }

                    @Override
                    public void onError(Throwable e) {
                        aty.closeLoadingDialog(aty);
                        // The list is still shown from whatever mAllLists holds; if it is empty,
                        // the empty view appears.
                        updateView(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void updateView(List<FileItem> mFiles) {
        if (mAllLists != null && mAllLists.size() > 0) {
            sortListView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            SourceDateList.clear();
            // The cleared list is then replaced by the new list from filledData, so the old
            // adapter keeps no reference to the new items.
            SourceDateList = filledData(mAllLists);
            // 根据a-z进行排序源数据
            Collections.sort(SourceDateList, pinyinComparator);
            adapter = new AudioAdapter(aty, SourceDateList);
            sortListView.setAdapter(adapter);
            // This listener does nothing; taps are handled through the adapter's own listener
            // below.
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            adapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, FileItem data, int i) {
                    // Example: taps at 5000 ms and 5600 ms differ by 600, which is not over 1000,
                    // so the second is dropped; a tap at 6100 ms passes.
                    if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
                        dbclickTime = System.currentTimeMillis();
                        checkAirAudio(data);
                    }
                }
            });
        } else {
            sortListView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    private boolean scannerFile(String path) {
        if (path == null) {
            return false;
        }
        // True only for an existing file with more than zero bytes; a null path gives false.
        file = new File(path);
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    public String getTimeLen(long time) {
        // Formats seconds as HH:MM:SS, e.g. 45 gives "00:00:45" and 3725 gives "01:02:05"; hours
        // are not capped, so 360000 gives "100:00:00".
        if (time <= 0) {
            return "00:00:00";
        } else if (time < 60) {
            return String.format(Locale.getDefault(), "00:00:%02d", time % 60);
        } else if (time < 60 * 60) {
            return String.format(Locale.getDefault(), "00:%02d:%02d", time / 60, time % 60);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", time / (60 * 60), time % (60 * 60) / 60, time % 60);
        }
    }

    private void loadingData1() {
        aty.showLoadingDialog(aty, getString(R.string.jiansuozhong));

        // Another way of loading: the list comes from WxAudioLoader.getFilesList() and replaces
        // mAllLists, and then the same steps as updateView run.
        WxAudioLoader.AudioFinishCallback finishCallback = new WxAudioLoader.AudioFinishCallback() {
            @Override
            public void AudioOnLoadFinished() {
                mAllLists = WxAudioLoader.getFilesList();
                if (mAllLists != null && mAllLists.size() > 0) {
                    sortListView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    SourceDateList.clear();
                    SourceDateList = filledData(mAllLists);
                    // 根据a-z进行排序源数据
                    Collections.sort(SourceDateList, pinyinComparator);
                    adapter = new AudioAdapter(aty, SourceDateList);
                    sortListView.setAdapter(adapter);
                    sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                    adapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, FileItem data, int i) {
                            if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
                                dbclickTime = System.currentTimeMillis();
                                checkAirAudio(data);
                            }
                        }
                    });
                } else {
                    sortListView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                // The dialog is closed after either branch.
                aty.closeLoadingDialog(aty);
            }
        };
        // The loader gets the activity twice and the callback; the list only appears when
        // AudioOnLoadFinished is called.
        mediaAudioLoader = new WxAudioLoader(aty, aty, finishCallback);
    }

    private void checkAirAudio(final FileItem bean) {
        // Requests permission at Constant.MediaPlayUrl and parses the JSON reply into
        // LanResultResp before acting on its code.
        aty.showLoadingDialog(aty, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirAudio(Constant.MediaPlayUrl, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("hwksss", "canAirAudio:接口返回:" + result);
                // The dialog is closed before parsing, so it also closes when the reply cannot be
                // used.
                aty.closeLoadingDialog(aty);
                LanResultResp mLanResultResp = JSON.parseObject(result, LanResultResp.class);
                // Code 0 plays with pause flag 0, and -1005 plays with pause flag 1; -1004, -1006
                // and a message containing "The number of screen" show the same popup, with -1004
                // using a different button label; any other code shows the server's message.
                if (mLanResultResp.getCode() == 0) {
                    doAirAudio(bean, 0);
                } else if (mLanResultResp.getCode() == -1005) {
                    doAirAudio(bean, 1);
                } else if (mLanResultResp.getCode() == -1004) {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.yinpingongxiang), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else if (mLanResultResp.getCode() == -1006) {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.yinpingongxiang), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.wozhidaole));
                } else if (mLanResultResp.getMsg().contains("The number of screen")) {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.yinpingongxiang), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.wozhidaole));
                } else {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.yinpingongxiang), mLanResultResp.getMsg(), getString(R.string.wozhidaole));
                }
            }

            @Override
            public void onError(String message) {
                aty.closeLoadingDialog(aty);
                // Network errors end in a toast with the error message, not a popup.
                ToastUtils.showToast(mContext, message);
            }
        });
    }

    /**
     * The host activity and application flags are set before the play screen starts. isPause is
     * passed through as the MEDIA_PAUSE extra.
     */
    private void doAirAudio(FileItem bean, int isPause) {
        // Sets the host activity and application sharing flags, with type 2, before the play
        // screen starts; the item's path, name and time length go along as extras.
        Intent mToMediaPlay = new Intent(mContext, MediaPlayActivity.class);
        aty.isShareing = true;
        aty.mType = 2;
        WXApp.getInstance.isShareMedia = true;
        mToMediaPlay.putExtra(Constant.MEDIA_PATH, bean.getPath());
        mToMediaPlay.putExtra(Constant.MEDIA_NAME, bean.getName());
        mToMediaPlay.putExtra(Constant.MEDIA_LEN, bean.getTimelen());
        mToMediaPlay.putExtra(Constant.MEDIA_TYPE, 2);
        mToMediaPlay.putExtra(Constant.MEDIA_PAUSE, isPause);
        // Started for a result with request code 5561, so the result comes back to this fragment.
        startActivityForResult(mToMediaPlay, 5561);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 为ListView填充数据
     */
    private List<FileItem> filledData(List<FileItem> date) {
        // Builds new FileItem copies, so sorting never reorders mAllLists; the type and data flags
        // set in loadingData are not among the copied fields.
        List<FileItem> mSortList = new ArrayList<FileItem>();

        for (int i = 0; i < date.size(); i++) {
            FileItem sortModel = date.get(i);
            FileItem sortModel1 = new FileItem();
            sortModel1.setName(sortModel.getName());
            sortModel1.setFile(sortModel.isFile());
            sortModel1.setPath(sortModel.getPath());
            sortModel1.setLastModifyTime(sortModel.getLastModifyTime());
            sortModel1.setRead(sortModel.isRead());
            sortModel1.setFileSize(sortModel.getFileSize());
            sortModel1.setCheck(sortModel.isCheck());
            sortModel1.setDataSize(sortModel.getDataSize());
            sortModel1.setDataDate(sortModel.getDataDate());
            sortModel1.setTimelen(sortModel.getTimelen());
            sortModel1.setUpload(sortModel.isUpload());
            sortModel1.setChecked(sortModel.isChecked());

            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.getName());
            // The first character of the pinyin, in upper case, becomes the sort key.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel1.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel1.setSortLetters("#");
            }

            mSortList.add(sortModel1);
        }
        return mSortList;
    }
}
