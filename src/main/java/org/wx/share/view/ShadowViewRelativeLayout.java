/*
 * A RelativeLayout that paints its own rounded card with a drop shadow behind its children.
 * initView reads sizes and colours from the ShadowViewCard attributes and pads the layout by the
 * four shadow sizes so the children sit inside the card. It also installs a touch listener that
 * flips isTouch. dispatchDraw then fills the padded rectangle, in the pressed or normal colour and
 * with a shadow layer, before letting the children draw on top.
 */
package org.wx.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.wx.share.R;

public class ShadowViewRelativeLayout extends RelativeLayout {
    /**
     * The dimension defaults here are in dp and go through dp2px. The colour defaults are resource
     * IDs, resolved to colours in initView.
     */
    private static final int DEFAULT_VALUE_SHADOW_ROUND = 5;
    private static final int DEFAULT_VALUE_SHADOW_COLOR = R.color.shadow_default_color;
    private static final int DEFAULT_VALUE_SHADOW_CARD_COLOR = R.color.shadow_card_default_color;
    private static final int DEFAULT_VALUE_SHADOW_TOP_HEIGHT = 3;
    private static final int DEFAULT_VALUE_SHADOW_LEFT_HEIGHT = 3;
    private static final int DEFAULT_VALUE_SHADOW_RIGHT_HEIGHT = 3;
    private static final int DEFAULT_VALUE_SHADOW_BOTTOM_HEIGHT = 3;
    private static final int DEFAULT_VALUE_SHADOW_RADIUS = 20;
    private static final int DEFAULT_VALUE_SHADOW_OFFSET_Y = 0;
    private static final int DEFAULT_VALUE_SHADOW_OFFSET_X = 0;
    /**
     * 圆角大小
     */
    private int shadowRound;
    /**
     * 阴影部分的颜色
     */
    private int shadowColor;
    /**
     * 阴影中间内容的颜色
     */
    private int shadowCardColor;
    /**
     * 上阴影的大小
     */
    private int shadowTopHeight;
    /**
     * 右侧阴影的大小
     */
    private int shadowRightHeight;
    /**
     * 左侧阴影的大小
     */
    private int shadowLeftHeight;
    /**
     * 底部阴影的大小
     */
    private int shadowBottomHeight;
    /**
     * 阴影的发散范围大小
     */
    private int shadowRadius;
    /**
     * 阴影上下偏移位置
     */
    private int shadowOffsetY;
    /**
     * 阴影左右偏移位置
     */
    private int shadowOffsetX;
    /**
     * 是否处于触摸模式中
     */
    private boolean isTouch=false;

    public ShadowViewRelativeLayout(Context context) {
        this(context, null);
    }


    public ShadowViewRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowViewRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Each value falls back to its default when the attribute is missing, including when attrs
        // is null from the one-argument constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowViewCard);
        shadowRound = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_round, dp2px(getContext(), DEFAULT_VALUE_SHADOW_ROUND));
        shadowColor = typedArray.getColor(R.styleable.ShadowViewCard_svc_shadow_color, getResources().getColor(DEFAULT_VALUE_SHADOW_COLOR));
        shadowCardColor = typedArray.getColor(R.styleable.ShadowViewCard_svc_shadow_card_color, getResources().getColor(DEFAULT_VALUE_SHADOW_CARD_COLOR));
        shadowTopHeight = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_top_height, dp2px(getContext(), DEFAULT_VALUE_SHADOW_TOP_HEIGHT));
        shadowRightHeight = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_right_height, dp2px(getContext(), DEFAULT_VALUE_SHADOW_RIGHT_HEIGHT));
        shadowLeftHeight = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_left_height, dp2px(getContext(), DEFAULT_VALUE_SHADOW_LEFT_HEIGHT));
        shadowBottomHeight = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_bottom_height, dp2px(getContext(), DEFAULT_VALUE_SHADOW_BOTTOM_HEIGHT));
        shadowOffsetY = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_offset_y, dp2px(getContext(), DEFAULT_VALUE_SHADOW_OFFSET_Y));
        shadowOffsetX = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_svc_shadow_offset_x, dp2px(getContext(), DEFAULT_VALUE_SHADOW_OFFSET_X));
        // getInteger applies no density scaling, so a radius of 20 is 20 px on every screen,
        // unlike the dp-based sizes above.
        shadowRadius = typedArray.getInteger(R.styleable.ShadowViewCard_svc_shadow_radius, DEFAULT_VALUE_SHADOW_RADIUS);
        typedArray.recycle();
        // The padding reserves the shadow band. Children are laid out inside it, and dispatchDraw
        // uses the same insets for the card, so the two line up.
        setPadding(shadowLeftHeight, shadowTopHeight, shadowRightHeight, shadowBottomHeight);
        // Paint.setShadowLayer on shapes is drawn by the software pipeline. A software layer makes
        // the shadow appear regardless of hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // DOWN marks the card as pressed and UP or CANCEL clears it. Each change calls invalidate,
        // which forces dispatchDraw to repaint in the new colour. Returning false leaves the event
        // to the view's normal handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        isTouch=true;
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouch=false;
                        invalidate();
                        break;
                }
                return false;
            }
        });
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8 px.
        return (int) (dpValue * scale + 0.5F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Paint paint = new Paint();
        // The pressed state fills the card with color_f3f3f3 and the normal state with the card
        // colour.
        if(isTouch){
            paint.setColor(getResources().getColor(R.color.color_f3f3f3));
        }else {
            paint.setColor(shadowCardColor);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The card is the view bounds minus the shadow insets. For example, a 300 px wide view
        // with 6 px left and right shadows draws its card from x = 6 to x = 294.
        float left = shadowLeftHeight;
        float top = shadowTopHeight;
        float right = getWidth() - shadowRightHeight;
        float bottom = getHeight() - shadowBottomHeight;
        // The shadow is attached to the paint, so it is drawn around the filled rounded rectangle,
        // blurred by shadowRadius and shifted by the offsets.
        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rectF, shadowRound, shadowRound, paint);
        canvas.save();
        // Children draw last, so they appear on top of the card and its shadow.
        super.dispatchDraw(canvas);
    }
}
