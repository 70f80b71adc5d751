/*
 * Lists the device's videos from the media store as a two-column grid grouped under day headers,
 * and starts sharing the one the user taps. loadingData queries the store on an io thread and
 * keeps avi, mov and mp4 files that exist, are non-empty and are not hidden, filling mAllLists,
 * which updateView then binds to the grid and its adapter. A tap, accepted at most once per
 * second, asks the signal server whether a share may start, and doAirVideo then opens the player
 * for that file. The host must be a MediaActivity, whose permission flag, loading dialog and
 * sharing fields this fragment reads and sets.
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
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * 视频
 */
public class VideoFragment extends Fragment {
    private RecyclerView recyclerView;
    private FrameLayout tvEmpty;
    private MediaActivity aty;
    private Context mContext;
    /**
     * Rows for the grid in display order: a type 1 header row whenever the day changes, followed
     * by type 0 file rows; the span lookup and the adapter both index into this same list.
     */
    private ArrayList<FileItem> mAllLists = new ArrayList<>();
    /**
     * Scratch handle that scannerFile overwrites on every check.
     */
    private File file;
    /**
     * Assigned only by loadingData1.
     */
    private WxVideoLoader wxVideoLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // The host activity must be a MediaActivity, or this cast throws.
        aty = (MediaActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        try {
            // Asks the media scanner to index the DCIM folder so that recent videos can appear in
            // the store; the request is asynchronous, so the query may run before it ends.
            MediaScannerConnection.scanFile(mContext, new String[]{Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/DCIM"}, null, null);//dcim
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews(view);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void initViews(View view) {
        tvEmpty = view.findViewById(R.id.tv_empty);
        recyclerView = view.findViewById(R.id.video_recyclerView);
        // Data is loaded only when the host reports permission; otherwise nothing is queried here.
        if (aty.isPermission) {
            loadingData();
        }

    }


    /**
     * Returns every video row in the external store with all columns, newest modification first; a
     * null cursor switches the view to its empty state.
     */
    protected Cursor querySearchData() {
        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor mCursor;
        if (mContentResolver == null) {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        // The descending order matters for the grouping below: same-day rows arrive next to each
        // other, so comparing each row only with the last header's day is enough.
        mCursor = mContentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (mCursor == null) {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        return mCursor;
    }

    public void loadingData() {
        // The dialog shown here is closed again in onNext or onError.
        aty.showLoadingDialog(aty, getString(R.string.jiansuozhong));
        Observable.create(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                // The query and the map below run on the io thread; observeOn after the map hands
                // only the result to the main thread.
                emitter.onNext(querySearchData());
            }
        }).subscribeOn(Schedulers.io())
                .map(new Function<Cursor, List<FileItem>>() {
                    @Override
                    public List<FileItem> apply(Cursor cursor) throws Exception {
                        // With a null cursor, mAllLists is returned with its previous contents.
                        if (cursor != null) {
                            mAllLists.clear();
                            // Holds the seconds of the last header's day; starting at 0 formats as
                            // the epoch day, so the first kept video gets a header unless it
                            // shares that day.
                            long date = 0;

                            while (cursor.moveToNext()) {
                                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)); //视频名
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)); //视频路径
                                long total_size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                                long datemodified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));//时间
                                int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                                // DISPLAY_NAME can be null; the name then falls back to the path's
                                // last segment, e.g. /sdcard/DCIM/a.mp4 gives a.mp4.
                                if (name == null) {
                                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                }
                                // Rows whose file is gone or empty are skipped first, then names
                                // starting with a dot.
                                if (!scannerFile(path)) {
                                    continue;
                                } else {
                                    if (name.startsWith(".")) {
                                        continue;
                                    }
                                    String extensionName = FileUtils.getExtensionName(name);
                                    // Only the extensions avi, mov and mp4, as getExtensionName
                                    // returns them, are listed; other video types in the store are
                                    // left out.
                                    if (extensionName.equals("avi") || extensionName.equals("mov") || extensionName.equals("mp4")) {
                                        // A header is inserted when this video's day differs from
                                        // the last header's day; e.g. three videos from one day
                                        // followed by two from the day before give header, 3 rows,
                                        // header, 2 rows.
                                        if (!getDate(date).equals(getDate(datemodified))) {
                                            FileItem fileItem = new FileItem();
                                            date = datemodified;
                                            // DATE_MODIFIED is in seconds; times 1000 gives the
                                            // milliseconds the item stores, and the header's title
                                            // is read back from the item's own getDate.
                                            long time = date * 1000;
                                            fileItem.setLastModifyTime(time); // MediaStore.Video.Media.DATE_MODIFIED 秒为单位,时间戳
                                            fileItem.setType(1);
                                            fileItem.setTitle(fileItem.getDate());
                                            mAllLists.add(fileItem);
                                        }
                                        FileItem fileItem = new FileItem();
                                        // Covers an empty display name, which the null check above
                                        // lets through.
                                        if (EmptyUtil.isEmpty(name)) {
                                            name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                        }
                                        fileItem.setName(name);
                                        fileItem.setFile(true);
                                        fileItem.setType(0);
                                        fileItem.setPath(path); //视频路径
                                        fileItem.setFileSize(total_size); //总大小，不是剩余大小
                                        // DURATION is read as milliseconds and cut to whole
                                        // seconds, e.g. 83500 ms gives 83 s, shown as 00:01:23.
                                        fileItem.setTimelen(getTimeLen(duration / 1000));
                                        long time = datemodified * 1000;
                                        fileItem.setLastModifyTime(time);
                                        fileItem.setData(true);
                                        mAllLists.add(fileItem);
                                    }

                                }
                            }

                            cursor.close();
                        }
                        return mAllLists;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileItem>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FileItem> fileBeans) {
                        aty.closeLoadingDialog(aty);
                        // updateView reads mAllLists directly; here that is the same list the map
                        // returned.
                        updateView(fileBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is shown as it stands, or the empty view if it holds
                        // nothing.
                        aty.closeLoadingDialog(aty);
                        updateView(null);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds a new grid manager and adapter over mAllLists on each call; an empty list hides the
     * grid and shows the empty view.
     */
    private void updateView(List<FileItem> fileBeans) {
        if (mAllLists != null && mAllLists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            // Two columns: a header row spans both, a file row takes one, e.g. header, 3 files,
            // header lays out as header / 2 files / 1 file / header.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(aty, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    if (mAllLists.get(i).getType() == 1) {
                        return gridLayoutManager.getSpanCount();//日期的时候,占满一行
                    } else {
                        return 1;//内容的时候,1个占用1/2
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
            VideoAdapter videoAdapter = new VideoAdapter(aty, mAllLists);
            recyclerView.setAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, FileItem bean, int position) {
                    // Taps within DB_CLICK_TIME of the last accepted one are ignored, so a double
                    // tap sends one request.
                    if ((System.currentTimeMillis() - dbclickTime) > DB_CLICK_TIME) {
                        dbclickTime = System.currentTimeMillis();
                        checkAirVideo(bean);
                    }

                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    gridLayoutManager.findFirstVisibleItemPosition();
                }
            });

        } else {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for a non-null path naming an existing file whose length is above zero; the
     * checked file is left in the field file.
     */
    private boolean scannerFile(String path) {
        if (null == path) {
            return false;
        }
        file = new File(path);
        if (file.exists() && file.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Formats epoch seconds as a yyyy-MM-dd day string in the default zone; two times on the same
     * local calendar day give equal strings, which is all the header test needs.
     */
    private String getDate(long date) {
        long time = date * 1000;
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }


    /**
     * Splits whole seconds into hh:mm:ss, e.g. 3725 gives 3725 / 3600 = 1 h, 3725 % 3600 / 60 = 2
     * min and 3725 % 60 = 5 s, so 01:02:05; zero or less gives 00:00:00, and hours above 99 only
     * widen the first field.
     */
    public String getTimeLen(long totalSecond) {
        if (totalSecond <= 0) return "00:00:00";
        long second = 0;
        long minute = 0;
        long hour = 0;
        if (totalSecond < 60) {
            second = totalSecond;
            return String.format(Locale.getDefault(), "00:00:%02d", second);
        }
        if (totalSecond < 3600) {
            second = totalSecond % 60;
            minute = totalSecond / 60;
            return String.format(Locale.getDefault(), "00:%02d:%02d", minute, second);
        }
        second = totalSecond % 60;
        minute = totalSecond % 3600 / 60;
        hour = totalSecond / 3600;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }


    /**
     * Minimum gap in milliseconds between two accepted item taps; dbclickTime holds the time of
     * the last accepted tap, and since it starts at 0 the first tap always passes.
     */
    private static final int DB_CLICK_TIME = 1000;
    private long dbclickTime = 0;

    /**
     * cloader方式加载数据
     */
    private void loadingData1() {
        // Loads through WxVideoLoader instead of the io query: its callback copies the loader's
        // static list into mAllLists and binds the same grid that updateView builds.
        aty.showLoadingDialog(aty, getString(R.string.jiansuozhong));
        WxVideoLoader.VideoFinishCallback videoFinishCallback = new WxVideoLoader.VideoFinishCallback() {
            @Override
            public void VideoOnLoadFinished() {
                mAllLists = WxVideoLoader.getFilesList();
                if (mAllLists != null && mAllLists.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(aty, 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            if (mAllLists.get(i).getType() == 1) {
                                return gridLayoutManager.getSpanCount();//日期的时候,占满一行
                            } else {
                                return 1;//内容的时候,1个占用1/2
                            }
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    VideoAdapter videoAdapter = new VideoAdapter(aty, mAllLists);
                    recyclerView.setAdapter(videoAdapter);
                    videoAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, FileItem bean, int position) {
                            if ((System.currentTimeMillis() - dbclickTime) > DB_CLICK_TIME) {
                                dbclickTime = System.currentTimeMillis();
                                checkAirVideo(bean);
                            }

                        }
                    });
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            gridLayoutManager.findFirstVisibleItemPosition();
                        }
                    });

                } else {
                    recyclerView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }

                // The dialog is closed after either branch, with or without results.
                aty.closeLoadingDialog(aty);
            }

        };
        // The host serves as both activity and context; the result reaches the grid only through
        // videoFinishCallback.
        wxVideoLoader = new WxVideoLoader(aty, aty, videoFinishCallback);
    }

    private void checkAirVideo(FileItem bean) {
        // Asks the signal server at Constant.MediaPlayUrl whether a video share may start, then
        // branches on the code: 0 opens the player with isPause 0, -1005 opens it with isPause 1,
        // and -1004, -1006 or a message containing "The number of screen" show the device-limit
        // dialog; any other code shows the server's own message.
        aty.showLoadingDialog(aty, getString(R.string.qingqiuzhong));
        SignalNetUtils.AirVideo(Constant.MediaPlayUrl, new CallbackRequest() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("hwksss", "checkAirVideo:接口返回:" + result);
                // The dialog is closed before the reply is parsed, so every branch below runs
                // without it.
                aty.closeLoadingDialog(aty);
                LanResultResp resp = JSON.parseObject(result, LanResultResp.class);
                if (resp.getCode() == 0) {
                    doAirVideo(bean, 0);
                } else if (resp.getCode() == -1005) {
                    doAirVideo(bean, 1);
                } else if (resp.getCode() == -1004) {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.shipingongxiang), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else if (resp.getCode() == -1006) {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.shipingongxiang), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.wozhidaole));
                } else if (resp.getMsg().contains("The number of screen")) {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.shipingongxiang), getString(R.string.gongxiangshebeiyidashangxian), getString(R.string.zhidaole));
                } else {
                    aty.showCustomPopSingleButton(mContext, getString(R.string.shipingongxiang), resp.getMsg(), getString(R.string.zhidaole));
                }
            }

            @Override
            public void onError(String e) {
                // Transport errors close the dialog and toast the error text.
                aty.closeLoadingDialog(aty);
                ToastUtils.showToast(mContext, e);
            }
        });
    }


    private void doAirVideo(FileItem bean, int isPause) {
        // Marks the host and the app as sharing media, with host type 1, then opens
        // MediaPlayActivity with the path, name, display length, media type 1 and pause flag; the
        // result returns to this fragment under request code 5561.
        Intent intent = new Intent(mContext, MediaPlayActivity.class);
        aty.isShareing = true;
        aty.mType = 1;
        WXApp.getInstance.isShareMedia = true;
        intent.putExtra(Constant.MEDIA_PATH, bean.getPath());
        intent.putExtra(Constant.MEDIA_NAME, bean.getName());
        intent.putExtra(Constant.MEDIA_LEN, bean.getTimelen());
        intent.putExtra(Constant.MEDIA_TYPE, 1);
        intent.putExtra(Constant.MEDIA_PAUSE, isPause);
        startActivityForResult(intent, 5561);
    }
}
