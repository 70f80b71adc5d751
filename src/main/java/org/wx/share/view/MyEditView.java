/*
 * Composite input field: a RelativeLayout holding an EditText and a delete icon from
 * item_edit_view, styled from WxEditView attributes. initView reads the attributes into fields,
 * then initEvents applies them and wires three listeners. A text watcher shows the right drawable
 * and the delete icon only while there is text, a touch listener on the right drawable toggles
 * masked and plain display, and the delete icon clears the text, which in turn makes the watcher
 * hide both again.
 */
package org.wx.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import org.wx.share.R;
import org.wx.share.utils.EmptyUtil;

public class MyEditView extends RelativeLayout {

    private EditText mEditView;
    private ImageView mivView;
    private View view;

    private Context mContext;
    private int mBgColor;//背景色
    private int mDrawLeft;//图标
    private int mDrawRight;//图标
    private int mDrawPad;//图标与文字距离
    private int mPadLeft;//左侧边距
    private int mPadRight;//右侧边距
    private String mHint;//hint文字
    private int mHintColor;//颜色
    private float mHintSize;//hint文字大小
    private int mInType;//输入类型
    private int mMax;//长度控制
    private String mText;//输入值
    private int mTextColor;//颜色
    private float mTextSize;//文字大小
    private int mBtnRight;


    private Drawable drawLeft = null;
    private Drawable drawRight = null;

    /**
     * 1 means the next tap on the right icon shows the text in plain form; 2 means the next tap
     * masks it again.
     */
    private int psdOldType = 1;

