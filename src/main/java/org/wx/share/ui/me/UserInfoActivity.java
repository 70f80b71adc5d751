/*
 * Lets the user edit a display name and replace the avatar, then sends both to the server. init
 * fills the name field and the avatar from the WXApp singleton. initEvent's text watcher and touch
 * listener keep the clear icon and the submit button in step with the field. A picked photo comes
 * back from ChangePhotoActivity, is shown and uploaded at once, and its server path is kept in
 * headUrl. The submit click then runs changeUserInfo, which sends headUrl and the name; on code
 * "200" it stores both in WXApp and SPUtil and finishes with result 9871.
 */
package org.wx.share.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.wx.share.R;
import org.wx.share.WXApp;
import org.wx.share.bean.ResultBean;
import org.wx.share.bean.UploadFileResp;
import org.wx.share.net.WXClient;
import org.wx.share.ui.SuperBaseActivity;
import org.wx.share.utils.Constant;
import org.wx.share.utils.EmptyUtil;
import org.wx.share.utils.SPUtil;
import org.wx.share.utils.ToastUtils;
import org.wx.share.view.CustomToast;

/**
 * 功能描述:个人资料设置
 */
public class UserInfoActivity extends SuperBaseActivity {
	/**
	 * onClick ignores any click on the three bound views that comes within this many milliseconds
	 * of the last accepted one.
	 */
	private static final int DB_CLICK_TIME = 1000; // 双击时间间隔
	/**
	 * Applies to the submit button only: after the first submit, another goes through only when
	 * more than 5000 ms have passed since clickTime.
	 */
	private static final int CLICK_INTERVAL_TIME = 5000; // 点击间隔时间

	@BindView(R.id.tv_bar_title)
	TextView tvBarTitle;
	@BindView(R.id.iv_bar_back)
	ImageView ivBarBack;
	@BindView(R.id.et_user)
	EditText etUser;
	@BindView(R.id.btn_modify)
	RadioButton btnModify;
	@BindView(R.id.tv_photo)
	TextView tvPhoto;
	@BindView(R.id.iv_head)
	ImageView ivHead;

	private long clickTime;
	/**
	 * Lets the first submit through without the CLICK_INTERVAL_TIME check.
	 */
	private boolean bFirstClick = true;

	private Context mContext;
	
	/**
	 * Set by changeUserInfo once headUrl is non-empty; when true, a successful save also stores
	 * the new avatar path.
	 */
	private boolean headChange = false;
	/**
	 * Time of the last accepted click; starting at 0 means the first click always passes the 1000
	 * ms check.
	 */
	private long dbclickTime = 0;
	/**
	 * Server path returned by the last successful upload, null until then; it is shown and saved
	 * with the WXClient.HeadUrl prefix.
	 */
	private String headUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ButterKnife.bind(this);

