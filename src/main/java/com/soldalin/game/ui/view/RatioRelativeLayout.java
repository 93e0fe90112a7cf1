/*
 * Forces one side of a RelativeLayout from the other using a width:height ratio read from XML
 * attributes. Every constructor ends in readAttributes. onMeasure then replaces one measure spec
 * with an EXACTLY spec before handing both to RelativeLayout's normal measuring.
 */
package com.soldalin.game.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.soldalin.xiangsu.R;

/**
 * 按宽高比例测量的 RelativeLayout：
 * 模式 0 时高度由宽度按比例得出，否则宽度由高度按比例得出。
 */
public class RatioRelativeLayout extends RelativeLayout {

    /**
     * Zero derives height from width, and any other value derives width from height. It is 0 when
     * the attribute is absent.
     */
    private int ratioMode;
    private float ratioHeight;
    private float ratioWidth;

    public RatioRelativeLayout(Context context) {
        this(context, null);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);

        // The ratio parts are read as ints but stored as floats, so the divisions in onMeasure are
        // floating point. Both parts default to 1, which gives a square.
        this.ratioWidth = typedArray.getInt(R.styleable.RatioLayout_ratioWidth, 1);
        this.ratioHeight = typedArray.getInt(R.styleable.RatioLayout_ratioHeight, 1);
        this.ratioMode = typedArray.getInt(R.styleable.RatioLayout_ratioMode, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.ratioMode == 0) {
            // Example: ratioWidth 16 and ratioHeight 9 with a width spec of size 1080 give
            // ceil(0.5625 * 1080) = 608 as an exact height. The incoming height spec is ignored.
            float ratio = this.ratioHeight / this.ratioWidth;
            // 高度由宽度按比例得出
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)
                    Math.ceil(ratio * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY));
        } else {
            // In the mirror case the width spec is replaced and the height spec passes through
            // unchanged, so the parent's height constraint decides the width.
            float ratio = this.ratioWidth / this.ratioHeight;
            super.onMeasure(MeasureSpec.makeMeasureSpec((int)
                    Math.ceil(ratio * MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