    public MyEditView(Context context) {
        super(context);
        mContext = context;
        initView(context, null);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context, attrs);
    }

    public MyEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context, attrs);
    }

    public MyEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout root's layout_ attributes are dropped; addView
        // then gives it default layout params.
        view = mInflater.inflate(R.layout.item_edit_view, null);

        mivView = view.findViewById(R.id.iv_del);
        mEditView = view.findViewById(R.id.edt_view);

        // With attrs null, as from the one-argument constructor, every read below returns its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WxEditView);

        // Despite the name, this holds a drawable resource id, later passed to
        // setBackgroundResource.
        mBgColor = typedArray.getResourceId(R.styleable.WxEditView_edtBgColor, R.drawable.bg_edit_login);
        mDrawLeft = typedArray.getResourceId(R.styleable.WxEditView_edtDrawableLeft, 0);
        mDrawRight = typedArray.getResourceId(R.styleable.WxEditView_edtDrawableRight, 0);
        // getDimension returns pixels; the defaults are 1 dp converted by dp2px.
        mPadLeft = (int) typedArray.getDimension(R.styleable.WxEditView_edtPaddingLeft, dp2px(1f));
        mPadRight = (int) typedArray.getDimension(R.styleable.WxEditView_edtPaddingRight, dp2px(1f));
        mDrawPad = (int) typedArray.getDimension(R.styleable.WxEditView_edtDrawablePadding, dp2px(1f));

        mHint = typedArray.getString(R.styleable.WxEditView_edtHint);
        mHintColor = typedArray.getColor(R.styleable.WxEditView_edtHintColor, Color.parseColor("#EDEDED"));
        // Sizes are read as plain integers and converted in initEvents. The hint size defaults to the text size.
        mHintSize = typedArray.getInteger(R.styleable.WxEditView_edtHintSize, typedArray.getInteger(R.styleable.WxEditView_edtTextSize, 12));

        mText = typedArray.getString(R.styleable.WxEditView_edtText);
        mTextColor = typedArray.getColor(R.styleable.WxEditView_edtTextColor, Color.parseColor("#EDEDED"));
        mTextSize = typedArray.getInteger(R.styleable.WxEditView_edtTextSize, 12);

        // Right margin of the delete icon in dp, converted in initEvents; 37 dp at density 3
        // becomes 37 * 3 + 0.5 = 111.5, cast to 111 px.
        mBtnRight = typedArray.getInteger(R.styleable.WxEditView_edtBtnRight, 37);
        // Only the value 1 is acted on, switching to numeric input; any other value, this default
        // included, leaves the layout's input type.
        mInType = typedArray.getInteger(R.styleable.WxEditView_edtInputType, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // 0 means no length filter is installed.
        mMax = typedArray.getInteger(R.styleable.WxEditView_edtMaxLength, 0);

        // The TypedArray has to be recycled after the reads; no attribute is read after this.
        typedArray.recycle();

        addView(view);

        initEvents();
    }

    /**
     * 输入内容后显示右侧图标和删除按钮；点击右侧图标切换明文/密文显示，点击删除按钮清空输入
     */
    private void initEvents() {
        mivView.setVisibility(GONE);
        mEditView.setBackgroundResource(mBgColor);
        mEditView.setPadding(mPadLeft, 0, mPadRight, 0);
        // A resource id of 0 means no icon; bounds must be set because setCompoundDrawables uses
        // the drawable's bounds as given.
        if (mDrawLeft > 0) {
            drawLeft = getResources().getDrawable(mDrawLeft);
            drawLeft.setBounds(0, 0, drawLeft.getMinimumWidth(), drawLeft.getMinimumHeight());
        }
        if (mDrawRight > 0) {
            drawRight = getResources().getDrawable(mDrawRight);
            drawRight.setBounds(0, 0, drawRight.getMinimumWidth(), drawRight.getMinimumHeight());
        }
        if (EmptyUtil.isEmpty(mEditView.getText())) {
            mEditView.setCompoundDrawables(drawLeft, null, null, null);
        } else {
            mEditView.setCompoundDrawables(drawLeft, null, drawRight, null);
        }

        // With edtMaxLength 11, typed or pasted text beyond 11 characters is cut off by the
        // filter.
        if (mMax > 0) {
            mEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMax)});
        }

        mEditView.setTextColor(mTextColor);
        // mTextSize is treated as sp: 12 at a scaledDensity of 3 gives 12 * 3 + 0.5 = 36.5, cast
        // to 36 px.
        mEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(mTextSize));
        if (mInType == 1) {
            mEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        SpannableString ss = new SpannableString(mHint == null ? "" : mHint);
        // true makes the size dp units. The hint is sized from mHintSize.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan((int) mHintSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditView.setHint(new SpannedString(ss));
        mEditView.setHintTextColor(mHintColor);

        // The cast requires the delete icon's parent in item_edit_view to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mivView.getLayoutParams();
        layoutParams.rightMargin = (int) dp2px(mBtnRight);
        mivView.setLayoutParams(layoutParams);

        // The start state is the left icon only with the delete icon hidden; the watcher below
        // changes it once text is entered.
        mEditView.setCompoundDrawables(drawLeft, null, null, null);
        mivView.setVisibility(GONE);
        mEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //在文本变化时
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //在文本编辑后
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the right drawable and the delete icon; any text shows both.
                if (s.length() == 0) {
                    mEditView.setCompoundDrawables(drawLeft, null, null, null);
                    mivView.setVisibility(View.GONE);
                } else {
                    if (mEditView.getText().length() > 0) {
                        // drawRight may by now be the swapped eye icon from the touch listener, so
                        // the current visibility icon is the one restored.
                        mEditView.setCompoundDrawables(drawLeft, null, drawRight, null);
                        mivView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Hit-tests the right compound drawable on finger release; every path returns false except
        // a tap on it over blank text, so the EditText still handles focus and cursor as usual.
        mEditView.setOnTouchListener((v, event) -> {
            // Index 2 is the right drawable; it is null while the field is empty or when no right
            // icon was configured, so those touches pass through.
            Drawable drawable = mEditView.getCompoundDrawables()[2];
            if (drawable == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // The hit area is the icon's width just left of the right padding: width 600, padding
            // 30 and a 48 px icon give x > 522.
            if (event.getX() > mEditView.getWidth() - mEditView.getPaddingRight() - drawable.getIntrinsicWidth()) {
                if (EmptyUtil.isEmpty(mEditView.getText().toString().trim())) {//输入框无字符
                    // Text that is empty after trimming consumes the tap without toggling.
                    return true;
                }

                if (mDrawRight > 0) { // 右侧有图标，说明是密码框，切换眼睛，明文，密文显示
                    if (EmptyUtil.isEmpty(mEditView.getText())) {
                        mEditView.setCompoundDrawables(drawLeft, null, null, null);
                    } else {
                        if (psdOldType == 1) {
                            // Switches to plain text and the pwd_show icon; drawRight is replaced,
                            // so later watcher updates keep this icon.
                            drawRight = getResources().getDrawable(R.drawable.pwd_show);
                            drawRight.setBounds(0, 0, drawRight.getMinimumWidth(), drawRight.getMinimumHeight());
                            mEditView.setCompoundDrawables(drawLeft, null, drawRight, null);
                            mEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            psdOldType = 2;
                        } else {
                            drawRight = getResources().getDrawable(R.drawable.pwd_hint);
                            drawRight.setBounds(0, 0, drawRight.getMinimumWidth(), drawRight.getMinimumHeight());
                            mEditView.setCompoundDrawables(drawLeft, null, drawRight, null);
                            // Masks the text again and shows the pwd_hint icon.
                            mEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            psdOldType = 1;
                        }
                    }
                }
            }
            return false;
        });

        mivView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which also removes the right drawable.
                mEditView.setText("");
                mivView.setVisibility(View.GONE);
            }
        });

    }


    public String getText() {
        return mEditView.getText().toString();
    }

    public EditText getView() {
        return mEditView;
    }

    /**
     * Adds 0.5 so that callers casting to int round to nearest: 1 dp at density 2.75 gives 3.25,
     * cast to 3.
     */
    float dp2px(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Same rounding for sp, using scaledDensity so the user's font size setting applies.
     */
    public int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