		init();
		initEvent();
	}

	private void init() {
		ImmersionBar.with(this).statusBarColor(R.color.theme).statusBarDarkFont(false).fitsSystemWindows(true).init();
		this.mContext = this;
		this.tvBarTitle.setText(getString(R.string.bianjiziliao));
		
		// Drops an input chunk only when it is exactly one space, and returning null keeps every
		// other chunk. A typed space is blocked, but pasted text such as "a b" passes because its
		// source is not equal to " ".
		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (source.equals(" ")) {
					return "";
				}
				return null;
			}
		};
		etUser.setFilters(new InputFilter[]{inputFilter});
		
		// With a known name the field is prefilled, the cursor goes to its end, the clear icon
		// shows and submit is enabled; otherwise the icon is hidden and submit disabled.
		if (EmptyUtil.isNotEmpty(WXApp.getInstance.name)) {
			etUser.setText(WXApp.getInstance.name);
			etUser.setSelection(etUser.getText().length());

			Drawable drawable = getResources().getDrawable(R.drawable.edit_x);
			// 这一步必须要做，否则不会显示
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			etUser.setCompoundDrawables(null, null, drawable, null);

			btnModify.setEnabled(true);
			btnModify.setBackgroundResource(R.drawable.bg_button_bottom);
		} else {
			etUser.setCompoundDrawables(null, null, null, null);
			btnModify.setEnabled(false);
			btnModify.setBackgroundResource(R.drawable.bg_button_bottom_enable);
		}
		
		// Crops the avatar to a circle; bak_head is shown while loading, when headPath is null,
		// and on a load error.
		Glide.with(mContext).load(WXApp.getInstance.headPath).apply(RequestOptions.bitmapTransform(new CircleCrop()))
				.placeholder(R.drawable.bak_head)
				.fallback(R.drawable.bak_head)
				.error(R.drawable.bak_head)
				.into(ivHead);

	}

	private void initEvent() {
		etUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field hides the clear icon and disables submit, the same state init
				// sets when no name is known.
				if (s.length() == 0) {
					etUser.setCompoundDrawables(null, null, null, null);
					btnModify.setEnabled(false);
					btnModify.setBackgroundResource(R.drawable.bg_button_bottom_enable);
				} else {
					Drawable drawable = getResources().getDrawable(R.drawable.edit_x);
					// 这一步必须要做，否则不会显示
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					etUser.setCompoundDrawables(null, null, drawable, null);

					btnModify.setEnabled(true);
					btnModify.setBackgroundResource(R.drawable.bg_button_bottom);
					// Removes one trailing character when over 11. setText re-enters this watcher,
					// so a 14-character paste is cut to 13, 12, then 11 through nested calls, each
					// showing the toast.
					if (etUser.getText().length() > 11) {
						String str = etUser.getText().toString();
						etUser.setText(str.substring(0, str.length() - 1));
						etUser.setSelection(etUser.getText().length());
						CustomToast.showToast(mContext, getString(R.string.max11fonts));
					}
				}
			}
		});

		// Treats a tap released over the right-hand icon as a clear. For example, with width 600,
		// right padding 20 and a 40-wide icon, only x > 540 counts.
		etUser.setOnTouchListener((v, event) -> {
			Drawable drawable = etUser.getCompoundDrawables()[2];
			// With no icon shown (empty field), touches fall through to normal EditText handling.
			if (drawable == null)
				return false;
			if (event.getAction() != MotionEvent.ACTION_UP)
				return false;
			if (event.getX() > etUser.getWidth() - etUser.getPaddingRight() - drawable.getIntrinsicWidth()) {
				// A whitespace-only field consumes the tap without clearing it; other cases return
				// false so the EditText still gets the event.
				if(EmptyUtil.isEmpty(etUser.getText().toString().trim())) {
					return true;
				}
				etUser.setCompoundDrawables(null, null, null, null);
				// setText("") runs the watcher's empty branch, which disables submit.
				etUser.setText("");
			}
			return false;
		});
	}
	
	private void doChangePhoto() {
		startActivityForResult(new Intent(mContext, ChangePhotoActivity.class), 3335);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the returned result code is 3335 and the intent carries a non-empty
		// "cutpath".
		if (resultCode == 3335 && data != null) {
			String path = data.getStringExtra("cutpath");
			if (EmptyUtil.isNotEmpty(path)) {
				// Shows the local file at once; a successful upload then replaces it with the
				// server copy.
				Bitmap bm = BitmapFactory.decodeFile(path);
				Glide.with(this).load(bm).into(ivHead);

				uploadImage(path);
			}
		}
	}
	
	 /**
     * 上传单个图片
     *
     * @param path
     */
    private void uploadImage(String path) {
        // Sends one multipart form part named "file", using the URL-encoded file name and the raw
        // file as body. The request runs on the io scheduler and its result is handled on the main
        // thread.
        File file = new File(path);
        // 创建RequestBody，把上传的文件放入RequestBody中
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // 添加所要上传的文件，以及文件的名字
        builder.addFormDataPart("file", URLEncoder.encode(file.getName()),
                RequestBody.create(MultipartBody.FORM, file));
        
        MultipartBody requestBody = builder.build();
        
        showLoadingDialog(this, "");
        WXClient.upload(requestBody).subscribeOn(Schedulers.io())
        		.unsubscribeOn(Schedulers.io())
        		.observeOn(AndroidSchedulers.mainThread())
        		.subscribe(result -> {
        			closeLoadingDialog(this);
        			Log.e("hwksss", "upload 接口返回：" + result);
        			// Parsed first as ResultBean for code and msg, then again as UploadFileResp
        			// only on success to reach data.accessUrl.
        			ResultBean resp = JSON.parseObject(result, ResultBean.class);
        			if (resp.getCode().equals("200")) {
        				UploadFileResp uploadFileResp = JSON.parseObject(result, UploadFileResp.class);
        				headUrl = uploadFileResp.getData().getAccessUrl();
        				
        				Glide.with(this).load(WXClient.HeadUrl + headUrl).into(ivHead);
        			} else {
        				ToastUtils.showToast(mContext, resp.getMsg());
        			}
        		}, throwable -> {
        			closeLoadingDialog(this);
        			ToastUtils.showToast(mContext, throwable.getMessage());
        		});
        
    }
	
	/**
	 * Rejects a blank name and compares it with WXApp's name. If neither the name nor the avatar
	 * changed, it finishes with 9871 without any request.
	 */
	private void changeUserInfo() {
		String name = etUser.getText().toString().trim();
		if (EmptyUtil.isEmpty(name)) {
			ToastUtils.showToast(mContext, getString(R.string.qingshuruxingming));
			return;
		}
		
		boolean nameChange = false;
		if (EmptyUtil.isNotEmpty(name)) {
			if (!WXApp.getInstance.name.equals(name)) {
				nameChange = true;
			}
		}
		if (EmptyUtil.isNotEmpty(headUrl)) {
			headChange = true;
		}
		if (!headChange && !nameChange) {
			setResult(9871);
			finish();
			return;
		}
		
		// After this point the loading dialog is closed on both the success and the error path.
		showLoadingDialog(this, getString(R.string.qingqiuzhong));
		
		WXClient.changeUserInfo(headUrl, name).subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					closeLoadingDialog(this);
					Log.e("hwksss", "changeUserInfo 接口返回：" + result);
					ResultBean resp = JSON.parseObject(result, ResultBean.class);
					if (resp.getCode().equals("200")) {
						// The name is saved even when only the avatar changed; the avatar path is
						// stored only when headChange is set.
						WXApp.getInstance.name = name;
						SPUtil.put(mContext, Constant.NICKNAME, name);
						
						if (headChange) {
							WXApp.getInstance.headPath = WXClient.HeadUrl + headUrl;
							SPUtil.put(mContext, Constant.HEADPATH, WXApp.getInstance.headPath);
						}
						
						// Same result code as the no-change path, so the caller handles both cases
						// alike.
						setResult(9871);
						finish();
					} else {
						ToastUtils.showToast(mContext, resp.getMsg());
					}
				}, throwable -> {
					closeLoadingDialog(this);
					ToastUtils.showToast(mContext, throwable.getMessage());
				});
	}

	@OnClick({ R.id.iv_bar_back, R.id.btn_modify, R.id.tv_photo})
	public void onClick(View view) {
		if (System.currentTimeMillis() - dbclickTime > DB_CLICK_TIME) {
			dbclickTime = System.currentTimeMillis();
			switch (view.getId()) {
			case R.id.iv_bar_back:
				finish();
				break;
			case R.id.btn_modify:
				// The first submit only records clickTime; later ones compare against it.
				if (bFirstClick) {
					bFirstClick = false;
					// 设置个人信息
					clickTime = System.currentTimeMillis();
					changeUserInfo();
				} else {
					if (System.currentTimeMillis() - clickTime > CLICK_INTERVAL_TIME) {
						clickTime = System.currentTimeMillis();
						changeUserInfo();
					}
				}
				break;
			case R.id.tv_photo:
				doChangePhoto();
				break;
			}
		}
	}
	
}
